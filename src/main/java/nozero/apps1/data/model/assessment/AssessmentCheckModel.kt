package nozero.apps1.data.model.assessment

/** The user's latest assessment, if any. */
data class AssessmentCheckModel(
    val data: DataAssessmentResult,
    val message: String?,
    val status: Boolean?
)
