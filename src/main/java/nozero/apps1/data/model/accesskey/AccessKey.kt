package nozero.apps1.data.model.accesskey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Journal PIN (access key) state as the server returns it. */
@Parcelize
data class AccessKey(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) : Parcelable {
    @Parcelize
    data class Data(
        val id: Int?,
        val userId: Int?,
        val isActive: Boolean?,
        val createdAt: String?,
        val updatedAt: String?
    ) : Parcelable
}
