/*
 * Maps the store reply with Gson; data and Data.id are lateinit, so reading either before Gson
 * sets it, or after a reply without that key, throws UninitializedPropertyAccessException.
 */
package nozero.apps1.data.model.journal

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Reply to journal-history/store: the saved history detail, whose id keys the reactions. */
class JournalStore {

    /**
     * lateinit, so check the reply has data before reading it.
     */
    @SerializedName("data")
    @Expose
    lateinit var data: Data

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class Data {
        /**
         * lateinit like data; the other ids stay nullable.
         */
        @SerializedName("id")
        @Expose
        lateinit var id: String

        @SerializedName("journalHistoryId")
        @Expose
        var journalHistoryId: String? = null

        @SerializedName("journalDetailId")
        @Expose
        var journalDetailId: String? = null
    }
}
