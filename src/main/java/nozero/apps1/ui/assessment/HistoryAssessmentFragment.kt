/*
 * Lists past assessment results and lets the user open one or take the test again. onMain creates
 * HistoryAssessmentPresenter and starts the load at once, and the presenter then drives progress,
 * placeholder and list through HistoryAssessmentContract.View. Tapping an item opens
 * ResultAssessmentActivity with that result's fields, and both retake buttons open
 * BridgingAssessmentActivity with source "history". All three launches go through the host
 * activity, so their results arrive in the host's onActivityResult.
 */
package nozero.apps1.ui.assessment

import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.fragment_history_assessment.*
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.assessment.DataAssessmentResult
import nozero.apps1.ui.assessment.adapter.HistoryAssessmentAdapter
import nozero.apps1.utils.Helper

class HistoryAssessmentFragment: BaseFragment(), HistoryAssessmentContract.View,
    HistoryAssessmentAdapter.onClickListener, View.OnClickListener {

    private var historyPresenter : HistoryAssessmentPresenter? = null
    private var historyAdapter : HistoryAssessmentAdapter? = null
    private var historyList : List<DataAssessmentResult>? = null


    override fun getLayout(): Int {
        return R.layout.fragment_history_assessment
    }

    override fun onMain(view: View, savedInstanceState: Bundle?) {
        historyPresenter = HistoryAssessmentPresenter(context, this)
        historyPresenter?.getHistoryAssessmentList()
        // The source extra comes from the host activity's intent, and if it is absent it is sent
        // as the text "null".
        Helper.sendAmplitude(requireContext(), "view_riwayat_test", "source", requireActivity().intent.getStringExtra("source").toString())
        btn_ulang.setOnClickListener(this)
        btn_test.setOnClickListener(this)
    }

    override fun showProgressDialog(show: Boolean) {
        // Unlike showProgressBar, this uses safe calls, so it does nothing when the synthetic view
        // lookup yields null, such as after the view is gone.
        if (show) progress_bar?.visibility = View.VISIBLE else progress_bar?.visibility = View.GONE
    }

    override fun showProgressBar(show: Boolean) {
        if (show) progress_bar.visibility = View.VISIBLE else progress_bar.visibility = View.GONE
    }

    override fun showPlaceholder(show: Boolean, isInet: Boolean) {
        try {
            if (show) rv_no_data?.visibility = View.VISIBLE else rv_no_data?.visibility = View.GONE
            // The failure text is set only when isInet is true, and a later call with false leaves
            // whatever text is already there.
            if (isInet) {
                try {
                    tv_message.text = "Gagal memuat data"
                } catch (e:Exception){
                    e.printStackTrace()
                }
            }

        } catch (e: Exception){
            e.printStackTrace()
        }

    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupList(list: List<DataAssessmentResult>) {
        ln_assessment.visibility = View.VISIBLE
        // The list is shown newest first, so timestamps 100, 300, 200 become 300, 200, 100. The
        // sorted copy is kept in historyList and backs the adapter.
        historyList = list.sortedByDescending { it.createdAtTimestamp }
        historyAdapter = HistoryAssessmentAdapter(historyList!!, context, this)
        Helper.setRecycleViewVertical(recycle_assessment, context)
        recycle_assessment.adapter = historyAdapter
        rv_no_data?.visibility = View.GONE
    }

    override fun onClickItem(view: View, result: DataAssessmentResult) {

        val intent = Intent(activity, ResultAssessmentActivity::class.java)
        intent.putExtra("result", result.assessmentResult.result)
        intent.putExtra("desc", result.assessmentResult.description)
        intent.putExtra("image", result.assessmentResult.imageLink)
        intent.putExtra("color", result.assessmentResult.color)
        intent.putExtra("summary", result.id)
        intent.putExtra("source_result", "riwayat test")
        // The zero flag is added only for a total score of exactly 0; for any other score the
        // extra is absent.
        if (result.totalScore == 0){
            intent.putExtra("zero", true)
        }

        requireActivity().startActivityForResult(intent, 1)


    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both buttons open the same bridging screen with the same source, so they behave
            // identically.
            R.id.btn_ulang -> {
                val intent = Intent(requireContext(), BridgingAssessmentActivity::class.java)
                intent.putExtra("source", "history")
                requireActivity().startActivityForResult(intent, 1)
            }
            R.id.btn_test -> {
                val intent = Intent(requireContext(), BridgingAssessmentActivity::class.java)
                intent.putExtra("source", "history")
                requireActivity().startActivityForResult(intent, 1)
            }
        }
    }

}
