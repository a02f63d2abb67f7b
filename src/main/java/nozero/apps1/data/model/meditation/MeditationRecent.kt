/*
 * Models a list reply in which each entry wraps one played class with its session counts, its new
 * and premium flags and an optional category. MeditationRecentAll reuses DataRecent for its paged
 * rows, so a change here alters both replies.
 */
package nozero.apps1.data.model.meditation

/** The user's recently played classes (meditation/recent). */
data class MeditationRecent(
    val data: List<DataRecent> = ArrayList(),
    val message: String? = null,
    val status: Boolean? = null
) {
    data class DataRecent(
        val id: Int? = null,
        val meditasiClass: MeditasiClass = MeditasiClass()
    )

    /** sessionTotal and sessionDone are numeric strings. */
    data class MeditasiClass(
        val id: Int? = null,
        val title: String = "",
        val minutes: String = "",
        val link: String = "",
        val sessionTotal: String = "0",
        val sessionDone: String = "0",
        val newClass: Boolean = false,
        val premium: Boolean = false,
        val meditasiCategory: MeditasiCategory? = null
    )

    data class MeditasiCategory(
        val id: Int? = null,
        val name: String? = null
    )
}
