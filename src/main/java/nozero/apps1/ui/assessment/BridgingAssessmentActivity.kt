/*
 * Shows an intro screen before the assessment. The start button asks BridgingAssessmentPresenter
 * for questions. When the questions arrive, the activity opens QuestionAssessmentActivity for a
 * result with request code 1. The presenter calls back through BridgingAssessmentContract.View to
 * toggle the progress dialog, show the connection dialog or hand over the question data. When the
 * question screen returns a wantHome or wantBack flag, this activity copies the flag into its own
 * result and finishes, which passes the choice up to whoever started it.
 */
package nozero.apps1.ui.assessment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import kotlinx.android.synthetic.main.activity_bridging_assessment.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.assessment.AssessmentQuestionModel
import nozero.apps1.utils.Helper

class BridgingAssessmentActivity : BaseActivity(), View.OnClickListener,
    BridgingAssessmentContract.View {

    private lateinit var bridgingAssessmentPresenter: BridgingAssessmentPresenter

    override fun getLayout(): Int {
        return R.layout.activity_bridging_assessment
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, this.resources.getColor(R.color.colorWhite))
        // getStringExtra returns null when no source extra was sent, and toString then turns it
        // into the text "null" rather than failing.
        Helper.sendAmplitude(this, "view_bridging", "source", intent.getStringExtra("source").toString())
        // Assigned here because the field is lateinit and the start button's handler reads it.
        bridgingAssessmentPresenter = BridgingAssessmentPresenter(this, this, this)
        setOnClick()
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_start_assessment.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                Helper.sendAmplitude(this, "click_back_bridging")
                onBackPressed()
            }
            R.id.btn_start_assessment -> {
                bridgingAssessmentPresenter.getQuestionAssessment()
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog()
        else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupQuestionAssessment(data: AssessmentQuestionModel.Data) {
        val source = intent.getStringExtra("source").toString()
        Helper.sendAmplitude(this, "click_mulai_tes", "source", source)
        val intent = Intent(this, QuestionAssessmentActivity::class.java)
        intent.putExtra("source", source)
        // The data object is cast to Parcelable so the Intent stores it as a parcel; the cast
        // throws if the model class does not implement Parcelable.
        intent.putExtra("assessment_question", data as Parcelable)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used when opening the question screen, and other codes or
        // non-OK results are ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.extras != null) {
                        if (data.hasExtra("wantHome")) {
                            val intent = Intent()
                            intent.putExtra("wantHome", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        // The two checks are independent: if both flags are present, this second
                        // setResult replaces the first, so the caller receives wantBack.
                        if (data.hasExtra("wantBack")) {
                            if (Helper.isLog()) {
                                Log.e("tag", "====== noted: wantback bridging")
                            }
                            val intent = Intent()
                            intent.putExtra("wantBack", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
    }

}
