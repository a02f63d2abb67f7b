package nozero.apps1.ui.meditation

import nozero.apps1.data.model.packages.DataPackageAll

/**
 * Each View method is called from network callbacks, so it may run after a screen is gone.
 */
class BuyMeditationContract {
    interface View {
        fun showProgressDialog(show: Boolean)

        // function setup meditation
        fun setupMeditation(
            list: List<DataPackageAll>,
            isSubscription: Boolean
        )

        // function show error message when failed load data
        fun showInternetDialog()

        // function show dialog when user have old transaction
        fun showDialogFailPayment(
            id: String,
            midtransUrl: String?
        )

        // function for go to choose method payment activity
        fun gotoMethod()
    }

    interface UserActionListener {
        // function for get detail list meditation
        fun getDataMeditation(isSubscription: Boolean)

        // function for get payment detail
        fun paymentDetail()

        /**
         * Cancels the transaction with this id. The view is sent to gotoMethod once the server
         * answers, whatever its status.
         */
        fun changePayment(
            id: String,
            idPost: String
        )
    }
}
