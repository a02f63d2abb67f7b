package nozero.apps1.data.model.counseling

/**
 * Whether an instant counselor's shift can still be booked; data.status "online" means yes.
 */
data class CheckAvailableCounselorResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val counselorId: Int?,
        val day: String?,
        val shiftId: Int?,
        val status: String?
    )
}
