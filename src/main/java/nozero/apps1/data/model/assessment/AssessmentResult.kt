package nozero.apps1.data.model.assessment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The verdict of an assessment: its label, text, picture and colour. */
@Parcelize
data class AssessmentResult(
    val id: Int?,
    val result: String,
    val description: String?,
    val imageLink: String?,
    val color: String?
) : Parcelable
