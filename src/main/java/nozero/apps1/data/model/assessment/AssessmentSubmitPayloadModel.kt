package nozero.apps1.data.model.assessment

/** Body of the assessment submit request: one entry per question. */
data class AssessmentSubmitPayloadModel(
    val answers: List<SubmitAnswer>
) {
    data class SubmitAnswer(
        val questionAnswerId: Int?,
        val questionAnswerText: String?,
        val questionId: Int?,
        val questionIdentifier: String?
    )
}
