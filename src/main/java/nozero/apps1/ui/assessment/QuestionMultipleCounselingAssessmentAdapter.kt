/*
 * Shows counseling categories as multiple-choice rows in a RecyclerView, each row labelled with
 * the category name. A row whose id equals the submitted answer's id gets the selected background.
 * Every other row gets back the background it had when its holder was created, so a recycled row
 * keeps no stale highlight. Taps go to the OnClick listener with the row's item and position.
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
import nozero.apps1.data.model.response.CategoryCounselingResponse

class QuestionMultipleCounselingAssessmentAdapter(private val mModelList: List<CategoryCounselingResponse.Data>, mOnClick: OnClick, private val submitAnswerPerPage: AssessmentQuestionModel.Data.Question.SubmitAnswer?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable and mutable: the click handler reads it with a safe call at click time, so
     * replacing or nulling it later changes or stops the forwarding of taps.
     */
    var onClick: OnClick? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val cellView = LayoutInflater.from(parent.context).inflate(R.layout.item_multiple_choice_assessment, parent, false)

        return ModelHolder(cellView)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position], submitAnswerPerPage)
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Captured once, before any bind changes it, so it is the layout's own background that the
         * else branch restores.
         */
        private val defaultBackground = itemView.findViewById<ConstraintLayout>(R.id.view_multiple_choice).background

        fun bind(item: CategoryCounselingResponse.Data, submitAnswer: AssessmentQuestionModel.Data.Question.SubmitAnswer?) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.name

            // Highlight the answer already submitted for this question
            if (item.id == submitAnswer?.answerId) {
                itemView.findViewById<ConstraintLayout>(R.id.view_multiple_choice).background = itemView.resources.getDrawable(R.drawable.bg_assessment_choice_selected)
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.view_multiple_choice).background = defaultBackground
            }

            itemView.setOnClickListener {
                // The position here is the holder's own, read when the tap happens, not the index
                // passed to onBindViewHolder.
                onClick?.onClickAnswerCounseling(itemView, item, position)
            }
        }
    }

    interface OnClick {
        fun onClickAnswerCounseling(v: View, data: CategoryCounselingResponse.Data, position: Int)
    }
}
