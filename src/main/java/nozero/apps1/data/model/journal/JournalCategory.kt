/*
 * Models the categories reply with @Parcelize; Data pairs the category list with progress, which
 * reuses JournalIndex.DataResult and is null when no journal is in progress.
 */
package nozero.apps1.data.model.journal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Journal categories (journal-category/index) with the journal the user has in progress, if any. */
@Parcelize
data class JournalCategory(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    @Parcelize
    data class Data(
        val categories: List<Category>?,
        val progress: JournalIndex.DataResult?
    ) : Parcelable {

        /**
         * id is a String here, not an Int.
         */
        @Parcelize
        data class Category(
            val banner: String?,
            val bannerLink: String?,
            val description: String?,
            val id: String?,
            val title: String?
        ) : Parcelable
    }
}
