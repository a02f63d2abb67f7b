/*
 * Builds and drives the client home screen as the View half of HomePresenter. onMain creates the
 * lists and adapters, routes a one-time deep-link bundle to other screens, then fires many
 * presenter requests. Their results come back through the setup* callbacks, which fill the backing
 * lists, toggle sections and cache results in the GlobalVar singleton, so a later instance can
 * reuse stories, moods and the promo without refetching. init() has to run before any callback
 * arrives, because every callback touches the lateinit lists and adapters it creates. Prefs keys
 * holding the last shown day limit the expiry, sleep-diary and lucky-spin prompts to once a day
 * and space out the rating prompt.
 */
package nozero.apps1.ui.home

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.startUpdateFlowForResult
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.onesignal.OneSignal
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import de.hdodenhof.circleimageview.CircleImageView
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_home_client.*
import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.AppInfoResponse
import nozero.apps1.data.model.OnboardingMeditation
import nozero.apps1.data.model.Promotion
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.assessment.AssessmentCheckModel
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.MeditationLatihan2
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.data.model.mood.Mood
import nozero.apps1.data.model.mood.MoodToday2
import nozero.apps1.data.model.packages.DataPackageAll
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.story.Story
import nozero.apps1.data.model.view.Meditation
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.service.ThankYouService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Finish
import nozero.apps1.ui.assessment.BridgingAssessmentActivity
import nozero.apps1.ui.bubble.BubbleDurationActivity
import nozero.apps1.ui.counseling.CounselingInstantPsychologistActivity
import nozero.apps1.ui.counseling.FormTopicCounselingActivity
import nozero.apps1.ui.counseling.HistoryUserActivity
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.StoryAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.mood.MoodTrackerActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.ui.payment.PricingMethodActivity
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.profil.LuckySpinActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.reward.RewardActivity
import nozero.apps1.ui.setting.DownloadActivity
import nozero.apps1.ui.setting.FeedbackActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.getFullDateFromDate3
import nozero.apps1.utils.Helper.Companion.getHourFromDate
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.logFirebaseEvent
import nozero.apps1.utils.Helper.Companion.sendAmplitude
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Argument keys written by newInstance. Arguments built that way are non-null, so onMain's
 * deep-link block still runs once for them; it matches none of its keys and only advances goTo.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Implements the presenter's View contract plus the click callbacks of every adapter and dialog on
 * the screen. The overloaded OnClick methods are told apart by the type of their first parameter:
 * recommendation, recent activity, time of day, exercise or journal. Plain view clicks all arrive
 * in onClick(View).
 */
