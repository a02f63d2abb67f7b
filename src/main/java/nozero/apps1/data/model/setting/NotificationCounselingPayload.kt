package nozero.apps1.data.model.setting

/** Body of the counseling notification channel update: 1 = on, 0 = off. */
data class NotificationCounselingPayload(
    val email: Int,
    val whatsapp: Int
)
