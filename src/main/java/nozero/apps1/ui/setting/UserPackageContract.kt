package nozero.apps1.ui.setting

import nozero.apps1.data.model.view.UserPackage

class UserPackageContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupUserPackage(list: List<UserPackage>, lastPage: Int, realPage: Int)
        fun setupEmpty()
        fun successCancelHistory()
    }

    interface UserActionListener {
        fun getUserPackage2(status1: String, status2: String, page: Int)
        fun getUserPackage3(status1: String, status2: String, status3: String, page: Int)
        fun cancelSubscriptionPackage(subscriptionId: String)
    }
}
