/*
 * Robolectric tests that walk the meditation and bubble-breathing screens against the TestServer
 * rule, checking views, started intents and the rows the server's store holds afterwards. Each
 * test starts from a cleared GlobalVar and Med.online(), signs in, and reaches screens by clicks,
 * while server.await polls until asynchronous replies land. playToFinish is the shared route
 * through the detail, player and finish screens. It calls bindAudio before building the player so
 * the binding finds the service, calls the returned loader only after setup, and leaves the player
 * in the play field for later steps. The bubble helpers likewise open the duration screen from the
 * home card and start a one-minute session.
 */
package nozero.apps1.meditation

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.willy.ratingbar.BaseRatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.tap
import nozero.apps1.service.AudioService
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.meditation.DetailMeditationActivity
import nozero.apps1.ui.meditation.FinishMeditationActivity
import nozero.apps1.ui.meditation.IntroMeditationActivity
import nozero.apps1.ui.meditation.MeditationFavoriteActivity
import nozero.apps1.ui.meditation.PlayMeditationActivity
import nozero.apps1.ui.meditation.PlayMeditationPresenter
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.Finish
import nozero.apps1.ui.meditation.KebijakanActivity2
import nozero.apps1.ui.meditation.PrivacyActivity
import nozero.apps1.ui.meditation.SyaratKetentuanActivity
import nozero.apps1.ui.meditation.SearchMeditationActivity
import nozero.apps1.ui.review.ReviewMeditationActivity
import nozero.apps1.utils.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.content.ComponentName
import nozero.apps1.ui.bubble.BubbleBreathActivity
import nozero.apps1.ui.bubble.BubbleDurationActivity
import nozero.apps1.ui.bubble.BubbleFinishActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MeditationTest {
    /**
     * A JUnit rule on an instance field, so each test gets a new TestServer; tests read and edit
     * server.server.store directly, both to seed data and to check what the app posted.
     */
    @get:Rule val server = TestServer()

    /**
     * Runs before every test so that state kept in the GlobalVar singleton by an earlier test is
     * gone before Med.online() is called.
     */
    @Before fun freshSession() {
        GlobalVar.getInstance().clearAll()
        Med.online()
    }

    @Test fun tabListsTopicsAndATopicListsItsClasses() {
        server.signIn()
        val (f, cat) = Med.openTopic(server, 0)
        // The tab's list holds three topics, and the topic opened at index 0 is titled Bahagia and
        // lists two classes, counts that rest on the rule's seeded store.
        assertEquals(3, f.requireView().findViewById<RecyclerView>(R.id.recycle_meditation).adapter!!.itemCount)
        assertEquals("Bahagia", cat.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(2, Med.count(cat, R.id.recycle_meditation))
    }

    @Test fun classesWithoutATypeShareOneTabThatListsThem() {
        server.signIn()
        // Strips the type field from each stored class whose category id is 3 before the topic
        // opens, so the screen then shows a single tab button while still listing both classes.
        server.server.store.where("meditation_classes") { it.getAsJsonObject("category").get("id").asInt == 3 }.forEach { it.remove("type") }
        val (_, cat) = Med.openTopic(server, 0)
        assertEquals(1, Med.count(cat, R.id.recycle_button))
        assertEquals(2, Med.count(cat, R.id.recycle_meditation))
    }

    @Test fun menuOpensThePolicyPrivacyAndTermsPages() {
        server.signIn()
        val tab = Med.openTab(server)
        val main = tab.requireActivity()
        for ((label, page) in listOf(R.string.cs_kebijakan to KebijakanActivity2::class.java,
                R.string.privacy to PrivacyActivity::class.java, R.string.syarat_ketentuan to SyaratKetentuanActivity::class.java)) {
            // Each round opens the overflow menu afresh and finds the item by its localized title,
            // so the check doesn't depend on the order of the menu's items.
            tab.requireView().findViewById<View>(R.id.btn_lain).performClick()
            val menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
            val item = (0 until menu.menu.size()).map { menu.menu.getItem(it) }.first { it.title.toString() == main.getString(label) }
            // The shadow exposes the listener the screen set on the popup, so calling it directly
            // stands in for a tap on that item.
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
            val a = server.next(main, page)
            assertEquals(main.getString(label), a.findViewById<TextView>(R.id.tv_title).text)
            // Each page must have loaded its own pageUrl into its WebView.
            assertEquals(a.pageUrl, shadowOf(a.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
        }
    }

    @Test fun searchFindsClassesByTitle() {
        server.signIn()
        val tab = Med.openTab(server)
        tab.requireView().findViewById<View>(R.id.btn_search).performClick()
        val a = server.next(tab.requireActivity(), SearchMeditationActivity::class.java)
        val edit = a.findViewById<EditText>(R.id.edt_meditation)
        edit.setText("napas")
        // Firing IME_ACTION_SEARCH runs the screen's search for the typed text; await waits for
        // any result, and exactly one seeded class title matches napas.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        server.await { Med.count(a, R.id.recycle_meditation) > 0 }
        assertEquals(1, Med.count(a, R.id.recycle_meditation))
    }

    @Test fun favouriteAddedOnDetailIsListedThenRemoved() {
        val user = server.signIn()
        val (tab, cat) = Med.openTopic(server, 0)
        cat.findViewById<RecyclerView>(R.id.recycle_meditation).clickAt(0)
        val detail = server.next(cat, DetailMeditationActivity::class.java)
        // A filled-in session count means the detail's data has arrived, so the collection button
        // acts on a loaded class.
        server.await { detail.findViewById<TextView>(R.id.tv_sesi_size).text.isNotEmpty() }
        detail.findViewById<View>(R.id.btn_add_collection).performClick()
        // A lambda rather than a value, so every call reads the store anew and await can see the
        // favourite appear and later vanish.
        val favs = { server.server.store.where("meditation_favorites") { it.get("userId") == user.get("id") } }
        server.await { favs().size == 1 }
        tab.requireView().findViewById<View>(R.id.btn_fav).performClick()
        val list = server.next(tab.requireActivity(), MeditationFavoriteActivity::class.java)
        server.await { Med.count(list, R.id.recycle_meditation_favorite) == 1 }
        // A second tap on the same detail screen's button takes the favourite off again, leaving
        // no row for this user.
        detail.findViewById<View>(R.id.btn_add_collection).performClick()
        server.await { favs().isEmpty() }
    }

    @Test fun lockedSessionAndPremiumClassLeadToPurchase() {
        server.signIn()
        val detail = Med.openClass(server, 0, 0)
        // The session at index 1 is locked, so tapping it starts BuyMeditationActivity instead of
        // a session.
        detail.findViewById<RecyclerView>(R.id.recycle_sesi).clickAt(1)
        assertEquals(BuyMeditationActivity::class.java.name, Med.started(detail).component!!.className)
        // The premium sleep class has one locked session: its start button leads to the purchase too.
        val sleep = Med.openClass(server, 0, 0, R.id.lelap_button)
        assertEquals("Upgrade Akun untuk Memutar", sleep.findViewById<TextView>(R.id.play_text).text)
        sleep.findViewById<View>(R.id.btn_mulai).performClick()
        assertEquals(BuyMeditationActivity::class.java.name, Med.started(sleep).component!!.className)
    }

    @Test fun freeFirstSessionOpensItsIntroSlidesThenPlay() {
        server.signIn()
        val detail = Med.openClass(server, 0, 0)
        detail.findViewById<RecyclerView>(R.id.recycle_sesi).clickAt(0)
        val intro = server.next(detail, IntroMeditationActivity::class.java)
        // The next button shows on the last slide, reached by swiping.
        intro.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).setCurrentItem(1, false)
        intro.findViewById<View>(R.id.btn_next).tap()
        // The next button on the last slide starts the player, not another slide.
        assertEquals(PlayMeditationActivity::class.java.name, Med.started(intro).component!!.className)
    }

    /**
     * Stands in for Android binding the app's AudioService: the screen gets the real service's
     * binder; once it has bound, the service gets the bind intent (onBind loads the audio).
     */
    private fun bindAudio(play: Intent): () -> Unit {
        val app = RuntimeEnvironment.getApplication()
        @Suppress("UNCHECKED_CAST")
        val sessions = play.getSerializableExtra("data") as List<nozero.apps1.data.model.view.MeditationSession>
        val bind = Intent(app, AudioService::class.java).putExtra(AudioService.AUDIO_FILE_ID, sessions[0].linkAudio)
        // The service is created now, before the player activity exists, so its binder can be
        // registered with the shadow application ahead of the screen's bind.
        val service = Robolectric.buildService(AudioService::class.java, bind).create().get()
        // From here on, a bindService call for this ComponentName hands the caller this service's
        // AudioServiceBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.AudioServiceBinder())
        // Returned instead of run at once: onBind has to come after the player has built and
        // bound, so the caller runs it once setup is done.
        return {
            server.await { shadowOf(app).boundServiceConnections.isNotEmpty() }
            service.onBind(bind)
        }
    }

    /**
     * Set by playToFinish and used by tests after it returns, to tap play on the ended player or
     * to build a presenter; being lateinit, reading it before playToFinish has run throws.
     */
    private lateinit var play: PlayMeditationActivity

    /** Practice class (one free session, no intro): start, play the served audio to its end. */
    private fun playToFinish(user: com.google.gson.JsonObject): FinishMeditationActivity {
        val detail = Med.openClass(server, 2, 0)
        // btn_mulai starts the first session directly, since this class has no intro.
        detail.findViewById<View>(R.id.btn_mulai).performClick()
        val intent = Med.started(detail)
        assertEquals(PlayMeditationActivity::class.java.name, intent.component!!.className)
        // bindAudio runs before setup so the service is already registered when the player binds
        // while it is being created.
        val load = bindAudio(intent)
        play = Robolectric.buildActivity(PlayMeditationActivity::class.java, intent).setup().get()
        assertEquals("Napas 3 Menit", play.findViewById<TextView>(R.id.tv_title).text.toString())
        // Once the title shows, the screen is up: load() now waits for the binding and lets the
        // service load the audio.
        load()
        // Idles the main looper in 100 ms steps until the player starts its next screen, which
        // happens when the audio ends.
        val finish = Med.awaitStarted(server, play) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertEquals(FinishMeditationActivity::class.java.name, finish.component!!.className)
        // Playing to the end must have posted exactly one begin and one done row for this user.
        assertEquals(1, history(user, "begin").size)
        assertEquals(1, history(user, "done").size)
        return Robolectric.buildActivity(FinishMeditationActivity::class.java, finish).setup().get()
    }

    /**
     * Filters meditation_history by this user's id and the given status (begin or done here); each
     * call reads the store anew.
     */
    private fun history(user: com.google.gson.JsonObject, status: String) =
        server.server.store.where("meditation_history") { it.get("userId") == user.get("id") && it.get("status").asString == status }

    @Test fun playedSessionIsPostedAndFinishShowsBadgeAndStatistics() {
        val user = server.signIn()
        val finish = playToFinish(user)
        // The session streak reads 1 only once the finish screen's statistics reply has arrived.
        server.await { finish.findViewById<TextView>(R.id.tv_streak_sesi).text == "1" }
        assertEquals("1 Streak Harian", finish.findViewById<View>(R.id.share_streak).findViewById<TextView>(R.id.tv_total).text.toString())
        assertTrue(server.server.store.where("badge_claims") { it.get("userId") == user.get("id") }.isNotEmpty())
        // back on the ended player, one tap on play plays the session again
        play.findViewById<View>(R.id.btn_play).performClick()
        assertTrue(play.exoPlayer!!.playWhenReady)
        // the home's recent list counts the finished session for its class
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each poll lays out the newly built home and passes once some view under its decor shows
        // 1/1.
        server.await { nozero.apps1.counseling.Counsel.lay(main); nozero.apps1.counseling.Counsel.text(main.window.decorView, "1/1") != null }
    }

    /** A result stored while a sync is on its way is not deleted by that sync's reply. */
    @Test fun resultStoredDuringASyncIsKeptForTheNext() {
        val user = server.signIn()
        playToFinish(user)
        val app = RuntimeEnvironment.getApplication()
        val uid = user.get("id").asString
        val db = AppDatabase.getInstance(app)
        // Builds a local finished row for class 51; the two rows stored below differ only in
        // sessionId.
        val stored = { id: Int -> Finish(userId = uid, classId = 51, sessionId = id, status = "done", duration = 180, createdAt = "2024-05-01 07:00:00") }
        db.finishDao().insertFinish(stored(9001))
        // A new presenter on the existing player sends the locally stored rows to the server.
        PlayMeditationPresenter(app, play, play).lemparMeditasi(-1)
        // The server takes the sync; its reply waits until await() runs the main looper.
        while (history(user, "done").none { it.get("sessionId").asString == "9001" }) Thread.sleep(20)
        // 9002 is stored after the server took the sync but before its reply is handled, so that
        // reply must delete only the rows it sent.
        db.finishDao().insertFinish(stored(9002))
        server.await { db.finishDao().loadFinishByUserId(uid).none { it.sessionId == 9001 } }
        Thread.sleep(300) // the deletes run on threads of their own
        // Only 9002 remains: 9001 left with the sync's reply, while 9002 stays for the next sync.
        assertEquals(listOf(9002), db.finishDao().loadFinishByUserId(uid).map { it.sessionId })
        db.finishDao().loadFinishByUserId(uid).forEach { db.finishDao().delete(it) } // the database outlives the test
    }

    @Test fun audioServiceLeavesNoPlayerRunningOnceDestroyed() {
        // Counts live threads named ExoPlayer:Playback, the name ExoPlayer gives its playback
        // thread.
        val players = { Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" } }
        val before = players()
        Robolectric.buildService(AudioService::class.java).create().destroy()
        // After create and destroy, the count must fall back to at most what it was; await gives
        // the thread time to end.
        server.await { players() <= before }
    }

    @Test fun reviewAfterAMeditationIsKeptForThatSession() {
        val user = server.signIn()
        val finish = playToFinish(user)
        finish.findViewById<View>(R.id.btn_review).performClick()
        val review = server.next(finish, ReviewMeditationActivity::class.java)
        // Setting the rating bar's value directly stands in for a drag, here to four stars.
        review.findViewById<BaseRatingBar>(R.id.iv_rating).rating = 4f
        // idProgram is private, so it is read by reflection; it stops being empty text once the
        // rating screen has loaded the session it rates.
        val id = ReviewMeditationActivity::class.java.getDeclaredField("idProgram").apply { isAccessible = true }
        server.await { id.get(review) != "" }
        review.findViewById<View>(R.id.btn_kirim).performClick()
        server.await { server.server.store.all("reviews").isNotEmpty() }
        val r = server.server.store.all("reviews")[0]
        // The rating is filed under feature type mindfull, with the finished history row's id as
        // featureId and the four stars set.
        assertEquals("mindfull", r.get("featureType").asString)
        assertEquals(history(user, "done")[0].get("id").asString, r.get("featureId").asString)
        assertEquals(4, r.get("star").asInt)
    }

    /** The home's bubble card, tapped: the duration screen. */
    private fun openBubbleDuration(): BubbleDurationActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home fragment appears in rv_content asynchronously, so the card is only tapped once
        // the fragment exists.
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) != null }
        main.supportFragmentManager.findFragmentById(R.id.rv_content)!!.requireView().findViewById<View>(R.id.card_bubble).performClick()
        return server.next(main, BubbleDurationActivity::class.java)
    }

    /** From the home's bubble card: a one-minute session, started. */
    private fun startBubble(): BubbleBreathActivity {
        // Every MediaPlayer the shadow makes reports a 1000 ms duration and no preparation delay,
        // so the bubble sounds can prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val duration = openBubbleDuration()
        // btn_durasi_1 picks the one-minute length before the start button is pressed.
        duration.findViewById<View>(R.id.btn_durasi_1).performClick()
        duration.findViewById<View>(R.id.btn_mulai).performClick()
        val breath = server.next(duration, BubbleBreathActivity::class.java)
        return breath
    }

    @Test fun bubbleSoundsAreListedWhenTheirDetailsFail() {
        server.signIn()
        // Listed as "01", a sound is read as 1, and its detail (found by id as text) answers 404.
        server.server.store.all("backsounds").forEach { it.addProperty("id", "0" + it.get("id").asString) }
        val duration = openBubbleDuration()
        // Passes once the sound list has an adapter, so the list is built even though each sound's
        // detail request fails.
        server.await { duration.findViewById<RecyclerView>(R.id.rv_sound).adapter != null }
    }

    @Test fun bubbleBreathingOfOneMinuteIsPostedAndFinishes() {
        val user = server.signIn()
        val breath = startBubble()
        val done = { server.server.store.where("breathing_sessions") { it.get("userId") == user.get("id") && it.get("status").asString == "done" } }
        // Sixty-five one-second idles run past the 60-second session and its count-in.
        repeat(65) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        server.await { done().isNotEmpty() }
        // The posted done row records the 60 seconds chosen, not the time the clock ran.
        assertEquals(60, done()[0].get("duration").asInt)
        assertEquals(BubbleFinishActivity::class.java.name, Med.started(breath).component!!.className)
    }

    @Test fun leavingBubbleBreathingDuringTheLeadInEndsIt() {
        val user = server.signIn()
        val breath = startBubble()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the 3-second count-in runs
        breath.findViewById<View>(R.id.btn_back).performClick()
        // Back opens a confirm dialog, and btn_no on it is the choice that leaves the session.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).performClick()
        val sessions = { status: String -> server.server.store.where("breathing_sessions") { it.get("userId") == user.get("id") && it.get("status").asString == status } }
        // The begin row is still posted, although the screen was left during the count-in.
        server.await { sessions("begin").isNotEmpty() }
        // Running the clock past a full minute posts no done row, so the session ended when the
        // screen was left.
        repeat(65) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        assertTrue(sessions("done").isEmpty())
    }
}
