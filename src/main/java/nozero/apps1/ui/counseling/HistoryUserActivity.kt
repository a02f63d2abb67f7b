/*
 * Shows a two-tab history screen, counseling history and assessment results, over a pager linked
 * to a tab strip. onMain sets the title and back button and builds the pager through init. It then
 * selects the starting tab from the "tab" extra, so the adapter must exist before the current item
 * is set. Results with request code 1 either pass a "wantHome" result back to the caller and
 * close, or relaunch the bridging assessment.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import kotlinx.android.synthetic.main.activity_history_user.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.assessment.BridgingAssessmentActivity
import nozero.apps1.ui.assessment.HistoryAssessmentFragment
import nozero.apps1.utils.Helper

class HistoryUserActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int = R.layout.activity_history_user

    override fun onMain(savedInstanceState: Bundle?) {

        tv_title.text = "Riwayat"

        btn_back.setOnClickListener(this)

        init()

        // A missing extra defaults to 0, the counseling tab; 1 selects the assessment results tab,
        // following the order in which init adds the fragments.
        val from = intent.getIntExtra("tab", 0)

        vpager_berlanggan.currentItem = from
    }

    private fun init(){
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(HistoryCounselingFragment(), "Konseling")
        adapter.addFragment(HistoryAssessmentFragment(), "Hasil Tes")

        vpager_berlanggan.adapter = adapter
        // Tab labels come from getPageTitle, so titles and fragments must be added in matching
        // pairs.
        tab_berlanggan.setupWithViewPager(vpager_berlanggan)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_back -> onBackPressed()
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by page position; addFragment is
     * the only writer and keeps both lists the same length.
     */
    class ViewPagerAdapter(supportFragmentManager: FragmentManager) : FragmentStatePagerAdapter(supportFragmentManager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (Helper.isLog()) Log.e("tag", "======== noted: data history user $data")

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {

                // Passes the home request up the stack by returning RESULT_OK with the same flag,
                // then closes this screen.
                if (data.hasExtra("wantHome")) {
                    val intent = Intent()
                    intent.putExtra("wantHome", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                if (data.hasExtra("wantUlang")){
                    // Relaunches with request code 1, so its result comes back to this method
                    // again.
                    startActivityForResult(Intent(applicationContext, BridgingAssessmentActivity::class.java), 1)
                }

            }
        }
    }

}
