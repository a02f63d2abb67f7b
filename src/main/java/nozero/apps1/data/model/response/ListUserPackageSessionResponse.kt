package nozero.apps1.data.model.response

import nozero.apps1.data.model.SessionHistory

/** A page of the counseling sessions of the user's packages. */
data class ListUserPackageSessionResponse(
    val pagination: Pagination,
    val message: String?,
    val status: Boolean?
) {
    data class Pagination(
        val count: Int?,
        val currentPage: Int?,
        val lastPage: Int?,
        val recordPerPage: Int?,
        val data: List<SessionHistory>?
    )
}
