/*
 * Declares the screen callbacks and the single setPin action shared by the activity and presenter.
 */
package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKey

class SetPinJournalContract {

    interface View{
        fun showProgressDialog(isNeedToShow: Boolean)
        fun showInternetDialog()
        fun successSetPin(data: AccessKey.Data)
    }

    interface UserActionListener{
        fun setPin(pin: String)
    }
}
