package nozero.apps1.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.intro.IntroActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.onboarding.OnboardingActivity
import nozero.apps1.utils.Helper

/**
 * Launcher. Routes by login state the way WebViewActivity rebuilds the task: logged in goes to
 * OnboardingActivity on a first login, else MainActivity; logged out goes to IntroActivity.
 * Notification extras (chat room, download) are handed on to the next screen.
 */
class SplashScreenActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_splash

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))
        Handler(Looper.getMainLooper()).postDelayed({ route() }, 1000)
    }

    private fun route() {
        if (isFinishing) return
        val next: Intent
        if (Prefs.getBoolean("is_login", false)) {
            next = if (Prefs.getBoolean("is_first_login", false)) {
                Intent(applicationContext, OnboardingActivity::class.java)
            } else {
                Intent(applicationContext, MainActivity::class.java)
            }
            intent.extras?.let { next.putExtras(it) }
            // The chat notification carries the room id as text under "roomid"; MainActivity and
            // the counseling screens read it as a Long under "extra_room_id".
            intent.getStringExtra("roomid")?.toLongOrNull()?.let { next.putExtra("extra_room_id", it) }
        } else {
            Prefs.putBoolean("tooltip_home", false)
            Prefs.putBoolean("tooltip_meditasi", false)
            Prefs.putBoolean("tooltip_konseling", false)
            Prefs.putBoolean("tooltip_profile", false)
            Prefs.putBoolean("tooltip_reward", false)
            Prefs.putBoolean("tooltip_journal", false)
            Prefs.putBoolean("tooltip_journey", false)
            next = Intent(applicationContext, IntroActivity::class.java)
        }
        next.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(next)
        finish()
    }
}
