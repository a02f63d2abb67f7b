/*
 * Robolectric tests that drive the journey tab of MainActivity and the screens it opens, checking
 * both the views and the rows the TestServer store holds. Each test calls signIn first, because
 * started and progress read the signed-in user's id. It then seeds store tables directly
 * (histories, user activities and their details, reminders), opens the tab with openTab, and
 * follows each started screen with server.next. Every asynchronous result is polled with until,
 * not read at once. Journey alarms are told apart from any others by the request code on their
 * PendingIntent.
 */
package nozero.apps1.journey

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.tap
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.ui.journey.DetailHistoryJourneyActivity
import nozero.apps1.ui.journey.DetailJourneyActivity
import nozero.apps1.ui.journey.FinishJourneyActivity
import nozero.apps1.ui.journey.HistoryJourneyActivity
import nozero.apps1.ui.journey.ListJourneyActivity
import nozero.apps1.ui.journey.ReminderJourneyActivity
import nozero.apps1.ui.journey.ReminderJourneyActivity2
import nozero.apps1.ui.journey.SuratJourneyActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.review.ReviewMeditationActivity
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The journey tab and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class JourneyTest {
    /**
     * A fresh rule runs for each test, so every test starts from its own server and store.
     */
    @get:Rule val server = TestServer()
    private val store get() = server.server.store
    /**
     * Only signIn assigns this, so calling started or reading user earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var user: JsonObject

    private fun signIn() { user = server.signIn() }

    /** server.await with more time: this machine is shared and can be slow. */
    private fun until(done: () -> Boolean) {
        // server.await is tried up to three times in all: an IllegalStateException from either of
        // the first two attempts is swallowed and the next one runs, while the third attempt's
        // failure reaches the test. The first attempt that succeeds returns at once.
        repeat(2) { try { return server.await(done) } catch (e: IllegalStateException) {} }
        server.await(done)
    }

    /** The launcher's next stop for a signed-in member, then its journey tab. */
    private fun openTab(): MainActivity {
        // setup drives the activity through create, start and resume before the journey button is
        // clicked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_journey)!!.performClick()
        // The tab counts as open once tv_count exists, that is, once the journey view has been
        // inflated.
        until { main.findViewById<View>(R.id.tv_count) != null }
        return main
    }

    /**
     * A missing view yields the string "null" rather than throwing, so a comparison inside until
     * keeps waiting instead of failing.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text.toString()

    /** Taps a control as a user does: it shows, with its word. */
    private fun tap(a: Activity, id: Int, word: String) =
        a.findViewById<TextView>(id)!!.also { assertEquals(word, it.text.toString()) }.tap()

    /**
     * Waits until the adapter holds more than i rows. It then measures 1080 wide and at most 4000
     * tall and lays the list out, so view holders get bound; without the layout step
     * findViewHolderForAdapterPosition finds nothing and the !! throws.
     */
    private fun RecyclerView.clickRow(i: Int) {
        until { (adapter?.itemCount ?: 0) > i }
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /**
     * Always reads the most recently shown dialog, so it must be called after the dialog appears.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id)!!

    /**
     * Formats in the device's default time zone with US digits; n = 0 gives the current moment.
     */
    private fun daysAgo(n: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, -n)
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.time)
    }

    /** A journey the user started n days ago, as journey-history/store keeps it. */
    private fun started(journeyId: String, n: Int = 0, status: String = "go"): JsonObject {
        val h = JsonObject()
        h.addProperty("userId", user.get("id").asInt)
        h.addProperty("journeyId", journeyId)
        h.addProperty("progressStatus", status)
        h.addProperty("createdAt", daysAgo(n))
        h.addProperty("updatedAt", daysAgo(0))
        return store.insert("journey_histories", h)
    }

    /** Stores the given days of a started journey with `done` of their activities marked done. */
    private fun progress(history: JsonObject, days: List<String>, done: Int) {
        // left counts down across all days. Each day gets two details whose ids are the day id
        // plus "1" and "2", and the first `done` of them are marked done. For days 21 and 22 with
        // done = 3, details 211, 212 and 221 are done and 222 is not, which is the "3/4" the
        // history test expects.
        var left = done
        for (day in days) {
            val act = JsonObject()
            // Uses the id that store.insert put on the history, and the details below use the id
            // it put on act in the same way.
            act.add("historyId", history.get("id"))
            act.addProperty("activityId", day)
            act.addProperty("createdAt", daysAgo(1))
            store.insert("journey_useracts", act)
            for (d in listOf("1", "2")) {
                val ud = JsonObject()
                ud.add("useractId", act.get("id"))
                ud.addProperty("activityDetailId", day + d)
                // Compares and then decrements, so left may go negative; every later detail is
                // simply not done.
                ud.addProperty("done", left-- > 0)
                store.insert("journey_useract_details", ud)
            }
        }
    }

    /**
     * Keeps only alarms whose PendingIntent request code lies in 3000..3099, so alarms the app
     * sets for other features are not counted.
     */
    private fun journeyAlarms() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        .scheduledAlarms.filter { shadowOf(it.operation).requestCode in 3000..3099 }

    @Test fun startJourneyFromTabSetsReminderAndItsAlarmNotifies() {
        signIn()
        val main = openTab()
        main.findViewById<RecyclerView>(R.id.recycle_journey)!!.clickRow(0)
        val detail = server.next(main, DetailJourneyActivity::class.java)
        assertEquals("Self Love", text(detail, R.id.tv_title))
        detail.findViewById<View>(R.id.btn_mulai)!!.performClick()
        val reminder = server.next(detail, ReminderJourneyActivity::class.java)
        // Tapping start alone creates the history with status "go", before any reminder is saved.
        assertEquals("go", store.all("journey_histories").single().get("progressStatus").asString)

        reminder.findViewById<View>(R.id.btn_next)!!.performClick()
        until { store.all("journey_reminders").isNotEmpty() }
        // Saving without touching the picker stores 09:00.
        assertEquals("09:00", store.all("journey_reminders")[0].get("time").asString)
        until { journeyAlarms().size >= 2 }
        // Advances the main looper three seconds so work the reminder screen posts with a delay
        // runs before isFinishing is checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(reminder.isFinishing)
        assertTrue(shadowOf(reminder).resultIntent.hasExtra("wantMulaiJourney"))

        // One alarm per coming day of the 3-day journey; when it fires it notifies.
        val alarms = journeyAlarms()
        assertTrue(alarms.size >= 2)
        // Feeds the first alarm's saved intent straight into a new AlarmReceiver, standing in for
        // the alarm firing.
        AlarmReceiver().onReceive(main, shadowOf(alarms[0].operation).savedIntent)
        val nm = main.getSystemService(NotificationManager::class.java)
        assertEquals("Reminder Journey", shadowOf(nm).allNotifications.last().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test fun todaysPlanMarksAnActivityDone() {
        signIn()
        started("1")
        val main = openTab()
        // Journey "1" has no progress stored, so today's plan shows none of its two activities
        // done.
        until { text(main, R.id.tv_count) == "0/2" }
        main.findViewById<RecyclerView>(R.id.rv_activity)!!.clickRow(0)
        // The first use of a kind of activity explains it first.
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.cb_pop) != null }
        dialogButton(R.id.btn_next).performClick()
        until { text(main, R.id.tv_count) == "1/2" }
        assertEquals(1, store.all("journey_useract_details").count { it.get("done").asBoolean })
        // Drains started intents, skipping the permission screen, and expects the first other one
        // to be the web view. first throws NoSuchElementException if the sequence reaches null
        // without a match.
        assertEquals(WebViewActivity::class.java.name, generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className != "com.karumi.dexter.DexterActivity" }.component!!.className)
    }

    @Test fun reminderFromTabIsChangedThenDeleted() {
        signIn()
        started("1")
        val r = JsonObject()
        r.addProperty("userId", user.get("id").asInt)
        r.addProperty("journeyId", "1")
        r.addProperty("time", "08:00")
        r.addProperty("syncGoogle", false)
        store.insert("journey_reminders", r)
        val main = openTab()
        until { text(main, R.id.tv_reminder) == "08:00" }
        main.findViewById<View>(R.id.rv_reminder)!!.performClick()
        // Tapping the reminder row opens the edit screen for the stored 08:00 reminder.
        val change = server.next(main, ReminderJourneyActivity2::class.java)
        change.findViewById<View>(R.id.edt_waktu)!!.performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(7, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        change.findViewById<View>(R.id.btn_next)!!.performClick()
        // Polls the stored object r, which the server updates in place when the change is saved.
        until { r.get("time").asString == "07:30" }
        // The app reschedules once the server's answer reaches it: the coming days (the 3-day
        // journey started today always has two ahead, whatever the hour) ring at the new time.
        until { journeyAlarms().isNotEmpty() }
        // Every remaining journey alarm must fall at 07:30 local time, so none may keep the old
        // 08:00 time.
        assertTrue(journeyAlarms().all { a -> Calendar.getInstance().apply { timeInMillis = a.triggerAtTime }
            .let { it.get(Calendar.HOUR_OF_DAY) == 7 && it.get(Calendar.MINUTE) == 30 } })

        // A new activity is built with a copy of the edit screen's intent, so it edits the same
        // reminder; switching the notification off and confirming deletes it.
        val delete = Robolectric.buildActivity(ReminderJourneyActivity2::class.java, Intent(change.intent)).setup().get()
        delete.findViewById<android.widget.CompoundButton>(R.id.switch_notif)!!.isChecked = false
        delete.findViewById<View>(R.id.btn_next)!!.performClick()
        until { store.all("journey_reminders").isEmpty() }
        // Deleting the reminder must also cancel its alarms, not just remove the row.
        until { journeyAlarms().isEmpty() }
    }

    @Test fun endedJourneyIsFinishedWithItsLetter() {
        signIn()
        // Started four days ago, the journey has run past its three days, so opening the tab shows
        // the finish dialog without any tap. Three of its six details are done.
        val h = started("1", n = 4)
        progress(h, listOf("11", "12", "13"), done = 3)
        val main = openTab()
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_cancel) != null }
        dialogButton(R.id.btn_cancel).performClick()
        // Cancel on that dialog finishes the journey on the server, which sets the status and the
        // progress type read here.
        assertEquals("done", h.get("progressStatus").asString)
        assertEquals("good", h.get("progressType").asString)
        val finish = server.next(main, FinishJourneyActivity::class.java)
        assertEquals("Selamat, Ayu!", text(finish, R.id.tv_selamat))
        finish.findViewById<View>(R.id.btn_next)!!.performClick()
        val letter = server.next(finish, SuratJourneyActivity::class.java)
        until { text(letter, R.id.tv_pesan).isNotEmpty() }
        assertTrue(text(letter, R.id.tv_pesan).startsWith("Kamu sudah menempuh separuh"))
        // Share sends the letter (greeting, message, its writer) as an image.
        letter.findViewById<View>(R.id.btn_share)!!.tap()
        val share = shadowOf(letter).nextStartedActivity
        // The share intent must carry a stream Uri pointing to a file that is not empty.
        assertTrue(share.action == Intent.ACTION_SEND && File(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!).length() > 0)
        // The letter leads to the review of the finished journey.
        letter.findViewById<View>(R.id.btn_review_journey)!!.performClick()
        val review = server.next(letter, ReviewMeditationActivity::class.java)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        review.findViewById<com.willy.ratingbar.BaseRatingBar>(R.id.iv_rating)!!.rating = 5f
        // The review screen's send checks connectivity, so the active network is given the
        // INTERNET capability first.
        val cm = review.getSystemService(android.net.ConnectivityManager::class.java)!!
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        review.findViewById<View>(R.id.btn_kirim)!!.performClick()
        // The review is stored against the history's id as its featureId.
        until { store.all("reviews").any { it.get("featureId").asString == h.get("id").asString } }
    }

    @Test fun historyListsFinishedJourneyAndItsDays() {
        signIn()
        // A finished journey of two days with three of its four details done.
        val h = started("2", n = 5, status = "done")
        progress(h, listOf("21", "22"), done = 3)
        val main = openTab()
        main.findViewById<View>(R.id.btn_history)!!.performClick()
        val history = server.next(main, HistoryJourneyActivity::class.java)
        val dates = history.findViewById<RecyclerView>(R.id.recycle_history)!!
        until { dates.adapter?.itemCount == 1 }
        // The outer date list is laid out first, because the nested list of journeys exists only
        // inside a bound date row.
        dates.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        dates.layout(0, 0, 1080, dates.measuredHeight)
        val rows = dates.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recycle_sub_history)!!
        rows.clickRow(0)
        assertEquals("Kegiatan selesai 3/4", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_detail2)!!.text.toString())
        val days = server.next(history, DetailHistoryJourneyActivity::class.java)
        // The detail screen lists one row per stored day.
        until { days.findViewById<RecyclerView>(R.id.recycle_list)!!.adapter?.itemCount == 2 }
    }

    @Test fun cancellingTheRunningJourneyDropsItsProgress() {
        signIn()
        started("1")
        val main = openTab()
        until { text(main, R.id.tv_count) == "0/2" }
        tap(main, R.id.tv_cancel, "Batalkan Journey")
        dialogButton(R.id.btn_cancel).performClick()
        // After cancelling, the tab falls back to the journey list with two entries, and the
        // history and its activities are gone from the store.
        until { main.findViewById<RecyclerView>(R.id.recycle_journey)!!.adapter?.itemCount == 2 }
        assertTrue(store.all("journey_histories").isEmpty() && store.all("journey_useracts").isEmpty())
    }

    @Test fun anotherJourneyCannotStartWhileOneRuns() {
        signIn()
        started("1")
        val main = openTab()
        until { text(main, R.id.tv_count) == "0/2" }
        tap(main, R.id.tv_view_others, "Lihat Journey Lainnya")
        val list = server.next(main, ListJourneyActivity::class.java)
        // Row 1 is a journey other than the running one; the start button answers with a dialog
        // and no new history is stored.
        list.findViewById<RecyclerView>(R.id.recycle_list)!!.clickRow(1)
        val detail = server.next(list, DetailJourneyActivity::class.java)
        detail.findViewById<View>(R.id.btn_mulai)!!.performClick()
        assertEquals("Belum Bisa Memulai", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals(1, store.all("journey_histories").size)
    }

    @Test fun unknownTokenLeadsToLogout() {
        signIn()
        // Overwrites the stored token with one the server does not know, so the tab's first
        // request is refused and the app asks to log out.
        Prefs.putString("token", "expired")
        openTab()
        until { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_logout_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }
}
