/*
 * Shows an information screen built from the activity_tentang_lucky layout, logs one analytics
 * event when it starts, and closes through its close button.
 */
package nozero.apps1.ui.profil

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class LuckyInfoActivity : BaseActivity(), View.OnClickListener {
    override fun getLayout(): Int = R.layout.activity_tentang_lucky

    override fun onMain(savedInstanceState: Bundle?) {

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)

        // The event is logged from onMain, once per call.
        Helper.logFirebaseEvent(applicationContext, "view_lucky_info", "View Lucky Info")

    }


    override fun onClick(v: android.view.View) {
        when (v.id) {
            // Leaves through back navigation, so closing matches the system back button.
            R.id.btn_close -> onBackPressed()
        }
    }
}
