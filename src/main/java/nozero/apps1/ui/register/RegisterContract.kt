/*
 * Defines the contract for the registration screen: the presenter implements UserActionListener
 * and reports each result back through View.
 */
package nozero.apps1.ui.register

import nozero.apps1.data.model.ReminderMeditation
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.response.AuthSocialResponse

class RegisterContract {

    /**
     * Callbacks the presenter invokes with parsed token, user or reminder data, or to toggle
     * progress and report lost connectivity.
     */
    interface View {
        fun showProgressDialog(show: Boolean)

        fun setupToken(data: AuthResponse)

        fun setupUser(data: User)

        fun setupReminder(data: List<ReminderMeditation.Data>)

        fun setupTokenGoogle(data: AuthSocialResponse)

        fun showInternetDialog()
    }

    interface UserActionListener {
        fun postRegister(name: String, email: String, password: String)

        fun getReminder()

        fun postLoginGoogle(token: String)

        fun getUserByToken()
    }
}
