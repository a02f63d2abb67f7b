/*
 * Callbacks the WhatsApp verification screen implements, and the resend and verify requests its
 * presenter handles.
 */
package nozero.apps1.ui.setting

class VerifyWaUserContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun successForgot()
        fun successVerify()
        fun failedVerify()
    }

    interface UserActionListener {
        fun forgotPassword()
        fun verifyWa(pin: String)
    }
}
