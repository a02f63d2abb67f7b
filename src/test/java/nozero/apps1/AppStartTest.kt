/*
 * Robolectric tests of how the app starts. They cover the application's setup of the environment,
 * base URL and notification channel, and the splash routing a logged-out user to the intro. They
 * also check the intro's three slides and register button, the settings dialog that switches
 * environment, and the crash handler that opens an error screen with the report. Each test builds
 * its activities fresh with setup() and reads the activities they start from Robolectric shadows.
 */
package nozero.apps1

import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.base.ErrorActivity
import nozero.apps1.ui.intro.IntroActivity
import nozero.apps1.ui.register.RegisterActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    @Test
    fun startSetsUpEnvironmentAndNotificationChannel() {
        // The fallback is the same default, so this passes whether "envi" holds the default or was
        // never written.
        assertEquals(Helper.defaultEnvi, Prefs.getString("envi", Helper.defaultEnvi))
        // Only the scheme and local host are checked, not the port or path.
        assertTrue(Helper.getDecrypt("base_api").startsWith("http://127.0.0.1:"))
        val channels = app.getSystemService(NotificationManager::class.java)
        assertNotNull(channels.getNotificationChannel(app.ID))
    }

    @Test
    fun launcherSendsLoggedOutUserToIntro() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Advances the main looper's clock 5 seconds, so work the splash posted with a delay runs
        // before the started intent is read.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun introShowsThreeSlidesAndLeadsToRegister() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val pager = intro.findViewById<ViewPager>(R.id.pager_intro)
        // The count comes from the pager's adapter, so it checks the slides supplied, not what is
        // drawn.
        assertEquals(3, pager.adapter!!.count)
        intro.findViewById<android.view.View>(R.id.btn_register).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    @Test
    fun environmentSwitchStoresThatEnvironmentsBaseUrl() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val devUrl = Helper.getDecrypt("base_api")
        // tap() idles the looper first and asserts the row is shown with a size, which plain
        // performClick would not check.
        intro.findViewById<android.view.View>(R.id.ln_setting).tap()
        val dialog = ShadowDialog.getLatestDialog()
        // The assertion below shows this radio button stands for "prod".
        dialog.findViewById<android.widget.RadioButton>(R.id.rb_envi1).performClick()
        dialog.findViewById<android.view.View>(R.id.btn_next).performClick()
        assertEquals("prod", Prefs.getString("envi", ""))
        val prodUrl = Helper.getDecrypt("base_api")
        // A URL that differs from the one read before and ends in /prod shows that base_api is
        // read for the newly stored environment.
        assertTrue(prodUrl != devUrl && prodUrl.endsWith("/prod"))
    }

    @Test
    fun crashScreenShowsTheReportOfTheCrash() {
        // Any BaseActivity installs the handler in a log build.
        Robolectric.buildActivity(nozero.apps1.ui.profil.LuckyInfoActivity::class.java).setup()
        // The installed handler is called directly instead of throwing. The test thread survives,
        // and the intent the handler starts can still be read.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        // Read from the application's shadow, because the handler is not called from an activity
        // here; the message travels in the "error" extra.
        val report = shadowOf(app).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, report.component!!.className)
        assertTrue(report.getStringExtra("error")!!.contains("boom"))
        // Intent(report) copies the report, so ErrorActivity receives the same extras.
        val screen = Robolectric.buildActivity(ErrorActivity::class.java, Intent(report)).setup().get()
        val texts = ArrayList<String>()
        // Walks the view tree depth first and gathers every TextView's text, hidden ones included.
        fun collect(v: android.view.View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(screen.window.decorView)
        assertTrue(texts.any { it.contains("boom") })
    }
}
