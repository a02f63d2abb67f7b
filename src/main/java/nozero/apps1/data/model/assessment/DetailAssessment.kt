/*
 * Parcelable record of one answered question; answerText is an empty string when the object is
 * built without it.
 */
package nozero.apps1.data.model.assessment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One answered question of a taken assessment. */
@Parcelize
data class DetailAssessment(
    val id: Int?,
    val question: Question,
    val answer: Answer,
    val answerText: String = ""
) : Parcelable {
    /**
     * JvmName keeps this function from clashing with the property's own getAnswerText getter; Java
     * callers reach it as answerTextOf().
     */
    @JvmName("answerTextOf")
    fun getAnswerText(): String = answerText

    @Parcelize
    data class Question(
        val id: Int?,
        val identifier: String?,
        val category: String?,
        val alias: String?,
        val question: String?
    ) : Parcelable

    @Parcelize
    data class Answer(
        val id: Int?,
        val answer: String?
    ) : Parcelable
}
