/*
 * Gson maps each JSON key onto an immutable constructor property. Because every property has a
 * default, Kotlin also gets a no-argument constructor. Only roleId is non-nullable, and it is 0
 * when not given. Parcelize lets the whole profile, role included, travel in an Intent or Bundle.
 */
package nozero.apps1.data.model.auth

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/** The signed-in user's profile, as the current-user endpoint returns it. */
@Parcelize
data class User(
    @SerializedName("id") @Expose val id: Int? = null,
    @SerializedName("name") @Expose val name: String? = null,
    @SerializedName("email") @Expose val email: String? = null,
    @SerializedName("phone") @Expose val phone: String? = null,
    @SerializedName("address") @Expose val address: String? = null,
    @SerializedName("bornday") @Expose val bornDay: String? = null,
    @SerializedName("gender") @Expose val gender: String? = null,
    @SerializedName("image") @Expose val image: String? = null,
    @SerializedName("link") @Expose val link: String? = null,
    @SerializedName("qiscusId") @Expose val qiscusId: String? = null,
    @SerializedName("qiscusSecret") @Expose val qiscusSecret: String? = null,
    @SerializedName("roleId") @Expose val roleId: Int = 0,
    @SerializedName("role") @Expose val role: Role? = null,
    @SerializedName("showPenggunaanAplikasi") @Expose val showPenggunaanAplikasi: Boolean? = null
) : Parcelable {

    /**
     * A nested role with its own id and name, separate from the top-level roleId.
     */
    @Parcelize
    data class Role(
        @SerializedName("id") @Expose val id: Int? = null,
        @SerializedName("name") @Expose val name: String? = null
    ) : Parcelable
}
