package nozero.apps1.data.model.counseling

/** Body of a template edit; the template id goes in the path. */
data class TemplateChatUpdatePayload(
    val message: String
)