class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick,
    RecentAdapter.Onclick, DialogClickListener, DialogVoucherClickListener,
    TimeAdapter.Onclick,
    LatihanAdapter.Onclick, JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {
    /**
     * Deep-link guard. onMain handles its arguments only while this is 0 and increments it
     * afterwards, so recreating the view with the same arguments does not reopen the target
     * screens. setGoTo can put it back to 0 so that the bundle is handled again.
     */
    private var goTo = 0

    /**
     * Set to true by setupAssessment once the server reports the creation date of an earlier test.
     * btn_start_assessment then asks whether to retake the test or view the results, instead of
     * opening the test directly.
     */
    private var isAssessmentTest = false

    /**
     * True when setupUserPackage finds at least one active counseling package. Together with
     * isHaveRecentJournal it picks the tooltip sequence, with or without the recent-activity
     * anchor, and enables hiding the header box on scroll.
     */
    private var isHaveRecentCounseling:Boolean = false

    /**
     * Set to true when an active counseling package is instant. While it is true, slider positions
     * 0 to 2 send the user to the counseling fragment instead of the purchase flows.
     */
    private var isHaveRecentCounselingInstant:Boolean = false

    private var isHaveRecentJournal:Boolean = false

    /**
     * Number of active counseling-type packages (konseling, call or video) counted in the latest
     * setupUserPackage call. It is reset to 0 at the start of that call and read after the loop to
     * show or hide the continue-counseling row.
     */
    private var indexKonseling = 0

    /**
     * Number of active meditation packages counted in the latest setupUserPackage call. Any value
     * above 0 makes the user premium and causes the meditation end date to be stored.
     */
    private var indexMeditasi = 0

    /**
     * Created at the start of onMain. Every network request of the screen goes through it, and its
     * results return to the setup* methods of this fragment.
     */
    private lateinit var homePresenter: HomePresenter

    /**
     * Pager adapter of the counseling slider. It reports taps by page position to
     * onClickCounseling.
     */
    private lateinit var counselingSliderAdapter: CounselingPagerAdapter

    /**
     * Analytics scroll listener of rv_aktivitas. It is kept in a field so that a new setupRecent
     * can remove the previous one before adding another, and so that the listener can remove
     * itself once the end of the list has been reached.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener

    /**
     * Package id used to build both store links in launchMarket.
     */
    private var appPackageName:String= "nozero.apps1"

    /**
     * Checked with isInitialized before use in onResume and onDestroy, so those paths do nothing
     * while it has not been assigned.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Install-state listener. onDestroy and the snackbar's Restart action unregister it from
     * appUpdateManager.
     */
    private lateinit var listener: InstallStateUpdatedListener

    /**
     * Layout manager that init installs on rv_aktivitas after the Helper call. The last assignment
     * wins, so lastVisibleItemPosition reads the manager that actually lays out that list.
     */
    private lateinit var horizontalLayoutManager: LinearLayoutManager

    /**
     * Adapter of the sleep-recommendation row (recycle_lelap). Unlike rekomAdapter it is created
     * with true as its second argument, and it carries its own analytics source.
     */
    private lateinit var lelapAdapter: RekomAdapter

    private lateinit var lelapList: ArrayList<OnboardingMeditation>

    private lateinit var lelapLayoutManager: LinearLayoutManager

    /**
     * Layout manager of recycle_rekom, read through lastVisibleItemPosition2 by the second scroll
     * listener.
     */
    private lateinit var horizontalLayoutManager2: LinearLayoutManager

    private lateinit var rekomAdapter: RekomAdapter

    private lateinit var rekomList: ArrayList<OnboardingMeditation>

    private lateinit var journalLayoutManager: LinearLayoutManager

    private lateinit var scrollListener2: RecyclerView.OnScrollListener

    /**
     * Layout manager of recycle_time, read through lastVisibleItemPosition3 by the time-of-day
     * scroll listener.
     */
    private lateinit var horizontalLayoutManager3: LinearLayoutManager

    /**
     * Backing list of recentAdapter. setupRecent clears it and refills it on every answer.
     */
    private lateinit var recentList: ArrayList<MeditationRecent.DataRecent>

    private lateinit var recentAdapter: RecentAdapter

    /**
     * Backing list of waktuAdapter. setupRekomTime replaces its contents, and the btn_all_time
     * click passes the whole list to MeditationAllActivity.
     */
    private lateinit var waktuList: ArrayList<MeditationTime.DataRecent>

    private lateinit var waktuAdapter: TimeAdapter

    /**
     * First recent activity whose class has more than one session. setupRecent fills it only while
     * it is null, so a later refresh keeps the first series it found.
     */
    private var seriesMeditation: MeditationRecent.DataRecent? = null

    /**
     * Backing list of latihanAdapter; setupDataLatihan appends every non-empty answer to it.
     */
    private lateinit var latihanList: ArrayList<MeditationLatihan2.MeditationRows>

    private lateinit var latihanAdapter: LatihanAdapter

    /**
     * Backing list of journalAdapter, holding at most two mood-matched journals chosen by
     * setupMoodJournal.
     */
    private lateinit var journalList: ArrayList<JournalIndex.DataResult>

    private lateinit var journalAdapter: JournalAdapter

    /**
     * Backing list of storyAdapter. setupStory puts a few stories here, while the full list is
     * cached in GlobalVar.
     */
    private lateinit var storyList: ArrayList<Story>

    private lateinit var storyAdapter: StoryAdapter

    private lateinit var scrollListener3: RecyclerView.OnScrollListener

    /**
     * Time-of-day stage that cekDataMeditasiTime sets to "pagi", "siang", "sore" or "malam". It is
     * built into analytics event names and sent to MeditationAllActivity as the "time" extra.
     */
    private var stageJam = ""

    /**
     * Unexpired pending payment picked by setupPaymentDetail, or null when there is none. It
     * decides whether the promo tap shows the promo or the replace-pending dialog, and which
     * waiting screen gotoWaiting opens.
     */
    private var paymentDetail: PaymentDetail.PaymentData? = null

    /**
     * Promo countdown started by setupPromo. The old timer is cancelled before a new one starts,
     * and onDestroy cancels the current one.
     */
    private var timer: CountDownTimer? = null

    /**
     * Id of the in-progress journal chosen by setupJurnal, paired with selectedCategoryJournalId.
     * The continue-journal tap does nothing while this is null.
     */
    private var selectedJournalId:String? = null

    private var selectedCategoryJournalId:String? = null

    /**
     * Main-looper handler used only for the delayed check in detectScroll, so clearing all of its
     * callbacks there cannot cancel other work.
     */
    private val scrollCheckHandler = Handler(Looper.getMainLooper())
    /**
     * Built on first access because requireContext needs an attached fragment. Its first access is
     * inside the UI-thread block of lemparMeditasi, after the isAdded check.
     */
    private val helper: MeditationSyncHelper by lazy { MeditationSyncHelper(requireContext()) }

    override fun getLayout(): Int {
        return R.layout.fragment_home_client
    }

    fun getGoTo(): Int = goTo

    fun setGoTo(goToValue: Int) {
        goTo = goToValue
    }

    /**
     * Recomputed on every read from the current layout manager. RecyclerView returns -1
     * (NO_POSITION) when nothing is visible, so the end-of-list test totalItemCount == position +
     * 1 then matches only an empty list.
     */
    private val lastVisibleItemPosition: Int
        get() = horizontalLayoutManager.findLastVisibleItemPosition()

    private val lastVisibleItemPosition2: Int
        get() = horizontalLayoutManager2.findLastVisibleItemPosition()

    private val lastVisibleItemPosition3: Int
        get() = horizontalLayoutManager3.findLastVisibleItemPosition()

    fun getStageJam(): String {
        return stageJam
    }

    fun setStageJam(stageJamValue: String) {
        stageJam = stageJamValue
    }

    fun getPaymentDetail(): PaymentDetail.PaymentData? {
        return paymentDetail
    }

    fun setPaymentDetail(paymentDetailValue: PaymentDetail.PaymentData?) {
        paymentDetail = paymentDetailValue
    }

    /**
     * Anchor view ids of the tooltip tour when the user has recent activity. The view at index i
     * anchors the text at index i of tooltipHomeTextWithActivity, so the two lists must stay the
     * same length, seven entries each.
     */
    private val viewTooltipHomeWithActivity = mutableListOf(
        R.id.layout_top_bar,
        R.id.layout_mood,
        R.id.layout_assessment,
        R.id.layout_recent,
        R.id.layout_counseling,
        R.id.layout_story,
        R.id.layout_meditation,
    )

    private val tooltipHomeTextWithActivity = listOf(
            "Panduan: Yuk pake fitur Nozero! \nKamu bisa berkenalan dengan fitur-fitur nozero disini. Kamu bisa memilih langsung mau ngapain. Apakah tracking emosi harianmu atau mengecek hasil tes-mu terakhir.",
            "Fitur: Tracking emosi harian menggunakan checkin mood mu. Pada ceklis mood, kamu bisa memilih penyebab emosi hari ini kamu rasakan apa.",
            "Fitur: Info akun user menampilkan status langganan yang telah dipilih.",
            "Fitur: Aktivitas kamu di Nozero akan terekam di aktivitas terakhir kamu. Mulai dari hasil tes terakhir sampai percakapan terakhir kamu dengan psikolog.",
            "Fitur: Mulai konseling bersama psikolog pilihanmu dan bercerita tentang semua hal kapanpun kamu mau.",
            "Fitur: Healing Stories adalah kumpulan cerita positif untuk membantumu menjadi lebih baik, terbangun dari tidur, lalu beraktivitas dan berpikir positif. Yuk ikuti Story hari inimu untuk bisa bercerita bersama Coach Ino.",
            "Fitur: Kamu tau kalau meditasi itu banyak manfaatnya? Tunggu apalagi, yuk coba meditasi pertamamu dan dapatkan ketenangan.")

    /**
     * The same tour without layout_recent. It is index-aligned with tooltipHomeTextNoActivity, six
     * entries each.
     */
    private val viewTooltipHomeNoActivity =
        mutableListOf(
            R.id.layout_top_bar,
            R.id.layout_mood,
            R.id.layout_assessment,
            R.id.layout_counseling,
            R.id.layout_story,
            R.id.layout_meditation,
        )

    private val tooltipHomeTextNoActivity = listOf(
            "Panduan: Yuk pake fitur Nozero! \nKamu bisa berkenalan dengan fitur-fitur nozero disini. Kamu bisa memilih langsung mau ngapain. Apakah tracking emosi harianmu atau mengecek hasil tes-mu terakhir.",
            "Fitur: Tracking emosi harian menggunakan checkin mood mu. Pada ceklis mood, kamu bisa memilih penyebab emosi hari ini kamu rasakan apa.",
            "Fitur: Info akun user menampilkan status langganan yang telah dipilih.",
            "Fitur: Mulai konseling bersama psikolog pilihanmu dan bercerita tentang semua hal kapanpun kamu mau.",
            "Fitur: Healing Stories adalah kumpulan cerita positif untuk membantumu menjadi lebih baik, terbangun dari tidur, lalu beraktivitas dan berpikir positif. Yuk ikuti Story hari inimu untuk bisa bercerita bersama Coach Ino.",
            "Fitur: Kamu tau kalau meditasi itu banyak manfaatnya? Tunggu apalagi, yuk coba meditasi pertamamu dan dapatkan ketenangan.")

    /**
     * Sets up the screen in a fixed order: presenter and status bar, lists and adapters (init),
     * then the slider and click listeners, then the one-time deep-link routing, then the data
     * requests. Routing comes after setOnClick because one branch calls performClick on
     * btn_view_all_story, and every later request relies on the adapters already existing.
     */
    override fun onMain(view: View, savedInstanceState: Bundle?) {
        homePresenter = HomePresenter(context, this@HomeClientFragment, MainActivity.getInstance())
        MainActivity.getInstance().updateStatusBar(this)
        Helper.setStatusBar(requireActivity(), resources.getColor(R.color.primary_main))
        init()

        initCounselingSlider()

        setOnClick()
        // Each recognised key below is tested on its own, so a bundle carrying several keys opens
        // several screens one after another.
        val bundle = arguments
        if (Helper.isLog) {
            Log.e("home", "home bundle" + bundle)
        }
        // sourceType is sent only with the main_menu_home analytics event below. source defaults
        // to "deeplink" and is replaced by the bundle's "source" value wherever a branch finds
        // one.
        var sourceType = ""
        var source = "deeplink"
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

            // The "paket" value is parsed as an integer. 1 opens the meditation purchase screen
            // and any other number opens counseling; a value that is not a number makes toInt
            // throw.
            if (bundle.containsKey("paket")) {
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

            // Opens the voucher screen with request code 9, forwarding the optional "code" extra
            // together with the resolved source.
            if (bundle.containsKey("voucher")) {
                val intent = Intent(getActivity(), VoucherActivity::class.java)
                if (bundle.containsKey("source")) {
                    source = bundle.getString("source")!!
                }
                intent.putExtra("source", source)
                if (bundle.containsKey("code")) {
                    intent.putExtra("code", bundle.getString("code"))
                }
                requireActivity().startActivityForResult(intent, 9)
            }
            // Both ids are required. The resolved source is written back into the same bundle, so
            // the meditation fragment receives "deeplink" when the link gave none.
            if (bundle.containsKey("meditasiId") && bundle.containsKey("categoryId")) {
                if (bundle.containsKey("source"))
                    source = bundle.getString("source")!!
                bundle.putString("source", source)
                MainActivity.getInstance().gotoMeditationFragment(bundle)
            }
            if (bundle.containsKey("rilivstory")) {
                // With a category code (and an optional title) the stories of that category open
                // in the app. Otherwise the click runs the button's own handler, so the story list
                // opens just as it does from a tap.
                if (bundle.containsKey("category"))
                    startActivity(Intent(activity, RilivStoryActivity::class.java).putExtras(bundle))
                else requireView().findViewById<TextView>(R.id.btn_view_all_story).performClick()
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
            // This branch first stores today's date under sleep_date, which stops
            // cekDataMeditasiTime from showing the sleep-diary dialog again today. It then opens
            // the same fixed journal entry as that dialog's yes button.
            if (bundle.containsKey("sleep_riliv")) {
                Prefs.putString("sleep_date", Helper.getFullDateFromDate3(Date()))
                val bundle2 = Bundle()
                bundle2.putString("categoryId", "37702423-e12f-4a79-a246-582d4c177579")
                bundle2.putString("id", "61eba86f-58b1-40ab-a91b-e8f75df5f305")
                MainActivity.getInstance().gotoJournalFragment(bundle2)
            }
            // A missing title or date becomes the text "null" through toString(). saveCalendar's
            // parser then fails, the exception is caught there, and no reminder is created.
            if (bundle.containsKey("kalender")) {
                saveCalendar(bundle.getString("title").toString(), bundle.getString("startdate").toString(), bundle.getString("enddate").toString())
            }
            // Advanced after all branches have run, which closes the guard for this fragment
            // instance.
            goTo++
        }
        // A null stored value skips both calls, an empty one runs postMigrate, and any other value
        // loads today's mood directly.
        if(Helper.getDecrypt("migrate_mood") != null){
            if (Helper.getDecrypt("migrate_mood") == ""){
                homePresenter.postMigrate()
            }else{
                homePresenter.getMoodToday()
            }
        }

        // setupUserPackage sets isActive to true only in its non-empty branch. This reset is what
        // leaves it false when no active counseling package remains.
        GlobalVar.getInstance().setActive(false)
        homePresenter.getActiveUserPackage()
        homePresenter.getDataUser()

        // setupStory and setupMoodAll cache their lists in GlobalVar. Stories and moods are
        // therefore fetched only while the cache is null, and otherwise replayed from it.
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

        // The rating request runs only while is_show_rating is true; showRating clears the flag
        // again.
        if (Prefs.getBoolean("is_show_rating", false)) {
            homePresenter.getDataRating()
        }

        (activity as MainActivity)
            .setFragmentRefreshListener(object : MainActivity.FragmentRefreshListener {
                // MainActivity holds this callback and may fire it while another fragment is in
                // rv_content; the type check limits the reload to times when home is current. It
                // reloads packages, recent activity, mood, the time section, journals, statistics,
                // the avatar and user data, but not stories, the mood list or exercises.
                override fun onRefresh() {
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
            // The flag is written right after the attempt, whether or not an email was stored. If
            // setEmail throws, the flag stays false and the next onMain tries again.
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

        // Loads the encrypted avatar into the round profile image when its stored value is not
        // empty; the refresh listener repeats the same load.
        if (!Helper.getDecrypt("avatar").equals("")) {
            if (Helper.isLog)
                Log.e("tag", "============ noted: getdecrypt avatar " + Helper.getDecrypt("avatar"))
            Glide.with(requireContext()).load(Helper.getDecrypt("avatar")).into(requireView().findViewById<CircleImageView>(R.id.iv_profile))
        }

        homePresenter.getDataLatihan()
        homePresenter.getStatistic()
        // Uploads the meditation completions stored on the device (see lemparMeditasi).
        lemparMeditasi()

        homePresenter.getBalanceGopay()
    }

    /**
     * Gives the pager the slider adapter, which reports taps to onClickCounseling. The dots
     * indicator is attached to the same pager after the adapter is in place.
     */
    private fun initCounselingSlider() {
        counselingSliderAdapter = CounselingPagerAdapter(requireContext(), this)
        requireView().findViewById<ViewPager>(R.id.pager_counseling).adapter = counselingSliderAdapter
        requireView().findViewById<DotsIndicator>(R.id.indicator_counseling).setViewPager(requireView().findViewById<ViewPager>(R.id.pager_counseling))
    }

    /**
     * Recomputes the greeting and the time-of-day section on every resume, because the hour may
     * have changed. When the update manager exists, an update that has already downloaded shows
     * the restart snackbar, and a developer-triggered update still in progress is resumed as a
     * flexible flow with request code 999.
     */
    override fun onResume() {

        cekDataMeditasiTime()

        if (::appUpdateManager.isInitialized) {
            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showInfoUpdateSuccess()
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.FLEXIBLE, this, 999
                    )
                }
            }
        }

        super.onResume()
    }

    private var paymentStatus = ""

    private var voucherType = ""

    private val saveSortParam:String = "date-down"

    /**
     * Releases the install listener and the promo countdown so neither outlives the fragment.
     */
    override fun onDestroy() {
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.unregisterListener(listener)
        }
        timer?.cancel()
        super.onDestroy()
    }

    /* present app updating for complete update */
    private fun showInfoUpdateSuccess() {
        // The snackbar stays until the user acts on it. Its Restart action calls completeUpdate
        // and then unregisters the listener. Nothing is shown while the fragment is detached, and
        // errors are printed and swallowed.
        try {
            if (activity != null) {
                Snackbar.make(
                    requireActivity().findViewById(android.R.id.content),
                    "Restart to update",
                    Snackbar.LENGTH_INDEFINITE
                ).setAction("Restart") {
                    appUpdateManager.completeUpdate()
                    this.appUpdateManager.unregisterListener(listener)
                }.show()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes every listed view to onClick(View); `view as View` throws if the view does not exist
     * yet. img_lucky and img_hide are registered in setStatistic, when the lucky-spin card is
     * shown.
     */
    private fun setOnClick() {
        val v: View = view as View
        v.findViewById<LinearLayout>(R.id.btn_voucher).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.btn_referral).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_very_sad).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_sad).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_neutral).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_happy).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_very_happy).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_view_all_story).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_buy_meditasi1).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_promo).setOnClickListener(this)

        v.findViewById<LinearLayout>(R.id.mood_result).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_lanjutkan_konseling).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_profile).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_lanjutkan_journal).setOnClickListener(this)
        v.findViewById<CardView>(R.id.card_bubble).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_aktivitas).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_latihan).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_lanjut_payment).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_extend).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_start_assessment).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_time).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_rekomendasi).setOnClickListener(this)
    }

    /**
     * Creates every backing list and adapter that the presenter callbacks later fill; a setup*
     * call before this would hit an uninitialised lateinit property. For rekom, lelap, journal and
     * aktivitas, the fragment's own LinearLayoutManager is assigned after the Helper call, so that
     * manager is the one used.
     */
    private fun init() {
        storyList = ArrayList()
        rekomList = ArrayList()
        recentList = ArrayList()
        waktuList = ArrayList()
        latihanList = ArrayList()
        lelapList = ArrayList()
        journalList = ArrayList()

        // Stories are laid out in a two-column grid.
        storyAdapter = StoryAdapter(storyList, context)
        Helper.setRecycleViewGrid(requireView().findViewById(R.id.recycle_story), 2, context)
        requireView().findViewById<RecyclerView>(R.id.recycle_story).adapter = storyAdapter

        rekomAdapter = RekomAdapter(rekomList, false, context, this)
        rekomAdapter.source = "pilihan_terbaik"
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.recycle_rekom), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_rekom).adapter = rekomAdapter
        horizontalLayoutManager2 = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_rekom).layoutManager = horizontalLayoutManager2

        lelapAdapter = RekomAdapter(lelapList, true, context, this)
        lelapAdapter.source = "rekomendasi_lelap"
        Helper.setRecycleViewHorizontal3(requireView().findViewById(R.id.recycle_lelap), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_lelap).adapter = lelapAdapter
        lelapLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_lelap).layoutManager = lelapLayoutManager

        journalAdapter = JournalAdapter(journalList, context, this)
        Helper.setRecycleViewHorizontal3(requireView().findViewById(R.id.recycle_journal), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_journal).adapter = journalAdapter
        journalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_journal).layoutManager = journalLayoutManager

        recentAdapter = RecentAdapter(recentList, this, "aktivitas")
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.rv_aktivitas), context)
        requireView().findViewById<RecyclerView>(R.id.rv_aktivitas).adapter = recentAdapter
        horizontalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_aktivitas).layoutManager = horizontalLayoutManager

        horizontalLayoutManager3 = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_time).layoutManager = horizontalLayoutManager3

        waktuAdapter = TimeAdapter(waktuList, this)
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.recycle_time), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_time).adapter = waktuAdapter
        // layout_recent starts hidden. setupUserPackage and setupJurnal make it visible when there
        // is counseling or a journal to continue.
        requireView().findViewById<RelativeLayout>(R.id.layout_recent).visibility = View.GONE

        latihanAdapter = LatihanAdapter(latihanList, this)
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.rv_latihan), context)
        requireView().findViewById<RecyclerView>(R.id.rv_latihan).adapter = latihanAdapter
    }

    /**
     * Errors while toggling the loading dialog are printed and swallowed, so a callback that
     * arrives late does not crash here.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recomputes the user's package state from the full list: the subscription and pending flags,
     * the counts of active counseling and meditation packages, premium status, and the meditation
     * end date kept encrypted under package_meditasi2. It then loads or replays the promo, syncs
     * the counseling room state, shows the expiry reminder when due, and picks between the buy
     * card and the extend card.
     */
    override fun setupUserPackage(data: List<UserPackage>) {
        if(data.isNotEmpty()) {
            indexKonseling = 0
            indexMeditasi = 0
            // Subscribed means at least one active package that has a subscriptionId and a
            // subscription status of "active" or "change".
            GlobalVar.getInstance().isSubscription = data.filter { up-> up.status == "active" && up.payment?.subscriptionId != null && (up.payment?.subscriptionStatus == "active" || up.payment?.subscriptionStatus == "change")}.run { isNotEmpty()}
            // A pending subscription is the same test applied to "pending" packages. It also
            // passes when subscriptionId equals the fixed value in the last clause.
            GlobalVar.getInstance().isPendingSubcription = data.filter { up-> up.status == "pending" && up.payment?.subscriptionId != null && (up.payment?.subscriptionStatus == "active" || up.payment?.subscriptionStatus == "change" || up.payment?.subscriptionId == "xyz") }.run { isNotEmpty()}
            // Any pending package, of any type, counts as a pending meditation here. It suppresses
            // both expiry dialogs.
            GlobalVar.getInstance().isPendingMeditasi = data.filter { up-> up.status == "pending" }.run { isNotEmpty()}

            if(Helper.isLog()){
                Log.e("tag", "====== noted: setuppackage ${GlobalVar.getInstance().isSubscription}" + "=====" + GlobalVar.getInstance().isPendingSubcription )
            }

            // size is the last index. An empty list does not reach this branch, so the loop visits
            // every package once.
            val size = data.size-1
            var buildExp = ""
            if(size >= 0) {
                for (i in 0..size) {
                    if(Helper.isLog()){
                        Log.e("tag", "============== noted: userpackage status ${data[i].status}")
                    }
                    if(data[i].status == "active"){
                        // The role id is stored once, from the first active package, while the
                        // stored value is still 0. The !! throws when that package has no user or
                        // no roleId.
                        if(Prefs.getInt("role_id", 0) == 0) Prefs.putInt("role_id", data[i].user?.roleId!!)
                        if(data[i].packageType == "konseling" || data[i].packageType == "call" || data[i].packageType == "video")
                        {
                            indexKonseling += 1
                            layout_recent.visibility = View.VISIBLE
                            ln_lanjutkan_konseling.visibility = View.VISIBLE
                            isHaveRecentCounseling = true
                            val sub = data[i].konselingCategory?.counselingType.let {
                                when(it){
                                    "plus" -> "Plus"
                                    "couple" -> "Pasangan"
                                    else -> ""
                                } }
                            // The title is "Konseling Instan" for an instant package and
                            // "Konseling <sub> <category>" otherwise; counselingType "plus" with
                            // category "online" gives "Konseling Plus Online". A later active
                            // counseling package overwrites the text, so the last one in the list
                            // is the one shown.
                            val title = if(data[i].`package` != null) {
                                val cat = data[i].`package`?.category?.replaceFirstChar { it.uppercase() }
                                if(data[i].`package`?.isInstant == true) {
                                    isHaveRecentCounselingInstant = true
                                    "Konseling Instan"
                                }
                                else "Konseling ${sub} ${cat}"
                            } else "Konseling"
                            tv_next_counseling.text = title
                            GlobalVar.getInstance().isActive = true
                            // The package name is sent in lower case with spaces turned into
                            // underscores, so "Paket Dasar" becomes "paket_dasar"; a missing name
                            // is sent as "null".
                            Helper.sendUserProperty(requireContext(), "paket_konseling", "${data[i].`package`?.name?.lowercase(Locale.getDefault())?.replace(" ", "_")}")
                        }
                        if(data[i].packageType == "meditasi"){
                            indexMeditasi += 1
                            // The end date kept is the one from the last active meditation package
                            // in list order.
                            buildExp = data[i].endDate.toString()
                            Helper.sendUserProperty(requireContext(), "paket_meditasi","${data[i].`package`?.name?.lowercase(Locale.getDefault())?.replace(" ", "_")}")
                        }
                    }
                    if (i == size) break
                }
            }
            // The count decides the continue-counseling row: 0 hides it and clears the flag.
            // layout_recent itself is left as it was, because a journal may still need it.
            if(indexKonseling==0){ln_lanjutkan_konseling.visibility = View.GONE; isHaveRecentCounseling = false;}
            else{
                layout_recent.visibility = View.VISIBLE; ln_lanjutkan_konseling.visibility = View.VISIBLE
                isHaveRecentCounseling = true
            }
            // Premium follows indexMeditasi. The end date, or an empty string when the user is not
            // premium, is stored for the expiry check below.
            if(indexMeditasi > 0){
                GlobalVar.getInstance().isPremium = true
                Helper.saveEncrypt("package_meditasi2", buildExp)
            }
            else {
                GlobalVar.getInstance().isPremium = false
                Helper.saveEncrypt("package_meditasi2", "")
            }
            GlobalVar.getInstance().isPending = false
        } else { GlobalVar.getInstance().isPremium = false; GlobalVar.getInstance().isActive = false;
            if(Helper.isLog()){
                Log.e("tag", "============== noted: userpackage gak ada sama sekali")
            }
            Helper.saveEncrypt("package_meditasi2", "")
        }

        // The promo is cached in GlobalVar after the first setupPromo, so later package updates
        // reuse it without another request.
        if(GlobalVar.getInstance().dataPromo ==null) {
            homePresenter.getDataPromo()
        }else{
            setupPromo(GlobalVar.getInstance().dataPromo!!)
        }
        cekRoomKonseling()
        Prefs.putBoolean("is_premium", GlobalVar.getInstance().isPremium)

        // Holds whole days until the stored meditation end date, truncated toward zero. 3 days and
        // 20 hours left gives 3, and a past end date gives a negative count. It stays 0 when no
        // date is stored.
        var diffInSec = 0
        if (Helper.getDecrypt("package_meditasi2") != ""){
            diffInSec = TimeUnit.MILLISECONDS.toDays(Helper.getDateServer(Helper.getDecrypt("package_meditasi2")!!).time - Date().time).toInt()
            if(Helper.isLog()){
                Log.e("tag", "============== noted: diff millis meditasi ${diffInSec}"  )
            }
        }

        // The reminder needs an active premium user who is not subscribed, has no pending package
        // and has at most 7 days left.
        if(diffInSec <= 7 && !GlobalVar.getInstance().isPendingMeditasi && GlobalVar.getInstance().isPremium && !GlobalVar.getInstance().isSubscription){
           if(Helper.isLog()){
                Log.e("tag", "============== noted: diff millis ${diffInSec}")
           }
            // the expiry reminder is shown at most once a day, on the 7th, 5th, 3rd and 1st day left
            if(diffInSec == 1 || diffInSec == 3 || diffInSec == 5 || diffInSec == 7){

                if(Prefs.getString("last_expired", "") != Helper.getFullDateFromDate3(Date())){
                    Prefs.putString("last_expired",  Helper.getFullDateFromDate3(Date()))
                    showDialogExpired(diffInSec.toString(), R.drawable.ic_expired,false)
                }

            }else{
                // On any other day count within the window, the stored reminder date is cleared.
                Prefs.putString("last_expired", "")
            }

        }
       // Users who are not premium get the buy card and a request for expired packages, which can
       // lead to the one-time expired dialog. Premium users see the extend card only while they
       // have no active or pending subscription.
       if(!GlobalVar.getInstance().isPremium) { homePresenter.getMeditasiExpired(); lay_meditasi1.visibility = View.VISIBLE; lay_extend.visibility = View.GONE }
       else {
          lay_meditasi1.visibility = View.GONE; if(!GlobalVar.getInstance().isSubscription && !GlobalVar.getInstance().isPendingSubcription) lay_extend.visibility = View.VISIBLE;else lay_extend.visibility = View.GONE;
        }

        // With neither counseling nor meditation, the user properties are sent as nulls.
        if(!GlobalVar.getInstance().isActive && !GlobalVar.getInstance().isPremium) {
            Helper.sendUserProperty(requireContext(), null, null)
        }
    }

    /**
     * Shows the expired variant of the dialog once. is_expired is set to true before the dialog
     * opens, and this method only ever sets it to true. The dialog also needs a non-empty expired
     * list, no premium package and no pending package.
     */
    override fun setupMeditasiExpired(data: List<UserPackage>) {
        if(Helper.isLog()){
            Log.e("tag", "======= expired: " + data + "=======" + Prefs.getBoolean("is_expired",false))
        }
        if(data.isNotEmpty() && !GlobalVar.getInstance().isPremium  && !GlobalVar.getInstance().isPendingMeditasi && !Prefs.getBoolean("is_expired",false)) { Prefs.putBoolean("is_expired",true); showDialogExpired("0",R.drawable.ic_expired2, true) }
    }

    /**
     * For an active counseling user, it logs into chat through MainActivity when not already
     * logged in, then looks up the current session's room unless roomMember is cached. That lookup
     * ends in setupCurrentCounseling, which refreshes the badge. Without active counseling, the
     * cached room is dropped and the badge is refreshed directly.
     */
    fun cekRoomKonseling(){
        if(GlobalVar.getInstance().isActive) {
            if(!GlobalVar.getInstance().isQiscusLogin) MainActivity.getInstance().loginQiscus(null, null,null, null, null, null, null, "")
            if(GlobalVar.getInstance().roomMember == null) homePresenter.getDataCurrentCounseling(1)
            else {
                MainActivity.getInstance().refreshBadge(true)
            }
        } else {GlobalVar.getInstance().roomMember = null; MainActivity.getInstance().refreshBadge(true); }
    }

    /**
     * An empty list is ignored, and the first non-empty list is cached in GlobalVar. On a first
     * fill, storyList takes all of a list of up to three stories, or list[0..3] (four stories)
     * otherwise. When storyList already holds more than three, the first three of list are
     * appended, so list then needs at least three entries.
     */
    override fun setupStory(list: List<Story>) {
        if(list.isNotEmpty()) {  shimmer_story.visibility = View.GONE
            if(GlobalVar.getInstance().storyList == null) GlobalVar.getInstance().storyList = list
            if(storyList.size > 3) (0..2).forEach { i -> storyList.add(list[i]) }
            else {
                if (list.size < 4) storyList.addAll(list) else storyList.addAll(list.slice(0..3)) }
            storyAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Dispatches every click registered on this fragment, by view id. Screens are started through
     * requireActivity().startActivityForResult, so their results go to the host activity's
     * onActivityResult and not to this fragment.
     */
    override fun onClick(v: View) {
        when {
            v.id == R.id.btn_all_time -> {
                val intent = Intent(activity, MeditationAllActivity::class.java)
                // Passes the stage and the already loaded time list, so the full list opens on the
                // same time of day.
                intent.putExtra("time", stageJam)
                intent.putExtra("isMeditationTime", true)
                intent.putExtra("timeList", waktuList)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                requireActivity().startActivityForResult(intent, 9)
            }
            v.id == R.id.btn_all_rekomendasi -> {
                val intent = Intent(activity, RecommendationAllActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.btn_voucher -> {
                val intent = Intent(activity, VoucherActivity::class.java)
                intent.putExtra("source", "voucher_home")
                requireActivity().startActivityForResult(intent, 9)
            }
            v.id == R.id.btn_buy_meditasi1 -> {
                Helper.logFirebaseEvent(requireContext(), "click_jadilah_premium", "Click Jadilah Premium")
                gotoMeditasi("home_bawah")
            }
            v.id == R.id.btn_view_all_story -> {
                Helper.sendAmplitude(requireContext(), "click_rilivstory", "title", "all")
                val intent = Intent(activity, WebViewNewActivity::class.java)
                intent.putExtra("url", "http://serene.example/story/")
                intent.putExtra("kode", 0)
                intent.putExtra("title", "Serene Story")
                requireActivity().startActivityForResult(intent, 9)
            }
            // The five mood buttons differ only in the array_mood index they pass: 0 for
            // mood_very_sad up to 4 for mood_very_happy.
            v.id == R.id.mood_very_sad -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[0])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_sad -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[1])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_neutral -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[2])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_happy -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[3])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_very_happy -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[4])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_result -> {
                Helper.logFirebaseEvent(requireContext(), "click_statistika_mood", "Click Statistika Mood")
                Helper.sendAmplitude(requireContext(), "click_filled_mood")
                Helper.sendAmplitude(requireContext(), "view_entries", "source", "click_filled_mood")
                val intent = Intent(activity, MoodTrackerActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            // Without a pending payment the promo dialog opens. With one, the user first chooses
            // between replacing that payment with the promo and continuing it.
            v.id == R.id.ln_promo -> {
                if (paymentDetail == null) {
                    showPromo()
                } else {
                    showPendingPromo()
                }
            }
            v.id == R.id.ln_lanjutkan_konseling -> {
                Helper.sendAmplitude(
                    requireContext(),
                    "click_aktivitasmu",
                    "artikel_category",
                    "konseling"
                )
                MainActivity.getInstance().gotoCounselingFragment(null)
            }
            v.id == R.id.ln_profile -> {
                val intent = Intent(activity, ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.ln_lanjutkan_journal -> {
                // The tap does nothing until setupJurnal has chosen a journal in progress.
                if (selectedJournalId != null) {
                    Helper.sendAmplitude(
                        requireContext(),
                        "click_aktivitasmu",
                        "artikel_category",
                        "journal"
                    )
                    val bundle = Bundle()
                    bundle.putString("categoryId", selectedCategoryJournalId)
                    bundle.putString("id", selectedJournalId)
                    MainActivity.getInstance().gotoJournalFragment(bundle)
                }
            }
            R.id.btn_referral == v.id -> {
                val intent = Intent(activity, RewardActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.card_bubble == v.id -> {
                Helper.logFirebaseEvent(requireContext(), "click_card_bubble_breath", "Click Card Bubble Breath")
                Helper.sendAmplitude(requireContext(), "click_bubble")
                val intent = Intent(activity, BubbleDurationActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }
            R.id.btn_all_aktivitas == v.id -> {
                val intent = Intent(activity, RecentAllActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.btn_all_latihan == v.id -> {
                val intent = Intent(activity, MeditationAllActivity::class.java)
                intent.putExtra("title", "Meditasi Singkat dan Ringan")
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.btn_lanjut_payment == v.id -> {
                gotoWaiting()
            }

            // img_lucky and img_hide receive this listener only in setStatistic, after the
            // lucky-spin card is shown.
            v.id == R.id.img_lucky -> {
                Helper.sendAmplitude(requireContext(), "click_lucky_spin", "source", "home")
                val intent = Intent(activity, LuckySpinActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }
            v.id == R.id.img_hide -> {
                view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
                // Saving today's date keeps setStatistic from showing the lucky card again until
                // the date changes.
                Prefs.putString("lucky_date", Helper.getFullDateFromDate3(Date()))
            }
            v.id == R.id.btn_extend -> {
                Helper.logFirebaseEvent(requireContext(), "click_extend_home", "Click Extend Home")
                gotoMeditasi("click_extend_home")
            }

            // With an earlier test on record, a dialog offers to retake it (request code 1) or to
            // view past results on tab 1 of HistoryUserActivity (request code 77). Otherwise the
            // test flow opens directly.
            v.id == R.id.btn_start_assessment -> {
                if (isAssessmentTest) {
                    val dialog = Dialog(requireContext())
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
                    val btnNo = dialog.findViewById<Button>(R.id.btn_no)
                    val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
                    val tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)
                    val ivHeader = dialog.findViewById<ImageView>(R.id.iv_header)
                    ivHeader.visibility = View.VISIBLE
                    ivHeader.setImageResource(R.drawable.ic_repeat_assessment)
                    tvTitle.text = "Ingin mengulangi tes?"
                    val dateAssessmentTest = GlobalVar.getInstance().dateAssessmentTest
                    val desc =
                        "Kamu sudah melakukan tes pada ${Helper.getFullDateFromDate2(Helper.getDateServer(dateAssessmentTest))}. Jika dibutuhkan, kamu dapat mengulangi tes setiap <b>setiap 1-2 minggu</b> dari tes sebelumnya"
                    // The description carries <b> tags, so it goes through Html.fromHtml. The
                    // flag-taking overload is used from API 24 (N) on, and the older overload
                    // below that.
                    tvDesc.text =
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) Html.fromHtml(
                            desc,
                            Html.FROM_HTML_MODE_LEGACY
                        ) else Html.fromHtml(desc)
                    btnYes.text = "Ulangi Tes"
                    btnYes.setOnClickListener {
                        dialog.dismiss()
                        val intent =
                            Intent(requireContext(), BridgingAssessmentActivity::class.java)
                        intent.putExtra("source", "konseling_page")
                        requireActivity().startActivityForResult(intent, 1)
                    }

                    btnNo.text = "Lihat Hasil Tes"
                    btnNo.setOnClickListener {
                        dialog.dismiss()
                        val intent = Intent(requireContext(), HistoryUserActivity::class.java)
                        intent.putExtra("tab", 1)
                        intent.putExtra("source", "card home konseling")
                        requireActivity().startActivityForResult(intent, 77)
                    }
                    dialog.show()
                } else {
                    val intent = Intent(activity, BridgingAssessmentActivity::class.java)
                    intent.putExtra("source", "mainpage")
                    requireActivity().startActivityForResult(intent, 1)
                }
            }
        }
    }

    private fun sendMood() {
        Helper.logFirebaseEvent(requireContext(), "click_mood_home", "Click Mood Home")
        Helper.sendAmplitude(requireContext(), "click_mood_home")
    }

    /**
     * The send button is tinted grey until a rating above 0 is picked, and taps at 0 do nothing. A
     * rating up to 3, such as 2.5, opens FeedbackActivity with the value. Above 3, such as 3.5,
     * the rating goes to the presenter with an empty second argument and the store page opens. The
     * other button only closes the dialog.
     */
    private fun showRatingDialog() {
        val dialog = Dialog(activity as Activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_pop_up_rating_konseling)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnKirim = dialog.findViewById<Button>(R.id.btn_beri_rating)
        val btnIngatkanNanti = dialog.findViewById<Button>(R.id.btn_ingatkan_nanti)
        val ratingBar = dialog.findViewById<SimpleRatingBar>(R.id.iv_respon)
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            if (rating > 0) {
                btnKirim.backgroundTintList = null
            } else {
                btnKirim.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.disableColor)
            }
        }

        btnIngatkanNanti.setOnClickListener {
            dialog.dismiss()
        }

        btnKirim.setOnClickListener {
            val rate = ratingBar.rating
            if (rate > 0) {
                if (rate <= 3) {
                    Helper.logFirebaseEvent(requireContext(), "rating_under_3", "Rating Under 3")
                    dialog.dismiss()
                    val bundle = Bundle()
                    bundle.putFloat("rating", rate)
                    val intent = Intent(activity, FeedbackActivity::class.java)
                    intent.putExtras(bundle)
                    requireActivity().startActivityForResult(intent, 9)
                } else {
                    Helper.logFirebaseEvent(requireContext(), "rating_up_3", "Rating Up 3")
                    homePresenter.sendRating(rate, "")
                    dialog.dismiss()
                    launchMarket()
                }
            }
        }
        dialog.show()
    }

    /**
     * The server value arrives as text. "null" means no rating yet and uses the 3-day spacing;
     * values below 4 use the 6-day spacing; 4 or more do not prompt. Text that is neither "null"
     * nor a number makes toInt throw.
     */
    override fun getRatingValue(data: String) {
        if (Helper.isLog()) {
            Log.e(
                "tag",
                "======== getRatingValue $data========" + Prefs.getBoolean(
                    "is_show_rating",
                    false
                )
            )
        }
        if (data == "null") {
            cekShowRating(0)
        } else {
            if (data.toInt() < 4) {
                cekShowRating(data.toInt())
            }
        }
    }

    /**
     * kondisi 0 stands for "no earlier rating" and any other value for a low rating. Dates are
     * compared as formatted day strings, so the time of day does not matter. With no stored date,
     * the prompt shows at once.
     */
    private fun cekShowRating(kondisi: Int) {

        val dateRating = Prefs.getString("last_rating_show", "")
        if (Helper.isLog()) {
            Log.e("tag", "======== dateRating $dateRating")
        }
        if (dateRating != "") {
            // Show again once 3 (no rating) or 6 days have passed since the last prompt
            val c = Calendar.getInstance()
            c.time = Date()
            if (kondisi == 0) {
                c.add(Calendar.DATE, -3)
            } else {
                c.add(Calendar.DATE, -6)
            }
            if (Helper.isLog()) {
                Log.e(
                    "tag",
                    "======== " + " final dateRating $dateRating========" + Helper.getFullDateFromDate3(
                        c.time
                    )
                )
            }
            // Shows unless the stored date falls within the last 3 or 6 days; e.g. last shown on
            // the 10th with no rating, the prompt returns on the 13th or any later day.
            val shownRecently = (0 until (if (kondisi == 0) 3 else 6)).any {
                val d = Calendar.getInstance()
                d.add(Calendar.DATE, -it)
                dateRating == Helper.getFullDateFromDate3(d.time)
            }
            if (!shownRecently) {
                showRating()
            }
        } else {
            showRating()
        }

    }

    /**
     * The date and the cleared flag are saved before the dialog opens, so a refreshMood or a new
     * onMain in the meantime does not request the rating again.
     */
    private fun showRating() {

        Prefs.putString("last_rating_show", Helper.getFullDateFromDate3(Date()))
        Prefs.putBoolean("is_show_rating", false)
        //alert rate
        showRatingDialog()

    }

    /**
     * Tries the store app's market: link first. When no app handles it, startActivityForResult
     * throws ActivityNotFoundException and the web store page for the same package id is opened
     * instead.
     */
    private fun launchMarket() {
        try {
            val uri: Uri = Uri.parse("market://details?id=$appPackageName")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
            requireActivity().startActivityForResult(myAppLinkToMarket, 9)
        } catch (e: Exception) {
            val uri: Uri =
                Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
            requireActivity().startActivityForResult(myAppLinkToMarket, 9)
        }
    }

    /**
     * Needs class2 to be set, which setupRekomMood does for every item it adds. The category comes
     * from categoryId and falls back to kategori.id; the !! throws when both are missing. The
     * label becomes the event name in lower case with underscores.
     */
    override fun OnClick(rekom: OnboardingMeditation, view: View, source: String) {
        var label = "Pilihan Terbaik " + rekom.title
        Helper.logFirebaseEvent(
            requireContext(),
            label.lowercase(Locale.getDefault()).replace(" ", "_"),
            label
        )
        val bundle = Bundle()
        bundle.putString("meditasiId", "" + rekom.class2!!.id)
        val catId = if (rekom.class2!!.categoryId != null) {
            rekom.class2!!.categoryId
        } else {
            rekom.class2!!.kategori!!.id
        }
        bundle.putString("categoryId", "" + catId)
        bundle.putString("source", source)
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    override fun showInternetDialog() {
        this@HomeClientFragment.showConnectionFailedDialog()
    }

    /**
     * Replaces the recent-activity list. In the non-empty case the section is shown and the first
     * multi-session class is kept as seriesMeditation; an empty answer hides the section.
     */
    override fun setupRecent(data: List<MeditationRecent.DataRecent>) {
        recentList.clear()
        if (data.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.shimmer_aktivitas).visibility =
                View.GONE
            recentList.addAll(data)
            recentAdapter.notifyDataSetChanged()
            view!!.findViewById<LinearLayout>(R.id.ln_terakhir).visibility = View.VISIBLE
            for (rekom in recentList) {
                if (rekom.meditasiClass.sessionTotal.toInt() > 1) {
                    if (seriesMeditation == null) {
                        seriesMeditation = rekom
                    }
                }
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ln_terakhir).visibility = View.GONE
        }

        // The scroll analytics listener is attached only when more than two items arrived.
        if (recentList.size > 2) {
            setRecyclerViewScrollListener()
        }
    }

    override fun OnClick(recent: MeditationRecent.DataRecent, view: View, tipe: String) {
        // tipe "seri" marks a tap in the series row and anything else a tap in the recent-activity
        // row. This choice sets the event names and the source passed on. A missing category is
        // sent as "0".
        val source = if (tipe == "seri") "meditasi_seri" else "aktivitas_terakhir"
        var label = source + " " + recent.meditasiClass.title
        Helper.logFirebaseEvent(
            requireContext(),
            label.lowercase(Locale.getDefault()).replace(" ", "_"),
            label
        )

        if (tipe == "seri") {
            Helper.sendAmplitude(
                requireContext(), "click_meditasi_seri", "title",
                recent.meditasiClass.title.lowercase(Locale.getDefault()).replace(" ", "_")
            )
        } else {
            Helper.sendAmplitude(
                requireContext(), "click_meditasi_terakhir", "title",
                recent.meditasiClass.title.lowercase(Locale.getDefault()).replace(" ", "_")
            )
        }
        val catId = if (recent.meditasiClass.meditasiCategory != null) {
            "" + recent.meditasiClass.meditasiCategory!!.id
        } else {
            "0"
        }
        val bundle = Bundle()
        bundle.putString("meditasiId", "" + recent.meditasiClass.id)
        bundle.putString("categoryId", catId)
        bundle.putString("source", source)
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * Logs a begin-scroll event on the first scroll state change, and an end-scroll event once the
     * last item is visible; with 5 items, that is last visible position 4. After the end event the
     * listener removes itself. scroling is local to this call, so a replacement listener starts
     * fresh.
     */
    private fun setRecyclerViewScrollListener() {
        var scroling = false
        if (::scrollListener.isInitialized) {
            view!!.findViewById<RecyclerView>(R.id.rv_aktivitas).removeOnScrollListener(scrollListener)
        }

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // itemCount is nullable here, so a missing layout manager makes the comparison
                // false instead of throwing.
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastVisibleItemPosition = this@HomeClientFragment.lastVisibleItemPosition
                if (totalItemCount == lastVisibleItemPosition + 1) {
                    Helper.logFirebaseEvent(
                        requireContext(),
                        "end_scroll_aktivasi_terakhir", "End Scroll Aktivasi Terakhir"
                    )
                    view!!.findViewById<RecyclerView>(R.id.rv_aktivitas)
                        ?.removeOnScrollListener(scrollListener)
                }

                if (!scroling) {

                    Helper.logFirebaseEvent(
                        requireContext(),
                        "begin_scroll_aktivasi_terakhir",
                        "Begin Scroll Aktivasi Terakhir"
                    )
                    scroling = true
                }

            }
        }
        view!!.findViewById<RecyclerView>(R.id.rv_aktivitas)
            .addOnScrollListener(scrollListener)
    }

    /**
     * The same begin/end logging for recycle_rekom. Any exception inside the callback is
     * swallowed.
     */
    private fun setRecyclerViewScrollListener2() {
        var scroling = false
        if (::scrollListener2.isInitialized) {
            view!!.findViewById<RecyclerView>(R.id.recycle_rekom).removeOnScrollListener(scrollListener2)
        }
        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                try{
                    val totalItemCount = recyclerView.layoutManager?.itemCount
                    val lastVisibleItemPosition2 = this@HomeClientFragment.lastVisibleItemPosition2
                    if (totalItemCount == lastVisibleItemPosition2 + 1) {
                        Helper.logFirebaseEvent(
                            requireContext(),
                            "end_scroll_pilihan_terbaik", "End Scroll Pilihan Terbaik"
                        )
                        view!!.findViewById<RecyclerView>(R.id.recycle_rekom)
                            ?.removeOnScrollListener(scrollListener2)
                    }

                    if (!scroling) {

                        Helper.logFirebaseEvent(
                            requireContext(),
                            "begin_scroll_pilihan_terbaik",
                            "Begin Scroll Pilihan Terbaik"
                        )
                        scroling = true
                    }
                }catch (e: java.lang.Exception){

                }

            }
        }
        view!!.findViewById<RecyclerView>(R.id.recycle_rekom)
            .addOnScrollListener(scrollListener2)
    }

    /**
     * The same pattern for recycle_time, with the stage in the event names: with stageJam "pagi"
     * the events are begin_scroll_meditasi_pagi and end_scroll_meditasi_pagi. The begin step also
     * sends scroll_meditasi_waktu with the stage.
     */
    private fun setRecyclerViewScrollListener4() {
        var isScroll = false
        if (::scrollListener3.isInitialized) {
            view!!.findViewById<RecyclerView>(R.id.recycle_time).removeOnScrollListener(scrollListener3)
        }
        scrollListener3 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                try {
                    val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                    val totalItemCount: Int? = layoutManager?.itemCount
                    val lastVisibleItemPosition: Int = lastVisibleItemPosition3 + 1
                    if (totalItemCount == lastVisibleItemPosition) {
                        val category = "End Scroll Meditasi " + getStageJam()
                        Helper.logFirebaseEvent(
                            requireContext(),
                            category.lowercase(Locale.getDefault()).replace(" ", "_"),
                            category
                        )
                        if (view!!.findViewById<RecyclerView>(R.id.recycle_time)!=null) view!!.findViewById<RecyclerView>(R.id.recycle_time).removeOnScrollListener(
                            scrollListener3
                        )
                    }

                    if (!isScroll) {
                        val category = "Begin Scroll Meditasi " + getStageJam()
                        Helper.logFirebaseEvent(
                            requireContext(),
                            category.lowercase(Locale.getDefault()).replace(" ", "_"),
                            category
                        )
                        isScroll = true
                        Helper.sendAmplitude(requireContext(), "scroll_meditasi_waktu", "waktu", getStageJam())
                    }
                } catch (e: Exception) {
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recycle_time).addOnScrollListener(scrollListener3)
    }

    /**
     * A null mood shows the picker and hides the result card. Otherwise the result card shows the
     * feeling's icon and the emotion names, and only then are mood-based meditations and journals
     * requested. A feeling outside the five listed labels keeps whatever icon the view already
     * had.
     */
    override fun setupMood(mood: MoodToday2) {
        if (mood.data==null) {
            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_mood).visibility= GONE
            view!!.findViewById<LinearLayout>(R.id.ll_mood).visibility= VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.layout_mood).visibility= VISIBLE

            view!!.findViewById<LinearLayout>(R.id.mood_result).visibility= GONE
        } else {
            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_mood).visibility= GONE
            view!!.findViewById<LinearLayout>(R.id.ll_mood).visibility= GONE
            view!!.findViewById<RelativeLayout>(R.id.layout_mood).visibility= GONE
            view!!.findViewById<LinearLayout>(R.id.mood_result).visibility= VISIBLE

            val feel = mood.data.feeling
            view!!.findViewById<TextView>(R.id.tv_perasaan).text = feel
            when(feel){
                "Sangat Buruk"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_very_sad))
                }
                "Buruk"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_sad))
                }
                "Biasa"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_neutral))
                }
                "Baik"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_happy))
                }
                "Sangat Baik"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_very_happy))
                }
            }

            // Names are joined with ", " and cut to 17 characters plus "...": "Alpha, Beta, Gamma"
            // (18 characters) becomes "Alpha, Beta, Gamm...".
            var detail = ""
            for (i in 0 until mood.data.details.size){
                detail +=  mood.data.details.get(i).moodName.name
                if (i != mood.data.details.size-1){
                    detail += ", "
                }
            }
            if (detail.length > 17) {
                detail = detail.substring(0, 17)
                detail += "..."
            }
            view!!.findViewById<TextView>(R.id.tv_emosi).text = "Emosi : $detail"
            homePresenter.getDataMood(false)
            homePresenter.getDataMood(true)
            homePresenter.getDataJournal()
        }
    }

    override fun setupMoodAll(list: List<Mood>) {
        if (list.isNotEmpty()){
            if (GlobalVar.getInstance().moodList==null){
                GlobalVar.getInstance().moodList = list
            }
        }
    }

    /**
     * Fills the recommendation row when sleep is false and the sleep row when it is true, with at
     * most the first two items, each wrapped in an OnboardingMeditation. A single item gets its
     * own layout params: wrap_content in the recommendation row and match_parent in the sleep row.
     * An empty answer leaves both lists untouched.
     */
    override fun setupRekomMood(data: List<Meditation>, sleep: Boolean) {
        if (data.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.shimmer_rekom).visibility=
                View.GONE
            if (!sleep){
                val temp = ArrayList<OnboardingMeditation>()
                for (i in 0 until data.size) {
                    val model = OnboardingMeditation()
                    model.class2 = data.get(i)
                    temp.add(model)
                }

                rekomList.clear()
                view!!.findViewById<LinearLayout>(R.id.ln_rekomdasi).visibility=
                    View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycle_rekom).visibility=
                    View.VISIBLE
                if (temp.size < 2) {
                    if (temp.size == 0) {
                        view!!.findViewById<RecyclerView>(R.id.recycle_rekom).visibility=
                            View.GONE
                    } else {
                        Helper.setRecycleViewHorizontal3(
                            view!!.findViewById<RecyclerView>(R.id.recycle_rekom),
                            context
                        )
                        rekomList.addAll(temp)
                        val layoutParam =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                0.0f
                            )
                        view!!.findViewById<RecyclerView>(R.id.recycle_rekom)
                            .layoutParams = layoutParam
                    }
                } else {
                    rekomList.addAll(temp.slice(0..1))
                }

                rekomAdapter.notifyDataSetChanged()
                if (rekomList.size > 2) {
                    setRecyclerViewScrollListener2()
                }
            }else{
                val temp = ArrayList<OnboardingMeditation>()
                for (i in 0 until data.size) {
                    val model = OnboardingMeditation()
                    model.class2 = data.get(i)
                    temp.add(model)
                }
                lelapList.clear()
                view!!.findViewById<RecyclerView>(R.id.recycle_lelap).visibility= VISIBLE
                if (temp.size < 2) {
                    if (temp.size == 0) {
                        view!!.findViewById<RecyclerView>(R.id.recycle_lelap).visibility= GONE
                    } else {
                        lelapList.addAll(temp)
                        val layoutParam =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0.0f
                            )
                        view!!.findViewById<RecyclerView>(R.id.recycle_lelap)
                            .layoutParams = layoutParam
                    }
                } else {
                    lelapList.addAll(temp.slice(0..1))
                }

                if (Helper.isLog()) Log.e("tag", "========== noted: lelap size ${lelapList.size}")

                lelapAdapter.notifyDataSetChanged()
            }
        }

        // Runs for both flags, so the recommendation section is hidden whenever rekomList is still
        // empty, including after a sleep-row answer.
        if (rekomList.size == 0) {
            view!!.findViewById<LinearLayout>(R.id.ln_rekomdasi).visibility=
                View.GONE

        }
    }

    /**
     * Builds the promo banner while the promo's until date lies in the future. Two packages at 20%
     * give "Diskon 20% A dan B", since an equal percentage is not repeated. A value of 100 or 0
     * adds "Gratis " before the first name only, and values above 99 are shown as a formatted
     * price. The banner is hidden when the user already owns any promo package type.
     */
    override fun setupPromo(data: Promotion.DataPromo) {
        if (GlobalVar.getInstance().dataPromo ==null)
            GlobalVar.getInstance().dataPromo = data
        val cDiff = Helper.getDateServer(data.until).time - Date().time
        if (cDiff > 0) {
            var title: String = ""
            // discount of the previous package; a repeated percentage is not shown again
            var lastDiscount: Int = -1
            var isAlready = false
            for (i in 0 until data.detail.size) {
                if (data.detail.get(i).discountValue == 100 || data.detail.get(i).discountValue == 0) {
                    if (i == 0) {
                        title += "Gratis "
                    }
                } else if (data.detail.get(i).discountValue in 1..99) {
                    title += if (i == 0) "Diskon " else ""
                    title += if (data.detail.get(i).discountValue == lastDiscount) {
                        ""
                    } else {
                        data.detail.get(i).discountValue.toString() + "% "
                    }
                } else {
                    title += if (i == 0) "Diskon " else ""
                    title += Helper.getFormatPrice(data.detail.get(i).discountValue) + " "
                }

                title += data.detail.get(i).packageData.name
                // " dan " is added after the first name only.
                if (data.detail.size > 1 && i == 0) {
                    title += " dan "
                }

                // Ownership is judged by isPremium for meditation packages and by isActive for
                // every other type.
                var isIso: Boolean
                isIso = if (data.detail.get(i).packageData.packageType == "meditasi") {
                    GlobalVar.getInstance().isPremium()
                } else {
                    GlobalVar.getInstance().isActive()
                }

                if (isIso) {
                    isAlready = true
                }
                lastDiscount = data.detail.get(i).discountValue
            }
            if (isAlready) {
                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility=
                    View.GONE
            } else {
                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility=
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_promo).text = title
                timer?.cancel()
                // The new countdown runs over the cDiff milliseconds left until the promo ends.
                timer = HomeClientSetupPromoTimer(cDiff, this)
                timer!!.start()
            }
        } else {
            view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility=
                View.GONE
        }
        // Runs whatever the outcome above, so setupPaymentDetail follows every promo setup.
        homePresenter.paymentDetail()
    }

    private var param1: String? = null

    private var param2: String? = null

    var popCounselee: Boolean = false

    private lateinit var simpleTooltip: SimpleTooltip

    private lateinit var simpleTooltipQuestion: SimpleTooltip

    /**
     * Builds the promo dialog text from the promo cached in GlobalVar, which is set before
     * setupPaymentDetail makes ln_promo visible. The bold package descriptions are followed by the
     * marker "***tagihan***", the summed prices, the marker again and the summed prices after
     * discount.
     */
    private fun showPromo() {
        Helper.logFirebaseEvent(requireContext(), "click_floating_card", "Click Floating Card")

        var detailDiscount: String = ""
        var totalDiscount: Int = 0
        var totalBill: Int = 0
        var promo = GlobalVar.getInstance().dataPromo
        // discount of the previous package; an equal percentage is not repeated
        var discount = -1
        var stringPromo = "Yeay! Kamu mendapatkan "
        for (i in 0 until promo.detail.size) {
            totalBill += promo.detail[i].packageData.priceTotal!!
            if (promo.detail[i].discountValue != null && promo.detail[i].discountValue == 100
                    || (promo.detail[i].discountValue != null && promo.detail[i].discountValue == 0)) {
                if (i == 0) {
                    stringPromo += "Gratis "
                    detailDiscount = "free"
                }
            } else if (promo.detail[i].discountValue!! in 1..99) {
                stringPromo += if (i == 0) "<b>Diskon " else ""
                stringPromo += if (discount != promo.detail[i].discountValue) "${promo.detail[i].discountValue}% " else ""
                // Adds the price after discount, not the discount: a 100000 package at 20% adds
                // 100000 - 20*100000/100 = 80000, using integer division. A fixed discount of
                // 30000 on the same price adds 70000, and a free package adds nothing.
                totalDiscount += promo.detail[i].packageData.priceTotal!! - (promo.detail[i].discountValue!!*promo.detail[i].packageData.priceTotal!!/100)
                // detailDiscount takes the discount type of each package in turn. The free type is
                // set only for the first package, so the last package that is not free decides the
                // final value.
                detailDiscount = "percentage"
            } else {
                stringPromo += if (i == 0) "<b>Diskon " else ""
                stringPromo += "${Helper.getFormatPrice(promo.detail[i].discountValue)} "
                totalDiscount += promo.detail[i].packageData.priceTotal!! - promo.detail[i].discountValue!!
                detailDiscount = "fixed"
            }
            if (Helper.isLog()) Log.e("tag", "====== noted: totaldiskon $totalDiscount")

            stringPromo += "Paket ${promo.detail[i].packageData.totalSession} Sesi Konseling Plus ${
            promo.detail[i].packageData.category?.replaceFirstChar { it.uppercase() }} "

            var tempText = ""
            // Meditation packages get no channel text. konseling reads "Chat", video reads
            // "Vidcall", and other types are capitalised, so call becomes "Call".
            if (promo.detail[i].packageData.packageType != "meditasi") {
                tempText = promo.detail[i].packageData.packageType!!.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                    else it.toString()
                }
                if (promo.detail[i].packageData.packageType == "konseling") tempText = "Chat"
                if (promo.detail[i].packageData.packageType == "video") tempText = "Vidcall"
                stringPromo += " via $tempText selama ${promo.detail[i].packageData.expiredDays} Hari"
            }
            if (promo.detail.size > 1 && i == 0) {
                stringPromo += " dan "
            }
            discount = promo.detail[i].discountValue!!
        }
        stringPromo += "</b>***tagihan***$totalBill***tagihan***$totalDiscount"
        Helper.showDialogVoucher(stringPromo, requireActivity(), this, detailDiscount )
    }

    /**
     * Redeems the voucher code of the cached promo through the presenter.
     */
    override fun onClickPositiveVoucher() {
        Helper.logFirebaseEvent(requireContext(), "click_lanjutkan_promo", "Click Lanjutkan Promo")
        homePresenter.redeemVoucher(GlobalVar.getInstance().dataPromo.voucher)
    }

    /**
     * Without a payment URL, the type is worked out. A single package payment counts as meditation
     * only if its type is meditasi. A multi-package payment counts as meditation unless any entry
     * is another type. With neither, it counts as meditation. A payment with a URL opens
     * WaitingMeditationActivity, and with no pending payment a toast is shown.
     */
    fun gotoWaiting() {
        if (paymentDetail != null) {
            if (paymentDetail!!.midtransUrl == null) {
                if (Helper.isLog()) Log.e("tag", "======= noted: paymentDetail $paymentDetail")
                var type = "konseling"
                if (paymentDetail!!.packagePayment != null) {
                    if (paymentDetail!!.packagePayment.packageType == "meditasi") type = "meditasi"
                } else if (paymentDetail!!.detailPackage != null) {
                    type = "meditasi"
                    for (data in paymentDetail!!.detailPackage) {
                        if (data.packageDetail.packageType != "meditasi") type = "konseling"
                    }
                } else {
                    type = "meditasi"
                }

                val intent = Intent(activity, WaitingActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("wantHome", true)
                requireActivity().startActivityForResult(intent, 9)
            } else {
                val intent = Intent(activity, WaitingMeditationActivity::class.java)
                requireActivity().startActivityForResult(intent, 9)
            }
        } else {
            Helper.showToast(requireContext(), "Tidak ada pembayaran pending")
        }
    }

    override fun goToBerlangganan() {
        requireActivity().startActivityForResult(Intent(activity, LanggananActivity::class.java), 9)
    }

    /**
     * Schedules the payment reminder three hours before expiry; an expiry at 01:00 gives 22:00 on
     * the previous day, because Calendar rolls the date back. It then marks the payment pending,
     * starts the follow-up job and opens the payment page with request code 9.
     */
    @Throws(ParseException::class)
    override fun gotoPayment(url: String, code: String, expiredDate: String) {
        val cal = Calendar.getInstance()
        val tmpDate = Helper.getDateServer2(expiredDate)
        cal.time = tmpDate
        cal.add(Calendar.HOUR, -3)

        val alarm = AlarmReceiver()
        alarm.setPaymentAlarm(requireContext(), Helper.getFullDateFromDate3(cal.time)!!, Helper.getHourFromDate6(cal.time)!!, "payment")

        sendEvent("web_view_payment", "promo_home", code)

        GlobalVar.getInstance().setPending(true)

        startThankYouService()

        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("url", url)
        requireActivity().startActivityForResult(intent, 9)
    }

    /**
     * Reloads today's mood and, while is_show_rating is set, the rating.
     */
    fun refreshMood() {
        if (Helper.isLog()) Log.e("tag", "============ refresh mood")
        homePresenter.getMoodToday()
        if (Prefs.getBoolean("is_show_rating", false)) {
            homePresenter.getDataRating()
        }
    }

    /**
     * Shows the failed-payment dialog; its positive button leads back to gotoWaiting through
     * onClickPositive.
     */
    override fun showDialogFailPayment() {
        Helper.showDialogPaymentContext(activity as Activity, this)
    }

    override fun onClickPositive() {
        gotoWaiting()
    }

    /**
     * Runs the tour once, and only while tooltip_home is true: the flag is set to false before
     * anything is shown. The screen scrolls to the top and the first tooltip is posted 500 ms
     * later. The anchor and text lists depend on whether counseling or a journal is there to
     * continue, and popupmeditasi and mood_tracker are set to true.
     */
    private fun showTooltip() {
        try {
            if (!(context as Activity).isFinishing && Prefs.getBoolean("tooltip_home", false)) {
                val scrollView = requireView().findViewById<NestedScrollView>(R.id.ns_home)
                scrollView.smoothScrollTo(0, 0)
                val targetView = if (!isHaveRecentCounseling && !isHaveRecentJournal) viewTooltipHomeNoActivity
                    else viewTooltipHomeWithActivity
                val tooltipText = if (!isHaveRecentCounseling && !isHaveRecentJournal) tooltipHomeTextNoActivity
                    else tooltipHomeTextWithActivity
                Prefs.putBoolean("tooltip_home", false)
                Prefs.putBoolean("popupmeditasi", true)
                Prefs.putBoolean("mood_tracker", true)
                val runnablePopOnboard = Runnable {
                    showTooltipMood(0, targetView, tooltipText)
                }

                val handler = Handler()
                handler.postDelayed(runnablePopOnboard, 500)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows the tooltip at index count, then chains: Next dismisses it and shows count + 1, up to
     * the last index, whose button text differs and ends the tour. Skip appears only on the first
     * tooltip. If an anchor view is not found, the chain stops there without an error.
     */
    private fun showTooltipMood(count: Int, targetView : List<Int>, tooltipText: List<String>) {
            try {
                val view: ViewGroup? = if (count == 0) {
                    requireActivity().findViewById(targetView[count])
                } else {
                    requireActivity().findViewById(targetView[count])
                }
                if (!(context as Activity).isFinishing && view != null) {
                    val simpleTooltipMood = SimpleTooltip.Builder(activity)
                            .anchorView(view)
                            .text(tooltipText[count])
                            .backgroundColor(resources.getColor(R.color.colorWhite))
                            .arrowColor(resources.getColor(R.color.colorWhite))
                            .textColor(resources.getColor(R.color.textColor))
                            .gravity(Gravity.BOTTOM)
                            .contentView(R.layout.tooltip_custom_new, R.id.tv_tooltip)
                            .highlightShape(1)
                            .animated(true)
                            .transparentOverlay(false)
                            .dismissOnOutsideTouch(false)
                            .dismissOnInsideTouch(false)
                            .focusable(true)
                            .build()
                    val simpleTooltipSkip = simpleTooltipMood.findViewById<TextView>(R.id.btn_skip)
                    val simpleTooltipNext = simpleTooltipMood.findViewById<Button>(R.id.btn_tooltip)
                    if (count == 0) {
                        simpleTooltipSkip.visibility = TextView.VISIBLE
                        simpleTooltipSkip.setOnClickListener{
                        simpleTooltipMood.dismiss()
                        }
                        simpleTooltipNext.text = "Lanjut"
                    } else if (count == targetView.size - 1) {
                        simpleTooltipNext.text = "Oke, paham"
                        simpleTooltipNext.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        simpleTooltipSkip.visibility = TextView.GONE

                    } else {
                        simpleTooltipNext.text = "Lanjut"
                        simpleTooltipNext.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        simpleTooltipSkip.visibility = TextView.GONE
                    }
                    simpleTooltipNext.setOnClickListener { v: View? ->
                        simpleTooltipMood.dismiss()
                        if (count < targetView.size - 1) {
                            showTooltipMood(count + 1, targetView, tooltipText)
                        }
                        Prefs.putBoolean("tooltip_mood", true)
                    }
                    simpleTooltipMood.show()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeClientFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HomeClientFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * The event is click_extend for premium users and click_buy otherwise, both with package type
     * "meditasi". The purchase screen opens in either case with request code 9.
     */
    fun gotoMeditasi(source: String) {
        if (GlobalVar.getInstance().isPremium) {
            sendEvent2(
                "click_extend",
                source,
                "meditasi"
            )
        } else {
            sendEvent2(
                "click_buy",
                source,
                "meditasi"
            )
        }

        val intent = Intent(activity, BuyMeditationActivity::class.java)
        intent.putExtra("source", source)
        requireActivity().startActivityForResult(intent, 9)
    }

    /**
     * Logs the counseling purchase event, then switches to the counseling fragment with no
     * arguments.
     */
    fun gotoKonseling(source: String) {
        sendEvent2("click_buy", source, "konseling")
        MainActivity.getInstance().gotoCounselingFragment(null)
    }

    /**
     * Scans one page of sessions. A session that is "ongoing" or "starting" sets roomMember to its
     * room id as a Long, and the last such session in the page wins. While realPage differs from a
     * non-zero lastPage and the page was not empty, the next page is requested; lastPage 3 loads
     * pages 1, 2 and 3, then refreshes the badge.
     */
    override fun setupCurrentCounseling(
        list: ArrayList<SessionHistory>,
        lastPage: Int,
        realPage: Int
    ) {
        if (isLog()) {
            Log.e(
                "tag",
                "============ noted: setupCurrentCounseling $lastPage" + "====="
                    .plus(realPage)
            )
        }
        if (list.isNotEmpty()) {
            for (i in list) {
                if (isLog()) {
                    Log.e(
                        "tag",
                        "============ noted: size list arr " + list.size + "=====" + i.status
                    )
                }
                if (i.status == "ongoing" || i.status == "starting") {
                    val qiscusRoomId = i.qiscusRoomId
                    GlobalVar.getInstance().roomMember = qiscusRoomId?.toLong()
                }

            }
        }
        if (realPage != lastPage && lastPage != 0 && list.isNotEmpty()) {
            homePresenter.getDataCurrentCounseling(realPage + 1)
        } else {
            MainActivity.getInstance().refreshBadge(true)
        }
    }

    /**
     * Sets the greeting to the first word of the stored user name, or to nothing when none is
     * stored. The stage is picked from the current hour: 5-8 "pagi", 9-14 "siang", 15-19 "sore",
     * and anything else "malam", so 14:59 is "siang" and 04:30 is "malam". The hour goes to the
     * presenter without a leading zero, "07" becoming "7".
     */
    private fun cekDataMeditasiTime() {
        val c: Calendar = Calendar.getInstance()
        val names = (if (Helper.getDecrypt(
                "user"
            ) == null
        ) "" else Helper.getDecrypt(
            "user"
        )!!.split(" ")[0])
        requireView().findViewById<TextView>(R.id.tv_greeting).text =
            "Hai, $names"

        val resultTime = getHourFromDate(c.time)!!

        val jam = resultTime.split(":")

        if (isLog()) {
            Log.e("jam", "====== jam $jam")
        }

        stageJam = ""
        if (jam[0].toInt() in 5..8) {
            stageJam = "pagi"
            requireView().findViewById<TextView>(R.id.tv_header_time).text = "Meditasi Pagi Hari"
        } else if (jam[0].toInt() in 9..14) {
            stageJam = "siang"
            requireView().findViewById<TextView>(R.id.tv_header_time).text = "Meditasi Rehat Siang"
        } else if (jam[0].toInt() in 15..19) {
            stageJam = "sore"
            requireView().findViewById<TextView>(R.id.tv_header_time).text = "Meditasi Sore Hari "
        } else {
            stageJam = "malam"
            requireView().findViewById<TextView>(R.id.tv_header_time).text =
                "Meditasi Hening Malam"
        }

        homePresenter.getRecomTime("" + jam[0].toInt())

        // The sleep-diary dialog shows at most once a day and only between 04:00 and 19:59, with
        // the date saved just before it opens. Outside those hours nothing is saved, so a resume
        // later the same day can still show it.
        val sleepDate: String = Prefs.getString("sleep_date", "")

        if (sleepDate != getFullDateFromDate3(c.time)) {
            if (jam[0].toInt() in 4..19) {
                // tampilkan dialog notification
                Prefs.putString(
                    "sleep_date",
                    getFullDateFromDate3(c.time)
                )
                showSleepDiary()
            }
        }

    }

    /**
     * Dialog that cannot be cancelled. Yes opens the same fixed journal entry as the sleep deep
     * link; no and close only dismiss it.
     */
    private fun showSleepDiary() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_sleep_diary)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnYes: Button = dialog.findViewById(R.id.btn_yes)
        val btnNo: Button = dialog.findViewById(R.id.btn_no)
        val ivClose: ImageView = dialog.findViewById(R.id.iv_close)

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        btnYes.setOnClickListener {
            dialog.dismiss()
            val bundle = Bundle()
            bundle.putString("categoryId", "37702423-e12f-4a79-a246-582d4c177579")
            bundle.putString("id", "61eba86f-58b1-40ab-a91b-e8f75df5f305")
            MainActivity.getInstance().gotoJournalFragment(bundle)
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Stores the time label in GlobalVar and replaces the time list; an empty answer hides the
     * row. The scroll listener is added when more than two items arrived.
     */
    override fun setupRekomTime(
        data: List<MeditationTime.DataRecent>,
        time: String
    ) {
        waktuList.clear()
        GlobalVar.getInstance().timeMeditasi = time

        if (isLog()) {
            Log.e(
                "tag",
                "============= noted: setuprekomtime $time" + "===" + data.size
            )
        }
        if (data.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.shimmer_time).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.rv_time).visibility = View.VISIBLE
            waktuList.addAll(data)
            waktuAdapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<LinearLayout>(R.id.rv_time).visibility = View.GONE
        }
        if (waktuList.size > 2) {
            setRecyclerViewScrollListener4()
        }
    }

    /**
     * The event name comes from the stage: "Click Meditasi pagi" becomes click_meditasi_pagi. The
     * meditation fragment opens with source meditasi_waltu.
     */
    override fun OnClick(recent: MeditationTime.DataRecent, view: View) {
        logFirebaseEvent(
            requireContext(),
            "Click Meditasi $stageJam".lowercase(Locale.getDefault()).replace(" ", "_"),
            "Click Meditasi $stageJam"
        )
        sendAmplitude(
            requireContext(), "click_meditasi_waktu", "waktu", stageJam
        )
        val bundle = Bundle()
        bundle.putString("meditasiId", "" + recent.`class`.id)
        bundle.putString("categoryId", "" + recent.`class`.categoryId)
        bundle.putString("source", "meditasi_waktu")
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * Looks for a journal in progress, in status order: a positive totalHistory whose remainder by
     * totalPages is above 0, with status "p". totalHistory 7 with 5 pages shows "2/5" and progress
     * 2 of 5; 10 with 5 pages leaves remainder 0 and is skipped. Each match overwrites the row, so
     * the last match is shown. A null totalPages makes the !! throw.
     */
    override fun setupJurnal(list: List<JournalIndex.DataResult>) {
        if (!list.isNullOrEmpty()) {
            var found = false
            for (data in list.sortedBy { it.status }) {
                if (data.totalHistory != null) {
                    if (data.totalHistory!! > 0 && (data.totalHistory!! % data.totalPages!! > 0 && data.status == "p")) {
                        requireView().findViewById<RelativeLayout>(R.id.layout_recent).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ln_lanjutkan_journal).visibility =
                            View.VISIBLE
                        isHaveRecentJournal = true
                        found = true

                        requireView().findViewById<TextView>(R.id.tv_next_journal).text =
                            data.title
                        requireView().findViewById<TextView>(R.id.tv_next_journal_progress).text =
                            (data.totalHistory?.rem(data.totalPages!!)).toString() + "/" + data.totalPages
                        requireView().findViewById<LinearProgressIndicator>(R.id.indicator_next_journal).progress =
                            (data.totalHistory?.rem(data.totalPages!!))!!
                        requireView().findViewById<LinearProgressIndicator>(R.id.indicator_next_journal).max =
                            data.totalPages!!
                        selectedJournalId = data.id
                        selectedCategoryJournalId = data.categoryId
                    } else {
                        // isHaveRecentJournal is cleared only while no earlier entry has
                        // matched. This branch does not hide the layout.
                        if (!found) isHaveRecentJournal = false
                    }
                }
            }

        }
    }

    /**
     * While there is counseling or a journal to continue, the header box is hidden once the scroll
     * passes 50 px and shown again above that. The toolbar gets bg_toolbar past 300 px and
     * top_round otherwise.
     */
    private fun detectScroll() {
        if (requireView().findViewById<NestedScrollView>(R.id.ns_home) != null) {
            requireView().findViewById<NestedScrollView>(R.id.ns_home)
                .setOnScrollChangeListener(
                    { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                        if (isHaveRecentCounseling || isHaveRecentJournal) {
                            if (scrollY > 50) {
                                requireView().findViewById<LinearLayout>(R.id.layout_header_box).visibility =
                                    View.GONE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.layout_header_box).visibility =
                                    View.VISIBLE
                            }
                        }

                        // Each scroll event replaces the pending delayed check. It re-shows the
                        // header box if rv_mood's first fully visible item is past position 0.
                        scrollCheckHandler.removeCallbacksAndMessages(null)
                        scrollCheckHandler.postDelayed({
                            // The view may be gone by the time the delayed check runs, so the
                            // check returns early then.
                            val rootView = view ?: return@postDelayed
                            val mLinearLayoutManager: LinearLayoutManager =
                                rootView.findViewById<RecyclerView>(R.id.rv_mood)
                                    .layoutManager as LinearLayoutManager
                            val posCurrentVisible: Int = mLinearLayoutManager
                                .findFirstCompletelyVisibleItemPosition()
                            if (isLog())
                                Log.e(
                                    "pos",
                                    "=================== pos $posCurrentVisible"
                                )
                            if (posCurrentVisible > 0) {
                                rootView.findViewById<LinearLayout>(R.id.layout_header_box).visibility =
                                    View.VISIBLE
                            }
                        }, 700)

                        if (scrollY > 300) {
                            requireView().findViewById<RelativeLayout>(R.id.rl_toolbar_scroll).background =
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.bg_toolbar,
                                    null
                                )
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.rl_toolbar_scroll).setBackgroundResource(
                                R.drawable.top_round
                            )
                        }
                    }
                )
        }

    }

    /**
     * Shows the day streak. When luckyPoint is exactly 3 and the card was not hidden today, it
     * shows the lucky-spin card with a pulse from 0.8 to full scale over 2 s, reversing without
     * end. A missing JSON key throws JSONException, which the general catch below handles.
     */
    override fun setStatistic(data: JSONObject) {
        try {

            view!!.findViewById<TextView>(R.id.tv_streak).text = "" + data.getInt("day")
            var luckyPoint = data.getInt("luckyPoint")
            if (luckyPoint == 3) {

                var date : String? = Prefs.getString("lucky_date", "")
                if (date.equals(Helper.getFullDateFromDate3(Date()))) {
                    view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
                } else {
                    view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.VISIBLE

                    val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.0f)
                    val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.0f)
                    val objectAnimator =
                        ObjectAnimator.ofPropertyValuesHolder(view!!.findViewById<RelativeLayout>(R.id.rv_lucky), pvhX, pvhY)

                    objectAnimator.duration = 2000
                    objectAnimator.interpolator = AccelerateDecelerateInterpolator()
                    objectAnimator.repeatCount = Animation.INFINITE
                    objectAnimator.repeatMode = ValueAnimator.REVERSE
                    objectAnimator.start()

                    view!!.findViewById<ImageView>(R.id.img_lucky).setOnClickListener(this)
                    view!!.findViewById<ImageView>(R.id.img_hide).setOnClickListener(this)
                }

            } else {
                view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Schedules ThankYouService as job id 1 unless Helper.isJobServiceOn reports that id as
     * already on. The 1 ms minimum latency and override deadline make it run almost at once, and
     * the deadline lets it start even before the any-network constraint is met.
     */
    fun startThankYouService() {
        val builder: JobInfo.Builder
        val componentName = ComponentName(requireContext(), ThankYouService::class.java)
        val mJobScheduler = requireActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        if (!Helper.isJobServiceOn(requireContext(), 1)) {
            builder = JobInfo.Builder(1, componentName)
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            builder.setMinimumLatency(1)
            builder.setOverrideDeadline(1)
            val jb = builder.build()
            if (mJobScheduler.schedule(jb) == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) Log.e("tag", "Job scheduled!")

            } else {
                if (Helper.isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

    /**
     * Resets the pending state, then sorts the payments: expired ones are cancelled through the
     * presenter and unexpired ones are kept. paymentDetail ends up as the last kept payment with
     * package data. When the promo's first package matches a pending package, the banner switches
     * from the promo to continuing that payment. The follow-up job is started on every call.
     */
    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {
        val paymentPending = ArrayList<PaymentDetail.PaymentData>()
        paymentDetail = null
        GlobalVar.getInstance().isPending = false
        if (GlobalVar.getInstance().dataPromo != null) {
            view!!.findViewById<LinearLayout>(R.id.ln_promo).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
        }
        if (!list.isNullOrEmpty()) {
            var haspending = false
            for (i in list.indices) {
                val expired = list.get(i).expiredPayment
                val longDiff = Helper.getDateServer(expired).time - Date().time

                if (Helper.isLog()) Log.e(
                    "tag",
                    "=========== noted longdiff home $longDiff====" + Helper.getFullDateFromDate4(
                        Date()
                    )
                )
                if (longDiff > 0) {
                    haspending = true
                    paymentPending.add(list.get(i))
                } else {
                    if (Helper.isLog()) Log.e("tag", "======== noted: cancel payment ${list.get(i).id}")
                    homePresenter.cancelPayment("${list.get(i).id}")
                }
            }
            if (haspending) {
                GlobalVar.getInstance().isPending=true
                for (n in paymentPending.indices) {
                    if (paymentPending.get(n).packagePayment != null) {
                        if (Helper.isLog()) Log.e(
                            "tag",
                            "====== noted: ada pending packagePayment${paymentPending.get(
                                n
                            ).packagePayment.id}"
                        )
                        paymentDetail = paymentPending.get(n)
                        if (paymentPending.get(n)?.packagePayment?.id != null) {
                            if (GlobalVar.getInstance().dataPromo != null) {

                                if ((GlobalVar.getInstance().dataPromo.detail.get(0) as Promotion.DataDetail).packageId == paymentPending.get(
                                        n
                                    )?.packagePayment?.id
                                ) {
                                    view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.ln_promo).visibility = View.GONE
                                    view!!.findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.tv_lanjut).text = "Paket " + paymentDetail?.packagePayment?.name
                                }
                            } else {
                                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
                            }
                        }
                    } else if (paymentPending.get(n).detailPackage != null) {
                        for ((index, value) in paymentPending.get(n).detailPackage.withIndex()) {
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "====== noted: ada pending detail package ${value.packageId}"
                            )
                            paymentDetail = paymentPending.get(n)

                            if (GlobalVar.getInstance().dataPromo != null) {

                                if ((GlobalVar.getInstance().dataPromo.detail.get(0) as Promotion.DataDetail).packageId == value?.packageId
                                ) {
                                    view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.ln_promo).visibility = View.GONE
                                    view!!.findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.tv_lanjut).text = "Paket " + value.packageDetail.name
                                }
                            } else {
                                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
                            }
                        }

                    }

                }
            }
        }
        startThankYouService()
    }

    /**
     * Appends the exercises to latihanList; an empty answer hides the section.
     */
    override fun setupDataLatihan(list: List<MeditationLatihan2.MeditationRows>) {
        if (!list.isNullOrEmpty()) {
            latihanList.addAll(list)
            latihanAdapter.notifyDataSetChanged()
            view!!.findViewById<LinearLayout>(R.id.shimmer_latihan).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ln_latihan).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ln_latihan).visibility = View.GONE
        }
    }

    /**
     * The exercise needs a title, since the !! throws otherwise; the meditation fragment opens
     * with source latihan.
     */
    override fun OnClick(latihan: MeditationLatihan2.MeditationRows, view: View) {
        Helper.logFirebaseEvent(requireContext(), "latihan ${latihan.title}".lowercase().replace(" ", "_"), "latihan ${latihan.title}")

        Helper.sendAmplitude(requireContext(), "click_meditasi_latihan", "title", latihan.title!!.lowercase().replace(" ", "_"))
        var bundle = Bundle()
        bundle.putString("meditasiId", "${latihan.id}")
        bundle.putString("categoryId", "${latihan.category.id}")
        bundle.putString("source", "latihan")

        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * Confirmation dialog that cannot be cancelled. Redeem cancels the pending payment
     * (paymentDetail must still be set when tapped), reloads payment details and opens the promo
     * dialog. The other button continues the pending payment through gotoWaiting.
     */
    fun showPendingPromo() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val img = dialog.findViewById<ImageView>(R.id.iv_dialog)
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        val txtDetail = dialog.findViewById<TextView>(R.id.tv_detail)
        val btnNext = dialog.findViewById<Button>(R.id.btn_next)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnClose = dialog.findViewById<ImageButton>(R.id.btn_close)

        img.setImageResource(R.drawable.popup_diskon)
        title.text = "Mau membeli paket ini?"
        txtDetail.text =
            "Dengan membeli Paket Promo ini, maka transaksi kamu yang sedang aktif akan digantikan dengan transaksi baru."


        btnNext.text = "Redeem Paket Promo Sekarang"
        btnNext.setOnClickListener {
            dialog.dismiss()
            homePresenter.cancelPayment("${paymentDetail!!.id}")
            homePresenter.paymentDetail()
            showPromo()
        }

        btnCancel.text = "Lanjutkan Transaksi Sebelumnya"
        btnCancel.setOnClickListener {
            dialog.dismiss()
            gotoWaiting()
        }


        btnClose.visibility = View.VISIBLE
        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Reads the current user's stored meditation completions on the disk executor. When there are
     * any, it builds {"timezone", "meditationData": [classId, sessionId, status, duration,
     * createdAt per row]} and posts it from the main thread, observing the result with the
     * activity's lifecycle. A detached fragment skips the post. setSync deletes these rows.
     */
    fun lemparMeditasi() {
        val mDb: AppDatabase = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute(
            Runnable {
                val finishList: List<Finish> =
                    mDb.finishDao().loadFinishByUserId(Helper.getDecrypt("user_id"))
                if (finishList.size > 0) {
                    val jsonFinish = JSONObject()
                    jsonFinish.put("timezone", TimeZone.getDefault().getID())
                    val jsArrayData = JSONArray()


                    for (i in finishList.indices) {
                        val jsonData = JSONObject()
                        jsonData.put("classId", finishList[i]?.classId)
                        jsonData.put("sessionId", finishList[i]?.sessionId)
                        jsonData.put("status", finishList[i]?.status)
                        jsonData.put("duration", finishList[i]?.duration)
                        jsonData.put("createdAt", finishList[i]?.createdAt)

                        jsArrayData.put(jsonData)
                    }

                    jsonFinish.put("meditationData", jsArrayData)

                    val act = activity ?: return@Runnable
                    act.runOnUiThread(Runnable {
                        if (!isAdded) return@Runnable
                        helper.postMeditationSync(jsonFinish).observe(act, Observer {
                            if (it.success) {
                                helper.showLog("MeditationSync success")
                            } else {
                                helper.showLog("MeditationSync gagal")
                            }
                        })

                    })

                }
            }
        )
    }

    /**
     * Loads the user's completion rows on the disk executor and deletes each row on a thread of
     * its own.
     */
    override fun setSync() {
        val mDb = AppDatabase.getInstance(context)

        AppExecutors.getInstance().diskIO().execute {
            mDb.finishDao().loadFinishByUserId(Helper.getDecrypt("user_id")).forEach { data ->
                Thread {
                    mDb.finishDao().delete(data)
                    if (Helper.isLog()) {
                        Log.e("tag", "======== noted: finish delete ${data.userId}")
                    }
                }.start()
            }

        }
    }

    /**
     * Keys and values are paired by position, so both lists must keep the same order. package_type
     * is the fixed value "voucher" here.
     */
    fun sendEvent(event: String, source: String, code: String) {
        val keyMessage = ArrayList<String>()
        keyMessage.add("source")
        keyMessage.add("package_name")
        keyMessage.add("package_type")
        val valueMessage = ArrayList<String>()
        valueMessage.add(source)
        valueMessage.add(code)
        valueMessage.add("voucher")
        Helper.sendAmplitude(requireContext(), event, keyMessage, valueMessage)
    }

    /**
     * Same positional pairing of keys and values, with source and package type.
     */
    fun sendEvent2(event: String, source: String, type: String) {
        val keyMessage = ArrayList<String>()
        keyMessage.add("source")
        keyMessage.add("package_type")
        val valueMessage = ArrayList<String>()
        valueMessage.add(source)
        valueMessage.add(type)
        Helper.sendAmplitude(requireContext(), event, keyMessage, valueMessage)
    }

    /**
     * Shows at most two mood-matched journals; a single journal gets match_parent layout params.
     * Empty input leaves the row unchanged.
     */
    override fun setupMoodJournal(filter: List<JournalIndex.DataResult>) {
        if (filter.isNotEmpty()) {

            val data = ArrayList<JournalIndex.DataResult>()
            filter.forEach {
                data.add(it)
            }

            journalList.clear()
            view!!.findViewById<RecyclerView>(R.id.recycle_journal).visibility = View.VISIBLE

            if (data.size < 2){

                if (data.size == 0){
                    view!!.findViewById<RecyclerView>(R.id.recycle_journal).visibility = View.GONE
                }else{
                    journalList.addAll(data)
                    view!!.findViewById<RecyclerView>(R.id.recycle_journal).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0F)
                }


            }else{
                journalList.addAll(data.slice(0..1))
            }

            journalAdapter.notifyDataSetChanged()
        }


    }

    /**
     * Opens the tapped journal in the journal fragment with source rekomendasi_journal.
     */
    override fun OnClick(data: JournalIndex.DataResult, tag: View) {
        val bundle = Bundle()
        bundle.putString("id", data.id)
        bundle.putString("categoryId", data.categoryId)
                bundle.putString("source", "rekomendasi_journal")
        MainActivity.getInstance().gotoJournalFragment(bundle)
    }

    /**
     * Passes the voucher to the pricing screen together with the promo's meditation package when
     * there is one; with several, the last one wins.
     */
    override fun goVoucher(data: Voucher) {

        var meditasiObj: DataPackageAll? = null
        GlobalVar.getInstance().dataPromo.detail.forEach {
            if (it.packageData.packageType == "meditasi") {
                meditasiObj =
                    it.packageData
            }
        }

        val intent = Intent(activity, PricingMethodActivity::class.java)
        intent.putExtra("voucher", data)
        intent.putExtra("source", "voucher")
        if (meditasiObj != null)
            intent.putExtra("meditasi", meditasiObj)
        requireActivity().startActivityForResult(intent, 9)
    }

    /**
     * Opens the counseling topic form with the voucher. The last counseling-type content
     * (konseling, call or video) supplies the package, psychologist type and counseling type
     * extras. contents!! throws when the voucher has no contents.
     */
    override fun goVoucherKonseling(data: Voucher, isFree: Boolean) {
        val intent = Intent(activity, FormTopicCounselingActivity::class.java)
        intent.putExtra("redeem", data.voucher)
        intent.putExtra("source", "home")
        intent.putExtra("free", isFree)
        intent.putExtra("voucher", data)

        data.contents!!.forEach {
            if (it.`package`.packageType.toString() == "konseling"
                || it.`package`.packageType.toString() == "call"
                || it.`package`.packageType.toString() == "video"
            ) {
                intent.putExtra("selectedPackage", it.`package`)
                intent.putExtra("jenis", it.`package`.psychologType)
                intent.putExtra("counselingType", it.`package`.cluster?.counselingType)
            }
        }

        requireActivity().startActivityForResult(intent, 9)
    }

    /**
     * Records an earlier test when one exists, then starts the tooltip tour, which runs only while
     * tooltip_home is true.
     */
    override fun setupAssessment(data: AssessmentCheckModel?) {
        if (data != null && data.data.createdAt != null) {
            isAssessmentTest = true
            GlobalVar.getInstance().dateAssessmentTest = data.data.createdAt
        }

        showTooltip()
    }

    /**
     * isExpired picks the texts. The expired variant shows the lapsed message, and its second
     * button only closes the dialog. Otherwise day is shown as the days left, and the second
     * button opens LanggananActivity. The first button opens the meditation purchase with source
     * dialog_expired in both cases.
     */
    fun showDialogExpired(day: String, ivDrawable: Int, isExpired: Boolean) {

        val mContext = activity as Activity

        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dialogYesBtn = dialog.findViewById(R.id.btn_next) as Button
        val dialogNoBtn = dialog.findViewById(R.id.btn_cancel) as Button
        val dialogDetail = dialog.findViewById(R.id.tv_detail) as TextView
        val dialogIv = dialog.findViewById(R.id.iv_dialog) as ImageView
        val dialogTv = dialog.findViewById(R.id.tv_title) as TextView
        val dialogXBtn = dialog.findViewById(R.id.btn_close) as ImageButton
        dialogIv.setImageDrawable(ContextCompat.getDrawable(activity as Activity, ivDrawable))
        var source = ""

        if (isExpired) {
            source = "dialog_expired"

            dialogTv.text = "Masa berlaku paket meditasimu telah habis"
            dialogDetail.text =
                "Berlangganan lagi untuk mendapatkan akses dan benefit premium lebih lama"

            dialogYesBtn.text = "Berlangganan Sekarang"
            dialogNoBtn.text = "Lain Kali"
        } else {
            dialogTv.text =
                "Masa berlaku paket akan habis dalam $day hari"
            dialogDetail.text =
                "Segera perpanjang paket meditasimu untuk mendapatkan akses dan benefit premium lebih lama"

            dialogYesBtn.text = "Perpanjang Paket"
            dialogNoBtn.text = "Cek Status Paket"
            source = "dialog_expired"


        }

        dialogYesBtn.setOnClickListener {
            dialog.dismiss()
            gotoMeditasi(source)
        }

        dialogNoBtn.setOnClickListener {
            dialog.dismiss()

            if (!isExpired) {
                goToBerlangganan()
            }
        }

        dialogXBtn.visibility = View.VISIBLE
        dialogXBtn.setOnClickListener { dialog.dismiss() }


        dialog.show()

    }

    /**
     * Position 0 opens instant counseling (request code 77), 1 counseling plus and 2 couple
     * counseling; each goes to the counseling fragment with no arguments when an instant package
     * is active. 3 shows a coming-soon dialog, and other positions do nothing.
     */
    override fun onClickCounseling(position: Int) {
        when (position) {
            0 -> {

                if (isHaveRecentCounselingInstant) {
                    MainActivity.getInstance().gotoCounselingFragment(null)
                }else{
                    Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_instan")
                    val intent = Intent(activity, CounselingInstantPsychologistActivity::class.java)
                    intent.putExtra("source", "menu_konseling")
                    requireActivity().startActivityForResult(intent, 77)
                }
            }
            1 -> {
                if (isHaveRecentCounselingInstant) {
                    MainActivity.getInstance().gotoCounselingFragment(null)
                }else{
                    val bundle = Bundle()
                    bundle.putBoolean("counselingPlusFromHome", true)
                    MainActivity.getInstance().gotoCounselingFragment(bundle)
                }
            }
            2 -> {
                if (isHaveRecentCounselingInstant) {
                    MainActivity.getInstance().gotoCounselingFragment(null)
                }else{
                    val bundle = Bundle()
                    bundle.putBoolean("counselingCoupleFromHome", true)
                    MainActivity.getInstance().gotoCounselingFragment(bundle)
                }
            }
            3 -> {
                Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_offline")
                Helper.showDialogComingSoon(requireContext(), "konseling offline")
                Helper.sendAmplitude(requireContext(), "view_coming_soon")
            }

        }
    }

    override fun setupCounselingClient(
        data: List<UserPackage>,
        currentPage: Int,
        totalPage: Int
    ) {

    }

    /**
     * Parses both dates as UTC in "yyyy-MM-dd HH:mm:ss". A parse error or a false result from
     * CalendarHelper ends the method silently; on success the loading dialog and a waiting toast
     * appear.
     */
    private fun saveCalendar(title: String, start: String, end: String) {
        try {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            df.timeZone = TimeZone.getTimeZone("UTC")
            val startInMillis = df.parse(start) as Date
            val endInMillis = df.parse(end) as Date

            if (!CalendarHelper.makeNewCalendar(
                activity,
                "Reminder Konseling", "Lanjutkan konseling mu!",
                startInMillis.time, endInMillis.time,
                Helper.getFullDateFromDate6(startInMillis),
                0
            )) return

        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        showDialog()
        Helper.showToast(requireContext(), "Mohon tunggu, sedang mengatur kalender Anda")

        // After 5000 ms the loading dialog is hidden and success is reported.
        Handler().postDelayed({
            hideDialog()
            // The toast is skipped when the fragment has no context by then.
            context?.let { Helper.showToast(it, "Berhasil mengupdate reminder") }
        }, 5000)
    }

    /** app/info's settings go to GlobalVar; MainActivity tints the home bar with its hbColor. */
    private fun getAppInfo() {
        // The stored token goes with the request. A failed call, an error response without a body,
        // or JSON that cannot be parsed leaves GlobalVar unchanged.
        ApiUrl.getApi2(requireContext()).getAppInfo(Prefs.getString("token", "")).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: retrofit2.Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                val info = response.body()?.string()?.let { runCatching { Gson().fromJson(it, AppInfoResponse::class.java) }.getOrNull() } ?: return
                GlobalVar.getInstance().appInfoResponse = info.data
                (activity as? MainActivity)?.updateStatusBar(this@HomeClientFragment)
            }

            override fun onFailure(call: retrofit2.Call<ResponseBody>, t: Throwable) {}
        })
    }

    override fun onClickNegative() {}

    override fun onClickNegativeVoucher() {}
}
