package nozero.apps1.counseling

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import java.util.concurrent.TimeUnit
import nozero.apps1.TestServer
import nozero.apps1.ui.counseling.ChatCounselingActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.FirebaseMessagingService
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
    @get:Rule val server = TestServer()

    @Test fun aChatPushShowsTheMessageAndItsTapOpensTheRoomFromTheSplash() {
        val member = server.signIn("Ayu")
        val session = Counsel.paidPackage(server, member, 501, "open", 201)
        session.addProperty("startDate", java.time.Instant.now().toString())
        Counsel.call(server, member, "POST", "counseling/begin/${session.get("id").asInt}")
        val room = session.get("qiscusRoomId").asString
        Robolectric.buildActivity(MainActivity::class.java).setup() // the app is open when the message comes
        val push = RemoteMessage.Builder("chat@fcm.googleapis.com").addData("title", "Dewi Lestari, M.Psi")
            .addData("body", "Halo Ayu, sudah siap?").addData("roomid", room).addData("senderemail", "dewi@psikolog.test").build()
        Robolectric.buildService(FirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        val app = RuntimeEnvironment.getApplication()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10)
        assertEquals("Halo Ayu, sudah siap?", shown.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, tap.component!!.className)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, tap).setup().get()
        val main = Counsel.await(server, splash, MainActivity::class.java) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        val chat = Counsel.await(server, main, ChatCounselingActivity::class.java)
        assertEquals(room.toLong(), chat.intent.getParcelableExtra<QiscusChatRoom>("extra_chat_room")!!.id)
    }
}
