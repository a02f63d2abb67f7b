package nozero.apps1.ui.journal

import nozero.apps1.data.model.accesskey.AccessKey

/**
 * Contract between the journal PIN settings screen and its presenter.
 */
class PinJournalContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        /** The PIN was switched on or off; data is the key as the server now holds it. */
        fun successChangeActive(data: AccessKey.Data?, isActive: Boolean)
        fun failedChangeActive(isActive: Boolean)
    }

    interface UserActionListener {
        fun setActive(isActive: Boolean)
    }
}
