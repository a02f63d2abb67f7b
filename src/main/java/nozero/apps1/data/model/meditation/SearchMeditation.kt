/*
 * Gson fills a list of search hits, each giving one class's id, title, length, link, download flag
 * and category.
 */
package nozero.apps1.data.model.meditation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import nozero.apps1.data.model.view.Kategori

/** Meditation classes matching a search text. */
class SearchMeditation {
    @SerializedName("data")
    @Expose
    var data: List<DataResult> = ArrayList()

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    class DataResult {
        /**
         * Non-null primitives, so an absent "id" reads as 0 and an absent "isDownloadable" reads
         * as false.
         */
        @SerializedName("id") @Expose var id: Int = 0
        @SerializedName("title") @Expose var title: String? = null
        @SerializedName("minutes") @Expose var minutes: String? = null
        @SerializedName("link") @Expose var link: String? = null
        @SerializedName("isDownloadable") @Expose var isDownloadable: Boolean = false
        /**
         * Starts as an empty Kategori, so a hit without a "category" key still yields an object to
         * read.
         */
        @SerializedName("category") @Expose var category: Kategori = Kategori()
    }
}
