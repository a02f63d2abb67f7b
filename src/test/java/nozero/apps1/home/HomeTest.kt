/*
 * Robolectric tests of the home screen, reached through the splash screen against the TestServer
 * rule. Before each test, GlobalVar is cleared and the device is marked online. openMain runs the
 * splash, checks that it starts MainActivity, and builds MainActivity from that intent. The other
 * helpers look up the fragment currently in rv_content, count its lists, and tap views once they
 * are shown. When reading started activities they skip the permission screen. Each test seeds the
 * server store, the local database, Prefs or the chat memory server before openMain, because the
 * home reads them while it loads.
 */
package nozero.apps1.home

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.QiscusCore
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.data.remote.QiscusMemoryServer
import com.qiscus.sdk.chat.core.event.QiscusCommentReceivedEvent
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.home.HomeClientFragment
import nozero.apps1.ui.home.HomePsychologistFragment
import nozero.apps1.ui.home.MeditationAllActivity
import nozero.apps1.ui.home.RecentAllActivity
import nozero.apps1.ui.home.RilivStoryActivity
import nozero.apps1.ui.home.WebViewNewActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.GlobalVar
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val server = TestServer()

    /**
     * Clears GlobalVar and gives the active network the internet capability. This way every test
     * starts online, and the offline test removes the capability itself.
     */
    @Before fun onlineDevice() {
        GlobalVar.getInstance().clearAll()
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Launcher -> MainActivity, as a signed-in user reaches it (a link's extras ride along). */
    private fun openMain(link: Intent? = null): MainActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, link).setup().get()
        // Two seconds of main looper time pass before the splash's next started activity is read;
        // the test expects it to be MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is built from the intent the splash started, so extras from a link passed
        // to openMain reach it.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /**
     * Returns whichever fragment is in rv_content. Switching tabs replaces it, so every call looks
     * it up again.
     */
    private fun MainActivity.home() = supportFragmentManager.findFragmentById(R.id.rv_content)!!
    /**
     * Counts the items of a list on the current home view, or 0 while the list has no adapter.
     */
    private fun MainActivity.count(id: Int) = home().requireView().findViewById<RecyclerView>(id).adapter?.itemCount ?: 0
    /** Taps the home's view once it shows and returns the screen it starts. */
    private fun MainActivity.click(id: Int): Intent {
        shown(id).performClick()
        // Drains started activities until it finds one that is not Dexter's activity. A permission
        // request can start Dexter's activity before the screen that was tapped.
        return generateSequence { shadowOf(this).nextStartedActivity }.first { it.component?.className != "com.karumi.dexter.DexterActivity" }
    }

    /** Waits until the home's view shows, as a user sees it before tapping it. */
    private fun MainActivity.shown(id: Int): View {
        val v = home().requireView().findViewById<View>(id)
        server.await { v.isShown }
        return v
    }

    /**
     * Inserts a finished meditation record for the user into the server store. Its sessionId is
     * "s" followed by the class id, it is dated today, and it lasts 300. One such record dated
     * today is what the streak test expects to read as "1".
     */
    private fun played(user: com.google.gson.JsonObject, classId: String) {
        val h = com.google.gson.JsonObject()
        h.add("userId", user.get("id"))
        h.addProperty("sessionId", "s$classId")
        h.addProperty("classId", classId)
        h.addProperty("status", "done")
        h.addProperty("date", java.time.LocalDate.now().toString())
        h.addProperty("duration", 300)
        server.server.store.insert("meditation_history", h)
    }

    @Test fun clientHomeShowsStoriesPracticeRecentAndStreak() {
        val user = server.signIn()
        played(user, "33")
        val main = openMain()
        assertTrue(main.home() is HomeClientFragment)
        // With one played record, the home is expected to show three stories, two practices and
        // one recent activity.
        server.await { main.count(R.id.recycle_story) == 3 && main.count(R.id.rv_latihan) == 2 && main.count(R.id.rv_aktivitas) == 1 }
        server.await { main.home().requireView().findViewById<TextView>(R.id.tv_streak).text.toString() == "1" }
    }

    @Test fun meditationFinishedOfflineIsSyncedFromHome() {
        val user = server.signIn()
        // A finished meditation is written only to the local database before the app opens.
        // Opening home must send it to the server's meditation_history with the same session and
        // class ids.
        nozero.apps1.sqlite.AppDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).finishDao().insertFinish(
            nozero.apps1.sqlite.Finish(userId = user.get("id").asString, classId = 32, sessionId = 7, status = "done", duration = 420, createdAt = "2026-01-05 08:00:00"))
        openMain()
        server.await { server.server.store.all("meditation_history").any { it.get("sessionId").asString == "7" && it.get("classId").asString == "32" } }
    }

    @Test fun newUsersHomeStartsItsTourWithNoAssessmentYet() {
        server.signIn()
        Prefs.putBoolean("tooltip_home", true) // as registering leaves it for a new user
        openMain()
        // The default here is true, so the await passes only once the home has explicitly stored
        // false.
        server.await { !Prefs.getBoolean("tooltip_home", true) }
    }

    @Test fun bottomTabsSwitchScreens() {
        server.signIn()
        val main = openMain()
        main.findViewById<View>(R.id.btn_home).performClick()
        // Tapping Home while already on Home only shows a toast.
        assertEquals("Anda sudah berada di halaman Home", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val tabs = listOf(R.id.btn_mediasi to nozero.apps1.ui.meditation.MeditationFragment::class.java,
            R.id.btn_konseling to nozero.apps1.ui.counseling.CounselingFragment::class.java,
            R.id.btn_journal to nozero.apps1.ui.journal.JournalFragment::class.java,
            R.id.btn_journey to nozero.apps1.ui.journey.JourneyFragment::class.java,
            R.id.btn_home to HomeClientFragment::class.java)
        // Each tab is clicked in order, and the looper is idled so the fragment change is
        // committed before the class is compared. The last entry goes back to the client home.
        for ((button, screen) in tabs) {
            main.findViewById<View>(button).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(screen, main.home().javaClass)
        }
    }

    @Test fun memberWithoutNetworkGetsTheOfflineHomeUntilOnlineAgain() {
        server.signIn()
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        // Keeps the online capabilities so they can be restored after the home opens offline.
        val online = cm.getNetworkCapabilities(cm.activeNetwork)
        // Empty capabilities take internet away before MainActivity opens.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance())
        val main = openMain()
        assertTrue(main.home() is nozero.apps1.ui.home.HomeOfflineFragment)
        // Restoring the capabilities must replace the offline fragment with the client home
        // without opening MainActivity again.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, online)
        server.await { main.home() is HomeClientFragment }
    }

    @Test fun moodOnHomeStartsTheCheckIn() {
        server.signIn()
        val main = openMain()
        val next = main.click(R.id.mood_happy)
        assertEquals(OnboardingEmotionalActivity::class.java.name, next.component!!.className)
        // The mood is passed to the check-in as the "emoticon" extra. The "home" flag marks that
        // it started from home.
        assertEquals("Baik", next.getStringExtra("emoticon"))
        assertTrue(next.getBooleanExtra("home", false))
    }

    @Test fun moodPostedEarlierShowsOnHomeWithItsRecommendations() {
        server.signIn()
        // The mood is stored through the API before the app opens. The first element of the
        // returned pair is compared to HTTP 200.
        assertEquals(200, server.call("POST", "api/v2/mood/store", """{"feeling":"Baik","moods":[1],"factors":[1]}""").first)
        val main = openMain()
        val v = main.home().requireView()
        server.await { v.findViewById<TextView>(R.id.tv_perasaan).text.toString() == "Baik" && main.count(R.id.recycle_rekom) > 0 }
        // Once a mood exists, the result card is shown and the mood picker is hidden.
        assertTrue(v.findViewById<View>(R.id.mood_result).isShown && !v.findViewById<View>(R.id.mood_happy).isShown)
        // A scroll checks rv_mood's layout manager 700 ms later.
        val scroll = v.findViewById<androidx.core.widget.NestedScrollView>(R.id.ns_home)
        scroll.scrollTo(0, 400)
        // One second of looper time covers that 700 ms delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(scroll.scrollY > 0)
        val all = Robolectric.buildActivity(nozero.apps1.ui.home.RecommendationAllActivity::class.java, main.click(R.id.btn_all_rekomendasi)).setup().get()
        // The see-all screen must list as many recommendations as the home list holds.
        server.await { all.findViewById<RecyclerView>(R.id.recycle_rekom).adapter?.itemCount == main.count(R.id.recycle_rekom) }
    }

    @Test fun promoBannerNamesTheDiscountedPackage() {
        server.signIn()
        val main = openMain()
        val v = main.home().requireView()
        server.await { v.findViewById<TextView>(R.id.tv_promo).text.isNotEmpty() }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.bottom_layout).visibility)
        assertEquals("Diskon 20% Premium 1 Bulan", v.findViewById<TextView>(R.id.tv_promo).text.toString())
        // Its voucher dialog shows the offer and both totals.
        main.shown(R.id.ln_promo).performClick()
        val detail = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_detail).text.toString()
        // The failure message is the detail text itself. The totals follow from the 20% discount:
        // Rp49.000 less 20% is Rp39.200.
        assertTrue(detail, detail.startsWith("Yeay! Kamu mendapatkan Diskon 20%") && detail.endsWith("Total tagihan Rp49.000 Rp39.200"))
    }

    @Test fun pendingPaymentOfThePromoPackageShowsTheContinueCard() {
        server.signIn()
        // A bank transfer payment for package 601 is created as form data, so a pending payment
        // exists when home loads.
        assertEquals(200, server.call("POST", "payment", "packageId=601&paymentType=bank_transfer", "application/x-www-form-urlencoded").first)
        val main = openMain()
        val v = main.home().requireView()
        server.await { v.findViewById<TextView>(R.id.tv_lanjut).text.isNotEmpty() }
        assertEquals("Paket Premium 1 Bulan", v.findViewById<TextView>(R.id.tv_lanjut).text.toString())
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.ln_lanjut).visibility)
        main.shown(R.id.btn_lanjut_payment).performClick()
        // The continue button must start WaitingMeditationActivity among the activities main
        // started.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }
            .any { it.component?.className == nozero.apps1.ui.setting.WaitingMeditationActivity::class.java.name })
    }

    @Test fun appInfoTintsTheHomeBar() {
        server.signIn()
        GlobalVar.getInstance().appInfoResponse = null // clearAll keeps it
        val main = openMain()
        // Waits for the app info to be loaded again. The status bar color must then equal the
        // parsed hbColor of the first app_info record.
        server.await { GlobalVar.getInstance().appInfoResponse != null }
        val color = server.server.store.all("app_info")[0].get("hbColor").asString
        assertEquals(android.graphics.Color.parseColor(color), main.window.statusBarColor)
    }

    @Test fun highRatingIsSentToTheServer() {
        server.signIn()
        // Setting the flag before opening makes the rating prompt show on home.
        Prefs.putBoolean("is_show_rating", true)
        val main = openMain()
        server.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_beri_rating) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Five stars are sent. The app_reviews record must hold 5, and the flag must be stored as
        // false; the default of true means an unset flag fails the check.
        dialog.findViewById<com.iarcuschin.simpleratingbar.SimpleRatingBar>(R.id.iv_respon).rating = 5f
        dialog.findViewById<Button>(R.id.btn_beri_rating).performClick()
        server.await { server.server.store.all("app_reviews").isNotEmpty() }
        assertEquals(5, server.server.store.all("app_reviews")[0].get("rating").asInt)
        assertTrue(!Prefs.getBoolean("is_show_rating", true))
    }

    @Test fun ratingPromptReturnsOnAnyDayAfterItsWait() {
        server.signIn()
        Prefs.putBoolean("is_show_rating", true)
        // The prompt was last shown ten days ago and must still appear.
        Prefs.putString("last_rating_show", java.time.LocalDate.now().minusDays(10).toString())
        openMain()
        server.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_beri_rating) != null }
    }

    @Test fun seeAllPracticeAndRecentListThemFromTheServer() {
        val user = server.signIn()
        // Two played classes give two entries in the recent list. The practice list is also
        // expected to have two items.
        played(user, "31")
        played(user, "41")
        val main = openMain()
        val all = Robolectric.buildActivity(MeditationAllActivity::class.java, main.click(R.id.btn_all_latihan)).setup().get()
        server.await { all.findViewById<RecyclerView>(R.id.recycle_list).adapter?.itemCount == 2 }
        val recent = Robolectric.buildActivity(RecentAllActivity::class.java, main.click(R.id.btn_all_aktivitas)).setup().get()
        server.await { recent.findViewById<RecyclerView>(R.id.recycle_list).adapter?.itemCount == 2 }
    }

    @Test fun storyListShowsOneCategoryAndAllStoriesOpenInWebView() {
        server.signIn()
        // These extras ride through the splash and MainActivity until RilivStoryActivity opens on
        // category "tu" with that title.
        val link = Intent().putExtra("rilivstory", "1").putExtra("category", "tu").putExtra("title", "Tahukah Kamu")
        val stories = server.next(openMain(link), RilivStoryActivity::class.java)
        assertEquals("Tahukah Kamu", stories.findViewById<TextView>(R.id.tv_title).text.toString())
        server.await { stories.findViewById<RecyclerView>(R.id.rv_meditasi).adapter?.itemCount == 2 }
        // Lays out the story screen so the view holder at position 0 exists before it is tapped.
        nozero.apps1.counseling.Counsel.lay(stories)
        stories.findViewById<RecyclerView>(R.id.rv_meditasi).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A story from the list opens WebViewActivity, while the home's see-all opens
        // WebViewNewActivity.
        assertEquals(nozero.apps1.ui.payment.WebViewActivity::class.java.name, shadowOf(stories).nextStartedActivity.component!!.className)
        // A second MainActivity, opened without the link, is used for the see-all button.
        val main = openMain()
        val web = main.click(R.id.btn_view_all_story)
        assertEquals(WebViewNewActivity::class.java.name, web.component!!.className)
        val page = Robolectric.buildActivity(WebViewNewActivity::class.java, web).setup().get()
        // The web page's title must be the one passed in the intent's "title" extra.
        assertEquals(web.getStringExtra("title"), page.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test fun psychologistHomeCountsUnreadClientMessages() {
        // Signs in with role 2, which must give the psychologist home. The chat login flag is set
        // and the chat memory server reset.
        val psy = server.signIn("Dewi", roleId = 2)
        GlobalVar.getInstance().setQiscusLogin(true)
        QiscusMemoryServer.reset()
        // Saves the psychologist as the chat user. Room 77 is created for them, and a client posts
        // two messages there.
        val me = QiscusCore.setUser(psy.get("email").asString, "k").withUsername("Dewi").save().toBlocking().first()
        QiscusMemoryServer.getRoom(77L, me)
        val client = QiscusMemoryServer.login("klien@example.test", "k", "Klien", null)
        val comment = QiscusMemoryServer.post(QiscusComment.generateMessage(77L, "Halo"), client)
        QiscusMemoryServer.post(QiscusComment.generateMessage(77L, "Bu?"), client)
        // Room 77 is registered as a client room, which is the room the badge count is read from.
        GlobalVar.getInstance().roomClient = mutableListOf(77L)
        val main = openMain()
        assertTrue(main.home() is HomePsychologistFragment)
        // A sticky "received" event for the first comment is posted after the home opens. The
        // badge is then expected to read "2", and the next-counseling text to invite viewing new
        // messages.
        EventBus.getDefault().postSticky(QiscusCommentReceivedEvent(comment))
        val v = main.home().requireView()
        server.await { v.findViewById<TextView>(R.id.badge_home_counseling).text.toString() == "2" }
        assertEquals("Lihat pesan baru", v.findViewById<TextView>(R.id.tv_next_counseling).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<ImageView>(R.id.badge).visibility)
        // Removing the sticky events keeps them from reaching any subscriber registered later.
        EventBus.getDefault().removeAllStickyEvents()
        // On the psychologist home, btn_start_meditasi switches the content to the meditation tab.
        main.shown(R.id.btn_start_meditasi).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(nozero.apps1.ui.meditation.MeditationFragment::class.java, main.home().javaClass)
    }
}
