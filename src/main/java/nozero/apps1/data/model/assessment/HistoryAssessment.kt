package nozero.apps1.data.model.assessment

/** List of the user's past assessments. */
data class HistoryAssessment(
    val data: List<DataAssessmentResult>,
    val message: String?,
    val status: Boolean?
)
