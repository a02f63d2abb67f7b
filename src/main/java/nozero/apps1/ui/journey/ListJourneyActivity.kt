/*
 * Shows a list of journeys passed in through the launching Intent and opens a detail screen for
 * the one tapped. onMain reads the "list" and "ongoing" extras and creates the presenter. A tap
 * asks ListJourneyPresenter for the journey detail, and setupDetailJourney starts
 * DetailJourneyActivity with request code 1. That screen gets a different extra depending on
 * whether the journey is the ongoing one. If it returns RESULT_OK carrying "wantJourney", this
 * activity passes the flag up in its own result and finishes.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_list.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journey.JourneyDetail
import nozero.apps1.data.model.journey.JourneyIndex
import nozero.apps1.ui.journey.adapter.JourneyAdapter
import nozero.apps1.utils.Helper

class ListJourneyActivity : BaseActivity(), View.OnClickListener, JourneyAdapter.OnClick,
    ListJourneyContract.View {

    private lateinit var journeyPresenter: ListJourneyPresenter
    /**
     * Id of the ongoing journey, compared with each opened detail's id; null when the extra is
     * absent, so every detail then gets "lihat".
     */
    var ongoing: String? = null

    override fun getLayout(): Int {
        return R.layout.activity_list
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        // The !! operators throw if the Intent has no extras or no "list" entry, so the launcher
        // must always supply a list.
        val list = intent.extras!!.getParcelableArrayList<JourneyIndex.DataResult>("list")
        val adapter = JourneyAdapter(list!!, this)
        Helper.setRecycleViewVertical(recycle_list, applicationContext)
        recycle_list.adapter = adapter
        adapter.notifyDataSetChanged()

        ongoing = intent.extras!!.getString("ongoing")

        journeyPresenter = ListJourneyPresenter(applicationContext, this, this)
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_back) {
            onBackPressed()
        }
    }

    override fun onClickJourney(v: View, data: JourneyIndex.DataResult, position: Int) {
        val journeyId = data.id
        journeyPresenter.getDetailJourney(journeyId)
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupDetailJourney(detail: JourneyDetail.DataResult) {
        val i = Intent(applicationContext, DetailJourneyActivity::class.java)
        i.putExtra("journey", detail)
        // For example, with ongoing "5", detail id "5" gets "batal" and detail id "7" gets
        // "lihat".
        if (detail.id != ongoing) {
            i.putExtra("lihat", true)
        } else {
            i.putExtra("batal", true)
        }
        // Request code 1 is the only code onActivityResult acts on.
        startActivityForResult(i, 1)
    }

    override fun setupDeleteJourney() {

    }

    override fun setupMulaiJourney() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data!=null && data.extras!=null) {
                    // Only the presence of "wantJourney" is checked, not its value.
                    if (data.hasExtra("wantJourney")){
                        val i = Intent()
                        i.putExtra("wantJourney", true)
                        setResult(Activity.RESULT_OK, i)
                        finish()
                    }
                }

            }
        }
    }

}
