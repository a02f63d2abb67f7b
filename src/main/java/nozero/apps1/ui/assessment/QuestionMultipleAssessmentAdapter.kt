/*
 * Lists one question's answer choices and gives the selected background to the choice whose id
 * matches the page's submitted answer. Taps go to the OnClick callback with the tapped answer and
 * its row position. The adapter never changes the selection itself, and the submitted-answer
 * reference is fixed at construction.
 */
package nozero.apps1.ui.assessment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.assessment.AssessmentQuestionModel

class QuestionMultipleAssessmentAdapter(
    private val mModelList: List<AssessmentQuestionModel.Data.Question.Answer>,
    mOnClick: OnClick,
    private val submitAnswerPerPage: AssessmentQuestionModel.Data.Question.SubmitAnswer?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and nullable; setting it to null makes taps do nothing.
     */
    var onClick: OnClick? = mOnClick

    interface OnClick {
        fun onClickAnswer(
            v: View,
            data: AssessmentQuestionModel.Data.Question.Answer,
            position: Int
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_multiple_choice_assessment, parent, false)
        return ModelHolder(v)
    }


    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captured once when the holder is created, before any bind, so a reused row that was
         * selected can be set back to its original look.
         */
        private val defaultBackground =
            itemView.findViewById<ConstraintLayout>(R.id.view_multiple_choice).background

        fun bind(
            item: AssessmentQuestionModel.Data.Question.Answer,
            submitAnswer: AssessmentQuestionModel.Data.Question.SubmitAnswer?
        ) {
            val view = itemView
            view.findViewById<TextView>(R.id.tv_title).text = item.answer
            // Both branches assign a background, because holders are reused and a row would
            // otherwise keep an earlier selection.
            if (item.id == submitAnswer?.answerId) {
                view.findViewById<ConstraintLayout>(R.id.view_multiple_choice).background =
                    itemView.resources.getDrawable(R.drawable.bg_assessment_choice_selected)
            } else {
                view.findViewById<ConstraintLayout>(R.id.view_multiple_choice).background =
                    defaultBackground
            }

            // The listener is replaced on every bind, and position is read when the tap happens,
            // so it gives the holder's current slot.
            view.setOnClickListener {
                onClick?.let { it1 ->
                    it1.onClickAnswer(itemView, item, position)
                }
            }
        }

    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ModelHolder.
        val holder = (h as ModelHolder)
        holder.bind(mModelList[position], submitAnswerPerPage)
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

}
