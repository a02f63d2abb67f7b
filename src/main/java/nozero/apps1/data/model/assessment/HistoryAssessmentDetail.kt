package nozero.apps1.data.model.assessment

/** The answers of one past assessment. */
data class HistoryAssessmentDetail(
    val data: List<DetailAssessment>,
    val message: String?,
    val status: Boolean?
)
