/*
 * Runs the member's counseling tab against TestServer. One test books the first session of a paid
 * package into the first free hour of the next day. It then moves the session's start to now and
 * follows taps on that session to the chat of the room the server gave it. The other follows the
 * plus tab's read-more link to its guide screen.
 */
package nozero.apps1.counseling

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import nozero.apps1.ui.counseling.ChatCounselingActivity
import nozero.apps1.ui.counseling.CounselingSetScheduleActivity
import nozero.apps1.ui.counseling.MoreRuleCounselingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CounselingTabTest {
    @get:Rule val server = TestServer()

    @Test fun tabListsPaidPackageAndItsSessionGetsAFreeHourBooked() {
        val user = server.signIn()
        // The session starts as "starting" with psychologist 201, so the schedule screen offers
        // that psychologist's hours.
        val session = Counsel.paidPackage(server, user, 501, "starting", 201)
        val (main, f) = Counsel.openTab(server)
        // The package's title only shows once the window is laid out and the list has bound its
        // rows.
        server.await { Counsel.lay(main); Counsel.text(f.requireView(), "Konseling Plus Senior") != null }
        // unfold the package, tap its session: the schedule screen for that psychologist
        Counsel.tapSession(server, main, f, "Sesi 1")
        val a = server.next(main, CounselingSetScheduleActivity::class.java)
        // tomorrow, first hour
        val rv = a.findViewById<RecyclerView>(R.id.rv_schedule)
        server.await { rv.adapter != null }
        // Child 1 of the day filter is the day after today; the list counts as reloaded only once
        // it has a new adapter with rows.
        Counsel.reload(server, a, rv) { Counsel.lay(a); a.findViewById<RecyclerView>(R.id.rv_filter_day).getChildAt(1).performClick() }
        // The screen's count line for the chosen day.
        assertTrue(Counsel.shows(a, "4 jadwal tersedia"))
        Counsel.click(Counsel.text(a.findViewById(R.id.rv_schedule), "09:00")!!)
        a.findViewById<View>(R.id.btn_next).performClick()
        server.await { Counsel.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("berhasil mengatur jadwal") } }
        // The booking wrote startDate onto the very session object kept by the store.
        assertNotNull(session.get("startDate"))
        // that hour is no longer free
        val hourId = session.get("scheduleOpHourId").asString
        // The schedule hour's id ends with the hour's time, so this checks that 09:00 was booked.
        assertTrue(hourId.endsWith("_09:00:00"))
        // from its hour on (the test moves its start to now) it opens: begun from the tab, it gets its room and chat
        session.addProperty("startDate", java.time.Instant.now().toString())
        val (later, tab) = Counsel.openTab(server)
        Counsel.tapSession(server, later, tab, "Sesi 1")
        // The list is reloaded after the first tap; the session still reads "starting" there, and
        // the second tap is what leads on to the chat.
        server.await { Counsel.statuses(tab) == listOf("starting") }
        Counsel.tapSession(server, later, tab, "Sesi 1")
        val chat = Counsel.await(server, later, ChatCounselingActivity::class.java)
        // The chat opens on the room the begin call wrote to the session.
        assertEquals(session.get("qiscusRoomId").asLong, chat.intent.getParcelableExtra<QiscusChatRoom>("extra_chat_room")!!.id)
    }

    @Test fun readMoreOnThePlusTabOpensItsGuide() {
        server.signIn()
        val (main, f) = Counsel.openTab(server)
        // the plus tab is the one open
        server.await { Counsel.lay(main); Counsel.find(f.requireView()) { it.id == R.id.tv_rule_content_plus } != null }
        val tv = f.requireView().findViewById<android.widget.TextView>(R.id.tv_rule_content_plus)
        val text = tv.text as android.text.Spanned
        // single() fails unless the rule text holds exactly one clickable span; its click is made
        // by hand, as a tap would reach it.
        text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java).single().onClick(tv)
        val guide = server.next(main, MoreRuleCounselingActivity::class.java)
        assertTrue(Counsel.shows(guide, "Alur Konseling Plus"))
    }
}
