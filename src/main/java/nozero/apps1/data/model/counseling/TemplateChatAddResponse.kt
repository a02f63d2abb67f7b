package nozero.apps1.data.model.counseling

/** Reply to a template store: the saved template. */
data class TemplateChatAddResponse(
    val data: TemplateChatResponse.Data?,
    val message: String?,
    val status: Boolean?
)
