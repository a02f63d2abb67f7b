/*
 * Declares the actions the forgot-password screen asks of its presenter (UserActionListener) and
 * the callbacks that screen implements (View) for progress, responses and connection failure.
 */
package nozero.apps1.ui.login

import nozero.apps1.data.model.auth.AuthResponse

class ForgotPasswordContract {
    interface UserActionListener {
        fun postForgot(email: String)
        fun getRefresh(email: String)
        fun getReset(token: String, email: String)
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun setupForgot(data: AuthResponse)
        fun setupForgotCheck(data: AuthResponse)
        fun setupReset(data: AuthResponse)
        fun showInternetDialog()
    }
}
