package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

/**
 * "My packages": shows the user's active and pending packages (ActivePackageFragment). Opened
 * after a payment ("thank" extra) or from the payment and profile screens; going back after a
 * payment or a cancelled subscription asks the caller to return home ("wantHome").
 */
class LanggananActivity : BaseActivity(), View.OnClickListener {

    private lateinit var activePackageFragment: ActivePackageFragment

    override fun getLayout(): Int {
        return R.layout.activity_langganan
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        activePackageFragment = ActivePackageFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_langganan, activePackageFragment)
            .commit()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        if (intent.hasExtra("thank") || activePackageFragment.wantRefresh()) {
            val returnIntent = Intent()
            returnIntent.putExtra("wantHome", true)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
