/*
 * Uses the same row shape as MeditationLatihan but as an unpaged list. Here newMeditasi is
 * nullable, and the category type is borrowed from MeditationLatihan.Category.
 */
package nozero.apps1.data.model.meditation

/** The practice (latihan) classes shown on the home screen. */
data class MeditationLatihan2(
    val data: List<MeditationRows> = ArrayList(),
    val message: String? = null,
    val status: Boolean? = null
) {
    data class MeditationRows(
        val id: Int? = null,
        val title: String = "",
        val minutes: String = "",
        val link: String = "",
        val newMeditasi: Boolean? = null,
        val premium: Boolean? = null,
        val category: MeditationLatihan.Category = MeditationLatihan.Category()
    )
}
