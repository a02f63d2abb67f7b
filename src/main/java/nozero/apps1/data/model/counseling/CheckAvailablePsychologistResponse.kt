package nozero.apps1.data.model.counseling

/**
 * Availability of one hour of a psychologist's schedule; null data means the hour is taken.
 */
data class CheckAvailablePsychologistResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val id: String?,
        val hour: String?,
        val status: String?
    )
}
