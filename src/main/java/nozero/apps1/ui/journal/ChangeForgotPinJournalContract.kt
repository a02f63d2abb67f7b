/*
 * Declares the view callbacks the presenter drives and the one change-PIN action the activity
 * triggers.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKeyForgot

class ChangeForgotPinJournalContract {
    interface View{
        fun showProgressDialog(show : Boolean)
        fun showInternetDialog()

        fun successChangePin(data : AccessKeyForgot)
    }


    interface UserActionListener{
        fun changePin(oldPin : String, newPin : String)
    }
}
