package nozero.apps1.data.model.response

/** Reply to marking a meditation class as favourite. */
data class PostFavoriteClassResponse(
    val data: Data?,
    val message: String?,
    val status: Boolean?
) {
    data class Data(
        val id: Int?,
        val classId: Int?,
        val userId: Int?
    )
}
