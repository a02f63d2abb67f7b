package nozero.apps1.ui.home

import android.os.CountDownTimer
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.OnboardingMeditation
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.MeditationLatihan2
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.story.Story
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.StoryAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener

/**
 * Implements every adapter and dialog click callback itself, so the fragment can be passed
 * directly as the listener wherever one is required.
 */
class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick,
    RecentAdapter.Onclick, DialogClickListener, DialogVoucherClickListener,
    TimeAdapter.Onclick,
    LatihanAdapter.Onclick, JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {
    private var goTo = 0
    private var isAssessmentTest:Boolean = false
    private var isHaveRecentCounseling:Boolean = false
    private var isHaveRecentCounselingInstant:Boolean = false
    private var isHaveRecentJournal:Boolean = false
    private var indexKonseling = 0
    private var indexMeditasi = 0
    private lateinit var homePresenter: HomePresenter
    private lateinit var counselingSliderAdapter: CounselingPagerAdapter
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var appPackageName:String= "nozero.apps1"
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var listener: InstallStateUpdatedListener
    private lateinit var horizontalLayoutManager: LinearLayoutManager
    private lateinit var lelapAdapter: RekomAdapter
    private lateinit var lelapList: ArrayList<OnboardingMeditation>
    private lateinit var lelapLayoutManager: LinearLayoutManager
    private lateinit var horizontalLayoutManager2: LinearLayoutManager
    private lateinit var rekomAdapter: RekomAdapter
    private lateinit var rekomList: ArrayList<OnboardingMeditation>
    private lateinit var journalLayoutManager: LinearLayoutManager
    private var scrollListener2: RecyclerView.OnScrollListener? = null
    private lateinit var horizontalLayoutManager3: LinearLayoutManager
    private lateinit var recentList: ArrayList<MeditationRecent.DataRecent>
    private lateinit var recentAdapter: RecentAdapter
    private lateinit var waktuList: ArrayList<MeditationTime.DataRecent>
    private lateinit var waktuAdapter: TimeAdapter
    private var seriesMeditation: MeditationRecent.DataRecent? = null
    private lateinit var latihanList: ArrayList<MeditationLatihan2.MeditationRows>
    private lateinit var latihanAdapter: LatihanAdapter
    private lateinit var journalList: ArrayList<JournalIndex.DataResult>
    private lateinit var journalAdapter: JournalAdapter
    private lateinit var storyList: ArrayList<Story>
    private lateinit var storyAdapter: StoryAdapter
    private var scrollListener3: RecyclerView.OnScrollListener? = null
    private var stageJam = ""
    private var paymentDetail: PaymentDetail.PaymentData? = null
    /**
     * Null until a countdown is started. Keeping the reference lets a running timer be cancelled
     * later.
     */
    private var timer: CountDownTimer? = null
    private var selectedJournalId:String? = null
    private var selectedCategoryJournalId:String? = null
    override fun getLayout(): Int {
        return R.layout.fragment_home_client
    }

    fun getGoTo(): Int = goTo

    fun setGoTo(goToValue: Int) {
        goTo = goToValue
    }

    /**
     * Read fresh from the layout manager on every access, never cached. Reading it before
     * horizontalLayoutManager is assigned throws, because the field is lateinit.
     */
    private val lastVisibleItemPosition: Int
        get() = horizontalLayoutManager.findLastVisibleItemPosition()

    /**
     * Same rule as lastVisibleItemPosition, tied to horizontalLayoutManager2.
     */
    private val lastVisibleItemPosition2: Int
        get() = horizontalLayoutManager2.findLastVisibleItemPosition()

    /**
     * Same rule as lastVisibleItemPosition, tied to horizontalLayoutManager3.
     */
    private val lastVisibleItemPosition3: Int
        get() = horizontalLayoutManager3.findLastVisibleItemPosition()

    fun getStageJam(): String {
        return stageJam
    }

    fun setStageJam(stageJamValue: String) {
        stageJam = stageJamValue
    }

    /**
     * Stays null until setPaymentDetail is called with a value, so callers must handle null.
     */
    fun getPaymentDetail(): PaymentDetail.PaymentData? {
        return paymentDetail
    }

    fun setPaymentDetail(paymentDetailValue: PaymentDetail.PaymentData?) {
        paymentDetail = paymentDetailValue
    }

    /**
     * Parallel to tooltipHomeTextWithActivity, index by index: entry i there is the tooltip text
     * for view i here. Both hold seven entries. Adding, removing or reordering one list without
     * the other shows text against the wrong view.
     */
    private val viewTooltipHomeWithActivity = mutableListOf(
        R.ViewIds.layout_top_bar,
        R.ViewIds.layout_mood,
        R.ViewIds.layout_assessment,
        R.ViewIds.layout_recent,
        R.ViewIds.layout_counseling,
        R.ViewIds.layout_story,
        R.ViewIds.layout_meditation,
    )

    /**
     * Must stay the same length and order as viewTooltipHomeWithActivity. The fourth entry belongs
     * to layout_recent.
     */
    private val tooltipHomeTextWithActivity = mutableListOf(
        "Nikmati beragam reward dengan berbagi kode referral " +
                "atau menggunakan kode voucher di sini!",
        "Isi Mood Tracker setiap hari dan dapatkan laporan mood bulanan kamu dalam bentuk grafik!",
        "Kenali diri sendiri lebih baik dengan mengikuti tes kesehatan mental",
        "Akses setiap aktivitas terakhir yang kamu lakukan " +
                "di aplikasi Lumera dengan mudah dan cepat di sini!",
        "Lihat beragam jenis konseling bersama Psikolog " +
                "yang dapat membantu mengatasi masalahmu di sini",
        "Beragam artikel menarik dari Lumera seputar informasi dan tips mengenai " +
                "Konseling, Meditasi, dan lainnya untukmu",
        "Lihat seluruh paket meditasi yang Lumera tawarkan beserta penjeleasannya di sini!"
    )

    /**
     * The same sequence as viewTooltipHomeWithActivity without layout_recent, giving six entries.
     * This suits a home screen that has no recent activity to point at.
     */
    private val viewTooltipHomeNoActivity =
        mutableListOf(
            R.ViewIds.layout_top_bar,
            R.ViewIds.layout_mood,
            R.ViewIds.layout_assessment,
            R.ViewIds.layout_counseling,
            R.ViewIds.layout_story,
            R.ViewIds.layout_meditation,
        )

    /**
     * Pairs with viewTooltipHomeNoActivity. It is tooltipHomeTextWithActivity with the
     * layout_recent text removed, so both lists hold six entries in matching order.
     */
    private val tooltipHomeTextNoActivity =
        mutableListOf(
            "Nikmati beragam reward dengan berbagi kode referral " +
                    "atau menggunakan kode voucher di sini!",
            "Isi Mood Tracker setiap hari dan dapatkan laporan mood bulanan kamu dalam bentuk grafik!",
            "Kenali diri sendiri lebih baik dengan mengikuti tes kesehatan mental",
            "Lihat beragam jenis konseling bersama Psikolog " +
                    "yang dapat membantu mengatasi masalahmu di sini",
            "Beragam artikel menarik dari Lumera seputar informasi dan tips mengenai " +
                    "Konseling, Meditasi, dan lainnya untukmu",
            "Lihat seluruh paket meditasi yang Lumera tawarkan beserta penjeleasannya di sini!"
        )
}
