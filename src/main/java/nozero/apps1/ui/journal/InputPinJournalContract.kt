/*
 * Pairs the PIN screen with its presenter: the screen calls UserActionListener to check a PIN or
 * request a reset, and the presenter answers through View.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.accesskey.AccessKeyForgot

class InputPinJournalContract {
	interface View{
		fun showProgressDialog(show: Boolean)

		fun showInternetDialog()

		fun successCheckPin(data: AccessKey)

		fun failedCheckPin()

		fun successForgot(data: AccessKeyForgot, email: String)
	}
	interface UserActionListener{

		fun checkPin(pin: String)

		fun forgotPassword(email: String)
	}
}
