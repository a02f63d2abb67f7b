/*
 * Runs the member's counseling flow under Robolectric, with the TestServer rule for the app's API
 * and QiscusMemoryServer for chat. Screens are reached through the counseling tab that
 * Counsel.openTab returns as an activity and its fragment. Tests build their data with
 * Counsel.paidPackage and direct API calls, then drive the tab, history, chat and review screens
 * and check both what they show and what the two servers keep. endedSession gives two tests a
 * session that the member has begun and the psychologist has started and ended.
 */
package nozero.apps1.counseling

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.event.QiscusCommentReceivedEvent
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.remote.QiscusMemoryServer
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.counseling.ChatCounselingActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import nozero.apps1.ui.review.NewReviewListActivity
import nozero.apps1.ui.counseling.HistoryRoomChatActivity
import nozero.apps1.ui.counseling.HistoryUserActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatCounselingTest {
    @get:Rule val server = TestServer()

    /**
     * The chat server is reset before every test, so rooms and messages kept by one test are not
     * read by the next.
     */
    @Before fun freshChatService() = QiscusMemoryServer.reset()

    @Test fun memberBeginsHerScheduledSessionAndHerMessageIsKeptInTheRoom() {
        val member = server.signIn("Ayu")
        val session = Counsel.paidPackage(server, member, 501, "open", 201)
        // The start is set to the present moment, so the tab treats the session as one that can be
        // begun now.
        session.addProperty("startDate", java.time.Instant.now().toString())
        val (main, f) = Counsel.openTab(server)
        server.await { Counsel.lay(main); Counsel.text(f.requireView(), "Konseling Plus Senior") != null }
        Counsel.lay(main)
        Counsel.find(f.requireView()) { it.id == R.id.btn_expand }!!.performClick()
        server.await { Counsel.lay(main); Counsel.text(f.requireView(), "Sesi 1") != null }
        // an open session is begun: the server makes its room and the list reloads
        Counsel.click(Counsel.text(f.requireView(), "Sesi 1")!!)
        // The first click begins the session and its status becomes "starting"; only the second
        // click, after the reload, opens the chat.
        server.await { Counsel.statuses(f) == listOf("starting") }
        Counsel.lay(main)
        Counsel.click(Counsel.text(f.requireView(), "Sesi 1")!!)
        val chat = Counsel.await(server, main, ChatCounselingActivity::class.java)
        // The hidden progress bar marks that the room has loaded and the message box can be used.
        server.await { chat.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        chat.findViewById<EditText>(R.id.edt_message).setText("Halo Bu, saya siap")
        chat.findViewById<View>(R.id.btn_send_message).performClick()
        server.await { Counsel.lay(chat); Counsel.shows(chat, "Halo Bu, saya siap") }
        // the room the server named holds it, from her
        val room = chat.intent.getParcelableExtra<QiscusChatRoom>("extra_chat_room")!!
        // The chat opens the room whose id the server stored on the session as qiscusRoomId.
        assertEquals(session.get("qiscusRoomId").asLong, room.id)
        val kept = QiscusMemoryServer.getComments(room.id, com.qiscus.sdk.chat.core.QiscusCore.getQiscusAccount(), 0, 0, 20)
        // Exactly one message is kept, and it was sent from the member's account.
        assertEquals(listOf("Halo Bu, saya siap" to "ayu@example.test"), kept.map { it.message to it.senderEmail })
        // her message is held selected when Dewi answers: copying still takes hers
        chat.findViewById<RecyclerView>(R.id.recycle_chat).findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val answer = QiscusMemoryServer.post(QiscusComment.generateMessage(room.id, "Baik, kita mulai"), QiscusMemoryServer.login("dewi@psikolog.test", "k", "Dewi", null))
        // The reply is kept by the chat server and then delivered as a received-comment event on
        // the default EventBus, which is how the open chat learns of it.
        EventBus.getDefault().post(QiscusCommentReceivedEvent(answer))
        server.await { Counsel.lay(chat); Counsel.shows(chat, "Baik, kita mulai") }
        chat.findViewById<View>(R.id.image_copy).performClick()
        // Copying takes the selected message, not the newest one.
        assertEquals("Halo Bu, saya siap", (chat.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())
    }

    /** Ayu's session with Dewi, begun by her, then started and ended by Dewi; returns its id. */
    private fun endedSession(): Int {
        val member = server.signIn("Ayu")
        val session = Counsel.paidPackage(server, member, 501, "open", 201)
        session.addProperty("startDate", java.time.Instant.now().toString())
        val id = session.get("id").asInt
        // The member begins the session first; only then are the psychologist's start and end
        // calls made.
        Counsel.call(server, member, "POST", "counseling/begin/$id")
        val psychologist = server.server.store.insert("users", com.google.gson.JsonObject().apply {
            // roleId 2 is the role the start-session and end-session calls are made with.
            addProperty("name", "Dewi"); addProperty("email", "dewi@psikolog.test"); addProperty("roleId", 2) })
        Counsel.call(server, psychologist, "POST", "counseling/start-session/$id")
        Counsel.call(server, psychologist, "POST", "counseling/end-session/$id")
        return id
    }

    @Test fun anEndedSessionIsReviewedFromTheTabAndLeavesTheReviewList() {
        val id = endedSession()
        val member = server.server.store.find("users") { it.get("name").asString == "Ayu" }
        val (main, f) = Counsel.openTab(server)
        server.await { Counsel.lay(main); Counsel.find(f.requireView()) { it.id == R.id.btn_review } != null }
        Counsel.find(f.requireView()) { it.id == R.id.btn_review }!!.performClick()
        val review = Counsel.await(server, main, NewReviewListActivity::class.java)
        // All four rating bars get 4, and each one leads to its own review request.
        for (bar in listOf(R.id.iv_respon, R.id.iv_komunikasi, R.id.iv_peran, R.id.iv_waktu)) review.findViewById<SimpleRatingBar>(bar).rating = 4f
        review.findViewById<EditText>(R.id.et_saran).setText("Sangat membantu")
        review.findViewById<View>(R.id.btn_kirim).performClick()
        // four ratings, one request each, all kept for this session
        server.await { server.server.store.where("reviews") { it.get("featureId").asString == "$id" }.size == 4 }
        // Every review is stored with the featureType "cstext".
        assertEquals(listOf("cstext"), server.server.store.all("reviews").map { it.get("featureType").asString }.distinct())
        // Once reviewed, the session no longer appears in the member's pending review list.
        assertEquals("[]", com.google.gson.JsonParser.parseString(Counsel.call(server, member, "GET", "review/counseling")).asJsonObject.get("data").toString())
    }

    @Test fun anEndedSessionIsInTheHistoryAndItsRoomsWithThatPsychologist() {
        endedSession()
        val (main, f) = Counsel.openTab(server)
        Counsel.tap(server, f.requireView(), R.id.btn_history)
        val history = Counsel.await(server, main, HistoryUserActivity::class.java)
        // Counsel.fill is called on every check, so the decor view is searched again for a
        // TextView with exactly that text.
        fun shown(a: android.app.Activity, text: String) = Counsel.find(Counsel.fill(a).window.decorView) { it is android.widget.TextView && it.text == text }
        server.await { shown(history, "Dewi Lestari, M.Psi") != null }
        // Expanding the psychologist's entry is what lists its sessions.
        Counsel.find(history.window.decorView) { it.id == R.id.btn_expand }!!.performClick()
        server.await { shown(history, "Sesi 1") != null }
        Counsel.click(shown(history, "Sesi 1")!!)
        // the room opens read-only, with the review button
        val chat = Counsel.await(server, history, ChatCounselingActivity::class.java)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.rv_chat).visibility)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.rv_review).visibility)
        // its history icon lists the finished packages with Dewi
        chat.findViewById<View>(R.id.iv_history).performClick()
        val rooms = Counsel.await(server, chat, HistoryRoomChatActivity::class.java)
        // The finished package appears in that psychologist's room history.
        server.await { shown(rooms, "Konseling Plus Senior") != null }
    }
}
