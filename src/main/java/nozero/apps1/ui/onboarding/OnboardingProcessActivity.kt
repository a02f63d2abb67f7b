/*
 * Shows the onboarding processing layout for about one second and logs an analytics event. It then
 * finishes with RESULT_OK and "wantMain" set to true.
 */
package nozero.apps1.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class OnboardingProcessActivity : BaseActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_onboarding_process
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Handler().postDelayed({
            onBackPressed()
        }, 1000)
        Helper.sendAmplitude(applicationContext, "onboard_process_loading")
    }

    /**
     * Both the back press and the timer finish with this same result, so the caller always
     * receives "wantMain".
     */
    override fun onBackPressed() {
        Intent().apply {
            putExtra("wantMain", true)
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }
}
