/*
 * Contract for the reminder settings screen: postDataReminder takes a nullable reminder id, while
 * setupReminder always hands the view one.
 */
package nozero.apps1.ui.setting

class ReminderActivityContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupReminder(types: String, time: String, idReminder: Int)
        fun deleteReminder()
    }

    interface UserActionListener {
        fun postDataReminder(types: String, time: String, idReminder: Int?)
        fun deleteReminder(idReminder: Int)
    }
}
