/*
 * Shows the bubble info screen and logs a "view_bubble_info" Firebase event when it opens.
 */
package nozero.apps1.ui.bubble

import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_bubble_info.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class BubbleInfoActivity : BaseActivity(), View.OnClickListener{
    override fun getLayout(): Int = R.layout.activity_bubble_info

    override fun onMain(savedInstanceState: Bundle?) {
        btn_close.setOnClickListener(this)

        Helper.logFirebaseEvent(
            applicationContext,
            "view_bubble_info",
            "View Bubble Info"
        )
    }

    override fun onClick(v: View) {
        when(v.id){
            // The close button reuses the back-key path, so closing behaves the same as pressing
            // back.
            R.id.btn_close -> onBackPressed()
        }
    }
}
