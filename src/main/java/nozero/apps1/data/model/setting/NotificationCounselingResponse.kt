/*
 * Models a user's counseling notification settings reply, with email and whatsapp as nullable
 * flags; @Parcelize makes it passable in Android Bundles and Intents.
 */
package nozero.apps1.data.model.setting

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationCounselingResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) : Parcelable {
    @Parcelize
    data class Data(
        val createdAt: String?,
        val email: Boolean?,
        val id: String?,
        val updatedAt: String?,
        val userId: Int?,
        val whatsapp: Boolean?
    ) : Parcelable
}
