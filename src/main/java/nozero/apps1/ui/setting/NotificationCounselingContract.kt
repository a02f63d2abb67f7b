/*
 * Declares the two sides of the notification settings screen: the requests it asks its presenter
 * to make, and the callbacks the presenter uses to show progress, connection errors, channel state
 * or a verification screen.
 */
package nozero.apps1.ui.setting

import nozero.apps1.data.model.setting.NotificationCounselingPayload
import nozero.apps1.data.model.setting.NotificationCounselingResponse

class NotificationCounselingContract {
    interface UserActionListener {
        fun getNotificationChannel()
        fun postNotificationChannel(data: NotificationCounselingPayload)
        fun getVerifyEmail(data: NotificationCounselingPayload)
        fun getDataUser(data: NotificationCounselingPayload)
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupNotificationChannel(data: NotificationCounselingResponse)
        fun goToVerifyEmail()
        fun goToVerifyWa()
    }
}
