package nozero.apps1.data.model.counseling

/** extraPayload of a "system_event" chat comment; an image sent by the system carries url and caption. */
data class QiscusCommentPayloadResponse(
    val type: String?,
    val payload: Payload?
) {
    data class Payload(
        val url: String?,
        val caption: String?
    )
}
