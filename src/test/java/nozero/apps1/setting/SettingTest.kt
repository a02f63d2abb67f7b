/*
 * Robolectric tests that drive the app's settings screens against the TestServer rule and then
 * check both the server's store and the app's local state. Most tests sign in first and keep the
 * user record that signIn returns. After an action, the test reads fields from that same object
 * and expects the server's changes to appear there. When one screen opens another for a result,
 * the test builds the next screen from the captured intent and later passes the result back with
 * receiveResult, starting with the innermost screen. Asynchronous work is awaited through
 * server.await with a condition, and the local effects are read from Prefs, the chat SDK, the app
 * database and the shadows of AlarmManager and NotificationManager.
 */
package nozero.apps1.setting

import android.app.Activity
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.QiscusCore
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.Finish
import nozero.apps1.MyApplication
import nozero.apps1.ui.login.ResetPasswordActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.setting.AkunPersonalActivity
import nozero.apps1.ui.setting.BantuanActivity
import nozero.apps1.ui.setting.ChangePasswordActivity
import nozero.apps1.ui.setting.NomorWaActivity
import nozero.apps1.ui.setting.VerifyWaUserActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.ui.setting.ActivePackageFragment
import nozero.apps1.ui.setting.FeedbackActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.NotificationActivity
import nozero.apps1.ui.setting.ReminderActivity
import nozero.apps1.ui.setting.SettingActivity
import nozero.apps1.ui.setting.VerifyEmailUserActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    @get:Rule val server = TestServer()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** The drawable a switch shows (ic_on / ic_off), 0 before the server's state arrives. */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).background?.let { shadowOf(it).createdFromResId } ?: 0

    @Test fun logoutClearsLoginLocalMeditationsAndChatAccount() {
        server.signIn()
        // Saving a chat account gives logout something to clear, and toBlocking().first() holds
        // the test until the save has emitted.
        QiscusCore.setUser("ayu@example.test", "key").save().toBlocking().first()
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        // A finished-session row lets the test see later that logout empties the local table.
        db.finishDao().insertFinish(Finish(userId = "1", classId = 1, sessionId = 1, status = "done", duration = 60))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        click(profile, R.id.btn_setting)
        // The request is taken from the profile screen's shadow, and SettingActivity is built from
        // its intent so that the result can be delivered to the profile screen at the end.
        val toSetting = shadowOf(profile).nextStartedActivityForResult
        val setting = Robolectric.buildActivity(SettingActivity::class.java, toSetting.intent).setup().get()
        click(setting, R.id.btn_logout)
        server.await { true }
        // Logout is confirmed through the positive button of the latest alert dialog, and the
        // clearing checked below is expected to follow from that click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { setting.isFinishing && db.finishDao().loadAllFinish().isEmpty() }
        // Because the default is an empty string, this check passes whether the token was removed
        // or was stored as empty.
        assertEquals("", Prefs.getString("token", ""))
        assertNull(QiscusCore.getQiscusAccount())
        // The settings screen's result code and intent are delivered by hand, and the profile
        // screen's handling of them is expected to start the splash screen checked next.
        shadowOf(profile).receiveResult(toSetting.intent, shadowOf(setting).resultCode, shadowOf(setting).resultIntent)
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    @Test fun lowRatingAsksForAWrittenFeedbackThatTheServerKeeps() {
        val user = server.signIn()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.btn_feedback)
        // The rating dialog counts as shown once the latest dialog contains the rating button.
        server.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_beri_rating) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Two stars is the low rating that this test expects to lead to the written-feedback
        // screen.
        dialog.findViewById<SimpleRatingBar>(R.id.iv_respon).setRating(2f)
        dialog.findViewById<View>(R.id.btn_beri_rating).performClick()
        val feedback = server.next(setting, FeedbackActivity::class.java)
        // An empty comment is not sent.
        click(feedback, R.id.btn_kirim)
        server.await { true }
        // An empty app_reviews collection shows that the blank comment never reached the server.
        assertTrue(server.server.store.all("app_reviews").isEmpty())
        feedback.findViewById<EditText>(R.id.edt_feedback).setText("Audionya sering terputus")
        click(feedback, R.id.btn_kirim)
        server.await { feedback.isFinishing }
        // The rating of 2 picked in the dialog is expected under userRating on the user record,
        // next to the comment typed on the next screen.
        assertEquals(2, user.getAsJsonObject("userRating").get("rating").asInt)
        assertEquals("Audionya sering terputus", user.getAsJsonObject("userRating").get("comment").asString)
    }

    @Test fun emailChannelIsSwitchedOnOnlyWithTheCodeTheServerSent() {
        val user = server.signIn()
        val notif = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // The test waits for ic_off rather than any nonzero drawable, so the switch is clicked
        // only after the server has reported the email channel as off.
        server.await { shown(notif, R.id.switch_notification_email) == R.drawable.ic_off }
        click(notif, R.id.switch_notification_email)
        server.await { shadowOf(notif).peekNextStartedActivityForResult() != null }
        val toVerify = shadowOf(notif).nextStartedActivityForResult
        val verify = Robolectric.buildActivity(VerifyEmailUserActivity::class.java, toVerify.intent).setup().get()
        // The correct code is read from the server's user record, so the test does not depend on
        // how the server generates it.
        val code = user.get("emailCode").asString
        val pin = verify.findViewById<EditText>(R.id.txt_pin_entry)
        // The wrong code is chosen to differ from the real one: when the server's code is 0000 the
        // test types 1111, and otherwise it types 0000.
        pin.setText(if (code == "0000") "1111" else "0000")
        // After a rejected code, the field is expected to be cleared and the screen to stay open.
        server.await { pin.text.isEmpty() }
        assertTrue(!verify.isFinishing)
        pin.setText(code)
        server.await { verify.isFinishing }
        shadowOf(notif).receiveResult(toVerify.intent, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
        // The first channel record is fetched once, and the await below rechecks its email flag,
        // so the test relies on the server updating that same object.
        val channel = server.server.store.all("notif_channels")[0]
        server.await { channel.get("email").asBoolean && shown(notif, R.id.switch_notification_email) == R.drawable.ic_on }
        assertTrue(user.get("emailVerified").asBoolean)
    }

    @Test fun dailyReminderIsStoredAndItsAlarmSet() {
        val user = server.signIn()
        val reminder = Robolectric.buildActivity(ReminderActivity::class.java).setup().get()
        // The reminder is switched on before the time and frequency are chosen.
        reminder.findViewById<Switch>(R.id.switch_notif).isChecked = true
        click(reminder, R.id.edt_waktu)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // Picking 7 and 30 is expected to be stored as the text 07:30.
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click(reminder, R.id.edt_frekuesi)
        // The first frequency option is picked, and the assertions below expect it to be stored
        // with the type d.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        click(reminder, R.id.btn_next)
        val stored = server.server.store.all("reminders")
        server.await { stored.isNotEmpty() && shadowOf(reminder.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm() != null }
        assertEquals(user.get("id"), stored[0].get("userId"))
        assertEquals("d", stored[0].get("types").asString)
        assertEquals("07:30", stored[0].get("time").asString)
        // When the alarm goes off the reminder shows as a notification.
        val alarm = shadowOf(reminder.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The trigger time is converted with a Calendar in the default time zone and must fall in
        // hour 7, the hour picked above; the minutes are not checked.
        assertEquals(7, java.util.Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }.get(java.util.Calendar.HOUR_OF_DAY))
        // The receiver is called directly with the intent saved in the alarm's PendingIntent, as
        // if the alarm had fired.
        nozero.apps1.alarm.AlarmReceiver().onReceive(reminder.applicationContext, shadowOf(alarm.operation).savedIntent)
        val notifications = reminder.getSystemService(android.app.NotificationManager::class.java)
        assertEquals(1, shadowOf(notifications).allNotifications.size)
    }

    @Test fun sleepReminderIsSetForNineInTheEveningWhenTheAppFirstOpens() {
        server.signIn()
        val main = Robolectric.buildActivity(nozero.apps1.ui.main.MainActivity::class.java).setup().get()
        val alarms = shadowOf(main.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // single throws when no alarm, or more than one, falls at hour 21, so opening the main
        // screen must schedule exactly one alarm for that hour.
        val sleep = alarms.single { java.util.Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.get(java.util.Calendar.HOUR_OF_DAY) == 21 }
        assertEquals(AlarmManager.INTERVAL_DAY, sleep.interval)
        // With a default of false, only a flag that was explicitly stored as true passes.
        assertTrue(Prefs.getBoolean("set_alarm_sleep", false))
        server.await { true }
    }

    @Test fun activeSubscriptionIsListedAndCancelled() {
        val user = server.signIn()
        // Two packages are seeded for the user, 71 with status active and 72 with status extend.
        // The user's id is spliced in as its JSON text, so it keeps the type it has in the user
        // record.
        for ((id, status) in listOf("71" to "active", "72" to "extend")) {
            server.server.store.insert("user_packages", JsonParser.parseString("""{"id": "$id", "userId": ${user.get("id")},
                "packageId": "501", "packageType": "meditasi", "status": "$status", "endDate": "2027-01-17",
                "package": {"id": 501, "name": "Meditasi Bulanan", "packageType": "meditasi", "subscriptionInterval": 1},
                "payment": {"id": "9", "subscriptionId": "sub-9", "subscriptionStatus": "active"}}""").asJsonObject)
        }
        val langganan = Robolectric.buildActivity(LanggananActivity::class.java).setup().get()
        val list = langganan.findViewById<RecyclerView>(R.id.rv_active_package)
        server.await { (list.adapter?.itemCount ?: 0) > 0 }
        // The list is measured and laid out at 1080 by 1920 so that the adapter's first row exists
        // as a child view for getChildAt(0).
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<View>(R.id.btn_cancel).performClick()
        // "Cancel langganan" is the dialog's second button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).performClick()
        // Every package's payment must read cancel, so cancelling from the first row is expected
        // to reach both seeded payments. all() would be true for an empty list, but two packages
        // were inserted above.
        server.await { user.let { server.server.store.all("user_packages").all { it.getAsJsonObject("payment").get("subscriptionStatus").asString == "cancel" } } }
        // Package 72, whose status was extend, is also expected to end up with the status cancel.
        assertEquals("cancel", server.server.store.byId("user_packages", 72).get("status").asString)
        assertNotNull(langganan.supportFragmentManager.fragments.find { it is ActivePackageFragment })
    }

    @Test fun accountChangesAreSavedAndANewPhoneNumberAsksForVerification() {
        val user = server.signIn()
        // The saved phone 62-81234 matches the 81234 typed later once the country prefix is added.
        // The other saved values are expected to reach the server unchanged.
        Helper.saveEncrypt("phone", "62-81234"); Helper.saveEncrypt("gender", "female")
        Helper.saveEncrypt("address", "Indonesia;Bandung"); Helper.saveEncrypt("born_day", "1995-05-10")
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.btn_akun_personal)
        val akun = server.next(setting, AkunPersonalActivity::class.java)
        // A gender picked and then left with back is not saved.
        click(akun, R.id.edt_gender)
        // Gender option 1 is picked and the dialog is then closed with back, so the server is
        // still expected to show the saved female.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_gender1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_back).performClick()
        // 89999 does not match the saved 62-81234, so saving is expected to show the
        // unverified-number dialog instead of sending the change.
        akun.findViewById<EditText>(R.id.edt_hp).setText("89999")
        click(akun, R.id.btn_next)
        assertEquals("Nomor HP belum terverifikasi", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).performClick()
        // Typing the saved number back is expected to let the save go through without
        // verification.
        akun.findViewById<EditText>(R.id.edt_hp).setText("81234")
        akun.findViewById<EditText>(R.id.edt_name).setText("Ayu Lestari")
        click(akun, R.id.btn_next)
        server.await { akun.isFinishing }
        assertEquals("Ayu Lestari", user.get("name").asString)
        assertEquals("62-81234", user.get("phone").asString)
        assertEquals("1995-05-10", user.get("bornday").asString)
        assertEquals("female", user.get("gender").asString)
        // The name is also expected to be written back to the encrypted local user value.
        assertEquals("Ayu Lestari", Helper.getDecrypt("user"))
    }

    @Test fun passwordIsChangedWithTheCodeSentByEmail() {
        val user = server.signIn()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.btn_ubah_kata_sandi)
        val change = server.next(setting, ChangePasswordActivity::class.java)
        // Opening the change-password screen is enough to trigger the email, with no click: the
        // test waits for the token on the user record and for the success toast.
        server.await { user.has("forgotToken") && ShadowToast.getTextOfLatestToast() == "Email berhasil dikirim" }
        // Entering the emailed token, with no button press, is expected to move on to the reset
        // screen.
        change.findViewById<EditText>(R.id.txt_pin_entry).setText(user.get("forgotToken").asString)
        val reset = server.next(change, ResetPasswordActivity::class.java)
        reset.findViewById<EditText>(R.id.et_password).setText("rahasia99")
        reset.findViewById<EditText>(R.id.et_password_confirm).setText("rahasia99")
        click(reset, R.id.btn_save)
        server.await { user.get("password").asString == "rahasia99" }
    }

    @Test fun whatsappChannelIsSwitchedOnAfterTheNumberIsVerified() {
        val user = server.signIn()
        val notif = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        server.await { shown(notif, R.id.switch_notification_whatsapp) == R.drawable.ic_off }
        click(notif, R.id.switch_notification_whatsapp)
        server.await { shadowOf(notif).peekNextStartedActivityForResult() != null }
        val toNumber = shadowOf(notif).nextStartedActivityForResult
        val number = Robolectric.buildActivity(NomorWaActivity::class.java, toNumber.intent).setup().get()
        // The code +62 and the number 8123456 are expected to be stored on the server as
        // 62-8123456, with the plus sign dropped and a hyphen between the two parts.
        number.findViewById<EditText>(R.id.edt_kode).setText("+62")
        number.findViewById<EditText>(R.id.edt_hp).setText("8123456")
        click(number, R.id.btn_next)
        server.await { shadowOf(number).peekNextStartedActivityForResult() != null }
        assertEquals("62-8123456", user.get("phone").asString)
        val toVerify = shadowOf(number).nextStartedActivityForResult
        val verify = Robolectric.buildActivity(VerifyWaUserActivity::class.java, toVerify.intent).setup().get()
        verify.findViewById<EditText>(R.id.txt_pin_entry).setText(user.get("waCode").asString)
        server.await { verify.isFinishing }
        // Results are delivered innermost first: the number screen receives the verification
        // result before its own result is passed on to the notification screen.
        shadowOf(number).receiveResult(toVerify.intent, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
        shadowOf(notif).receiveResult(toNumber.intent, shadowOf(number).resultCode, shadowOf(number).resultIntent)
        val channel = server.server.store.all("notif_channels")[0]
        server.await { channel.get("whatsapp").asBoolean && shown(notif, R.id.switch_notification_whatsapp) == R.drawable.ic_on }
    }

    @Test fun helpOpensTheFaqPage() {
        // This test does not sign in, so the help screen and its FAQ link are expected to work
        // without a login.
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(setting, R.id.btn_bantuan)
        val help = server.next(setting, BantuanActivity::class.java)
        click(help, R.id.btn_faq)
        val page = shadowOf(help).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://app.example/faq", page.getStringExtra("url"))
    }

    @Test fun openedPushOpensItsLinkOrKeepsAnAppLinkForLater() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        // The handler that the application registered is read by reflection from a static
        // OneSignal field, hence get(null), so the test can call it directly.
        val handler = com.onesignal.OneSignal::class.java.getDeclaredField("notificationOpenedHandler")
            .apply { isAccessible = true }.get(null) as com.onesignal.OneSignal.OSNotificationOpenedHandler
        // Each simulated push carries a title and a custom JSON string holding the URL under u
        // and, under i, an id made of n- followed by the URL's length.
        fun open(url: String) {
            val payload = org.json.JSONObject().put("title", "Promo Hari Ini")
                .put("custom", org.json.JSONObject().put("i", "n-" + url.length).put("u", url).toString())
            val notification = com.onesignal.OSNotification::class.java.getDeclaredConstructor(org.json.JSONObject::class.java)
                .apply { isAccessible = true }.newInstance(payload)
            // The opened result is built with a null action, so only the notification's payload
            // can steer what happens.
            handler.notificationOpened(com.onesignal.OSNotificationOpenedResult(notification, null))
        }
        open("https://promo.example/hari-ini")
        // The first push is expected to open its URL in WebViewActivity, started from the
        // application context.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://promo.example/hari-ini", page.getStringExtra("url"))
        open("https://links.example/meditasi")
        // The second URL is expected to start no screen and to be kept in GlobalVar for later.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("https://links.example/meditasi", GlobalVar.getInstance().onesignalUrl)
    }
}
