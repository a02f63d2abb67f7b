package nozero.apps1.data.model.counseling

/** Reply to a chat attachment upload: where the stored file can be fetched. */
data class ChatAttachmentResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val url: String?,
        val fileName: String?,
        val type: String?
    )
}
