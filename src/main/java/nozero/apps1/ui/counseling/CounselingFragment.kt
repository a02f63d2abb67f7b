/*
 * Runs the client's counseling screen: four counseling-type tabs, the user's active packages with
 * their sessions, a bar for a pending payment, an assessment-test button and a horizontal strip of
 * grouped reviews. onMain builds the views and fires several presenter loads, and the presenter
 * answers through the CounselingContract.View callbacks, which fill fields and toggle layouts.
 * clientCounselingArr is shared state: setupUserPackage pages entries into it and decides the
 * active or inactive layout, and setChatRoomBadge later writes room unread counts and dates onto
 * the same entries. Choosing a topic runs through showDialogTopic, onClickTopic and
 * goToCounseling, which share selectedTopicData, topicList and dialogTopic, so they must be read
 * together.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.judemanutd.autostarter.AutoStartPermissionHelper
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.remote.QiscusApi

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.assessment.AssessmentCheckModel
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.counseling.ReviewCounseling
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.assessment.BridgingAssessmentActivity
import nozero.apps1.ui.counseling.adapter.CategoryCounselingAdapter
import nozero.apps1.ui.counseling.adapter.ClientCounselingAdapter
import nozero.apps1.ui.counseling.adapter.ReviewCounselingAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.review.NewReviewListActivity
import nozero.apps1.ui.setting.NotificationActivity
import nozero.apps1.ui.setting.WaitingKonselingActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Every clickable view registered in setOnClick routes to the single onClick below by view id.
 * OnClickReview is called back by the review strip's adapter, and onClickTopic by the topic list
 * inside the topic dialog.
 */
