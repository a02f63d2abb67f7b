/*
 * Parcelable questionnaire reply: Data holds the question list and a total, and each Question
 * carries its offered Answers. Only submitAnswers is a var, so a pick can be stored on the
 * question itself and be kept when the model is parcelled.
 */
package nozero.apps1.data.model.assessment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Assessment questionnaire: the questions, each with its answers and the answer the user picked. */
@Parcelize
data class AssessmentQuestionModel(
    val data: Data,
    val message: String?,
    val status: Boolean?
) : Parcelable {
    @Parcelize
    data class Data(
        val questions: List<Question>?,
        val total: Int?
    ) : Parcelable {
        @Parcelize
        data class Question(
            val id: Int?,
            val identifier: String?,
            val question: String?,
            val category: String?,
            val inputType: String?,
            val inputLabel: String?,
            val inputPlaceholder: String?,
            val position: Int?,
            val answers: List<Answer>?,
            var submitAnswers: SubmitAnswer? = null
        ) : Parcelable {
            @Parcelize
            data class Answer(
                val id: Int?,
                val answer: String?,
                val questionId: Int?,
                val position: Int?
            ) : Parcelable

            /**
             * Holds both the picked answer's id and its text, plus the question's id and
             * identifier, which is all a submit entry needs.
             */
            @Parcelize
            data class SubmitAnswer(
                val answerId: Int?,
                val answerText: String?,
                val questionId: Int?,
                val questionIdentifier: String?,
                val position: Int?
            ) : Parcelable
        }
    }
}
