/*
 * Models one journey's detail with @Parcelize. id, title, duration, description and benefit are
 * non-null types, so callers read them without checks; the creator fields and the rest are
 * nullable.
 */
package nozero.apps1.data.model.journey

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One journey with its description and creator (journey/{id}/detail). */
@Parcelize
data class JourneyDetail(
    val data: DataResult,
    val message: String?,
    val status: Boolean?
) : Parcelable {

    /**
     * duration is a plain Int, not nullable.
     */
    @Parcelize
    data class DataResult(
        val id: String,
        val title: String,
        val duration: Int,
        val thumbnailLink: String?,
        val goal: String?,
        val motivation: String?,
        val description: String,
        val benefit: String,
        val creator: String?,
        val creatorRole: String?,
        val creatorImageLink: String?
    ) : Parcelable
}
