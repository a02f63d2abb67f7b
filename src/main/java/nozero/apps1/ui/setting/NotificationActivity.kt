/*
 * Runs a settings screen with links to a help page and to reminders, plus on/off switches for
 * email and WhatsApp notification channels. On start it asks the presenter for the current channel
 * state; setupNotificationChannel records each channel as 1 or 0, draws the matching switch image
 * and unlocks the switches, so taps before that first reply do nothing. Turning a channel off
 * posts the new pair at once, while turning one on goes through a presenter check that can open a
 * verification screen, whose result under request code 1 posts the pair with that channel set to
 * 1.
 */
package nozero.apps1.ui.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.setting.NotificationCounselingPayload
import nozero.apps1.data.model.setting.NotificationCounselingResponse
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

class NotificationActivity : BaseActivity(), View.OnClickListener,
    NotificationCounselingContract.View {


    /**
     * 1 means on and 0 means off; these follow the last server state and change only in
     * setupNotificationChannel, not when a switch is tapped.
     */
    private var isCheckedNotificationEmail = 0
    private var isCheckedNotificationWhatsapp = 0
    /**
     * Stays false until the first channel state arrives, and switch taps are ignored until then.
     */
    private var isFirstCheckNotificationChannel = false
    private lateinit var notificationCounselingPresenter: NotificationCounselingPresenter
    override fun getLayout(): Int = R.layout.activity_notification

    override fun onMain(savedInstanceState: Bundle?) {
        // The activity serves as context, view and activity for the presenter.
        notificationCounselingPresenter = NotificationCounselingPresenter(this, this, this)
        setOnClick()
        notificationCounselingPresenter.getNotificationChannel()
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_info).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_reminder_notification).setOnClickListener(this)
        findViewById<Button>(R.id.switch_notification_email).setOnClickListener(this)
        findViewById<Button>(R.id.switch_notification_whatsapp).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
            // Logs the tap, then opens the web view with a page address and chat set to 1.
            R.id.btn_info -> {
                Helper.logFirebaseEvent(
                    applicationContext, "click_notifikasi",
                    "Click Notifikasi"
                )
                val intent = Intent(applicationContext, WebViewActivity::class.java)
                intent.putExtra(
                    "url",
                    "https://support.example/home?authuser=0"
                )
                intent.putExtra("chat", 1)
                startActivity(intent)
            }

            R.id.btn_reminder_notification -> {
                Helper.logFirebaseEvent(applicationContext,"click_reminder_meditasi","Click Reminder Meditasi")
                startActivity(Intent(applicationContext,ReminderActivity::class.java))
            }

            // Example: with email at 1 and WhatsApp at 0, a tap posts (0, 0); with email at 0 it
            // asks for email verification with (1, 0).
            R.id.switch_notification_email -> {
                if (isFirstCheckNotificationChannel) {
                    if (isCheckedNotificationEmail == 1) {
                        notificationCounselingPresenter.postNotificationChannel(
                            NotificationCounselingPayload(0, isCheckedNotificationWhatsapp)
                        )
                    } else {
                        if (isFirstCheckNotificationChannel) {
                            notificationCounselingPresenter.getVerifyEmail(
                                NotificationCounselingPayload(1, isCheckedNotificationWhatsapp)
                            )
                        }
                    }
                }
            }

            // Turning WhatsApp on first asks the presenter for user data with WhatsApp set to 1,
            // instead of posting at once.
            R.id.switch_notification_whatsapp -> {
                if (isFirstCheckNotificationChannel) {
                    if (isCheckedNotificationWhatsapp == 1) {
                        notificationCounselingPresenter.postNotificationChannel(
                            NotificationCounselingPayload(isCheckedNotificationEmail, 0)
                        )
                    } else {
                        notificationCounselingPresenter.getDataUser(
                            NotificationCounselingPayload(isCheckedNotificationEmail, 1)
                        )
                    }
                }

            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * A missing data object or a null flag counts as off.
     */
    override fun setupNotificationChannel(data: NotificationCounselingResponse) {
        if (data.data?.email == true) {
            isCheckedNotificationEmail = 1
            findViewById<Button>(R.id.switch_notification_email).setBackgroundResource(R.drawable.ic_on)
        } else {
            isCheckedNotificationEmail = 0
            findViewById<Button>(R.id.switch_notification_email).setBackgroundResource(R.drawable.ic_off)
        }

        if (data.data?.whatsapp == true) {
            isCheckedNotificationWhatsapp = 1
            findViewById<Button>(R.id.switch_notification_whatsapp).setBackgroundResource(R.drawable.ic_on)
        } else {
            isCheckedNotificationWhatsapp = 0
            findViewById<Button>(R.id.switch_notification_whatsapp).setBackgroundResource(R.drawable.ic_off)
        }
        // Set only after both switches show the server state, so taps from here on use real
        // values.
        isFirstCheckNotificationChannel = true
    }

    override fun goToVerifyEmail() {
        val intent = Intent(applicationContext, VerifyEmailUserActivity::class.java)
        intent.putExtra("source", "setting")
        // Both verification screens use request code 1; onActivityResult tells them apart by their
        // result extras.
        startActivityForResult(intent, 1)
    }


    override fun goToVerifyWa() {
        val intent = Intent(applicationContext, NomorWaActivity::class.java)
        startActivityForResult(intent, 1)
    }

    /**
     * Only an OK result with extras posts anything; "verifyEmail" posts email as 1 with the
     * current WhatsApp value, and if both keys are present two posts are sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            data?.let {
                if (it.extras != null) {
                    if (it.hasExtra("verifyEmail")) {
                        notificationCounselingPresenter.postNotificationChannel(
                            NotificationCounselingPayload(1, isCheckedNotificationWhatsapp)
                        )
                    }
                    if (it.hasExtra("verifyWa")) {
                        notificationCounselingPresenter.postNotificationChannel(
                            NotificationCounselingPayload(isCheckedNotificationEmail, 1)
                        )
                    }
                }
            }
        }
    }
}
