/*
 * Robolectric tests of downloading a meditation class for offline use, listing and deleting that
 * download, playing it from the offline home, and syncing sessions finished offline. Results are
 * checked against both the TestServer store and the app's sqlite database. Before each test
 * GlobalVar is cleared, Med.online() is called, and ExoPlayer's download manager helpers and
 * AppDatabase's static instance are reset. The download helper runs the service that the detail
 * screen asked for by hand, then waits until both the downloaded file and the session rows exist.
 * Later steps read db, which asks AppDatabase for the current application's database on every use.
 */
package nozero.apps1.offline

import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.tap
import nozero.apps1.meditation.Med
import nozero.apps1.meditation.clickAt
import nozero.apps1.service.AudioDownloadService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.Finish
import nozero.apps1.ui.home.HomeOfflineFragment
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.DetailMeditationActivity
import nozero.apps1.ui.meditation.PlayMeditationActivity
import nozero.apps1.ui.offline.OfflineMeditasiActivity
import nozero.apps1.ui.setting.DownloadActivity
import nozero.apps1.ui.setting.SettingActivity
import nozero.apps1.utils.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import com.google.android.exoplayer2.offline.DownloadService
import org.robolectric.util.ReflectionHelpers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    @get:Rule val server = TestServer()

    @Before fun freshSession() {
        GlobalVar.getInstance().clearAll()
        Med.online()
        // Process-wide singletons outlive each test's application: start them afresh.
        DownloadService.clearDownloadManagerHelpers()
        // Sets AppDatabase's private static instance to null by reflection, so the database is not
        // reused from an earlier test's application.
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "instance", null)
    }

    /**
     * Getters, not stored values, so every use reads the current application and the database it
     * gets.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.getInstance(app)

    /** The practice class's detail screen, download tapped and the app's download service run. */
    private fun download(): DetailMeditationActivity {
        val detail = Med.openClass(server, 2, 0)
        detail.findViewById<View>(R.id.btn_download).performClick()
        // The detail screen's tap only asks to start AudioDownloadService; Robolectric records the
        // intent instead of running the service.
        server.await { shadowOf(app).peekNextStartedService() != null }
        val add = shadowOf(app).nextStartedService
        assertEquals(AudioDownloadService::class.java.name, add.component!!.className)
        // The test creates the service with that intent and delivers one start command itself,
        // with flags 0 and start id 1.
        Robolectric.buildService(AudioDownloadService::class.java, add).create().startCommand(0, 1)
        // The screen's own progress text may miss the last session (it counts before the row is
        // written), so wait for what the service leaves: the file and the sqlite row.
        server.await {
            // Idling the main looper on each poll lets the service's posted work go on while the
            // test waits.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            nozero.apps1.utils.Helper.getDownloadedItems(app).isNotEmpty() && db.sessionDao().loadSessionByClassId(51).all { it.isDownload }
        }
        return detail
    }

    /**
     * This user's download rows on the server, read anew on each call.
     */
    private fun downloads(user: com.google.gson.JsonObject) =
        server.server.store.where("meditation_downloads") { it.get("userId") == user.get("id") }

    @Test fun downloadedClassIsKeptOnServerAndInLocalStorage() {
        val user = server.signIn()
        download()
        assertEquals(1, downloads(user).size)
        assertTrue(db.sessionDao().loadSessionByClassId(51).all { it.isDownload })
        // The local class row gets the server's download id as idServer once the server has
        // replied.
        server.await { db.classMeditasiDao().loadClassById(51)?.idServer == downloads(user)[0].get("id").asString }
    }

    @Test fun downloadListDeletesADownload() {
        val user = server.signIn()
        download()
        // Waits until the local class row carries its server id before the download list is
        // opened.
        server.await { db.classMeditasiDao().loadClassById(51)?.idServer != null }
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.btn_download).performClick()
        val list = server.next(setting, DownloadActivity::class.java)
        server.await { Med.count(list, R.id.rv_download) == 1 }
        val rv = list.findViewById<RecyclerView>(R.id.rv_download)
        // Measuring and laying out by hand gives the RecyclerView attached view holders, without
        // which findViewHolderForAdapterPosition finds none.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu's first item is taken, and the dialog's btn_next confirms it.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_next).performClick()
        // Deleting must clear both the server row and the local class row.
        server.await { downloads(user).isEmpty() && db.classMeditasiDao().loadClassById(51) == null }
    }

    @Test fun offlineHomeListsTheDownloadAndPlaysItsSession() {
        server.signIn()
        download()
        // Waits for both the class row and its category row, id 6, to be stored locally.
        server.await { db.classMeditasiDao().loadClassById(51) != null && db.categoryDao().loadCategoryById(6) != null }
        // Its category is stored without a colour: the player is handed the default one.
        db.categoryDao().loadCategoryById(6).let { it.color = null; db.categoryDao().updateCategory(it) }
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // With the default network inactive, the home shows HomeOfflineFragment in rv_content.
        shadowOf(cm).setDefaultNetworkActive(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) is HomeOfflineFragment }
        val home = main.supportFragmentManager.findFragmentById(R.id.rv_content)!!.requireView()
        server.await { (home.findViewById<RecyclerView>(R.id.rv_download).adapter?.itemCount ?: 0) == 1 }
        val row = home.findViewById<RecyclerView>(R.id.rv_download)
        row.measure(0, 0); row.layout(0, 0, 1080, 4000)
        row.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mainLayout).tap()
        val offline = server.next(main, OfflineMeditasiActivity::class.java)
        server.await { Med.count(offline, R.id.recycle_sesi) == 1 }
        offline.findViewById<RecyclerView>(R.id.recycle_sesi).clickAt(0)
        val play = Med.started(offline)
        assertEquals(PlayMeditationActivity::class.java.name, play.component!!.className)
        assertEquals("meditasi_offline", play.getStringExtra("source"))
        // #11cbe1 is the colour the player receives once the category's colour has been cleared.
        assertEquals("#11cbe1", play.getStringExtra("color_kategori"))
    }

    @Test fun sessionsFinishedOfflineAreSyncedThenDeleted() {
        val user = server.signIn()
        val uid = user.get("id").asString
        // Two finished sessions from different classes sit in sqlite before any screen starts.
        db.finishDao().insertFinish(Finish(userId = uid, classId = 51, sessionId = 511, status = "done", duration = 180, createdAt = "2024-05-01 07:00:00"))
        db.finishDao().insertFinish(Finish(userId = uid, classId = 33, sessionId = 331, status = "done", duration = 600, createdAt = "2024-05-02 07:00:00"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) != null }
        // The tap on btn_mediasi is what this test expects to send the stored sessions.
        main.findViewById<View>(R.id.btn_mediasi).performClick()
        val synced = { server.server.store.where("meditation_history") { it.get("userId") == user.get("id") } }
        // Passes only once the server has both rows and this user's local table is empty.
        server.await { synced().size == 2 && db.finishDao().loadFinishByUserId(uid).isEmpty() }
        assertEquals(setOf("511", "331"), synced().map { it.get("sessionId").asString }.toSet())
    }
}
