package nozero.apps1.data.model.counseling

/** Body of a new chat template. */
data class TemplateChatAddPayload(
    val message: String
)
