/*
 * Defines the presenter actions and view callbacks for checking the current security code or
 * requesting a forgotten-code email.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.accesskey.AccessKeyForgot

class VerifyOldPinJournalContract {

    interface UserActionListener {

        fun checkPin(pin: String)

        fun forgotPassword(email: String)

    }

    interface View {

        fun showProgressDialog(show: Boolean)

        fun showInternetDialog()

        fun successCheckPin(data: AccessKey)

        fun failedCheckPin()

        /**
         * The email comes back so the next screen can receive it as an extra.
         */
        fun successForgot(data: AccessKeyForgot, email: String)


    }

}
