/*
 * Has the same paging shape as FavoriteMeditationResponse, but each row in pagination.data is a
 * UserPackage, and every level is nullable.
 */
package nozero.apps1.data.model.response

import nozero.apps1.data.model.view.UserPackage

/** A page of the user's packages. */
data class ListUserPackageResponse(
    val pagination: Pagination?,
    val message: String?,
    val status: Boolean?
) {
    data class Pagination(
        val count: Int?,
        val currentPage: Int?,
        val lastPage: Int?,
        val recordPerPage: Int?,
        val data: List<UserPackage>?
    )
}
