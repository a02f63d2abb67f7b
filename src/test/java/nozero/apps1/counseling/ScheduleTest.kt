/*
 * Robolectric tests of choosing and changing a counseling session's hour, against the TestServer
 * rule. In the first test, a requested package session goes through the topic dialog and then the
 * psychologist list. Between picking an hour and confirming it, the test inserts a competing
 * booking for that same hour. In the second test, the session's help screen is built directly and
 * the session is moved to another free hour. Hour ids are checked as the psychologist's id, a day
 * from the day helper and a time, joined by underscores.
 */
package nozero.apps1.counseling

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.data.model.response.DetailSessionResponse
import nozero.apps1.ui.counseling.CounselingSetScheduleActivity
import nozero.apps1.ui.counseling.HelperChatActivity
import nozero.apps1.ui.counseling.RequestPsychologActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    @get:Rule val server = TestServer()

    /**
     * Returns today plus the given number of days as yyyy-MM-dd, in the default time zone. For
     * example, day(1) is tomorrow. This is the date part of every hour id the tests build and
     * check.
     */
    private fun day(plus: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, plus)
        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }

    /**
     * True when any text under the latest dialog contains the given text. It fails if no dialog
     * has been shown yet, because the dialog's window is read without a null check.
     */
    private fun dialogShows(text: String) = Counsel.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains(text) }

    @Test fun requestedSessionGetsAPsychologistAtAFreeHour() {
        val user = server.signIn()
        val session = Counsel.paidPackage(server, user, 501, "request")
        val (main, f) = Counsel.openTab(server)
        // unfold the package, tap its session
        Counsel.tapSession(server, main, f, "Sesi 1")
        // a requested session asks for its topic first
        server.await { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_topic) != null }
        val topics = ShadowDialog.getLatestDialog().window!!.decorView
        server.await { Counsel.text(topics, "Kecemasan") != null }
        Counsel.click(Counsel.text(topics, "Kecemasan")!!)
        topics.findViewById<View>(R.id.btn_next).performClick()
        val a = server.next(main, RequestPsychologActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_psychologist)
        server.await { rv.adapter != null }
        // Day filter child 1 is picked. The hour ids checked later use day(1), so that child
        // stands for tomorrow.
        Counsel.reload(server, a, rv) { Counsel.lay(a); a.findViewById<RecyclerView>(R.id.rv_filter_day).getChildAt(1).performClick() }
        // 09:00 with Dewi is chosen, but another client books it first: refused, the list reloads
        Counsel.click(Counsel.text(rv, "09:00")!!)
        // The rival is a bare user inserted straight into the store. Its session with psychologist
        // 201 takes the hour id that this test is about to confirm.
        val other = Counsel.paidPackage(server, server.server.store.insert("users", JsonObject()), 501, "starting", 201)
        other.addProperty("scheduleOpHourId", "201_${day(1)}_09:00:00")
        // Next is pressed while the rival booking is in place. The refusal dialog must appear, and
        // the requested session must not gain an hour id.
        Counsel.reload(server, a, rv) { a.findViewById<View>(R.id.btn_next).performClick() }
        assertTrue(dialogShows("jadwal sudah dipesan oleh klien lain"))
        assertTrue(!session.has("scheduleOpHourId"))
        // 13:00 picked, then another day: the pick is dropped and Next is off
        Counsel.click(Counsel.text(rv, "13:00")!!)
        Counsel.reload(server, a, rv) { a.findViewById<RecyclerView>(R.id.rv_filter_day).getChildAt(2).performClick() }
        // Choosing another day drops the earlier pick, so Next is disabled until a new hour is
        // chosen.
        assertTrue(!a.findViewById<View>(R.id.btn_next).isEnabled)
        Counsel.reload(server, a, rv) { a.findViewById<RecyclerView>(R.id.rv_filter_day).getChildAt(1).performClick() }
        // 13:00 is free: the session gets Dewi and that hour
        Counsel.click(Counsel.text(rv, "13:00")!!)
        a.findViewById<View>(R.id.btn_next).performClick()
        server.await { a.isFinishing }
        // Status moves from "request" to "starting". The hour id joins psychologist 201,
        // tomorrow's date and 13:00:00.
        assertEquals("starting", session.get("status").asString)
        assertEquals(201, session.getAsJsonObject("psikolog").get("id").asInt)
        assertEquals("201_${day(1)}_13:00:00", session.get("scheduleOpHourId").asString)
    }

    @Test fun rescheduleFromTheSessionHelpMovesItToAnotherFreeHour() {
        val user = server.signIn()
        val session = Counsel.paidPackage(server, user, 501, "starting", 201)
        // booked before for 09:00 the day after tomorrow
        session.addProperty("scheduleOpId", "201_${day(2)}")
        session.addProperty("scheduleOpHourId", "201_${day(2)}_09:00:00")
        session.addProperty("startDate", "${day(2)}T09:00:00.000Z")
        // the session's help screen, as the chat opens it
        val psychologist = Gson().fromJson(session.getAsJsonObject("psikolog"), DetailSessionResponse.Data.Psikolog::class.java)
        val intent = Intent(Intent.ACTION_VIEW).setClassName("nozero.apps1", HelperChatActivity::class.java.name)
            .putExtra("dataPsychologist", psychologist).putExtra("selectedTypePackageCounseling", "plus")
            .putExtra("statusSession", "starting").putExtra("timeSession", session.get("startDate").asString)
            .putExtra("sessionId", session.get("id").asInt).putExtra("packageId", session.get("packageId").asInt)
        val help = Robolectric.buildActivity(HelperChatActivity::class.java, intent).setup().get()
        // no calendar on the device: the reminder is not reported as set
        help.findViewById<View>(R.id.ll_calendar).performClick()
        // Five seconds of main looper time let the calendar step post its toasts. Only the waiting
        // toast is expected, not the success toast.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(ShadowToast.showedToast("Mohon tunggu, sedang mengatur kalender Anda") && !ShadowToast.showedToast("Berhasil mengupdate reminder"))
        help.findViewById<View>(R.id.ll_reschedule).performClick()
        val a = server.next(help, CounselingSetScheduleActivity::class.java)
        assertTrue(Counsel.shows(a, "Ubah Jadwal"))
        val rv = a.findViewById<RecyclerView>(R.id.rv_schedule)
        server.await { rv.adapter != null }
        // Day filter child 2 matches day(2), the day the session is already booked on.
        Counsel.reload(server, a, rv) { Counsel.lay(a); a.findViewById<RecyclerView>(R.id.rv_filter_day).getChildAt(2).performClick() }
        // its own 09:00 is taken; 13:00 is chosen and confirmed
        assertTrue(Counsel.shows(a, "3 jadwal tersedia"))
        Counsel.click(Counsel.text(rv, "13:00")!!)
        a.findViewById<View>(R.id.btn_next).performClick()
        // Confirming a reschedule first asks for approval. The dialog's btn_next accepts, and the
        // success text is awaited afterwards.
        assertTrue(dialogShows("Ingin mengubah jadwal?"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_next).performClick()
        server.await { dialogShows("jadwal konseling berhasil diubah") }
        // The hour id keeps the psychologist and the day, and only its time changes to 13:00:00.
        assertEquals("201_${day(2)}_13:00:00", session.get("scheduleOpHourId").asString)
    }
}
