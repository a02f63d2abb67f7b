/*
 * Feeds chat pushes straight into the app's FirebaseMessagingService and checks what the member
 * then sees, with TestServer as the backend. The first test posts a push while MainActivity is
 * open. It reads the notification recorded by Robolectric's NotificationManager shadow and follows
 * its tap intent through the splash and MainActivity to the chat of the session's room. The second
 * seeds the in-memory chat server with an unread message, waits for the tab's badge, then has the
 * psychologist start the session so a push refreshes the tab's list; it clears the app's static
 * chat state before it begins.
 */
package nozero.apps1.counseling

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.qiscus.sdk.chat.core.QiscusCore
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.data.remote.QiscusMemoryServer
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import java.util.concurrent.TimeUnit
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.counseling.ChatCounselingActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.FirebaseMessagingService
import nozero.apps1.utils.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The chat push handler (its own class: it leaves the app's static chat state behind). */
@RunWith(RobolectricTestRunner::class)
class ChatPushTest {
    /**
     * Backend the test seeds and queries: its store, signIn, call and the polling await all go
     * through this rule.
     */
    @get:Rule val server = TestServer()

    @Test fun aChatPushShowsTheMessageAndItsTapOpensTheRoomFromTheSplash() {
        val member = server.signIn("Ayu")
        // Package 501 with one "open" session assigned psychologist 201, as a paid purchase would
        // leave it.
        val session = Counsel.paidPackage(server, member, 501, "open", 201)
        session.addProperty("startDate", java.time.Instant.now().toString())
        // Begun as the member's own app would; the reply puts qiscusRoomId on the session object
        // read on the next line.
        Counsel.call(server, member, "POST", "counseling/begin/${session.get("id").asInt}")
        val room = session.get("qiscusRoomId").asString
        nozero.apps1.meditation.Med.online() // (offline, its home's connectivity timer would outlive the test)
        Robolectric.buildActivity(MainActivity::class.java).setup() // the app is open when the message comes
        val push = RemoteMessage.Builder("chat@fcm.googleapis.com").addData("title", "Dewi Lestari, M.Psi")
            .addData("body", "Halo Ayu, sudah siap?").addData("roomid", room).addData("senderemail", "dewi@psikolog.test").build()
        // The service is built through Robolectric so it has a context, and onMessageReceived is
        // called directly with the data map a chat push carries.
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        val app = RuntimeEnvironment.getApplication()
        // The push handler posts under notification id 10; the big-text extra holds the message
        // body.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10)
        assertEquals("Halo Ayu, sudah siap?", shown.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
        // savedIntent is the Intent inside the notification's PendingIntent, the one a tap would
        // launch.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, tap).setup().get()
        // Each poll advances the main looper by one second, so the splash's time-based work can
        // run before it starts MainActivity.
        val main = Counsel.await(server, splash, MainActivity::class.java) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        val chat = Counsel.await(server, main, ChatCounselingActivity::class.java)
        // The chat opens on the room from the push's roomid: the extra's id must equal the
        // session's room parsed as a Long.
        assertEquals(room.toLong(), chat.intent.getParcelableExtra<QiscusChatRoom>("extra_chat_room")!!.id)
        // the room has loaded (a later load would read the next test's message in the same room)
        server.await { QiscusCore.getDataStore().getChatRoom(room.toLong()) != null }
    }

    @Test fun aMemberSeesThePsychologistsUnreadMessageAndAPushRefreshesHerTab() {
        // Both resets undo the static state another test in this class may have left: the app's
        // globals and the in-memory chat server's rooms and messages.
        GlobalVar.getInstance().clearAll()
        QiscusMemoryServer.reset()
        val member = server.signIn("Ayu")
        val session = Counsel.paidPackage(server, member, 501, "open", 201)
        session.addProperty("startDate", java.time.Instant.now().toString())
        val id = session.get("id").asInt
        Counsel.call(server, member, "POST", "counseling/begin/$id")
        val room = session.get("qiscusRoomId").asLong
        // Ayu has been in the room; Dewi writes to her there
        GlobalVar.getInstance().setQiscusLogin(true)
        // Signs Ayu in to the chat SDK and makes her a member of the session's room, so the
        // message below counts as unread for her.
        QiscusMemoryServer.getRoom(room, QiscusCore.setUser("ayu@example.test", "k").withUsername("Ayu").save().toBlocking().first())
        // Posted under Dewi's own chat login, so it comes from the other side of the room.
        QiscusMemoryServer.post(QiscusComment.generateMessage(room, "Halo Ayu"), QiscusMemoryServer.login("dewi@psikolog.test", "k", "Dewi", null))
        // home learns her current room, the tab shows the unread message
        val (main, f) = Counsel.openTab(server) { GlobalVar.getInstance().roomMember == room }
        // Each poll lays the window out so the tab binds its rows; the plus badge must show an
        // unread count of 1.
        server.await { Counsel.lay(main); Counsel.find(f.requireView()) { it.id == R.id.tv_badge_plus && (it as TextView).text == "1" } != null }
        // Dewi starts the session; its push refreshes the tab
        val psychologist = server.server.store.insert("users", JsonObject().apply { addProperty("email", "dewi@psikolog.test"); addProperty("roleId", 2) })
        Counsel.call(server, psychologist, "POST", "counseling/start-session/$id")
        val push = RemoteMessage.Builder("chat@fcm.googleapis.com").addData("title", "Dewi Lestari, M.Psi")
            .addData("body", "*konseling dimulai*").addData("roomid", "$room").addData("senderemail", "dewi@psikolog.test").build()
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        // Only the refreshed list can show the new status; before the push it still holds the
        // session's earlier status.
        server.await { Counsel.statuses(f) == listOf("ongoing") }
    }
}
