/*
 * Defines the contract for the email verification screen: View receives progress, network, resend
 * and verification outcomes, while UserActionListener takes resend and verify requests.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKeyForgot

class VerifyEmailPinJournalContract {
    interface View {
        fun showProgressDialog(show: Boolean)

        fun showInternetDialog()

        fun successForgot(data: AccessKeyForgot)

        fun successVerify(data: AccessKeyForgot)

        fun failedVerify()
    }


    interface UserActionListener {
        fun forgotPassword(email:String)

        fun verifyEmail(pin:String)
    }
}
