package nozero.apps1.data.model.assessment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Reply to an assessment submit: the scored session. */
@Parcelize
data class HistoryAssessmentSession(
    val data: DataAssessmentResult,
    val message: String?,
    val status: Boolean?
) : Parcelable
