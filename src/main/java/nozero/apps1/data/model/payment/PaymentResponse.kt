package nozero.apps1.data.model.payment

/** Reply to a new payment: the payment the server created. */
data class PaymentResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val id: Int,
        val status: String?,
        val grandTotal: Int?,
        val expiredPayment: String?,
        val midtransUrl: String?
    )
}