class CounselingFragment : BaseFragment(), CounselingContract.View, View.OnClickListener, ReviewCounselingAdapter.OnClickReview,
    CategoryCounselingAdapter.OnClickTopic {

    /**
     * Created in onMain. getDataClient and the refresh listener create it again if it is still
     * uninitialized, so those paths do not throw UninitializedPropertyAccessException.
     */
    private lateinit var counselingPresenter: CounselingPresenter
    /**
     * Created in setAdapter. getDataClient wraps its clearData call in a try because this lateinit
     * may not be set yet when that method runs.
     */
    lateinit var clientCounselingAdapter: ClientCounselingAdapter
    /**
     * Built up page by page in setupUserPackage and reset when page 1 arrives. New entries are
     * added only when their type is konseling, call or video, but an entry whose id is already
     * present is replaced whatever its type.
     */
    private var clientCounselingArr = arrayListOf<UserPackage>()
    /**
     * Set only in setupUserPackage, and only when the fragment has no arguments. It decides
     * whether btn_profile returns to the overview or opens the profile screen.
     */
    private var isHasInstantCounseling = false
    /**
     * getLong returns 0 when the key is absent. After the last page, a matching ongoing or
     * starting session is opened and this is reset to 0, so a later load does not open the room
     * again.
     */
    private var chatId: Long = 0
    /**
     * Passed unchanged as the "iscall" extra in directToChat. This class never assigns it.
     */
    var iscall = false
    /**
     * The last unexpired payment found in setupPaymentDetail whose package is konseling, call or
     * video. Its URL field decides which waiting screen btn_lanjut_payment opens.
     */
    private var pendingPayment: PaymentDetail.PaymentData? = null
    /**
     * Keeps the last non-null list from setupReview. OnClickReview filters it by user package id.
     */
    private var listReview: List<ReviewCounseling.Data> = arrayListOf()
    private var reviewAdapter: ReviewCounselingAdapter? = null
    /**
     * The topic ticked in the dialog. onClickTopic sets it. showDialogTopic, the plus and couple
     * buttons and a completed goToCounseling clear it. goToCounseling only treats the topic as
     * chosen while it is non-null.
     */
    private var selectedTopicData: CategoryCounselingResponse.Data? = null
    /**
     * Filled by setupCategoryCounseling. The last element is treated throughout as the free-text
     * topic: picking it shows et_more_option, and its id is sent with "***" and the typed text
     * appended.
     */
    private var topicList = arrayListOf<CategoryCounselingResponse.Data>()
    private var topicCounselingAdapter: CategoryCounselingAdapter? = null
    /**
     * The most recent topic dialog. goToCounseling and onClickTopic read its views with !!, so
     * they rely on a dialog having been built before selectedTopicData becomes non-null.
     */
    private var dialogTopic: Dialog? = null
    /**
     * True shows view_yes, the package list. False shows view_no, the tab content.
     * setInstantCounseling applies it, and btn_profile and btn_back_to_counseling flip it.
     */
    private var isSeeCounseling = false
    /**
     * Becomes true in setupAssessment when a test date exists and is never set back to false here.
     * It switches btn_start_assessment_test between the repeat dialog and starting the test
     * directly.
     */
    private var isAssessmentTest = false

    override fun getLayout(): Int {
        return R.layout.fragment_counseling_client
    }

    /**
     * Everything here uses requireView(), so it must run after the view exists. The calls that
     * read views (changeTabCounseling, setAdapter and the rest) come after the presenter is built.
     */
    override fun onMain(view: View, savedInstanceState: Bundle?) {
        Helper.setStatusBar(requireActivity(), resources.getColor(R.color.colorWhite))
        MainActivity.getInstance().updateStatusBar(this)

        counselingPresenter = CounselingPresenter(requireContext(), this, activity as Activity)
        // The plus tab is selected by default. The argument checks below may then select another
        // tab, so the last matching key wins: couple beats plus when both keys are present.
        changeTabCounseling("plus")
        if (arguments != null) {
            chatId = requireArguments().getLong("extra_room_id")
            if (requireArguments().containsKey("qisqusRoomId")) {
                // When both keys are present, qisqusRoomId wins because it is read second.
                chatId = requireArguments().getLong("qisqusRoomId")
            }
            // Started through the activity, so the result for request code 77 reaches the
            // activity's onActivityResult and not this fragment's. topicList holds only what this
            // instance already loaded.
            if (requireArguments().containsKey("wantInstant")) {
                val intent = Intent(requireActivity(), CounselingInstantPsychologistActivity::class.java)
                intent.putParcelableArrayListExtra("topicCounseling", topicList)
                intent.putExtra("source", "menu_konseling")
                requireActivity().startActivityForResult(intent, 77)
            }
            if (requireArguments().containsKey("wantPlus")) {
                changeTabCounseling("plus")
            }
            if (requireArguments().containsKey("counselingPlusFromHome")) {
                changeTabCounseling("plus")
            }
            if (requireArguments().containsKey("counselingCoupleFromHome")) {
                changeTabCounseling("couple")
            }
        }
        // setAdapter has to run before getDataClient at the end of this method, because
        // setupUserPackage uses clientCounselingAdapter without a guard.
        setAdapter()
        initContentTab()
        initTooltipNotif()
        setOnClick()

        Helper.logFirebaseEvent(requireContext(), "main_menu_konseling", "Main Menu Konseling")
        // Debug-only log of the stored tooltip flags, shown when Helper.isLog() is true.
        if (Helper.isLog())
            Log.e(
                "tag",
                "======== value konseling " + Prefs.getBoolean("tooltip_home", false) + "===" + Prefs.getBoolean("tooltip_meditasi", false) + "===" + Prefs.getBoolean(
                    "tooltip_konseling", false) + "===" + Prefs.getBoolean("tooltip_profile", false) + "===" + Prefs.getBoolean(
                    "tooltip_reward", false) + "===" + Prefs.getBoolean("tooltip_journal", false) + "===" + Prefs.getBoolean("tooltip_journey", false)
            )
        // Clears the package adapter and requests page 1 with isRefresh true. It may also show the
        // one-time autostart dialog.
        getDataClient(true)
        MainActivity.getInstance().refreshBadge(false)

        Helper.sendAmplitude(requireContext(), "view_menu_konseling", "source", "menu")
        // This load also ends with a badge refresh: landing after getDataClient's load, it would
        // otherwise replace the packages with copies that have no unread counts.
        counselingPresenter.getActiveUserPackage(1, true)
        // Each of these loads answers through its own callback: setupAssessment,
        // setupPaymentDetail (which may also cancel expired payments) and setupReview.
        counselingPresenter.getAssessmentCheck()
        counselingPresenter.paymentDetail()
        counselingPresenter.getReviewCounseling()
        (activity as MainActivity).setFragmentRefreshListener(object : MainActivity.FragmentRefreshListener {
            override fun onRefresh() {
                val fragment =
                    requireActivity().supportFragmentManager.findFragmentById(R.id.rv_content)
                if (fragment is CounselingFragment) {
                    // Checks the presenter of the fragment that was found, while the assignment
                    // sets this instance's field, which the later calls in this block use.
                    if (!fragment::counselingPresenter.isInitialized) {
                        counselingPresenter = CounselingPresenter(requireContext(), fragment, activity as Activity)
                    }
                    getDataClient(false)
                    // Runs with the current flags before the reload returns. setupUserPackage
                    // applies the new state when its last page arrives.
                    setInstantCounseling()
                    counselingPresenter.getActiveUserPackage(1, false)
                    counselingPresenter.getAssessmentCheck()
                    counselingPresenter.paymentDetail()
                    counselingPresenter.getReviewCounseling()
                }
            }

        })
    }

    /**
     * Switches between the package list and the tab content. In list mode btn_profile replaces
     * btn_history. Without an instant package the profile icon becomes a back arrow, matching
     * onClick, where btn_profile then flips back to the tab content.
     */
    private fun setInstantCounseling() {

        if (isSeeCounseling) {
            Helper.sendAmplitude(requireContext(), "view_konseling_aktif")
            requireView().findViewById<ConstraintLayout>(R.id.view_yes).visibility = VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.view_no).visibility = GONE
            requireView().findViewById<RelativeLayout>(R.id.btn_profile).visibility = VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.btn_history).visibility = GONE
            if (!isHasInstantCounseling) {
                requireView().findViewById<ImageView>(R.id.img_profile).setImageDrawable(resources.getDrawable(R.drawable.arrow_back))
            }
            requireView().findViewById<LinearLayout>(R.id.btn_back_to_counseling).visibility = GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.view_yes).visibility = GONE
            requireView().findViewById<ConstraintLayout>(R.id.view_no).visibility = VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.btn_history).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.img_profile).setImageDrawable(resources.getDrawable(R.drawable.ic_profile_new)
            )

            // Only an explicit false counts. For example, packages with isInstant values [true,
            // null] give no match, so btn_back_to_counseling stays hidden.
            val isHavePlusCounseling = clientCounselingArr.any { it.`package`?.isInstant == false }
            if (isHavePlusCounseling) {
                requireView().findViewById<LinearLayout>(R.id.btn_back_to_counseling).visibility = VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.btn_back_to_counseling).visibility = GONE
            }
        }
    }

    /**
     * Builds the same sentence four times, once per tab. Each clickable tail opens the rules
     * screen for its own type through showMoreRuleCounseling.
     */
    private fun initContentTab() {

        val ss = SpannableString("Ingin mengetahui lebih lanjut? Baca selengkapnya")
        val col1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showMoreRuleCounseling("instant")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorPrimary)
                ds.isUnderlineText = false
            }
        }
        // Offset 31 is the first character after "lanjut? ", so only the trailing phrase is
        // clickable and styled. Changing the sentence means changing this offset, or setSpan can
        // throw IndexOutOfBoundsException.
        ss.setSpan(col1, 31, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        requireView().findViewById<TextView>(R.id.tv_rule_content_instant).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_rule_content_instant).text = ss

        val ss1 = SpannableString("Ingin mengetahui lebih lanjut? Baca selengkapnya")
        val col2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showMoreRuleCounseling("plus")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorPrimary)
                ds.isUnderlineText = false
            }
        }
        ss1.setSpan(col2, 31, ss1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_rule_content_plus).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_rule_content_plus).text = ss1

        val ss2 = SpannableString("Ingin mengetahui lebih lanjut? Baca selengkapnya")
        val col3 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showMoreRuleCounseling("couple")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorPrimary)
                ds.isUnderlineText = false
            }
        }
        ss2.setSpan(col3, 31, ss2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_rule_content_couple).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_rule_content_couple).text = ss2

        val ss3 = SpannableString("Ingin mengetahui lebih lanjut? Baca selengkapnya")
        val col4 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showMoreRuleCounseling("offline")
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorPrimary)
                ds.isUnderlineText = false
            }
        }
        ss3.setSpan(col4, 31, ss3.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_rule_content_offline).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_rule_content_offline).text = ss3
    }

    /**
     * Sets all four tabs to the unselected style and hides their content. changeTabCounseling
     * calls it first so only the requested tab is highlighted. An unknown type leaves all four
     * unselected and hidden.
     */
    private fun resetTabCounseling() {

        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_instant).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_unselected)
        requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_instant).setColorFilter(
            ContextCompat.getColor(
                requireContext(), R
                        .color.colorPrimary))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_instant).setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_instant).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenRegular)
        requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_instant).visibility = GONE

        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_plus).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_unselected)
        requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_plus).setColorFilter(
            ContextCompat.getColor(requireContext(), R
                .color.colorPrimary))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_plus).setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_plus).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenRegular)
        requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_plus).visibility = GONE

        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_couple).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_unselected)
        requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_couple).setColorFilter(
            ContextCompat.getColor(requireContext(), R
                .color.colorPrimary))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_couple).setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_couple).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenRegular)
        requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_couple).visibility = GONE

        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_offline).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_unselected)
        requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_offline).setColorFilter(
            ContextCompat.getColor(requireContext(), R
                .color.colorPrimary))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_offline).setTextColor(ContextCompat.getColor(requireContext(), R.color.textColor))
        requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_offline).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenRegular)
        requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_offline).visibility = GONE
    }

    /**
     * Each call also sends a view event for the tab, including the default call and the
     * argument-driven calls made from onMain and setupUserPackage.
     */
    private fun changeTabCounseling(type: String) {

        resetTabCounseling()
        when (type) {
            "instant" -> {
                Helper.sendAmplitude(requireContext(), "view_konseling_instan")
                requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_instant).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_selected)
                requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_instant).setColorFilter(
                    ContextCompat.getColor(
                        requireContext(), R
                            .color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_instant).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_instant).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenSemiBold)
                requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_instant).visibility = VISIBLE
            }
            "plus" -> {
                Helper.sendAmplitude(requireContext(), "view_konseling_plus")
                requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_plus).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_selected)
                requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_plus).setColorFilter(
                    ContextCompat.getColor(requireContext(), R
                        .color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_plus).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_plus).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenSemiBold)
                requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_plus).visibility = VISIBLE
            }
            "couple" -> {
                Helper.sendAmplitude(requireContext(), "view_konseling_pasangan")
                requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_couple).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_selected)
                requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_couple).setColorFilter(
                    ContextCompat.getColor(requireContext(), R
                        .color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_couple).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_couple).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenSemiBold)
                requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_couple).visibility = VISIBLE
            }
            "offline" -> {
                Helper.sendAmplitude(requireContext(), "view_konseling_offline")
                requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_offline).background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bg_tab_counseling_client_selected)
                requireView().findViewById<ImageView>(R.id.iv_tab_counseling_client_offline).setColorFilter(
                    ContextCompat.getColor(
                        requireContext(), R
                            .color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_offline).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                requireView().findViewById<TextView>(R.id.tv_tab_counseling_client_offline).setTextAppearance(requireContext(), R.style.TextViewVerySmallOpenSemiBold)
                requireView().findViewById<LinearLayout>(R.id.content_tab_counseling_client_offline).visibility = VISIBLE
            }
        }
    }

    /**
     * Registers this fragment as the click listener for each button and tab handled in onClick. A
     * view not registered here never reaches onClick through this method.
     */
    private fun setOnClick() {
        requireView().findViewById<RelativeLayout>(R.id.btn_history).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.view_history).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_start_counseling).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_profile).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_lanjut_payment).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btn_back_to_counseling).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_instant).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_plus).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_couple).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.tab_counseling_client_offline).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btn_choose_counseling_instant).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_choose_counseling_plus).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_choose_counseling_couple).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_choose_counseling_offline).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btn_start_assessment_test).setOnClickListener(this)

        requireView().findViewById<ImageButton>(R.id.close_notif).setOnClickListener(this)
    }

    /**
     * v?.id is null for a null view, so no branch runs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_history, R.id.view_history -> {
                Helper.sendAmplitude(requireContext(), "view_history_konseling", "role", "user")
                Helper.sendAmplitude(requireContext(), "click_history")
                Helper.logFirebaseEvent(requireContext(), "click_riwayat_konseling", "Click Riwayat Konseling")
                val intent = Intent(requireActivity(), HistoryUserActivity::class.java)
                intent.putExtra("source", "klik icon riwayat menu konseling")
                // Started through the activity, so request code 9 is delivered to the activity's
                // onActivityResult.
                requireActivity().startActivityForResult(intent, 9)
            }
            R.id.btn_lanjut_payment -> {
                // Schedules the follow-up job and marks the pending flag before leaving, whichever
                // waiting screen is chosen below.
                startThankYouService()

                // The safe call makes this true both when no pending payment was found and when it
                // has no URL. In either case WaitingActivity opens with the konseling type and
                // wantHome.
                if (pendingPayment?.midtransUrl == null) {
                    val intent = Intent(requireActivity(), WaitingActivity::class.java)
                    intent.putExtra("type", "konseling")
                    intent.putExtra("wantHome", true)
                    requireActivity().startActivityForResult(intent, 77)
                } else {
                    val intent = Intent(requireContext(), WaitingKonselingActivity::class.java)
                    requireActivity().startActivityForResult(intent, 9)
                }
            }
            R.id.btn_start -> {
                goToCounseling("section_awal", "plus")
            }
            R.id.btn_choose_counseling_instant -> {
                Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_instan")
                val intent = Intent(requireActivity(), CounselingInstantPsychologistActivity::class.java)
                // Passes topicList as it stands, which is empty if no categories have been loaded
                // yet.
                intent.putParcelableArrayListExtra("topicCounseling", topicList)
                intent.putExtra("source", "menu_konseling")
                requireActivity().startActivityForResult(intent, 77)
            }
            R.id.btn_choose_counseling_plus -> {
                Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_plus")
                // Clearing both forces goToCounseling to fetch categories again.
                // setupCategoryCounseling then opens a fresh topic dialog for the chosen package
                // type.
                selectedTopicData = null
                topicList = arrayListOf()
                goToCounseling("konseling_plus_card", "plus")
            }
            R.id.btn_choose_counseling_couple -> {
                Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_pasangan")
                selectedTopicData = null
                topicList = arrayListOf()
                goToCounseling("konseling_plus_card", "couple")
            }
            R.id.btn_choose_counseling_offline -> {
                Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_offline")
                // Offline counseling only shows the coming-soon dialog and logs two events. No
                // screen is opened.
                Helper.showDialogComingSoon(requireContext(), "konseling offline")
                Helper.sendAmplitude(requireContext(), "view_coming_soon")
            }
            R.id.tab_counseling_client_instant -> {
                changeTabCounseling("instant")
            }
            R.id.tab_counseling_client_plus -> {
                changeTabCounseling("plus")
            }
            R.id.tab_counseling_client_couple -> {
                changeTabCounseling("couple")
            }
            R.id.tab_counseling_client_offline -> {
                changeTabCounseling("offline")
            }
            R.id.close_notif -> {
                // initTooltipNotif reads this preference, so the banner stays hidden on later
                // visits too.
                Prefs.putBoolean("tooltip_notif_hide", true)
                requireView().findViewById<LinearLayout>(R.id.ln_notif).visibility = GONE
            }
            R.id.btn_bantuan -> {
                Helper.sendAmplitude(requireContext(), "view_panduan_konseling", "source", "konseling_panduan")
                Helper.logFirebaseEvent(requireContext(), "read_panduan_konseling", "Read Panduan Konseling")
                val intent = Intent(requireActivity(), WebViewActivity::class.java)
                intent.putExtra("url", "https://counseling-guide.example/konseling.html")
                intent.putExtra("chat", 1)
                requireActivity().startActivityForResult(intent, 9)
            }
            R.id.btn_profile -> {
                // In list mode with no instant package, the icon shows a back arrow, so a tap
                // returns to the tab content. Otherwise it opens the profile screen with request
                // code 99.
                if (isSeeCounseling && !isHasInstantCounseling) {
                    isSeeCounseling = !isSeeCounseling
                    setInstantCounseling()
                } else {
                    val intent = Intent(requireActivity(), ProfileActivity::class.java)
                    requireActivity().startActivityForResult(intent, 99)
                }
            }
            R.id.btn_back_to_counseling -> {
                // Only acts from the tab content (isSeeCounseling false) and when there is no
                // instant package. It switches to the package list.
                if (!isSeeCounseling && !isHasInstantCounseling) {
                    isSeeCounseling = !isSeeCounseling
                    setInstantCounseling()
                }
            }
            R.id.btn_start_assessment_test -> {
                // The date comes from GlobalVar, where setupAssessment stored it. It is only
                // present once that callback has reported a test.
                if (isAssessmentTest) {
                    //sudah melakukan asses test
                    val alertDialog = Dialog(requireContext())
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    alertDialog.setCancelable(false)
                    alertDialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
                    alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    // The views are looked up after setContentView on the dialog. The layout must
                    // contain all five ids, or the accesses below throw a NullPointerException.
                    val btn_yes = alertDialog.findViewById<Button>(R.id.btn_yes)
                    val btn_no = alertDialog.findViewById<Button>(R.id.btn_no)
                    val tv_title = alertDialog.findViewById<TextView>(R.id.tv_title)
                    val tv_desc = alertDialog.findViewById<TextView>(R.id.tv_desc)
                    val iv_header = alertDialog.findViewById<ImageView>(R.id.iv_header)

                    iv_header.visibility = VISIBLE
                    iv_header.setImageResource(R.drawable.ic_repeat_assessment)

                    tv_title.text = "Ingin mengulangi tes?"
                    var msg = ""
                    val dt: String = GlobalVar.getInstance().getDateAssessmentTest()
                    // The message contains a <b> tag, so it is passed through Html.fromHtml. From
                    // API 24 (N) the overload with a mode flag is used.
                    msg = "Kamu sudah melakukan tes pada " + Helper.getFullDateFromDate2(Helper.getDateServer(dt)) +
                            ". Jika dibutuhkan, kamu dapat mengulangi tes setiap <b>setiap 1-2 minggu</b> dari tes sebelumnya"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tv_desc.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        tv_desc.text = Html.fromHtml(msg)
                    }

                    btn_yes.text = "Ulangi Tes"
                    btn_yes.setOnClickListener {
                        alertDialog.dismiss()

                        val intent = Intent(requireContext(), BridgingAssessmentActivity::class.java)
                        intent.putExtra("source", "konseling_page")
                        requireActivity().startActivityForResult(intent, 1)


                    }
                    btn_no.text = "Lihat Hasil Tes"
                    btn_no.setOnClickListener {
                        alertDialog.dismiss()
                        val intent = Intent(requireContext(), HistoryUserActivity::class.java)
                        intent.putExtra("tab", 1)
                        intent.putExtra("source", "card home konseling")
                        requireActivity().startActivityForResult(intent, 77)
                    }
                    alertDialog.show()
                } else {
                    val intent = Intent(requireContext(), BridgingAssessmentActivity::class.java)
                    intent.putExtra("source", "konseling_page")
                    requireActivity().startActivityForResult(intent, 1)
                }//belum melakukan tes
            }
            R.id.btn_start_counseling -> {
                // showPlaceholder sets this exact text when loading fails, which turns the button
                // into a retry. With an active package it reloads everything through
                // getDataClient, otherwise only page 1 of packages without a refresh. Any other
                // text starts the plus purchase flow.
                if (requireView().findViewById<Button>(R.id.btn_start_counseling).text == "Coba Lagi") {
                    if (GlobalVar.getInstance().isActive) {
                        getDataClient(true)
                    } else {
                        counselingPresenter.getActiveUserPackage(1, false)
                    }
                } else {
                    goToCounseling("section_awal", "plus")
                }
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show)
            showDialog()
        else
            hideDialog()
    }

    /**
     * Called once per page. Entries are merged by id, and the next page is requested until the
     * last page. Only then is the adapter rebuilt, a pending room opened, and the list sorted. The
     * active or inactive layout is applied on every page.
     */
    override fun setupUserPackage(list: List<UserPackage>, lastPage: Int, realPage: Int, isRefresh: Boolean) {
        // A first page or an empty list starts over: the collected packages, the adapter and the
        // global list of open chat room ids are all cleared.
        if (clientCounselingArr.isEmpty() || realPage == 1) {
            clientCounselingArr = arrayListOf()
            clientCounselingAdapter.clearData()
            GlobalVar.getInstance().roomClient = arrayListOf()
        }
        list.forEach { userPackage ->
            if (clientCounselingArr.any { it.id == userPackage.id }) {
                val index = clientCounselingArr.first { it.id == userPackage.id }
                clientCounselingArr[clientCounselingArr.indexOf(index)] = userPackage
            } else {
                if (userPackage.packageType == "konseling" || userPackage.packageType == "call" || userPackage.packageType == "video") {
                    clientCounselingArr.add(userPackage)
                }
            }
            // Stores the role once, from the first package of any load, while the saved role is 0.
            // userPackage.user!! throws a NullPointerException if the package has no user.
            if (Prefs.getInt("role_id", 0) == 0) {
                Prefs.putInt("role_id", userPackage.user!!.roleId)
            }
            if (userPackage.sessionHistory != null) {
                // Records the chat room of every ongoing or starting session in
                // GlobalVar.roomClient without duplicates. The local isAdded shadows
                // Fragment.isAdded inside this block.
                userPackage.sessionHistory!!.forEach {
                    if (it.status == "ongoing" || it.status == "starting") {
                        var isAdded = false
                        GlobalVar.getInstance().roomClient.forEach { roomId ->
                            if (roomId == it.qiscusRoomId?.toLong()) {
                                isAdded = true
                            }
                        }
                        if (!isAdded) {
                            if (it.qiscusRoomId != null) {
                                GlobalVar.getInstance().roomClient.add(it.qiscusRoomId!!.toLong())
                            }
                        }
                    }
                }
            }
        }

        // Recursion through the presenter. For example, with lastPage 3, pages 1 and 2 each
        // request the next page and only page 3 reaches the else branch. An empty page also ends
        // the chain early.
        if (realPage != lastPage && list.isNotEmpty()) {
            counselingPresenter.getActiveUserPackage(realPage + 1, isRefresh)
        } else {

            // The adapter is filled with the unsorted list first. updateData below then passes the
            // sorted one.
            clientCounselingAdapter.clearData()
            clientCounselingAdapter.addDataList(clientCounselingArr)
            clientCounselingArr.forEach { user ->
                user.sessionHistory!!.forEach {
                    if (!it.qiscusRoomId.isNullOrEmpty() && it.qiscusRoomId!!.toLong() == chatId) {
                        if (it.status == "ongoing" || it.status == "starting") {
                            counselingPresenter.counselingOpen(it)
                            chatId = 0
                        }
                    }
                }
            }

            // Only refresh loads refresh the badge. For a non-refresh load, a later
            // setChatRoomBadge call is the one that puts unread counts onto the entries.
            if (isRefresh) {
                MainActivity.getInstance().refreshBadge(false)
            }
            // sortBy is stable and ascending, with nulls first. The second sort therefore keeps
            // date order among equal counts. For example, [a(unread 1, date 5), b(0, 9), c(0, 2)]
            // becomes c, a, b by date and then c, b, a by unread count.
            clientCounselingArr?.sortBy { it.latestDate }

            clientCounselingArr?.sortBy { it.unreadCount }

            clientCounselingAdapter.updateData(clientCounselingArr)
            clientCounselingAdapter.notifyDataSetChanged()
        }
        // Recomputed on every page from all entries collected so far. It is true when at least one
        // active package of type konseling, call or video is present.
        GlobalVar.getInstance().isActive = false
        if (clientCounselingArr.any()) {
            for (i in 0 until clientCounselingArr.size) {
                if (clientCounselingArr[i].status == "active" && (clientCounselingArr[i].packageType == "konseling" || clientCounselingArr[i].packageType == "call" || clientCounselingArr[i].packageType == "video"))
                    GlobalVar.getInstance().isActive = true
            }
        }
        // Active packages show the list container and hide the empty state. setInstantCounseling
        // then makes the final choice between view_yes and view_no.
        if (GlobalVar.getInstance().isActive) {
            requireView().findViewById<ConstraintLayout>(R.id.view_no).visibility = GONE
            requireView().findViewById<RelativeLayout>(R.id.btn_history).visibility = VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.view_yes).visibility = VISIBLE
            requireView().findViewById<LinearLayout>(R.id.view_active).visibility = VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rv_no_data).visibility = GONE

            // With arguments present, only the tab is changed. isSeeCounseling and
            // isHasInstantCounseling keep their earlier values, so setInstantCounseling may hide
            // view_yes again right after it was shown above.
            if (arguments != null) {
                if (requireArguments().containsKey("counselingPlusFromHome")) {
                    changeTabCounseling("plus")
                }
                if (requireArguments().containsKey("counselingCoupleFromHome")) {
                    changeTabCounseling("couple")
                }
            } else {
                // Without arguments, the list is shown whenever any package was collected, and the
                // back-arrow behaviour depends on whether one of them is instant.
                isSeeCounseling = clientCounselingArr.isNotEmpty()
                isHasInstantCounseling = clientCounselingArr.any { it.`package`?.isInstant == true }
            }

            setInstantCounseling()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.view_yes).visibility = GONE
            requireView().findViewById<ConstraintLayout>(R.id.view_no).visibility = VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.btn_history).visibility = VISIBLE
            requireView().findViewById<ImageView>(R.id.img_profile).setImageDrawable(resources.getDrawable(R.drawable.ic_profile_new))
        }

    }

    /**
     * Starts a fresh load from page 1. The presenter is created if needed, and the adapter is
     * cleared before the request, so the list is empty until setupUserPackage fills it.
     */
    fun getDataClient(isRefresh: Boolean) {
        if (clientCounselingArr == null) {
            clientCounselingArr = arrayListOf()
        }

        if (!::counselingPresenter.isInitialized) {
            counselingPresenter = CounselingPresenter(requireContext(), this, activity as Activity)
        }

        try {
            clientCounselingAdapter.clearData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        counselingPresenter.getActiveUserPackage(1, isRefresh)

        // The flag is saved before checking whether the device offers an autostart setting, so the
        // dialog is tried at most once per stored preference. isActive is read as setupUserPackage
        // last set it.
        if (!Prefs.getBoolean("is_show_autostart", false)) {
            if (GlobalVar.getInstance().isActive) {
                Prefs.putBoolean("is_show_autostart", true)
                val autoStartPermissionHelper = AutoStartPermissionHelper.getInstance()
                if (autoStartPermissionHelper.isAutoStartPermissionAvailable(requireContext())) {
                    showAutostartDialog()
                }
            }
        }
    }

    /**
     * Binds the package list and routes a tapped session by its status. Ongoing, starting and
     * closed sessions open or schedule the session. Open sessions begin. Request sessions go
     * through topic selection. Any other status shows a waiting toast.
     */
    private fun setAdapter() {
        clientCounselingAdapter = ClientCounselingAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_counseling).adapter = clientCounselingAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_counseling).apply {
            Helper.setRecycleViewVertical(this, requireContext())
        }
        clientCounselingAdapter.setOnItemClickListener(object : ClientCounselingAdapter.OnItemClickListener {
            override fun onItemClickListener(
                position: Int,
                session: SessionHistory,
                user: User?,
                psikolog: PsychologistProfile?,
                packageData: UserPackage.Package?,
                konselingCategory: UserPackage.KonselingCategory?
            ) {
                // The package and psychologist are copied onto the session because later steps
                // read them from it. directToChat, for example, uses session.package!! for the
                // psychologist type.
                session.`package` = packageData
                session.psikolog = psikolog
                if (session.status == "ongoing" || session.status == "starting" || session.status == "closed") {
                    // Instant packages always open the chat. A non-instant session that is
                    // starting without a start date goes to scheduling instead of the chat.
                    if (packageData?.isInstant == true) {
                        counselingPresenter.counselingOpen(session)
                    } else if (session.status == "starting" && session.startDate == null) {
                        // The event label is the title lowercased with spaces replaced by
                        // underscores, for example "Sesi 1" becomes "sesi_1". A null title gives
                        // the text "null".
                        Helper.sendAmplitude(requireContext(), "click_sesi", "sesi", session.title.toString().lowercase(Locale.getDefault()).replace(" ", "_"))
                        val intent = Intent(context, CounselingSetScheduleActivity::class.java)
                        intent.putExtra("profilePsychologist", session.psikolog as Parcelable?)
                        intent.putExtra("clusterId", session.`package`?.clusterId as Serializable?)
                        intent.putExtra("sessionId", session.id as Serializable?)
                        intent.putExtra("packageId", session.packageId as Serializable?)
                        intent.putExtra("selectedTypePackageCounseling", konselingCategory?.counselingType)

                        // Started from the fragment, unlike most screens here, so request code 99
                        // comes back to this fragment's onActivityResult.
                        startActivityForResult(intent, 99)
                    } else {
                        counselingPresenter.counselingOpen(session)
                    }
                } else if (session.status == "open") {
                    counselingPresenter.counselingBegin(session)
                } else if (session.status == "request") {
                    Log.e("tag", "====== packageData " + packageData + "===== " + session.`package`)
                    // Without loaded topics, categories are fetched first with this session
                    // attached. setupCategoryCounseling then opens the dialog, whose next button
                    // leads to RequestPsychologActivity.
                    if (topicList.isEmpty()) {
                        counselingPresenter.getCategoryCounseling(true, "plus", session)
                    } else {
                        showDialogTopic("plus", session)
                    }
                } else {
                    Helper.showToast(requireContext(), "Masih menunggu psikolog")
                }
            }

            override fun onItemMemberListener(position: Int, data: SessionHistory, nama: String, image: String?, duration: Int, psi: String, psikolog: PsychologistProfile?) {
            }
        })
    }

    /**
     * Labels a timestamp relative to today in the Indonesian locale by comparing the day strings
     * from Helper.getFullDateFromDate3. For example, today at 14:05 gives "Hari ini, 14.05",
     * yesterday gives "Kemarin, 14.05", and any other day gives the day, month name and time.
     */
    fun getDateName(inputDate: Date): String {
        val calendar: Calendar = Calendar.getInstance()
        val currentDate = Helper.getFullDateFromDate3(calendar.time)
        calendar.add(Calendar.DATE, -1)
        val yesterdayDate = Helper.getFullDateFromDate3(calendar.time)
        val sdfSamDay = SimpleDateFormat("dd MMMM, HH.mm", Locale("in", "ID"))
        val sdfAt = SimpleDateFormat("HH.mm", Locale("in", "ID"))
        var dateName = sdfSamDay.format(inputDate)
        val date = Helper.getFullDateFromDate3(inputDate)
        if (date == currentDate) {
            dateName = "Hari ini, ${sdfAt.format(inputDate)}"
        } else if (date == yesterdayDate) {
            dateName = "Kemarin, ${sdfAt.format(inputDate)}"
        }
        return dateName
    }

    /**
     * Opens the chat screen for a session's room. The room's unread count and last comment are
     * cleared on the passed object first. The result comes back to the activity under request code
     * 2.
     */
    private fun directToChat(item: SessionHistory?, room: QiscusChatRoom) {
        room.unreadCount = 0
        room.lastComment = null
        val email = Helper.getDecrypt("email")
        var emailPsychologist = ""
        // The first member other than the current user is the opponent
        for (member in room.member) {
            // The current user's email comes from Helper.getDecrypt. If every member matches it,
            // the opponent email stays empty.
            if (email != member.email) {
                emailPsychologist = member.email
                break
            }
        }
        // extra_chat_time is only filled for ongoing sessions. item?.package!! throws a
        // NullPointerException when the session or its package is null, which the item listener
        // avoids by copying the package first.
        requireActivity().startActivityForResult(Intent(requireActivity(), ChatCounselingActivity::class.java)
            .putExtra("iscall", iscall)
            .putExtra("extra_chat_room", room as Parcelable)
            .putExtra("extra_opponent_name", item?.psikolog?.name).putExtra("extra_chat_status", item?.status)
            .putExtra("extra_session_id", item?.id as Serializable?).putExtra("extra_session_title", item?.title)
            .putExtra("extra_chat_time", if (item?.status == "ongoing") item?.actualStartedAt else "")
            .putExtra("extra_chat_image", item?.psikolog?.link).putExtra("extra_chat_duration", item?.`package`?.duration as Serializable?)
            .putExtra("extra_chat_tipe", item?.packageType).putExtra("extra_chat_psikolog", item?.`package`!!.psychologType)
            .putExtra("extra_opponent_email", emailPsychologist).putExtra("psikolog", item.psikolog as Parcelable?), 2)
        println("sessionid=" + item?.id)
    }

    /**
     * First applies the empty-state layout. When isInet is true it then switches to the error
     * panel and sets the retry text that the btn_start_counseling handler checks. Exceptions are
     * swallowed, for example when requireView throws because the view is gone.
     */
    override fun showPlaceholder(isInet: Boolean) {
        try {
            requireView().findViewById<ConstraintLayout>(R.id.view_no).visibility = VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.view_yes).visibility = GONE
            requireView().findViewById<LinearLayout>(R.id.view_active).visibility = VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rv_no_data).visibility = GONE
            requireView().findViewById<Button>(R.id.btn_start_counseling).visibility = VISIBLE
            if (isInet) {
                requireView().findViewById<ConstraintLayout>(R.id.view_no).visibility = GONE
                requireView().findViewById<ConstraintLayout>(R.id.view_yes).visibility = VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rv_no_data).visibility = VISIBLE
                requireView().findViewById<TextView>(R.id.tv_message).text = "Gagal memuat data"
                requireView().findViewById<TextView>(R.id.tv_error).text = "Silahkan cek koneksi internet Anda"
                requireView().findViewById<Button>(R.id.btn_start_counseling).text = "Coba Lagi"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Showing the bar hides both view_yes and view_no. Hiding it does not restore them:
     * setupUserPackage, setInstantCounseling or showPlaceholder must set them again.
     */
    override fun showProgressBar(show: Boolean) {
        try {
            if (show) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar_loading).visibility = VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.view_no).visibility = GONE
                requireView().findViewById<ConstraintLayout>(R.id.view_yes).visibility = GONE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress_bar_loading).visibility = GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Three paths. With no topic and no list, categories are fetched and the dialog opens from
     * setupCategoryCounseling. With a list but no topic, the dialog opens now. With a topic
     * chosen, the tier screen is launched and the selection is cleared.
     */
    private fun goToCounseling(source: String, packageType: String) {
        // The buy event is sent on every pass, so one purchase logs it once from the entry button
        // and again with the source floating_CTA when the dialog calls back in.
        sendEvent("click_buy", source, "konseling")
        if (selectedTopicData == null) {
            if (topicList.isEmpty()) {
                counselingPresenter.getCategoryCounseling(true, packageType, null)
            } else {
                showDialogTopic(packageType, null)
            }
        } else {
            // dialogTopic!! relies on the selection having come from that dialog. A dismissed
            // dialog still holds its views, so the typed text is still readable.
            val input = dialogTopic!!.findViewById<EditText>(R.id.et_more_option)
            // For example, an ordinary topic with id 7 gives "7", while the free-text last topic
            // with id 12 and typed text "stres" gives "12***stres".
            val getType = if (selectedTopicData!! == topicList.last()) {
                selectedTopicData?.id.toString() + "***" + input.text
            } else {
                selectedTopicData?.id.toString()
            }
            // The typed custom topic is also posted to the server before the tier screen opens.
            if (selectedTopicData == topicList.last()) {
                counselingPresenter.postCounselingCategoryCustom(input.text.toString())
            }
            val intent = Intent(requireActivity(), CounselingTierActivity::class.java)
            intent.putExtra("selectedTopic", getType)
            intent.putExtra("selectedTypePackageCounseling", packageType)
            intent.putExtra("topicCounseling", topicList)
            intent.putExtra("source", "menu_konseling")
            // Launched from the fragment with request code 9. The selection is cleared afterwards,
            // so the next entry shows the dialog again.
            startActivityForResult(intent, 9)
            selectedTopicData = null

        }
    }

    /**
     * Sends one event whose property names and values are two parallel lists, paired by index:
     * source and package_type.
     */
    fun sendEvent(event: String, source: String, type: String) {
        val arr1 = ArrayList<String>()
        arr1.add("source")
        arr1.add("package_type")
        val arr2 = ArrayList<String>()
        arr2.add(source)
        arr2.add(type)
        Helper.sendAmplitude(requireContext(), event, arr1, arr2)
    }

    /**
     * After a chat login, the packages are reloaded without a refresh, so setupUserPackage does
     * not refresh the badge.
     */
    override fun loginQiscus() {
        getDataClient(false)
    }

    /**
     * Hides the continue bar, then scans the payments. Unexpired ones of a counseling type become
     * pendingPayment, with the last match winning. Expired ones are cancelled through the
     * presenter. The bar is shown only when a match exists.
     */
    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {
        requireView().findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.GONE
        if (list.isNotEmpty()) {
            var isMasih = false
            pendingPayment = null
            list.forEach {
                // Positive only while the expiry lies in the future. A payment expiring exactly
                // now counts as expired and is cancelled.
                if (Helper.getDateServer(it.expiredPayment).time - Date().time > 0) {
                    if (it.packagePayment != null) {
                        if (it.packagePayment!!.packageType == "konseling" || it.packagePayment!!.packageType == "call" || it.packagePayment!!.packageType == "video") {
                            pendingPayment = it
                            isMasih = true
                        }
                    } else if (it.detailPackage != null) {
                        // A payment without packagePayment qualifies when any of its detail
                        // packages has a matching type.
                        it.detailPackage!!.forEach { detail ->
                            if (detail.packageDetail.packageType == "konseling" || detail.packageDetail.packageType == "call" || detail.packageDetail.packageType == "video") {
                                pendingPayment = it
                                isMasih = true
                            }
                        }
                    }
                } else {
                    if (Helper.isLog())
                        Log.e("tag", "======== noted: cancel payment " + it.id)
                    counselingPresenter.cancelPayment("" + it.id)
                }
            }
            if (isMasih) {
                requireView().findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.VISIBLE

                var name = ""
                // The label is taken from packagePayment's name, or else from the last matching
                // detail package. The name!! accesses throw when that name is null.
                if (pendingPayment!!.packagePayment != null) {
                    name = pendingPayment!!.packagePayment!!.name!!
                } else if (pendingPayment!!.detailPackage != null) {
                    pendingPayment!!.detailPackage!!.forEach {
                        if (it.packageDetail.packageType == "konseling" || it.packageDetail.packageType == "call" || it.packageDetail.packageType == "video") {
                            name = it.packageDetail.name!!
                        }
                    }
                }
                // A name containing this substring, in any letter case, shows the fixed
                // instant-counseling label instead of the package name.
                if (name.lowercase(Locale.ROOT).contains("jepe")) {
                    requireView().findViewById<TextView>(R.id.tv_lanjut).text = "Konseling Instan"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_lanjut).text = name
                }
            }
        }
    }

    /**
     * Replaces topicList with a new list, so an adapter built over the old list keeps the old
     * items. The dialog opens only when the request asked for it, receiving the package type and
     * session that the request carried.
     */
    override fun setupCategoryCounseling(list: List<CategoryCounselingResponse.Data>, isOpenDialog: Boolean, typePackage: String, session: SessionHistory?) {
        val arr = ArrayList<String>()
        topicList = arrayListOf()
        list.forEach { it ->
            arr.add(it.name.toString())
            topicList.add(it)
        }
        if (isOpenDialog)
            showDialogTopic(typePackage, session)
    }

    /**
     * Marks a payment as pending in GlobalVar and schedules ThankYouService as job id 1 to run
     * almost at once on any network. It is skipped when Helper.isJobServiceOn reports that id
     * already active, since scheduling the same id replaces the existing job.
     */
    fun startThankYouService() {

        GlobalVar.getInstance().setPending(true)
        val jobScheduler: JobScheduler =
            requireActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        if (!Helper.isJobServiceOn(requireContext(), 1)) {
            val componentName = ComponentName(requireContext(), ThankYouService::class.java)
            val jobInfo: JobInfo = JobInfo.Builder(1, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1L)
                .setOverrideDeadline(1L)
                .build()
            // The scheduler's result is only logged. A failure does not stop the payment flow in
            // onClick.
            val resultCode: Int = jobScheduler.schedule(jobInfo)
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog())
                    Log.e("tag", "Job scheduled!")
            } else {
                if (Helper.isLog())
                    Log.e("tag", "Job not scheduled")
            }
        }
    }


    /**
     * A null list keeps the previous reviews. The reviews are grouped by distinct user package id
     * in first-seen order, and each group becomes one card string passed to
     * ReviewCounselingAdapter.
     */
    override fun setupReview(list: List<ReviewCounseling.Data>?) {
        val tempList = ArrayList<String>()
        if (list != null) {
            listReview = list
        }

        listReview.let {
            if (it.isNotEmpty()) {
                val getPackageId = arrayListOf<Int>()
                it.forEach { data ->
                    val valuePackageId = data.userPackageId
                    // Reviews without a user package id are left out of every card.
                    if (valuePackageId != null && !getPackageId.contains(valuePackageId)) {
                        getPackageId.add(valuePackageId)
                    }
                }
                getPackageId.forEach { packageId ->
                    if (Helper.isLog())
                        Log.e("tag", " ============ noted review $packageId")
                    var valuePsikologImage = ""
                    var valuePsikolog = ""
                    var eachPackageTitle = ""
                    // Name and image are overwritten on each match, so they come from the last
                    // review of the package. The title is built only from the first review,
                    // because it is no longer empty afterwards.
                    it.forEach { data ->
                        if (packageId == data.userPackageId) {
                            valuePsikolog = data.psikolog?.name.toString()
                            valuePsikologImage = data.psikolog?.link.toString()
                            if (eachPackageTitle.isEmpty()) {
                                // A psychologist type of s1 always gives the instant label.
                                // Otherwise the cluster type and capitalised category are used,
                                // for example plus with category keluarga gives "Psikolog |
                                // Konseling Plus (Keluarga)". A null category shows as "(null)".
                                val isKonselor = data.psikolog?.psikologDetail?.type == "s1"
                                val prefix = eachPackageTitle + (if (isKonselor) "Konselor | " else "Psikolog | ")
                                if (isKonselor) {
                                    eachPackageTitle = prefix + "Konseling Instan"
                                } else {
                                    val counselingType = when (data.`package`?.cluster?.counselingType) {
                                        "instant" -> "Konseling Instan"
                                        "plus" -> "Konseling Plus"
                                        "couple" -> "Konseling Pasangan"
                                        else -> ""
                                    }
                                    eachPackageTitle = prefix + counselingType + " (" + data.`package`?.category?.replaceFirstChar { char -> char.uppercase() } + ")"
                                }
                            }
                        }
                    }
                    // Each card is one string with the fields image, name, title and package id,
                    // joined by "=====". A missing name or image becomes the text "null".
                    tempList.add(valuePsikologImage + "=====" + valuePsikolog + "=====" + eachPackageTitle + "=====" + packageId)
                    if (Helper.isLog())
                        Log.e("tag", " ============ noted review ${valuePsikologImage + "=====" + valuePsikolog + "=====" + eachPackageTitle + "=====" + packageId}")
                }


                reviewAdapter = ReviewCounselingAdapter(tempList, requireActivity(), this)
                val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.recycle_review).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(R.id.recycle_review).adapter = reviewAdapter!!

                requireView().findViewById<LinearLayout>(R.id.view_review_counseling).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.view_review_counseling).visibility = View.GONE
            }
        }
    }

    /**
     * Sends every stored review belonging to the tapped card's user package to the review list
     * screen, with request code 2 delivered to the activity.
     */
    override fun OnClickReview(v: View, data: String, position: Int, packageId: Int) {
        var newList = ArrayList<ReviewCounseling.Data>()
        listReview.forEach {
            if (packageId == it.userPackageId) {
                newList.add(it)
            }
        }
        val intent = Intent(requireActivity(), NewReviewListActivity::class.java)
        intent.putParcelableArrayListExtra("review", newList)
        requireActivity().startActivityForResult(intent, 2)
    }


    /**
     * A dialog that cannot be cancelled. One button asks the autostart library to open the
     * device's autostart setting, catching any exception it throws. The other opens a help page in
     * the web view.
     */
    private fun showAutostartDialog() {
        val alertDialog = Dialog(requireContext())
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setCancelable(false)
        alertDialog.setContentView(R.layout.dialog_warning_payment)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnOke = alertDialog.findViewById<Button>(R.id.btn_next)
        val btCancel = alertDialog.findViewById<Button>(R.id.btn_cancel)
        val textDetail = alertDialog.findViewById<TextView>(R.id.tv_detail)

        btnOke.text = "Aktifkan"
        btCancel.text = "Lihat Panduan"
        textDetail.text = Helper.toSpanned("Aktifkan Autostart untuk lebih menikmati fitur notifikasi chat")
        btnOke.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        btnOke.setTextColor(resources.getColor(R.color.colorWhite))

        btCancel.background = resources.getDrawable(R.drawable.rounded_orange)
        btCancel.setTextColor(resources.getColor(R.color.colorAccentLight))

        btnOke.setOnClickListener {
            alertDialog.dismiss()
            try {
                val autoStartPermissionHelper = AutoStartPermissionHelper.getInstance()
                autoStartPermissionHelper.getAutoStartPermission(requireContext())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        btCancel.setOnClickListener {
            alertDialog.dismiss()

            val intent = Intent(requireActivity(), WebViewActivity::class.java)
            intent.putExtra("url", "https://troubleshooting.example/home?authuser=0")
            intent.putExtra("chat", 1)
            startActivity(intent)
        }

        alertDialog.show()
    }

    /**
     * Builds a new topic dialog on every call with the selection cleared. With a session, the next
     * button opens RequestPsychologActivity. Without one, it returns to goToCounseling, which now
     * finds selectedTopicData set and opens the tier screen.
     */
    private fun showDialogTopic(packageType: String, session: SessionHistory?) {
        selectedTopicData = null
        dialogTopic = Dialog(requireContext())
        dialogTopic!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogTopic!!.setCancelable(false)
        dialogTopic!!.setContentView(R.layout.custom_topic_counseling)
        dialogTopic!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnNext = dialogTopic!!.findViewById<Button>(R.id.btn_next)
        val btnBack = dialogTopic!!.findViewById<LinearLayout>(R.id.btn_back)
        val topicRecycler = dialogTopic!!.findViewById<RecyclerView>(R.id.rv_topic)

        // The adapter is given the current topicList object, so the list must be loaded before
        // this method is called.
        topicCounselingAdapter = CategoryCounselingAdapter(topicList, this)
        topicCounselingAdapter!!.setSelectedTopic(selectedTopicData)
        Helper.setRecycleViewVertical(topicRecycler, requireActivity())
        topicRecycler.adapter = topicCounselingAdapter!!

        // Because the selection was cleared at the top, the next button always starts disabled and
        // tinted. onClickTopic enables it.
        if (selectedTopicData != null) {
            btnNext.isEnabled = true
            btnNext.backgroundTintList = null
        } else {
            btnNext.isEnabled = false
            btnNext.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.disableColor)
        }

        btnNext.setOnClickListener {
            if (selectedTopicData != null) {
                dialogTopic!!.dismiss()
                // A session means the dialog was opened from a request-status item. Its topic
                // string is built the same way as in goToCounseling, with "***" and the typed text
                // for the last topic.
                if (session != null) {
                    val input = dialogTopic!!.findViewById<EditText>(R.id.et_more_option)
                    val getType = if (selectedTopicData!! == topicList.last()) {
                        selectedTopicData?.id.toString() + "***" + input.text
                    } else {
                        selectedTopicData?.id.toString()
                    }
                    if (selectedTopicData == topicList.last()) {
                        counselingPresenter.postCounselingCategoryCustom(input.text.toString())
                    }
                    val intent = Intent(activity, RequestPsychologActivity::class.java)
                    intent.putExtra("topicCounseling", topicList)
                    intent.putExtra("selectedTopic", getType)
                    intent.putExtra("sessionHistory", session as Parcelable)
                    intent.putExtra("packageData", session.`package` as Parcelable?)
                    // Started from the fragment with request code 77, carrying the topics, the
                    // chosen topic, the session and its package.
                    startActivityForResult(intent, 77)
                } else {
                    Helper.sendAmplitude(requireContext(), "pilih_topik", "topik", "source", selectedTopicData?.name.toString(), "menu_konseling")
                    goToCounseling("floating_CTA", packageType)
                }
            } else {
                Helper.showToast(requireContext(), "Pilih topik terlebih dahulu")
            }
        }
        // Back only dismisses the dialog. selectedTopicData keeps any tick until the next
        // showDialogTopic or purchase clears it.
        btnBack.setOnClickListener {
            dialogTopic!!.dismiss()
        }

        dialogTopic!!.show()
        Helper.sendAmplitude(requireContext(), "view_topik")

    }

    /**
     * Records the tapped topic and redraws the list. The free-text field appears only for the last
     * topic, and the next button's state is updated to match.
     */
    override fun onClickTopic(v: View, topic: CategoryCounselingResponse.Data) {
        selectedTopicData = topic
        topicCounselingAdapter!!.setSelectedTopic(selectedTopicData)
        topicCounselingAdapter!!.notifyDataSetChanged()
        val textView = dialogTopic!!.findViewById<TextView>(R.id.tv_more_option)
        val input = dialogTopic!!.findViewById<EditText>(R.id.et_more_option)
        val tvSize = dialogTopic!!.findViewById<TextView>(R.id.tv_size_more_option)
        val btnNext = dialogTopic!!.findViewById<Button>(R.id.btn_next)
        // For the last topic the button stays disabled until text is typed. A watcher is
        // registered on each such tap, and every watcher applies the same rule.
        if (topic == topicList.last()) {
            btnNext.isEnabled = false
            btnNext.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.disableColor)
            textView.visibility = VISIBLE
            input.visibility = VISIBLE
            tvSize.visibility = VISIBLE
            // Shows the typed length and enables the next button once a custom topic is entered
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    tvSize.text = (s?.length ?: 0).toString()
                    if (s.isNullOrEmpty()) {
                        btnNext.isEnabled = false
                        btnNext.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.disableColor)
                    } else {
                        btnNext.isEnabled = true
                        btnNext.backgroundTintList = null
                    }
                }
            })
        } else {
            btnNext.isEnabled = true
            btnNext.backgroundTintList = null
            textView.visibility = GONE
            input.visibility = GONE
            tvSize.visibility = GONE
            // Clearing the field can fire the watchers registered earlier, which disable the
            // button. The check below runs afterwards and enables it again for an ordinary topic.
            input.setText("")
        }
        // Final state: enabled only for a non-last topic. The last topic is enabled by the watcher
        // alone.
        if (selectedTopicData != null && selectedTopicData != topicList.last()) {
            btnNext.isEnabled = true
            btnNext.backgroundTintList = null
        } else {
            btnNext.isEnabled = false
            btnNext.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.disableColor)
        }
    }

    /**
     * A null model or an empty date leaves the flag as it was. Otherwise the date is stored in
     * GlobalVar for the repeat-test dialog.
     */
    override fun setupAssessment(data: AssessmentCheckModel?) {
        if (data != null) {
            // The server sends no data for a user who never took the test.
            if (data.data?.createdAt?.isNotEmpty() == true) {
                isAssessmentTest = true
                GlobalVar.getInstance().setDateAssessmentTest(data.data.createdAt)
            }
        }
    }

    /**
     * Public entry point that simply forwards to getRoomInfo.
     */
    fun getQiscusRoomInfo(session: SessionHistory) {
        this.getRoomInfo(session)
    }

    override fun getRoomInfo(session: SessionHistory) {
        // The room is fetched on the io scheduler and the result is handled on the main thread.
        // When qiscusRoomId is null, the !! throws a NullPointerException before any request is
        // made.
        QiscusApi.getInstance().getChatRoomInfo(session.qiscusRoomId?.toLong()!!).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ qiscusChatRoom: QiscusChatRoom ->
            showProgressDialog(false)
            // Navigates only while the fragment is still attached, because directToChat calls
            // requireActivity.
            if (isAdded) {
                directToChat(session, qiscusChatRoom)
            }
        }) { throwable: Throwable ->
            if (Helper.isLog()) {
                throwable.printStackTrace()
                Log.e("tag", "====== error ==== " + Unit)
            }
            showProgressDialog(false)
            // Shows the failure toast only when a context is still available. The progress dialog
            // is hidden in both the success and error paths.
            if (context != null) {
                Helper.showToast(requireContext(), "Gagal masuk room konseling")
            }
        }
    }

    /**
     * Logs two guide events and a per-type click event (an unknown type skips the last one), then
     * opens the rules screen for that type under request code 9 via the activity.
     */
    private fun showMoreRuleCounseling(type: String) {
        Helper.sendAmplitude(requireContext(), "view_panduan_konseling", "source", "lebih_lengkap")
        Helper.logFirebaseEvent(requireContext(), "read_panduan_konseling", "Read Panduan Konseling")
        when (type) {
            "instant" -> Helper.sendAmplitude(requireContext(), "click_baca_selengkapnya", "source", "konseling_instan")
            "plus" -> Helper.sendAmplitude(requireContext(), "click_baca_selengkapnya", "source", "konseling_plus")
            "couple" -> Helper.sendAmplitude(requireContext(), "click_baca_selengkapnya", "source", "konseling_pasangan")
            "offline" -> Helper.sendAmplitude(requireContext(), "click_baca_selengkapnya", "source", "konseling_offline")
        }
        val intent = Intent(requireActivity(), MoreRuleCounselingActivity::class.java)
        intent.putExtra("type", type)
        requireActivity().startActivityForResult(intent, 9)
    }

    /**
     * Writes the chat rooms' unread counts and latest times onto the current packages, after first
     * resetting each package's values. A pending update flag first triggers a fresh load, and the
     * flag is cleared immediately afterwards.
     */
    fun setChatRoomBadge(list: List<QiscusChatRoom>) {
        if (GlobalVar.getInstance().isUpdateCounseling) {
            getDataClient(true)
            GlobalVar.getInstance().isUpdateCounseling = false
        }

        if (clientCounselingArr != null && clientCounselingArr.isNotEmpty()) {
            clientCounselingArr.forEach { packageUser ->
                packageUser.qiscusRoomId = null
                packageUser.unreadCount = 0
                packageUser.latestDate = null
                // Closed sessions only contribute their room's last-comment time. Ongoing and
                // starting sessions also set the room id and unread count. Later sessions
                // overwrite earlier ones. sessionHistory!! throws for a package without sessions.
                packageUser.sessionHistory!!.forEach { sessionHistory ->
                    if (sessionHistory.status == "closed") {
                        if (Helper.isLog())
                            Log.e("tag", "========= noted: adapter session closed ${sessionHistory.title?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}====${packageUser.user?.name}")
                        list.forEach { room ->
                            if (sessionHistory.qiscusRoomId != null && sessionHistory.qiscusRoomId!!.toLong() == room.id) {
                                packageUser.latestDate = room.lastComment.time
                            }
                        }
                    }
                    if (sessionHistory.status == "ongoing" || sessionHistory.status == "starting") {
                        if (Helper.isLog())
                            Log.e("tag", "========= noted: adapter session ${sessionHistory.title?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}====${packageUser.user?.name}")
                        list.forEach { room ->
                            if (sessionHistory.qiscusRoomId != null && sessionHistory.qiscusRoomId!!.toLong() == room.id) {
                                packageUser.qiscusRoomId = sessionHistory.qiscusRoomId!!.toLong()
                                packageUser.unreadCount = room.unreadCount
                                packageUser.latestDate = room.lastComment.time
                            }
                        }
                    }
                }
            }
        }
        // The list is not re-sorted here, so it keeps the order set at the end of
        // setupUserPackage.
        clientCounselingAdapter.notifyDataSetChanged()
        clientCounselingAdapter.updateData(clientCounselingArr)
    }

    /**
     * Shows the notification banner unless close_notif hid it for good. The final word opens
     * NotificationActivity.
     */
    private fun initTooltipNotif() {
        val ss = SpannableString("Dapatkan informasi terbaru Solva langsung dari WhatsApp atau Email kamu. Aktifkan")
        val col2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                this@CounselingFragment.startActivity(Intent(requireContext(), NotificationActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorPrimary)
                ds.isUnderlineText = true
            }
        }
        // Offset 73 is where the last word of the sentence starts. It has to be moved if the
        // sentence changes.
        ss.setSpan(col2, 73, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_notif_desc).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_notif_desc).text = ss

        if (Prefs.getBoolean("tooltip_notif_hide", false)) {
            requireView().findViewById<LinearLayout>(R.id.ln_notif).visibility = GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ln_notif).visibility = VISIBLE
        }
    }
}
