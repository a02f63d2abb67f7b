/*
 * Shows the mindfulness info screen and logs a Firebase view event when it opens. The close button
 * goes back with no result. The lucky button finishes with RESULT_OK and a wantLucky extra set to
 * true, which CardListActivity checks for in onActivityResult and passes on to its own caller.
 */
package nozero.apps1.ui.profil

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class CardInfoActivity : BaseActivity(), View.OnClickListener {
    override fun getLayout(): Int {
        return R.layout.activity_tentang_mindful
    }

    override fun onMain(savedInstanceState: Bundle?) {

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_lucky).setOnClickListener(this)
        Helper.logFirebaseEvent(
            applicationContext,
            "view_mindful_info",
            "View Mindful Info"
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                onBackPressed()
            }

            R.id.btn_lucky -> {
                val intent = Intent()
                intent.putExtra("wantLucky", true)
                setResult(RESULT_OK, intent)
                finish()
            }

        }
    }
}
