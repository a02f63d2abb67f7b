/*
 * A processing screen that fills a progress bar in timed steps, then opens
 * ResultAssessmentActivity. It fills that screen's extras from the HistoryAssessmentSession
 * parcelable it was given. A single Handler drives the timer: the runnable reposts itself until
 * progress reaches 100. The result screen is launched with the "waiting" flag, so its back press
 * shows the leave dialog. Its "wantHome" or "wantUlang" result is relayed to this screen's own
 * caller.
 */
package nozero.apps1.ui.assessment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ProgressBar
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.assessment.HistoryAssessmentSession
import nozero.apps1.utils.Helper

class WaitingAssessmentActivity : BaseActivity() {

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * activity. That is the main thread here, which is why the runnable can touch views.
     */
    private var handler = Handler()
    override fun getLayout(): Int {
        return R.layout.activity_waiting_assessment
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        Helper.sendAmplitude(this, "view_processing_score")
        processHandler()
    }

    private fun processHandler() {
        // Each run adds 50 to the progress. Starting from 0, the run at 1000 ms leaves 50 and
        // reposts, and the run at 2000 ms reaches 100 and launches the result screen.
        handler.postDelayed(object : Runnable {
            override fun run() {
                findViewById<ProgressBar>(R.id.progress_loading).progress += 50
                if (findViewById<ProgressBar>(R.id.progress_loading).progress < 100) handler.postDelayed(this, 1000)
                else {
                    val dataAssessment =
                        intent.getParcelableExtra<HistoryAssessmentSession>("result_assessment")

                    val intent =
                        Intent(this@WaitingAssessmentActivity, ResultAssessmentActivity::class.java)
                    // The !! throws if the "result_assessment" extra is missing, so callers must
                    // always supply it.
                    intent.putExtra("result", dataAssessment!!.data.assessmentResult.result)
                    intent.putExtra("desc", dataAssessment.data.assessmentResult.description)
                    intent.putExtra("image", dataAssessment.data.assessmentResult.imageLink)
                    intent.putExtra("color", dataAssessment.data.assessmentResult.color)
                    intent.putExtra("summary", dataAssessment.data.id)
                    // A total score of exactly 0 is marked with "zero", which the result screen
                    // forwards to the recommendations.
                    if (dataAssessment.data.totalScore == 0) {
                        intent.putExtra("zero", true)
                    }
                    intent.putExtra("waiting", true)
                    intent.putExtra("source_result", getIntent().getStringExtra("source_result"))
                    startActivityForResult(intent, 1)
                }
            }
        }, 1000)
    }

    override fun onDestroy() {
        // Drops any pending tick, so a destroyed screen never updates the bar or launches the
        // result screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both flags are passed upward as RESULT_OK with the same extra, and this screen closes.
        // If both are present, the "wantUlang" result set last is the one delivered.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.extras != null) {
                    if (data.hasExtra("wantHome")) {
                        val intent = Intent()
                        intent.putExtra("wantHome", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    if (data.hasExtra("wantUlang")) {
                        val intent = Intent()
                        intent.putExtra("wantUlang", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }
}
