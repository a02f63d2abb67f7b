/*
 * Collects written feedback for a rating carried in the launching intent and sends both through
 * FeedbackPresenter, closing the screen when the presenter reports success. The back and send
 * buttons share one onClick, and transport failures reported by the presenter show the base
 * connection dialog.
 */
package nozero.apps1.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class FeedbackActivity : BaseActivity(), View.OnClickListener, FeedbackContract.View {

    private lateinit var feedbackPresenter: FeedbackPresenter

    override fun getLayout(): Int {
        return R.layout.activity_feedback
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // feedbackPresenter is lateinit and assigned here, before setOnClick attaches the
        // listeners, so onClick never sees it unset.
        feedbackPresenter = FeedbackPresenter(applicationContext, this, this)
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_kirim).setOnClickListener(this)
    }

    /**
     * Left empty, so nothing is shown while feedback is being sent.
     */
    override fun showProgressDialog(show: Boolean) {

    }

    override fun onClick(v: View) {
        var id = v.id
        if (id == R.id.btn_back) {
            onBackPressed()
        } else if (id == R.id.btn_kirim) {
            // Empty text is rejected with a toast, but whitespace-only text is sent. extras must
            // exist; a missing "rating" key reads as 0.
            if (!findViewById<EditText>(R.id.edt_feedback).text.toString().equals("")) {
                feedbackPresenter.sendRating(intent.extras!!.getFloat("rating"), findViewById<EditText>(R.id.edt_feedback).text.toString())
            } else {
                Helper.showToast(this, ("Harap mengisi masukan anda"))
            }
        }
    }

    override fun finishFeedback() {
        Helper.showToast(applicationContext, "Success add feedback")
        this.finish()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }


}
