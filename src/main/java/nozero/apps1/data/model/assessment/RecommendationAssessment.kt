package nozero.apps1.data.model.assessment

import nozero.apps1.data.model.counseling.PackageResponse

/** Packages recommended after an assessment, each with its package as the packages API gives it. */
data class RecommendationAssessment(
    val data: List<Data>,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val id: Int?,
        val packageId: Int?,
        val packageType: String?,
        val `package`: PackageResponse.Data
    )
}
