/*
 * Robolectric tests of the psychologist's side of counseling, run against the TestServer rule,
 * with the chat memory server reset before each test. Each test first calls begunSession to create
 * a member's session that the member has begun; that call also signs the psychologist in and
 * stores the result in the psychologist field. The tests then go from the main screen's counseling
 * tab, or its history button, down to the client's session. From there they step the room's single
 * action button through every stage, check the history screen's day and month filters, leave the
 * history screen while a request is still pending, and add a chat template that the room then
 * offers as a quick reply.
 */
package nozero.apps1.counseling

import android.view.View
import android.widget.Button
import android.widget.TextView
import nozero.apps1.R
import nozero.apps1.TestServer
import android.widget.EditText
import nozero.apps1.ui.counseling.ChatCounselingActivity
import nozero.apps1.ui.counseling.FinishCounselingActivity
import nozero.apps1.ui.counseling.TemplateChatActivity
import nozero.apps1.ui.counseling.TemplateChatAddActivity
import nozero.apps1.ui.main.MainActivity
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PsychologistTest {
    @get:Rule val server = TestServer()

    /**
     * Resets the chat memory server before each test, so rooms and messages left by one test do
     * not carry into the next.
     */
    @org.junit.Before fun freshChatService() = com.qiscus.sdk.chat.core.data.remote.QiscusMemoryServer.reset()

    /**
     * Set only inside begunSession. openEndedHistory reads it, so begunSession must run first;
     * reading this lateinit field earlier throws.
     */
    private lateinit var psychologist: com.google.gson.JsonObject

    /** A member's scheduled session, begun by the member (room made); then the psychologist signs in. */
    private fun begunSession(): com.google.gson.JsonObject {
        val member = server.signIn("Ayu")
        val session = Counsel.paidPackage(server, member, 501, "open", 201)
        // The start date is set to the current instant before the begin call, so that call sees a
        // session that starts now.
        session.addProperty("startDate", java.time.Instant.now().toString())
        // The begin call is made as the member. The psychologist signs in only on the next line.
        Counsel.call(server, member, "POST", "counseling/begin/${session.get("id").asInt}")
        psychologist = Counsel.psychologist(server)
        return session
    }

    /** The text view showing [text] on the laid-out screen of [a]. */
    private fun shown(a: android.app.Activity, text: String) = Counsel.find(Counsel.fill(a).window.decorView) { it is TextView && it.text == text }

    /** Main -> counseling tab -> the client's session -> its chat room. */
    private fun openRoom(): Pair<MainActivity, ChatCounselingActivity> {
        val (main, f) = Counsel.openCounseling(server)
        // The client row appears first. The session row "Sesi 1" is awaited only after btn_expand
        // is clicked, because it is not shown until the row is expanded.
        server.await { shown(main, "Ayu") != null }
        Counsel.find(f.requireView()) { it.id == R.id.btn_expand }!!.performClick()
        server.await { shown(main, "Sesi 1") != null }
        Counsel.click(shown(main, "Sesi 1")!!)
        // Returns the main activity together with the chat room activity started from it.
        return main to Counsel.await(server, main, ChatCounselingActivity::class.java)
    }

    @Test fun clientListShowsTheClientAndTheSessionIsStartedAndEndedInTheirRoom() {
        val session = begunSession()
        // Only the chat room is needed here, so the main activity from the pair is dropped.
        val chat = openRoom().second
        // start the session, end it, then start and finish its follow-up: each step is kept on the server
        val steps = listOf<Pair<String, () -> Boolean>>(
            "Mulai Sesi" to { session.get("status").asString == "ongoing" },
            "Akhiri Sesi" to { session.get("status").asString == "closed" },
            "Mulai Follow Up" to { session.getAsJsonObject("followup")?.has("startedAt") == true },
            "Akhiri Follow Up" to { session.getAsJsonObject("followup")?.has("finishedAt") == true })
        // All four stages go through the one button btn_start_meditasi, and its label changes as
        // the session moves on. For each stage the test waits for the label, clicks the button,
        // confirms with the dialog's btn_next, then waits for the server-side check. For example,
        // after "Mulai Sesi" is confirmed the loop waits for status "ongoing", and only then
        // expects the label "Akhiri Sesi".
        for ((label, done) in steps) {
            server.await { chat.findViewById<Button>(R.id.btn_start_meditasi).text == label }
            chat.findViewById<View>(R.id.btn_start_meditasi).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_next).performClick()
            server.await(done)
        }
        // Once the follow-up is finished, the button is expected to be hidden rather than given a
        // new label.
        server.await { chat.findViewById<View>(R.id.btn_start_meditasi).visibility == View.GONE }
    }

    /** The begun session, started and ended; then the counseling tab's history button is tapped. */
    private fun openEndedHistory(): MainActivity {
        val id = begunSession().get("id").asInt
        // The psychologist starts and ends the session through direct calls, so the history holds
        // a finished session without going through the room.
        Counsel.call(server, psychologist, "POST", "counseling/start-session/$id")
        Counsel.call(server, psychologist, "POST", "counseling/end-session/$id")
        val (main, f) = Counsel.openCounseling(server)
        // This only taps the button. Each caller picks up the started history screen in its own
        // way, either by awaiting it or by reading the next started intent.
        f.requireView().findViewById<View>(R.id.view_history).performClick()
        return main
    }

    @Test fun endedClientIsInTheHistoryOfTheDay() {
        val main = openEndedHistory()
        val history = Counsel.await(server, main, FinishCounselingActivity::class.java)
        server.await { shown(history, "Ayu") != null }
        // The history must count one of one sessions as completed.
        assertTrue(Counsel.shows(history, "1/1 total sesi terselesaikan"))
        // the day before holds nothing
        val days = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_filter_day)
        // The day list is indexed from zero, so day d sits at position d-1 and yesterday sits at
        // today-2. For example, on the 15th, position 13 is tapped. On the 1st there is no earlier
        // day in the month, so this check is skipped.
        val today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)
        if (today > 1) {
            days.scrollToPosition(today - 2)
            // Filling the screen before each check lays out the list, so the view holder for that
            // position can exist.
            server.await { Counsel.fill(history); days.findViewHolderForAdapterPosition(today - 2) != null }
            days.findViewHolderForAdapterPosition(today - 2)!!.itemView.performClick()
            server.await { history.findViewById<View>(R.id.rv_no_data).visibility == View.VISIBLE }
        }
        // back to a month of 31 days before a shorter one; from its 31st, forward shows that shorter month
        val month = java.util.Calendar.getInstance().apply { set(java.util.Calendar.DATE, 1) }
        // Each pass taps "before" once and moves month back by one. The loop stops at a month of
        // 31 days that is followed by a shorter month. Starting in August, it passes July (next
        // month has 31 days) and June (30 days), then stops at May, because June after it has 30
        // days.
        do {
            history.findViewById<View>(R.id.btn_before).performClick()
            month.add(java.util.Calendar.MONTH, -1)
            val next = (month.clone() as java.util.Calendar).apply { add(java.util.Calendar.MONTH, 1) }
        } while (month.getActualMaximum(java.util.Calendar.DATE) < 31 || next.getActualMaximum(java.util.Calendar.DATE) == 31)
        days.scrollToPosition(30)
        // Position 30 is the 31st day. The click only happens once that holder is non-null, so the
        // await retries until the row is laid out.
        server.await { Counsel.fill(history); days.findViewHolderForAdapterPosition(30)?.itemView?.performClick() != null }
        history.findViewById<View>(R.id.btn_after).performClick()
        month.add(java.util.Calendar.MONTH, 1)
        // Going forward from the 31st must show the shorter month. The expected title is formatted
        // in the Indonesian locale so it matches the screen's month name and year.
        assertEquals(java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale("in", "ID")).format(month.time), history.findViewById<TextView>(R.id.tvBulan).text.toString())
    }

    @Test fun historyLeftBeforeItsRoomAnswersOpensNoChat() {
        val main = openEndedHistory()
        // Takes the history intent that the main activity started and builds the activity from it,
        // so the test holds its controller and can drive the lifecycle.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == FinishCounselingActivity::class.java.name }
        val controller = org.robolectric.Robolectric.buildActivity(FinishCounselingActivity::class.java, started).setup()
        val history = controller.get()
        server.await { shown(history, "Ayu") != null }
        Counsel.find(history.window.decorView) { it.id == R.id.btn_expand }!!.performClick()
        server.await { shown(history, "Sesi 1") != null }
        // the session is tapped, and the screen is left before the room's answer is handled
        Counsel.click(shown(history, "Sesi 1")!!)
        // The screen is paused, stopped and destroyed right after the tap, before the room's reply
        // can be handled.
        controller.pause().stop().destroy()
        // The sleep, followed by an await whose condition is already true, gives the pending reply
        // a chance to arrive after the screen is gone.
        Thread.sleep(500)
        server.await { true }
        // Drains the destroyed screen's started activities; none of them may be the chat room.
        assertTrue(generateSequence { shadowOf(history).nextStartedActivity }.none { it.component?.className == ChatCounselingActivity::class.java.name })
    }

    @Test fun aTemplateAddedFromTheRoomIsOfferedAsAQuickReply() {
        begunSession()
        val chat = openRoom().second
        // no templates yet: the template button opens their list, empty
        chat.findViewById<View>(R.id.btn_template_message).performClick()
        val list = Counsel.await(server, chat, TemplateChatActivity::class.java)
        server.await { list.findViewById<View>(R.id.ll_no_data).visibility == View.VISIBLE }
        list.findViewById<View>(R.id.btn_add_template_chat_no).performClick()
        // Peeking reads the add screen's request without consuming it, so the same intent can be
        // handed back with receiveResult after the add screen finishes.
        Counsel.peek(list)
        val addIntent = shadowOf(list).peekNextStartedActivityForResult().intent
        val add = Counsel.await(server, list, TemplateChatAddActivity::class.java)
        add.findViewById<EditText>(R.id.et_template_chat).setText("Baik, kita mulai sesinya ya")
        add.findViewById<View>(R.id.btn_add_template_chat).performClick()
        server.await { add.isFinishing }
        // The add screen's result is delivered to the list by hand, with RESULT_OK and an empty
        // intent. The test then waits for the new template to appear on the list.
        shadowOf(list).receiveResult(addIntent, android.app.Activity.RESULT_OK, android.content.Intent())
        server.await { shown(list, "Baik, kita mulai sesinya ya") != null }
        // back in the room, the quick replies hold it; a tap puts it in the message box
        chat.findViewById<View>(R.id.btn_template_message).performClick()
        // Opening the quick replies again in the room must show the new template. Tapping it must
        // copy its text into edt_message.
        server.await { shown(chat, "Baik, kita mulai sesinya ya") != null }
        Counsel.click(shown(chat, "Baik, kita mulai sesinya ya")!!)
        assertEquals("Baik, kita mulai sesinya ya", chat.findViewById<EditText>(R.id.edt_message).text.toString())
    }
}
