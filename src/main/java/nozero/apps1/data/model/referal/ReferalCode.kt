/*
 * Maps a user-account JSON object, including its referral code and referralId, onto mutable fields
 * that Gson sets by reflection using the SerializedName keys. Only id, referralId, roleId and
 * isStatus have defaults, 0 or false; every other field is lateinit, so reading one that the JSON
 * left out throws UninitializedPropertyAccessException.
 */
package nozero.apps1.data.model.referal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReferalCode {
    /**
     * Expose matters only when Gson is built with excludeFieldsWithoutExposeAnnotation, and every
     * field here carries it.
     */
    @SerializedName("address")
    @Expose
    lateinit var address: String

    @SerializedName("countRespon")
    @Expose
    lateinit var countRespon: String

    @SerializedName("createdAt")
    @Expose
    lateinit var createdAt: String

    @SerializedName("deletedAt")
    @Expose
    lateinit var deletedAt: String

    @SerializedName("email")
    @Expose
    lateinit var email: String

    @SerializedName("facebookId")
    @Expose
    lateinit var facebookId: String

    @SerializedName("firebaseToken")
    @Expose
    lateinit var firebaseToken: String

    @SerializedName("forgotToken")
    @Expose
    lateinit var forgotToken: String

    @SerializedName("forgotTokenExpired")
    @Expose
    lateinit var forgotTokenExpired: String

    @SerializedName("googleId")
    @Expose
    lateinit var googleId: String

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("image")
    @Expose
    lateinit var image: String

    @SerializedName("link")
    @Expose
    lateinit var link: String

    @SerializedName("name")
    @Expose
    lateinit var name: String

    @SerializedName("password")
    @Expose
    lateinit var password: String

    @SerializedName("phone")
    @Expose
    lateinit var phone: String

    @SerializedName("qiscusId")
    @Expose
    lateinit var qiscusId: String

    @SerializedName("qiscusSecret")
    @Expose
    lateinit var qiscusSecret: String

    @SerializedName("referralCode")
    @Expose
    lateinit var referralCode: String

    /**
     * referralId defaults to 0 when the key is absent, so a real 0 cannot be told apart from a
     * missing value.
     */
    @SerializedName("referralId")
    @Expose
    var referralId: Int = 0

    @SerializedName("roleId")
    @Expose
    var roleId: Int = 0

    @SerializedName("secretKey")
    @Expose
    lateinit var secretKey: String

    /**
     * The JSON key status maps to isStatus, because Gson matches on SerializedName and not on the
     * property name.
     */
    @SerializedName("status")
    @Expose
    var isStatus: Boolean = false

    @SerializedName("updatedAt")
    @Expose
    lateinit var updatedAt: String

}
