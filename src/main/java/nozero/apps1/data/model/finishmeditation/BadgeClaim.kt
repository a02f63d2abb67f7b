/*
 * Maps the badge-claim reply with Gson: @SerializedName binds each JSON key, and @Expose matters
 * when Gson is built to skip unexposed fields. data and Datum.badge start non-null, so an absent
 * key keeps the initializer; an explicit JSON null would still be written into these non-null
 * properties by reflection.
 */
package nozero.apps1.data.model.finishmeditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Badges claimed (or last claimed) by the user. */
class BadgeClaim {
    /**
     * Defaults to an empty list, so a missing key iterates as nothing.
     */
    @SerializedName("data")
    @Expose
    var data: List<Datum> = ArrayList()

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class Datum {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("badgeId")
        @Expose
        var badgeId: Int? = null

        @SerializedName("createdAt")
        @Expose
        var createdAt: String? = null

        /**
         * Defaults to an empty Badge whose fields are all null.
         */
        @SerializedName("badge")
        @Expose
        var badge: Badge = Badge()
    }

    class Badge {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null

        @SerializedName("type")
        @Expose
        var type: String? = null

        @SerializedName("imageActiveLinkS3")
        @Expose
        var imageActiveLinkS3: String? = null
    }
}
