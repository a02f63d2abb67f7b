/*
 * Shows the streak info screen and logs a "view_streak_info" Firebase event when it opens. The
 * close button goes back without setting a result, so the caller receives the default
 * RESULT_CANCELED. The meditation button finishes with RESULT_OK and a result intent carrying the
 * boolean extra "wantMeditasi" set to true.
 */
package nozero.apps1.ui.profil

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

/* Dokumentasi
 * Activity       : StreakInfoActivity
 * Alur activity  =>  1. fungsi : menampilkan informasi mengenai streak pengguna
 * Menggunakan    : 1. activity_tentang_streak.xml -> layout activity
 *                  2. Firebase : mencatat event activity
 */

class StreakInfoActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int {
        return R.layout.activity_tentang_streak
    }

    override fun onMain(savedInstanceState: Bundle?) {

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_meditasi).setOnClickListener(this)
        Helper.logFirebaseEvent(applicationContext, "view_streak_info", "View Streak Info")
    }

    /**
     * Only the two buttons registered in onMain reach this method; any other id matches no branch
     * and does nothing.
     */
    override fun onClick(v: View) {

        when (v.id) {
            R.id.btn_close ->  onBackPressed()
            R.id.btn_meditasi -> {
                val intent = Intent()
                intent.putExtra("wantMeditasi", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
