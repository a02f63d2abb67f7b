package nozero.apps1.ui.meditation

import nozero.apps1.data.model.view.DetailMeditation

class DetailCategoryMeditationContract {
    /**
     * The presenter passes the same list to both setters.
     */
    interface View {
        // function for set regular meditation
        fun setRegularMeditation(list: List<DetailMeditation>)

        // function for set recommendation meditation
        fun setRecommendationMeditation(list: List<DetailMeditation>)

        // for show error message when failed load data
        fun showInternetDialog()
    }

    interface UserActionListener {
        // function for get data detail meditation
        fun getDataDetailCategoryMeditation(category: String)
    }
}
