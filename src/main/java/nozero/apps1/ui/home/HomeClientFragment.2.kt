package nozero.apps1.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.startUpdateFlowForResult
import com.onesignal.OneSignal
import com.pixplicity.easyprefs.library.Prefs
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.story.Story
import nozero.apps1.ui.bubble.BubbleDurationActivity
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.reward.RewardActivity
import nozero.apps1.ui.setting.DownloadActivity
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Home screen: handles the arguments it is opened with, loads the home data,
 * builds the counseling slider and checks for app updates on resume.
 */
class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick, RecentAdapter.Onclick,
    DialogClickListener, DialogVoucherClickListener,
    TimeAdapter.Onclick, LatihanAdapter.Onclick,
    JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {

    private lateinit var homePresenter: HomePresenter

    private lateinit var counselingSliderAdapter: CounselingPagerAdapter
    private var storyList: ArrayList<Story>? = null
    private var goTo =0
    private lateinit var appUpdateManager: AppUpdateManager

    override fun onMain(view: View, savedInstanceState: Bundle?) {
        homePresenter = HomePresenter(context, this@HomeClientFragment, MainActivity.getInstance() as Activity)
        MainActivity.getInstance().updateStatusBar(this)
        Helper.setStatusBar(requireActivity(), resources.getColor(R.color.primary_main))
        init()

        initCounselingSlider()

        setOnClick()
        val bundle = arguments
        if (Helper.isLog) {
            Log.e("home", "home bundle" + bundle)
        }
        var sourceType = ""
        // "deeplink" is kept unless a "source" extra replaces it, and that replacement then holds
        // for every later branch in this block.
        var source = "deeplink"
        // goTo is raised once the arguments are handled, so they are acted on only the first time
        // onMain runs for this instance, even though arguments stay set when the view is rebuilt.
        if (bundle != null && goTo==0) {
            if (Helper.isLog) {
                Log.e("tag", "======= noted: download calmora " + bundle.getString("classId") + "========" + bundle.getString("categoryId"))
            }

            if (Helper.isLog)
                for (key in bundle.keySet()) {
                    Log.e("tag", "========== noted: bundle key set home " + key + " : " + (bundle[key] ?: "NULL"))
                }

            if (bundle.containsKey("source_type")) {
                sourceType = bundle.getString("source_type", "")
            }

            if (bundle.containsKey("paket")) {
                // "paket" must hold numeric text: "1" opens meditation and any other number opens
                // counseling, while a missing or non-numeric value throws here.
                when (bundle.getString("paket")!!.toInt()) {
                    1 -> {
                        if (bundle.containsKey("source")) {
                            source = bundle.getString("source")!!
                        }
                        gotoMeditasi(source)
                    }
                    else -> {
                        if (bundle.containsKey("source")) {
                            source = bundle.getString("source")!!
                        }
                        gotoKonseling(source)
                    }
                }
            }

            // Each key is checked on its own, so one bundle carrying several keys can open several
            // screens in turn.
            if (bundle.containsKey("voucher")) {
                val intent = Intent(getActivity(), VoucherActivity::class.java)
                if (bundle.containsKey("source")) {
                    source = bundle.getString("source")!!
                }
                intent.putExtra("source", source)
                if (bundle.containsKey("code")) {
                    intent.putExtra("code", bundle.getString("code"))
                }
                // The activity starts this screen, so the result is delivered to the activity's
                // onActivityResult, not to this fragment's.
                requireActivity().startActivityForResult(intent, 9)
            }
            if (bundle.containsKey("meditasiId") && bundle.containsKey("categoryId")) {
                if (bundle.containsKey("source"))
                    source = bundle.getString("source")!!
                // The resolved source is written back so the meditation fragment receives it in
                // the same bundle.
                bundle.putString("source", source)
                MainActivity.getInstance().gotoMeditationFragment(bundle)
            }
            if (bundle.containsKey("rilivstory")) {
                // The click runs the button's own handler, so the story list opens just as it does
                // from a tap.
                requireView().findViewById<TextView>(R.id.btn_view_all_story).performClick()
            }
            if (bundle.containsKey("referral")) {
                val intent = Intent(getActivity(), RewardActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }
            if (bundle.containsKey("konseling")) {
                MainActivity.getInstance().gotoCounselingFragment(null)
            }
            if (bundle.containsKey("profil")) {
                val intent = Intent(getActivity(), ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            if (bundle.containsKey("journal")) {
                MainActivity.getInstance().gotoJournalFragment(bundle)
            }
            if (bundle.containsKey("moodTracker")) {
            }
            if (bundle.containsKey("bubbleBreath")) {
                val intent = Intent(getActivity(), BubbleDurationActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }
            if (bundle.containsKey("berlangganan")) {
                goToBerlangganan()
            }
            if (bundle.containsKey("downloadRiliv")) {
                val intent = Intent(getActivity(), DownloadActivity::class.java)
                intent.putExtra("source", "download_notif")
                requireActivity().startActivityForResult(intent, 7)
            }
            if (bundle.containsKey("journey")) {
                MainActivity.getInstance().gotoJourneyFragment(bundle)
            }
            if (bundle.containsKey("sleep_riliv")) {
                // The current date is saved before the journal opens with the fixed category and
                // item ids.
                Prefs.putString("sleep_date", Helper.getFullDateFromDate3(Date()))
                val bundle2 = Bundle()
                bundle2.putString("categoryId", "37702423-e12f-4a79-a246-582d4c177579")
                bundle2.putString("id", "61eba86f-58b1-40ab-a91b-e8f75df5f305")
                MainActivity.getInstance().gotoJournalFragment(bundle2)
            }
            if (bundle.containsKey("kalender")) {
                // A missing title or date turns into the text "null", because toString is called
                // on the null value.
                saveCalendar(bundle.getString("title").toString(), bundle.getString("startdate").toString(), bundle.getString("enddate").toString())
            }
            goTo++
        }
        // Null means neither call runs, an empty value starts the migration, and any other value
        // loads today's mood.
        if(Helper.getDecrypt("migrate_mood") != null){
            if (Helper.getDecrypt("migrate_mood") == ""){
                homePresenter.postMigrate()
            }else{
                homePresenter.getMoodToday()
            }
        }

        // Active is reset before the user's package is fetched again.
        GlobalVar.getInstance().setActive(false)
        homePresenter.getActiveUserPackage()
        homePresenter.getDataUser()

        // Story and mood lists cached in GlobalVar are reused, and the server is called only while
        // the cache is empty.
        if (GlobalVar.getInstance().storyList == null) {
            homePresenter.getStory()
        } else {
            setupStory(GlobalVar.getInstance().storyList)
        }
        if (GlobalVar.getInstance().moodList == null) {
            homePresenter.getMoodAll()
        } else {
            setupMoodAll(GlobalVar.getInstance().moodList)
        }

        homePresenter.getDataRecent()
        cekDataMeditasiTime()
        Helper.logFirebaseEvent(requireContext(), "main_menu_home", "Main Menu Home")
        Helper.sendAmplitude(requireContext(), "main_menu_home", "source", sourceType)

        // Rating data is fetched only after the is_show_rating flag has been set.
        if (Prefs.getBoolean("is_show_rating", false)) {
            homePresenter.getDataRating()
        }

        (activity as MainActivity)
            .setFragmentRefreshListener(object : MainActivity.FragmentRefreshListener {
                override fun onRefresh() {
                    // The listener stays registered on the activity, so it only refreshes when
                    // home is the fragment currently shown in R.id.rv_content.
                    val currentFragment = requireActivity().supportFragmentManager.findFragmentById(R.id.rv_content)
                    if (currentFragment is HomeClientFragment) {
                        if (Helper.isLog)
                            Log.e("tag", "============ refresh home")
                        GlobalVar.getInstance().setActive(false)
                        homePresenter.getActiveUserPackage()
                        homePresenter.getDataRecent()
                        homePresenter.getMoodToday()
                        cekDataMeditasiTime()
                        homePresenter.getDataJurnal()
                        homePresenter.getStatistic()
                        // The avatar loads only when a non-empty value is stored, leaving the
                        // current image in place otherwise.
                        if (!Helper.getDecrypt("avatar").equals("")) {
                            if (Helper.isLog) {
                                Log.e("tag", "============ noted: getdecrypt avatar " + Helper.getDecrypt("avatar"))
                            }
                            Glide.with(requireContext()).load(Helper.getDecrypt("avatar")).into(requireView().findViewById<CircleImageView>(R.id.iv_profile))
                        }
                        homePresenter.getDataUser()
                    }
                }
            })

        try {
            // The flag is set even when there is no email, so the email is sent at most once; if
            // setEmail throws, the flag stays false and it is retried on a later visit.
            if (!Prefs.getBoolean("is_send_onesignal", false)) {
                Helper.getDecrypt("email")?.let { OneSignal.setEmail(it) }
                Prefs.putBoolean("is_send_onesignal", true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        getAppInfo()
        if (Helper.isLog)
            Log.e("tag", "======== value home " + Prefs.getBoolean("tooltip_home", false) + "===" + Prefs.getBoolean("tooltip_meditasi", false) + "===" + Prefs.getBoolean("tooltip_konseling", false) + "===" + Prefs.getBoolean("tooltip_profile", false) + "===" + Prefs.getBoolean("tooltip_reward", false) + "===" + Prefs.getBoolean("tooltip_journal", false) + "===" + Prefs.getBoolean("tooltip_journey", false))
        homePresenter.getDataJurnal()
        requireView().findViewById<CircleImageView>(R.id.iv_profile).visibility = View.VISIBLE
        if (Helper.isLog)
            Log.e("tag", "============ noted: timzzon " + TimeZone.getDefault().id)

        detectScroll()

        if (!Helper.getDecrypt("avatar").equals("")) {
            if (Helper.isLog)
                Log.e("tag", "============ noted: getdecrypt avatar " + Helper.getDecrypt("avatar"))
            Glide.with(requireContext()).load(Helper.getDecrypt("avatar")).into(requireView().findViewById<CircleImageView>(R.id.iv_profile))
        }

        homePresenter.getDataLatihan()
        homePresenter.getStatistic()
        lemparMeditasi()

        homePresenter.getBalanceGopay()
    }

    private fun initCounselingSlider() {
        counselingSliderAdapter = CounselingPagerAdapter(requireContext(), this)
        // The pager gets its adapter before the dots indicator is attached to it.
        requireView().findViewById<ViewPager>(R.id.pager_counseling).adapter = counselingSliderAdapter
        requireView().findViewById<DotsIndicator>(R.id.indicator_counseling).attachTo(requireView().findViewById<ViewPager>(R.id.pager_counseling))
    }

    override fun onResume() {

        cekDataMeditasiTime()

        // The update check is skipped until appUpdateManager has been assigned.
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showInfoUpdateSuccess()
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // An update the user already started is resumed as a flexible flow, with 999
                    // as its request code.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.FLEXIBLE, this, 999
                    )
                }
            }
        }

        super.onResume()
    }

}
