/*
 * Declares the view callbacks, which receive a page of favorites with the last page number or show
 * a connection-failure prompt, and the presenter's page request.
 */
package nozero.apps1.ui.meditation

import nozero.apps1.data.model.response.FavoriteMeditationResponse

class MeditationFavoriteContract {
    interface View {
        fun setupFavoriteMeditation(
            list: List<FavoriteMeditationResponse.Pagination.Datum>,
            lastPage: Int,
        )
        fun showInternetDialog()
    }

    interface UserActionListener {
        fun getFavoriteMeditation(page: Int)
    }
}
