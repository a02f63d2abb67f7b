/*
 * Contract between the reset screen and its presenter: the presenter calls View methods; the
 * screen calls postReset.
 */
package nozero.apps1.ui.login

import nozero.apps1.data.model.auth.AuthResponse

class ResetPasswordContract {

    interface View {

        fun showProgressDialog(show: Boolean)

        fun setupReset(data: AuthResponse)

        fun showInternetDialog()
    }

    interface UserActionListener {

        fun postReset(
            token : String,
            password : String,
            isForgot : Boolean
        )
    }

}
