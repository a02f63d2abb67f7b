/*
 * Rebuilds the current page's answer on every edit of the free-text field. It looks up the
 * question at pageCurrent in the activity's questionAssessment and takes the first answer whose
 * text is "ya" in any case. That answer's ids and position, with the typed text, are stored in the
 * activity's submitAnswerPerPage.
 */
package nozero.apps1.ui.assessment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import nozero.apps1.R
import nozero.apps1.data.model.assessment.AssessmentQuestionModel

class AnswerTextWatcher(private val activity: QuestionAssessmentActivity, private val pageCurrent: Int): TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val data = activity.questionAssessment
        val question = data?.questions?.get(pageCurrent)!!
        val submitAnswer = question.answers?.filter {a -> a.answer?.lowercase() == "ya" }
        // get(0) needs at least one answer matching "ya", or it throws. Each later get(0) reads
        // that same first match.
        val answerId = submitAnswer?.get(0)?.id
        val answerName = activity.findViewById<EditText>(R.id.et_answer_yesnotext).text.toString()
        val questionId = submitAnswer?.get(0)?.questionId
        val category = question.identifier
        val position = submitAnswer?.get(0)?.position

        activity.submitAnswerPerPage = AssessmentQuestionModel.Data.Question.SubmitAnswer(
                answerId,
                answerName,
                questionId,
                category,
                position
        )
    }
}
