/*
 * Defines paired interfaces for login: one lists actions the screen asks for (email or Google
 * login, password reset, refresh, fetching user and reminders), the other the screen callbacks
 * receiving tokens, user, reminders or reset results.
 */
package nozero.apps1.ui.login

import nozero.apps1.data.model.ReminderMeditation
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.response.AuthSocialResponse

class LoginContract {
    interface UserActionListener {
        fun postLogin(email: String, password: String)
        fun postLoginGoogle(token: String)
        fun postForgot(email: String)
        fun getRefresh(email: String)
        fun getUserByToken()
        fun getReminder()
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupToken(data : AuthResponse)
        fun setupTokenGoogle(data : AuthSocialResponse)
        /**
         * The user parameter is nullable, so implementations must handle a missing user.
         */
        fun setupUser(data: User?)
        fun setupReminder(data: List<ReminderMeditation.Data>)
        fun setupForgot(data : AuthResponse)
        fun setupForgotCheck(data : AuthResponse)
    }
}
