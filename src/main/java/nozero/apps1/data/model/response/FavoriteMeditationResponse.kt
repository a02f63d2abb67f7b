/*
 * A page's count, page numbers and rows sit in pagination. Each row names a favourite class and
 * its category, and every level is nullable.
 */
package nozero.apps1.data.model.response

import com.google.gson.annotations.SerializedName
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.data.model.view.Kategori

/** A page of the user's favourite meditation classes. */
data class FavoriteMeditationResponse(
    val pagination: Pagination?,
    val message: String?,
    val status: Boolean?
) {
    data class Pagination(
        val count: Int?,
        val currentPage: Int?,
        val lastPage: Int?,
        val recordPerPage: Int?,
        val data: List<Datum>?
    ) {
        /**
         * class_ receives the JSON "class" key through SerializedName, because class is a Kotlin
         * keyword.
         */
        data class Datum(
            val id: Int?,
            val classId: Int?,
            @SerializedName("class") val class_: DetailMeditation?,
            val category: Kategori?
        )
    }
}
