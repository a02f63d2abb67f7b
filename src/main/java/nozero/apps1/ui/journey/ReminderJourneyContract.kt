/*
 * Pairs the actions a reminder screen asks of its presenter with the callbacks the presenter uses
 * to report progress, connection failure and completion.
 */
package nozero.apps1.ui.journey

class ReminderJourneyContract{
    interface UserActionListener {
        fun setReminderJourney(isPost: Boolean, idReminder: String, time: String, sync: Boolean)
        fun deleteReminder(idJourney: String)
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupReminder()
        fun setupDeleteReminder()
    }
}
