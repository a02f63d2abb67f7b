/*
 * Declares the code-change action the presenter implements and the progress, connection-failure
 * and success callbacks the activity implements.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKeyForgot

class ChangePinJournalContract {
    interface UserActionListener {
        fun changePin(oldPin : String, newPin : String)
    }

    interface View {
        fun showProgressDialog(show : Boolean)

        fun showInternetDialog()

        fun successChangePin(data : AccessKeyForgot)
    }
}
