/*
 * Gson fills a success flag, a message and a pagination block. The stories sit in pagination.data
 * next to currentPage, lastPage and total, and all of these are nullable.
 */
package nozero.apps1.data.model.story

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Paged story list: {"pagination": {"data": [...], ...}}. */
class StoryResponse {
    /**
     * The flag key here is "success" rather than the "status" that the other replies use.
     */
    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("pagination")
    @Expose
    var pagination: Pagination? = null

    class Pagination {
        @SerializedName("currentPage")
        @Expose
        var currentPage: Int? = null

        @SerializedName("lastPage")
        @Expose
        var lastPage: Int? = null

        @SerializedName("total")
        @Expose
        var total: Int? = null

        @SerializedName("data")
        @Expose
        var data: List<Story>? = null
    }
}
