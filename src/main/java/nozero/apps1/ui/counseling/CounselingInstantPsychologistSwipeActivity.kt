/*
 * Shows a swipeable pager of counselor schedules taken from the LIST_COUNSELOR extra, opening at
 * the "position" extra. Picking an online schedule asks the presenter to check availability. The
 * presenter answers through setupCheckAvailableCounselor, which either opens the payment screen or
 * reloads the list through setupListCounselor. listCounselor and isUpdateList hold the current
 * state, and onBackPressed hands both back to the caller. Results from the payment screen can
 * close this screen as well or trigger another reload.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import com.saeed.infiniteflow.lib.FinitePagerContainer
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CheckAvailableCounselorResponse
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.ui.counseling.adapter.CounselorPagerAdapter
import nozero.apps1.utils.Helper

class CounselingInstantPsychologistSwipeActivity : BaseActivity(),
    CounselingInstantPsychologistSwipeContract.View,
    View.OnClickListener, CounselorPagerAdapter.Onclick {


    companion object {
        /**
         * The same keys are read from the starting intent and written into the result in
         * onBackPressed.
         */
        const val LIST_COUNSELOR = "LIST_COUNSELOR"
        const val IS_UPDATE_LIST = "IS_UPDATE_LIST"
    }

    private lateinit var counselingListDetailPresenter: CounselingInstantPsychologistSwipePresenter
    private lateinit var listCounselor: ListCounselorResponse
    /**
     * Set to true only when setupListCounselor replaces the list, so the caller can tell whether
     * its copy is stale.
     */
    private var isUpdateList = false

    override fun getLayout(): Int {
        return R.layout.activity_counseling_instant_psychologist_swipe
    }


    /**
     * One adapter instance serves both the first load and every reload; setupListCounselor feeds
     * it new data rather than building a new one.
     */
    private val recyclerPagerAdapter: CounselorPagerAdapter by lazy {
        CounselorPagerAdapter(this@CounselingInstantPsychologistSwipeActivity)
    }


    override fun onMain(savedInstanceState: Bundle?) {

        Helper.sendAmplitude(this, "view_pilih_konselor_swipe")

        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        counselingListDetailPresenter =
            CounselingInstantPsychologistSwipePresenter(this, this, this)
        setOnClick()


        // The caller must pass a ListCounselorResponse whose data, schedules and package are
        // non-null; otherwise the !! operators throw here and on the next two lines.
        listCounselor = intent.getParcelableExtra(LIST_COUNSELOR)!!
        recyclerPagerAdapter.setListCounselor(listCounselor.data?.schedules!!)
        recyclerPagerAdapter.setPackageCounseling(listCounselor.data?.`package`!!)
        recyclerPagerAdapter.setOnclickListener(this)
        findViewById<ViewPager2>(R.id.view_pager).adapter = recyclerPagerAdapter
        // A limit equal to the schedule count keeps every counselor page built at once, for
        // example 5 pages with a limit of 5.
        findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit = listCounselor.data?.schedules!!.size
        // Without a "position" extra the pager opens on the first page.
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(intent.getIntExtra("position", 0))

        findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Helper.sendAmplitude(this@CounselingInstantPsychologistSwipeActivity, "swipe_rekomendasi_konselor", "source", "rekomendasi_utama")
                super.onPageSelected(position)
            }
        })

        findViewById<FinitePagerContainer>(R.id.pager_container).setSimpleSlider(
            0f,
            1f,
            1f
        )

    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    /**
     * Request code 1 has no case in onActivityResult, so whatever the profile screen returns is
     * ignored.
     */
    override fun OnClickProfile(profile: ListCounselorResponse.Data.Schedule.Counselor) {
        Helper.sendAmplitude(applicationContext, "show_profile_psikolog")
        val intent =
            Intent(applicationContext, PsychologistProfileActivity::class.java)
        intent.putExtra("profileCounselor", profile)
        startActivityForResult(intent, 1)

        Helper.sendAmplitude(
            this,
            "view_profile_konselor",
            "source",
            "konselor_id",
            "rekomendasi_by_sistem",
            profile.id.toString()
        )
    }


    /**
     * Schedules whose status is not "online" are dropped with no feedback; only online ones reach
     * the presenter's availability check.
     */
    override fun OnChoosePsikolog(data: ListCounselorResponse.Data.Schedule) {
        Helper.sendAmplitude(this, "click_pilih_konselor", "source", "swipe_konselor")
        if (data.status == "online") {
            counselingListDetailPresenter.getCheckAvailableCounselor(
                data,
                listCounselor.data?.`package`!!
            )
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * The presenter calls this after a reload. It replaces the shared list, marks it as updated
     * and jumps back to page 0.
     */
    override fun setupListCounselor(data: ListCounselorResponse) {
        isUpdateList = true
        listCounselor = data
        recyclerPagerAdapter.setListCounselor(listCounselor.data?.schedules!!)
        recyclerPagerAdapter.setPackageCounseling(listCounselor.data?.`package`!!)
        findViewById<ViewPager2>(R.id.view_pager).adapter = recyclerPagerAdapter
        // ViewPager2 accepts only a positive limit or OFFSCREEN_PAGE_LIMIT_DEFAULT. With 0
        // schedules the size 0 fails takeIf, so the default is used; with 3 schedules the limit is
        // 3.
        findViewById<ViewPager2>(R.id.view_pager).offscreenPageLimit =
            listCounselor.data?.schedules!!.size.takeIf { it > 0 } ?: ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(0)
        recyclerPagerAdapter.notifyDataSetChanged()
    }

    override fun setupCheckAvailableCounselor(
        data: CheckAvailableCounselorResponse,
        dataSchedule: ListCounselorResponse.Data.Schedule,
        dataPackage: ListCounselorResponse.Data.Package
    ) {
        // A missing result or a status other than "online" means the counselor can no longer take
        // the session, so the list is fetched again.
        if (data.data != null) {
            if (data.data?.status == "online") {
                val intent = Intent(this, CounselingInstantPaymentActivity::class.java)
                intent.putExtra("dataSchedule", dataSchedule)
                intent.putExtra("dataPackage", dataPackage)
                intent.putExtra("wantHome", true)
                // Request code 77 is the only one that onActivityResult acts on.
                startActivityForResult(intent, 77)
            } else {
                counselingListDetailPresenter.getDataListCounselor()
            }
        } else {
            counselingListDetailPresenter.getDataListCounselor()
        }
    }

    /**
     * Always returns RESULT_OK with the current list and the update flag, whether the user used
     * the back button or the system back action.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(IS_UPDATE_LIST, isUpdateList)
        intent.putExtra(LIST_COUNSELOR, listCounselor)
        intent.putExtra("wantHome", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 77) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val bundle = data.extras
                    if (bundle != null) {
                        // When the payment screen asks for home or buy, this screen closes too and
                        // passes on wantHome, plus wantInstant when present. This result carries
                        // no list extras.
                        if (data.hasExtra("wantHome") || data.hasExtra("wantBuy")) {
                            val intent = Intent()
                            intent.putExtra("wantHome", true)
                            if (data.hasExtra("wantInstant")) {
                                intent.putExtra("wantInstant", true)
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }

                        // This check runs separately from the one above, so a refresh can still be
                        // requested after finish() was called.
                        if (bundle.getBoolean("refreshCounselor")) {
                            counselingListDetailPresenter.getDataListCounselor()
                        }
                    }
                }
            }
        }
    }
}
