/*
 * Holds a user profile record that Gson fills from JSON, with each property bound to the JSON key
 * in its `SerializedName`. The lateinit String properties are only set when the key is present. If
 * a key is missing or null, reading that property throws `UninitializedPropertyAccessException`,
 * because Gson writes the fields by reflection and skips Kotlin's null checks. Int and Boolean
 * properties fall back to their declared defaults instead.
 */
package nozero.apps1.data.model.profil

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateFoto {
    @SerializedName("address")
    @Expose
    lateinit var address: String

    /**
     * The JSON key is all lowercase ("bornday") while the property is camel-cased.
     */
    @SerializedName("bornday")
    @Expose
    lateinit var bornDay: String

    @SerializedName("createdAt")
    @Expose
    lateinit var createdAt: String

    @SerializedName("deletedAt")
    @Expose
    lateinit var deletedAt: String

    @SerializedName("email")
    @Expose
    lateinit var email: String

    @SerializedName("forgotToken")
    @Expose
    lateinit var forgotToken: String

    @SerializedName("forgotTokenExpired")
    @Expose
    lateinit var forgotTokenExpired: String

    @SerializedName("gender")
    @Expose
    lateinit var gender: String

    /**
     * Stays 0 when the key is absent, and so do `roleId` and `age`.
     */
    @SerializedName("id")
    @Expose
    var id = 0

    @SerializedName("image")
    @Expose
    lateinit var image: String

    @SerializedName("name")
    @Expose
    lateinit var name: String

    @SerializedName("password")
    @Expose
    lateinit var password: String

    @SerializedName("phone")
    @Expose
    lateinit var phone: String

    @SerializedName("secretKey")
    @Expose
    lateinit var secretKey: String

    @SerializedName("status")
    @Expose
    @get:JvmName("isStatus")
    var status = false

    @SerializedName("updatedAt")
    @Expose
    lateinit var updatedAt: String

    @SerializedName("qiscusId")
    @Expose
    lateinit var qiscusId: String

    @SerializedName("qiscusSecret")
    @Expose
    lateinit var qiscusSecret: String

    @SerializedName("firebaseToken")
    @Expose
    lateinit var firebaseToken: String

    @SerializedName("facebookId")
    @Expose
    lateinit var facebookId: String

    @SerializedName("roleId")
    @Expose
    var roleId = 0

    @SerializedName("googleId")
    @Expose
    lateinit var googleId: String

    @SerializedName("age")
    @Expose
    var age = 0

    @SerializedName("link")
    @Expose
    lateinit var link: String

    @SerializedName("countRespon")
    @Expose
    lateinit var countRespon: String

    @SerializedName("referralCode")
    @Expose
    lateinit var referralCode: String

    @SerializedName("referralId")
    @Expose
    lateinit var referralId: String
}
