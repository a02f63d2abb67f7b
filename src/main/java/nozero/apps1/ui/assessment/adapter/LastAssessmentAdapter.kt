/*
 * Shows DetailAssessment answers as rows, using one of three layouts chosen by the question's
 * category. Each bind first resets the visibility of ln_bio, img_done and ln_data. Then "bio"
 * shows the ln_bio parameter/value pair. "trackrecord" shows the question and answer with a done
 * or not-yet icon. Every other category shows the question and answer only.
 */
package nozero.apps1.ui.assessment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_assessment_user.view.*

import nozero.apps1.R
import nozero.apps1.data.model.assessment.DetailAssessment

class LastAssessmentAdapter(private val items : List<DetailAssessment>, val mContext : Context?) : RecyclerView.Adapter<LastAssessmentAdapter.ViewHolder>() {

    private var context: Context? = mContext

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_assessment_user, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(item : DetailAssessment){
            with(itemView) {
                // Rows are reused across positions, so the default visibility is restored before
                // the category branch changes it; without this a recycled row could keep the
                // previous item's layout.
                ln_bio.visibility = View.GONE
                img_done.visibility = View.GONE
                ln_data.visibility = View.VISIBLE

                if (item.question.category == "bio"){
                    ln_bio.visibility = View.VISIBLE
                    ln_data.visibility = View.GONE
                    tv_param.text = item.question.alias
                    tv_value.text = item.getAnswerText()
                }else if(item.question.category == "trackrecord"){
                    img_done.visibility = View.VISIBLE
                    // Only the exact answer "Ya" gets ic_done; any other text, including different
                    // casing, gets ic_not_yet.
                    if (item.answer.answer == "Ya"){
                        img_done.setImageResource(R.drawable.ic_done)
                    }else{
                        img_done.setImageResource(R.drawable.ic_not_yet)
                    }

                    tv_question.text = item.question.alias
                    tv_answer.text = item.getAnswerText()
                }else{
                    tv_question.text = item.question.alias
                    tv_answer.text = item.getAnswerText()
                    // When the answer text contains ";", only the part between the first and
                    // second semicolons is shown. For example, "2;Sering" shows "Sering" and
                    // "a;b;c" shows "b"; "a;" shows an empty answer.
                    if (item.getAnswerText().contains(";")){
                        tv_answer.text = item.getAnswerText().split(";")[1]
                    }
                }

            }
        }
    }
}
