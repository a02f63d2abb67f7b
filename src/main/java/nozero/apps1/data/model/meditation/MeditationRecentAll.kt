/*
 * Pages the same entries as MeditationRecent: data holds the page numbers, and data.data holds the
 * count and the rows of MeditationRecent.DataRecent.
 */
package nozero.apps1.data.model.meditation

/** One page of the recently played classes. */
data class MeditationRecentAll(
    val data: DataAll = DataAll(),
    val message: String? = null,
    val status: Boolean? = null
) {
    data class DataAll(
        val currentPage: Int? = null,
        val lastPage: Int? = null,
        val data: Rows = Rows()
    )

    data class Rows(
        val count: Int? = null,
        val rows: List<MeditationRecent.DataRecent> = ArrayList()
    )
}
