package nozero.apps1.data.model.counseling

/** Body of a template delete: every id to remove, in one request. */
data class TemplateChatDeletePayload(
    val ids: List<String>
)
