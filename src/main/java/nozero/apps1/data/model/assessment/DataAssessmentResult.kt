package nozero.apps1.data.model.assessment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One taken assessment: score, verdict and the answers given. */
@Parcelize
data class DataAssessmentResult(
    /** The assessment summary id; screens pass it on as a String ("summary" extra). */
    val id: String?,
    val userId: Int?,
    val totalScore: Int?,
    val createdAt: String,
    val createdAtTimestamp: Long?,
    val assessmentResult: AssessmentResult,
    val assessmentsSession: List<DetailAssessment> = listOf()
) : Parcelable
