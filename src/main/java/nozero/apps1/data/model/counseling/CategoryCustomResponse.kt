package nozero.apps1.data.model.counseling

/**
 * Answer to saving a topic the user typed in ("other" topic).
 */
data class CategoryCustomResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val id: Int?,
        val name: String?
    )
}
