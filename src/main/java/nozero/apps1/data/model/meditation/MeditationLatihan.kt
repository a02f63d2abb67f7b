/*
 * Models a reply paged three levels deep: data holds the page numbers, data.data holds the total
 * count and the rows, and each row carries its category. When built from its defaults, every
 * nested level is an empty instance rather than null.
 */
package nozero.apps1.data.model.meditation

/** One page of the practice (latihan) classes. */
data class MeditationLatihan(
    val data: DataLatihan = DataLatihan(),
    val message: String? = null,
    val status: Boolean? = null
) {
    data class DataLatihan(
        val currentPage: Int? = null,
        val lastPage: Int? = null,
        val data: Rows = Rows()
    )

    data class Rows(
        val count: Int? = null,
        val rows: List<MeditationRows> = ArrayList()
    )

    data class MeditationRows(
        val id: Int? = null,
        val title: String = "",
        val minutes: String = "",
        val link: String = "",
        val newMeditasi: Boolean = false,
        val premium: Boolean? = null,
        val category: Category = Category()
    )

    data class Category(
        val id: Int? = null,
        val name: String? = null
    )
}
