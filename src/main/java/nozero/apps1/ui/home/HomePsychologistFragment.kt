/*
 * Runs the home screen for a psychologist-mode user. It wires the click handlers and horizontal
 * lists, asks HomePresenter for stories, recent and timed meditations, mood, journals, counseling
 * rooms and statistics, and draws each answer in the HomeContract.View callbacks below. onMain
 * fixes the order: init builds every list and adapter before the first request goes out, because
 * each callback writes into those adapters. Stories, the mood list, counseling rooms and the time
 * slot are cached in GlobalVar, so a later visit can skip the request. Finished meditation rows
 * are pushed from the local database by lemparMeditasi, and setSync, the presenter's callback,
 * deletes them.
 */
package nozero.apps1.ui.home

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.ktx.startUpdateFlowForResult
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.onesignal.OneSignal
import com.pixplicity.easyprefs.library.Prefs

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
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
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.story.Story
import nozero.apps1.data.model.view.Meditation
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Finish
import nozero.apps1.ui.bubble.BubbleDurationActivity
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.StoryAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.mood.MoodTrackerActivity
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.profil.LuckySpinActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.DialogClickListener2
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment is its own click listener for the buttons, every adapter and the dialog interface,
 * so each card or button tap ends up in one of the onClick, OnClick or
 * onClickPositive/onClickNegative overloads in this class.
 */
class HomePsychologistFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick, RecentAdapter.Onclick, TimeAdapter.Onclick, LatihanAdapter.Onclick,
    DialogClickListener2,
    JournalAdapter.Onclick {

    /**
     * BaseFragment inflates this layout; every requireView().findViewById call below expects the
     * ids it declares.
     */
    override fun getLayout(): Int = R.layout.fragment_home_psychologist
    private lateinit var storyAdapter: StoryAdapter
    private lateinit var waktuAdapter: TimeAdapter
    private lateinit var latihanAdapter: LatihanAdapter
    private lateinit var recentAdapter: RecentAdapter
    private lateinit var rekomAdapter: RekomAdapter
    private lateinit var lelapAdapter: RekomAdapter
    private lateinit var journalAdapter: JournalAdapter
    /**
     * Each adapter built in init keeps the same list instance, so the setup callbacks clear or add
     * to these lists in place and then notify; assigning a new list would leave the adapter
     * drawing the old one.
     */
    private lateinit var storyList: ArrayList<Story>
    /** The finish records the last sync sent; setSync deletes these alone. */
    private var listFinishSent: List<Finish> = emptyList()
    private lateinit var recentList: ArrayList<MeditationRecent.DataRecent>
    private lateinit var waktuList: ArrayList<MeditationTime.DataRecent>
    private lateinit var latihanList: ArrayList<MeditationLatihan2.MeditationRows>
    private lateinit var rekomList: ArrayList<OnboardingMeditation>
    private lateinit var lelapList: ArrayList<OnboardingMeditation>
    private lateinit var journalList: ArrayList<JournalIndex.DataResult>
    /**
     * Kept as fields so that each setRecyclerViewScrollListener method can detach the listener it
     * attached before; the isInitialized checks cover the first call, when there is none.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private lateinit var scrollListener2: RecyclerView.OnScrollListener
    private lateinit var scrollListener3: RecyclerView.OnScrollListener
    /**
     * Only getAppInfo sets these, and only on non-dev builds, so onResume, onDestroy and
     * showInfoUpdateSuccess must not use them until getAppInfo has run.
     */
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var listener: InstallStateUpdatedListener
    /**
     * setupJurnal sets these for the journal shown in the continue banner; while selectedJournalId
     * is null, a tap on ln_lanjutkan_journal does nothing.
     */
    private var selectedJournalId: String? = null
    private var selectedCategoryJournalId: String? = null
    /**
     * init attaches these to rv_aktivitas, recycle_rekom and recycle_time, in that order; the
     * three getLastVisibleItemPosition helpers read them to log when a list has been scrolled to
     * its end.
     */
    private lateinit var horizontalLayoutManager: LinearLayoutManager
    private lateinit var horizontalLayoutManager2: LinearLayoutManager
    private lateinit var horizontalLayoutManager3: LinearLayoutManager
    private lateinit var lelapLayoutManager: LinearLayoutManager
    private lateinit var journalLayoutManager: LinearLayoutManager

    private lateinit var homePresenter: HomePresenter
    /**
     * setupRecent sets this to the first recent item whose session total is above one. It is never
     * reset afterwards, so a later refresh keeps the first series it found.
     */
    private var seriesMeditation: MeditationRecent.DataRecent? = null
    /**
     * Called from inside scrollListener; it must read the same manager that init attached to
     * rv_aktivitas, or the end-of-list check compares positions from the wrong list.
     */
    private fun getLastVisibleItemPosition(): Int {
        return horizontalLayoutManager.findLastVisibleItemPosition()
    }

    private fun getLastVisibleItemPosition2(): Int {
        return horizontalLayoutManager2.findLastVisibleItemPosition()
    }

    private fun getLastVisibleItemPosition3(): Int {
        return horizontalLayoutManager3.findLastVisibleItemPosition()
    }

    /**
     * Entry point once the view exists. Because setup and requests depend on each other, the order
     * is: build lists and clicks, handle deep-link arguments once, start every data request,
     * register the refresh hook, then start the meditation sync and the update check.
     */
    override fun onMain(view: View, savedInstanceState: Bundle?) {

        // Starts the chat login through MainActivity when GlobalVar says it has not happened yet,
        // so the counseling badge and room data can work from the home screen.
        if (!GlobalVar.getInstance().isQiscusLogin) {
            MainActivity.getInstance().loginQiscus(null, null, null, null, null, null, null, "")
        }
        // The presenter gets this fragment as its view and MainActivity as a second collaborator,
        // so every result comes back through the override methods below.
        this.homePresenter = HomePresenter(context, this, MainActivity.getInstance())
        MainActivity.getInstance().updateStatusBar(this)
        Helper.setStatusBar(requireActivity(), resources.getColor(R.color.primary_main))
        // init must come before setOnClick and before any presenter call, because both the click
        // wiring and the callbacks reach views and lateinit adapters that init creates.
        init()
        setOnClick()

        val bundle = arguments

        if (Helper.isLog()) {
            Log.e("home", "home bundle" + bundle)
        }
        // goTo lets the deep-link keys in arguments act only the first time this fragment instance
        // builds its view. After that goTo is 1, so the keys, which are still in the arguments,
        // are ignored. The keys are checked one by one, so a bundle that holds several of them
        // fires each one.
        if (bundle != null && goTo == 0) {
            if (bundle.containsKey("meditasiId") && bundle.containsKey("categoryId")) {
                MainActivity.getInstance().gotoMeditationFragment(bundle)
            }
            if (bundle.containsKey("rilivstory")) {
                // Reuses the btn_view_all_story branch of onClick, which sends the analytics event
                // and opens the story web view.
                requireView().findViewById<TextView>(R.id.btn_view_all_story).performClick()
            }
            if (bundle.containsKey("konseling")) {
                MainActivity.getInstance().gotoCounselingFragment(null)

            }
            if (bundle.containsKey("profil")) {
                val intent2 = Intent(activity, ProfileActivity::class.java)
                // Started from the host activity, so request code 99 comes back to the activity's
                // onActivityResult, not to this fragment.
                requireActivity().startActivityForResult(intent2, 99)
            }
            if (bundle.containsKey("journal")) {
                MainActivity.getInstance().gotoJournalFragment(bundle)

            }
            bundle.containsKey("moodTracker")

            if (bundle.containsKey("bubbleBreath")) {
                val intent = Intent(activity, BubbleDurationActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }

            if (bundle.containsKey("journey")) {
                MainActivity.getInstance().gotoJourneyFragment(bundle)
            }

            // Writing today's date to sleep_date here matters: cekDataMeditasiTime runs later in
            // onMain and compares that key with the same date format, so the sleep-diary dialog
            // does not pop up over the journal just opened.
            if (bundle.containsKey("sleep_riliv")) {
                Prefs.putString("sleep_date", Helper.getFullDateFromDate3(Date()));
                val bundle2 = Bundle()
                bundle2.putString("categoryId", "37702423-e12f-4a79-a246-582d4c177579")
                bundle2.putString("id", "61eba86f-58b1-40ab-a91b-e8f75df5f305")
                MainActivity.getInstance().gotoJournalFragment(bundle2)
            }

            // A missing title or date key turns into the string "null" through toString(). That
            // string fails to parse in saveCalendar, so the error is caught and no calendar entry
            // is made.
            if (bundle.containsKey("kalender")) {
                saveCalendar(
                    bundle.getString("title").toString(),
                    bundle.getString("startdate").toString(),
                    bundle.getString("enddate").toString(),
                )
            }

            goTo++
        }

        // Three cases: no stored migrate_mood value starts no mood request here; an empty value
        // runs the migration post; any other value loads today's mood directly.
        if (Helper.getDecrypt("migrate_mood") != null) {
            if (Helper.getDecrypt("migrate_mood")
                    .equals("")
            ) homePresenter.postMigrate()
            else homePresenter.getMoodToday()
        }

        // The first successful getStory result is cached in GlobalVar by setupStory, so later home
        // visits draw from the cache without a network call.
        if (GlobalVar.getInstance().storyList == null) {
            homePresenter.getStory()
        } else {
            setupStory(GlobalVar.getInstance().storyList)
        }

        homePresenter.getDataRecent()

        // Same cache pattern as stories: setupMoodAll stores the first non-empty mood list
        // globally.
        if (GlobalVar.getInstance().moodList == null) {
            homePresenter.getMoodAll()
        } else {
            setupMoodAll(GlobalVar.getInstance().moodList)
        }

        // Sets the greeting and the time-of-day section, asks for that slot's meditations, and may
        // show the daily sleep-diary dialog.
        cekDataMeditasiTime()


        // The is_send_onesignal flag is set even when no email is stored, so the email is offered
        // to OneSignal at most once per install of the preference.
        if (!Prefs.getBoolean("is_send_onesignal", false)) {
            val email = Helper.getDecrypt("email")
            if (email != null) OneSignal.setEmail(email)
            Prefs.putBoolean("is_send_onesignal", true)
        }
        Helper.logFirebaseEvent(
            requireContext(),
            "main_menu_home_psikolog", "Main Menu Home Psikolog"
        )
        Helper.sendAmplitude(requireContext(), "main_menu_home_psikolog")

        (activity as MainActivity).setFragmentRefreshListener(object :
            MainActivity.FragmentRefreshListener {
            // MainActivity calls this on refresh. The work runs only while the fragment in
            // R.id.rv_content is a HomePsychologistFragment, so a listener left behind does not
            // reload home data while another tab is showing.
            override fun onRefresh() {

                val fa = requireActivity().supportFragmentManager.findFragmentById(R.id.rv_content)
                if (fa is HomePsychologistFragment) {
                    homePresenter.getDataRecent()
                    homePresenter.getMoodToday()
                    cekDataMeditasiTime()
                    cekRoomKlien()
                    homePresenter.getDataJurnal()
                    homePresenter.getStatistic()

                    // Skipped only when the stored avatar equals the empty string; otherwise Glide
                    // loads that value into the profile circle.
                    if (Helper.getDecrypt("avatar") != "") {
                        Glide.with(requireContext()).load(Helper.getDecrypt("avatar"))
                            .into(requireView().findViewById<CircleImageView>(R.id.iv_profile))
                    }
                }


            }

        })


        // Sets the global premium flag to true for this user type each time the home screen opens;
        // other screens read it from GlobalVar.
        GlobalVar.getInstance().isPremium = true


        // Either loads the counseling rooms starting at page 1 or, if they are cached, just
        // refreshes the badge.
        cekRoomKlien()
        homePresenter.getDataJurnal()
        homePresenter.getDataJurnal()
        requireView().findViewById<CircleImageView>(R.id.iv_profile).visibility = View.VISIBLE

        // Attaches the page-level begin and end scroll analytics.
        detectScroll()

        if (Helper.getDecrypt("avatar") != "") {
            if (Helper.isLog()) {
                Log.e("tag", "============ noted: getdecrypt avatar ${Helper.getDecrypt("avatar")}")
            }
            Glide.with(requireContext()).load(Helper.getDecrypt("avatar"))
                .into(requireView().findViewById<CircleImageView>(R.id.iv_profile))

        }

        homePresenter.getDataLatihan()
        homePresenter.getStatistic()

        // Pushes any finished meditation rows stored on the device; setSync deletes them
        // afterwards.
        lemparMeditasi()

        // Checks the store for a flexible in-app update on non-dev builds.
        getAppInfo()
    }

    /**
     * GlobalVar.roomClient works as a cache. If it is null, setupCounselingClient fills it page by
     * page and refreshes the badge when it reaches the last page; if it is already filled, the
     * badge is refreshed right away from the cached rooms.
     */
    fun cekRoomKlien() {
        if (GlobalVar.getInstance().roomClient == null) {
            homePresenter.getDataCounselingClient(1)
        } else {
            MainActivity.getInstance().refreshBadge(false)
        }
    }

    /**
     * Every view here is routed to onClick. The lucky-spin image and its hide button are wired
     * separately in setStatistic, and only when that banner is shown.
     */
    private fun setOnClick() {

        requireView().findViewById<Button>(R.id.btn_start_meditasi).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_view_all_story)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mood_very_sad)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mood_sad)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mood_neutral)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mood_happy)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mood_very_happy)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.mood_result)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ln_lanjutkan_konseling)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ln_profile)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ln_lanjutkan_journal)
            .setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.card_bubble)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_all_aktivitas)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_all_latihan)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_all_time)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_all_rekomendasi)
            .setOnClickListener(this)
    }

    /**
     * Creates the backing lists and adapters and attaches them to their RecyclerViews. Nothing
     * else may touch the lateinit adapters or layout managers before this runs.
     */
    private fun init() {
        //story
        storyList = ArrayList()
        recentList = ArrayList()
        rekomList = ArrayList()
        waktuList = ArrayList()
        latihanList = ArrayList()
        lelapList = ArrayList()
        journalList = ArrayList()

        // Stories use a two-column grid; every other section scrolls horizontally.
        storyAdapter = StoryAdapter(storyList, context)
        requireView().findViewById<RecyclerView>(R.id.recycle_story).apply {
            Helper.setRecycleViewGrid(this, 2, this@HomePsychologistFragment.context)
            adapter = storyAdapter
        }

        recentAdapter = RecentAdapter(recentList, this, "aktivitas")
        requireView().findViewById<RecyclerView>(R.id.rv_aktivitas).apply {
            Helper.setRecycleViewHorizontal2(this, this@HomePsychologistFragment.context)
            adapter = recentAdapter
            // Assigned after the Helper call, so the layout manager that rv_aktivitas ends up
            // using is the one getLastVisibleItemPosition reads.
            horizontalLayoutManager =
                LinearLayoutManager(this@HomePsychologistFragment.context, LinearLayoutManager.HORIZONTAL, false)
            horizontalLayoutManager.let { layoutManager = it }
        }

        rekomAdapter = RekomAdapter(rekomList, false, context, this)
        // source is set per adapter, so cards from the two RekomAdapter rows report different
        // origins to OnClick(rekom, view, source).
        rekomAdapter.source = "pilihan_terbaik"
        requireView().findViewById<RecyclerView>(R.id.recycle_rekom).apply {
            Helper.setRecycleViewHorizontal2(this, this@HomePsychologistFragment.context)
            adapter = rekomAdapter
            horizontalLayoutManager2 =
                LinearLayoutManager(this@HomePsychologistFragment.context, LinearLayoutManager.HORIZONTAL, false)
            horizontalLayoutManager2.let { layoutManager = it }
        }

        // The sleep row uses the same RekomAdapter class as the top-picks row, with the boolean
        // set to true and its own list.
        lelapAdapter = RekomAdapter(lelapList, true, context, this)
        lelapAdapter.source = "rekomendasi_lelap"
        requireView().findViewById<RecyclerView>(R.id.recycle_lelap).apply {
            Helper.setRecycleViewHorizontal3(this, this@HomePsychologistFragment.context)
            adapter = lelapAdapter
            lelapLayoutManager =
                LinearLayoutManager(this@HomePsychologistFragment.context, LinearLayoutManager.HORIZONTAL, false)
            lelapLayoutManager.let { layoutManager = it }
        }

        journalAdapter = JournalAdapter(journalList, context, this)
        requireView().findViewById<RecyclerView>(R.id.recycle_journal).apply {
            Helper.setRecycleViewHorizontal3(this, this@HomePsychologistFragment.context)
            adapter = journalAdapter
            journalLayoutManager =
                LinearLayoutManager(this@HomePsychologistFragment.context, LinearLayoutManager.HORIZONTAL, false)
            journalLayoutManager.let { layoutManager = it }
        }

        // The layout manager for recycle_time is set in a separate block, before the adapter and
        // Helper setup that follow.
        requireView().findViewById<RecyclerView>(R.id.recycle_time).apply {
            horizontalLayoutManager3 =
                LinearLayoutManager(this@HomePsychologistFragment.context, LinearLayoutManager.HORIZONTAL, false)
            horizontalLayoutManager3.let { layoutManager = it }
        }
        waktuAdapter = TimeAdapter(waktuList, this)
        requireView().findViewById<RecyclerView>(R.id.recycle_time).apply {
            Helper.setRecycleViewHorizontal2(this, this@HomePsychologistFragment.context)
            adapter = waktuAdapter
        }

        latihanAdapter = LatihanAdapter(latihanList, this)
        requireView().findViewById<RecyclerView>(R.id.rv_latihan).apply {
            Helper.setRecycleViewHorizontal2(this, this@HomePsychologistFragment.context)
            adapter = latihanAdapter
        }
    }

    /**
     * Any exception from showing or hiding the base dialog, for example once the screen is gone,
     * is caught and only printed.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Badge counts above 99 are capped for display: 5 shows "5", 100 shows "99+". A count of zero
     * hides the badge and shows the no-new-messages text.
     */
    fun refreshView(totalBadge: Int) {
        if (totalBadge == 0) {
            requireView().findViewById<TextView>(R.id.tv_next_counseling).text =
                "Tidak ada pesan baru"
            requireView().findViewById<TextView>(R.id.badge_home_counseling)
                .visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_next_counseling).text =
                "Lihat pesan baru"
            val total = if (totalBadge > 99) "99+" else totalBadge.toString()
            requireView().findViewById<TextView>(R.id.badge_home_counseling).text =
                total
            requireView().findViewById<TextView>(R.id.badge_home_counseling)
                .visibility = View.VISIBLE
        }
    }

    /**
     * Ignores an empty list, so the shimmer placeholder stays up. The first non-empty list is also
     * stored in GlobalVar for later visits.
     */
    override fun setupStory(list: List<Story>) {
        if (list.isNotEmpty()) {


            requireView().findViewById<LinearLayout>(R.id.shimmer_story).visibility = View.GONE
            if (GlobalVar.getInstance().storyList == null) {
                GlobalVar.getInstance().storyList = list
            }
            // On the first call storyList is empty, so the else branch runs: a list of 3 stories
            // adds all 3, a list of 10 adds the first 4.
            val size = storyList.size
            if (size > 3) {
                (0..2).forEach { i ->
                    storyList.add(list[i])
                }
            } else {
                if (list.size < 4) {
                    storyList.addAll(list)
                } else {
                    storyList.addAll(list.slice(0..3))
                }
            }
            storyAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Single dispatcher for the buttons wired in setOnClick and setStatistic. Activities started
     * here go through requireActivity(), so their request codes (7, 9, 99) come back to the host
     * activity's onActivityResult.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_start_meditasi -> {
                MainActivity.getInstance().gotoMeditationFragment(null)
            }

            R.id.btn_view_all_story -> {
                Helper.sendAmplitude(
                    requireContext(),
                    "click_rilivstory",
                    "title",
                    "all"
                )
                // Opens the story listing in the app's web view with kode 1; request code 9 comes
                // back to the host activity.
                val intent2 = Intent(activity, WebViewActivity::class.java)
                intent2.putExtra("url", "http://app.example/story/")
                intent2.putExtra("kode", 1)
                requireActivity().startActivityForResult(intent2, 9)
            }

            R.id.btn_all_rekomendasi -> {
                val intent2 = Intent(activity, RecommendationAllActivity::class.java)
                requireActivity().startActivityForResult(intent2, 99)
            }

            // The five mood buttons differ only by their index into R.array.array_mood, 0 for very
            // sad up to 4 for very happy. Each one logs the same analytics through sendMood and
            // opens the emotion flow with source "home".
            R.id.mood_very_sad -> {
                sendMood()
                val intent2 = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent2.putExtra(
                    "emoticon",
                    resources.getStringArray(R.array.array_mood)[0]
                )
                intent2.putExtra("home", true)
                intent2.putExtra("source", "home")
                requireActivity().startActivityForResult(intent2, 99)
            }
            R.id.mood_sad -> {
                sendMood()
                val intent2 = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent2.putExtra(
                    "emoticon",
                    resources.getStringArray(R.array.array_mood)[1]
                )
                intent2.putExtra("home", true)
                intent2.putExtra("source", "home")
                requireActivity().startActivityForResult(intent2, 99)
            }
            R.id.mood_neutral -> {
                sendMood()
                val intent2 = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent2.putExtra(
                    "emoticon",
                    resources.getStringArray(R.array.array_mood)[2]
                )
                intent2.putExtra("home", true)
                intent2.putExtra("source", "home")
                requireActivity().startActivityForResult(intent2, 99)
            }
            R.id.mood_happy -> {
                sendMood()
                val intent2 = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent2.putExtra(
                    "emoticon",
                    resources.getStringArray(R.array.array_mood)[3]
                )
                intent2.putExtra("home", true)
                intent2.putExtra("source", "home")
                requireActivity().startActivityForResult(intent2, 99)
            }
            R.id.mood_very_happy -> {
                sendMood()
                val intent2 = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent2.putExtra(
                    "emoticon",
                    resources.getStringArray(R.array.array_mood)[4]
                )
                intent2.putExtra("home", true)
                intent2.putExtra("source", "home")
                requireActivity().startActivityForResult(intent2, 99)
            }
            // Tapping the filled mood card logs one Firebase event and two Amplitude events, then
            // opens the mood tracker.
            R.id.mood_result -> {
                Helper.logFirebaseEvent(
                    requireContext(),
                    "click_statistika_mood", "Click Statistika Mood"
                )
                Helper.sendAmplitude(requireContext(), "click_filled_mood")
                Helper.sendAmplitude(
                    requireContext(),
                    "view_entries", "source", "click_filled_mood"
                )
                val intent2 = Intent(activity, MoodTrackerActivity::class.java)
                requireActivity().startActivityForResult(intent2, 99)
            }

            R.id.ln_lanjutkan_konseling -> {

                Helper.sendAmplitude(
                    requireContext(),
                    "click_aktivitasmu",
                    "artikel_category",
                    "konseling"
                )
                MainActivity.getInstance().gotoCounselingFragment(null)
            }

            R.id.ln_profile -> {
                val intent2 = Intent(activity, ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent2, 99)
            }
            R.id.ln_lanjutkan_journal -> {
                // Acts only after setupJurnal has picked an in-progress journal. The journal
                // fragment gets both its id and its category id.
                selectedJournalId?.let { id ->
                    Helper.sendAmplitude(
                        requireContext(),
                        "click_aktivitasmu",
                        "artikel_category",
                        "journal"
                    )
                    val bundle = Bundle().apply {
                        putString("id", selectedJournalId)
                        putString("categoryId", selectedCategoryJournalId)
                    }
                    MainActivity.getInstance().gotoJournalFragment(bundle)
                }
            }

            // The bubble card uses request code 7, the same code as the bubbleBreath deep link in
            // onMain.
            R.id.card_bubble -> {
                Helper.logFirebaseEvent(
                    requireContext(),
                    "click_card_bubble_breath", "Click Card Bubble Breath"
                )
                Helper.sendAmplitude(requireContext(), "click_bubble")

                val intent = Intent(activity, BubbleDurationActivity::class.java)

                requireActivity().startActivityForResult(intent, 7)
            }

            R.id.btn_all_aktivitas -> {
                val intent2 = Intent(activity, RecentAllActivity::class.java)
                requireActivity().startActivityForResult(intent2, 99)
            }
            R.id.btn_all_latihan -> {
                val intent2 = Intent(activity, MeditationAllActivity::class.java)
                intent2.putExtra("title", "Meditasi Singkat dan Ringan")
                requireActivity().startActivityForResult(intent2, 99)
            }
            // Passes the current time slot and this screen's loaded time list, so the
            // all-meditations screen can show the same slot without picking it again.
            R.id.btn_all_time -> {
                val intent2 = Intent(activity, MeditationAllActivity::class.java)
                intent2.putExtra("time", stageJam)
                intent2.putExtra("isMeditationTime", true)
                intent2.putExtra("timeList", waktuList)
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                requireActivity().startActivityForResult(intent2, 9)
            }

            R.id.img_lucky -> {
                Helper.sendAmplitude(
                    requireContext(),
                    "click_lucky_spin",
                    "source",
                    "home"
                )
                val intent2 = Intent(activity, LuckySpinActivity::class.java)
                requireActivity().startActivityForResult(intent2, 7)
            }

            // Stores today's date in lucky_date; setStatistic compares it with the current date
            // and keeps the banner hidden for the rest of the day.
            R.id.img_hide -> {
                requireView().findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
                Prefs.putString("lucky_date", Helper.getFullDateFromDate3(Date()));
            }
        }
    }

    /**
     * Shared analytics for the five mood buttons, sent before the emotion screen opens.
     */
    private fun sendMood() {
        Helper.logFirebaseEvent(
            requireContext(),
            "click_mood_home", "Click Mood Home"
        )
        Helper.sendAmplitude(requireContext(), "click_mood_home")
    }

    /**
     * Replaces the recent list on each call. An empty result hides the whole "last activity"
     * section, but that branch leaves the shimmer_aktivitas placeholder unchanged.
     */
    override fun setupRecent(data: List<MeditationRecent.DataRecent>) {
        recentList.clear()
        recentAdapter.notifyDataSetChanged()
        if (data.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.shimmer_aktivitas).visibility = View.GONE
            recentList.addAll(data)
            recentAdapter.notifyDataSetChanged()
            requireView().findViewById<LinearLayout>(R.id.ln_terakhir).visibility = View.VISIBLE

            // Picks the first recent item that belongs to a series (session total above one).
            // Because of the null check, later matches and later refreshes leave the first choice
            // in place.
            for (recent in recentList) {
                if (recent.meditasiClass.sessionTotal.toInt() > 1) {
                    if (seriesMeditation == null) {
                        seriesMeditation = recent
                    }
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ln_terakhir).visibility = View.GONE
        }

        // With two items or fewer the row does not scroll far enough to be worth tracking, so the
        // scroll analytics listener is attached only for three or more.
        if (recentList.size > 2) {
            setRecyclerViewScrollListener()
        }
    }

    /**
     * Handles taps from RecentAdapter. tipe "seri" tags the tap as a series meditation; any other
     * value tags it as recent activity, both in the event names and in the source sent to the
     * meditation screen.
     */
    override fun OnClick(recent: MeditationRecent.DataRecent, view: View, tipe: String) {

        val source = if (tipe == "seri") {
            "meditasi_seri"
        } else {
            "aktivitas_terakhir"
        }
        // For example, a recent item titled "Tidur Nyenyak" gives the event "aktivitas_terakhir
        // Tidur Nyenyak", which is logged under the name "aktivitas_terakhir_tidur_nyenyak".
        val event = "$source ${recent.meditasiClass.title}"

        Helper.logFirebaseEvent(
            requireContext(),
            event.lowercase(Locale.getDefault()).replace(" ", "_"), event
        )
        if (tipe == "seri") {
            Helper.sendAmplitude(
                requireContext(),
                "click_meditasi_seri",
                "title",
                recent.meditasiClass.title.lowercase(Locale.getDefault()).replace(" ", "_")
            )
        } else {
            Helper.sendAmplitude(
                requireContext(),
                "click_meditasi_terakhir",
                "title",
                recent.meditasiClass.title.lowercase(Locale.getDefault()).replace(" ", "_")
            )
        }

        if (recent.meditasiClass.meditasiCategory != null) {
            Objects.toString(recent.meditasiClass.meditasiCategory.id)
        }

        // categoryId is sent empty here, so the meditation fragment gets only the meditation id
        // and the source.
        val bundle = Bundle()
        bundle.putString("meditasiId", recent.meditasiClass.id.toString() + "")
        bundle.putString("categoryId", "")
        bundle.putString("source", source)
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * Logs a begin event once, on the first scroll state change, and an end event when the last
     * item comes into view; after the end event the listener removes itself, so neither event
     * fires again until setupRecent attaches a new listener.
     */
    private fun setRecyclerViewScrollListener() {
        // A new local flag is captured by each listener instance, so every call of this method
        // starts with begin-scroll not yet logged.
        var isScroll = false
        if (::scrollListener.isInitialized) {
            requireView().findViewById<RecyclerView>(R.id.rv_aktivitas).removeOnScrollListener(scrollListener)
        }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastVisibleItemPosition = getLastVisibleItemPosition()
                // itemCount is nullable; if the list has no layout manager, null never equals a
                // number and the end check fails. With 5 items, a last visible position of 4 gives
                // 4 + 1 = 5, which counts as the end.
                if (totalItemCount == lastVisibleItemPosition + 1) {
                    Helper.logFirebaseEvent(
                        requireContext(),
                        "end_scroll_aktivasi_terakhir", "End Scroll Aktivasi Terakhir"
                    )
                    if (requireView().findViewById<RecyclerView>(R.id.rv_aktivitas) != null) {
                        requireView().findViewById<RecyclerView>(R.id.rv_aktivitas).removeOnScrollListener(
                            scrollListener
                        )
                    }
                }

                if (!isScroll) {
                    Helper.logFirebaseEvent(
                        requireContext(),
                        "begin_scroll_aktivasi_terakhir", "Begin Scroll Aktivasi Terakhir"
                    )

                    isScroll = true
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_aktivitas)
            .addOnScrollListener(scrollListener)
    }

    /**
     * Same begin/end scroll analytics as setRecyclerViewScrollListener, for the top-picks row,
     * using horizontalLayoutManager2.
     */
    private fun setRecyclerViewScrollListener2() {
        var isScroll2 = false
        if (::scrollListener2.isInitialized) {
            requireView().findViewById<RecyclerView>(R.id.recycle_rekom).removeOnScrollListener(scrollListener2)
        }
        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastVisibleItemPosition = getLastVisibleItemPosition2()
                if (totalItemCount == lastVisibleItemPosition + 1) {
                    Helper.logFirebaseEvent(
                        requireContext(),
                        "end_scroll_pilihan_terbaik", "End Scroll Pilihan Terbaik"
                    )
                    if (requireView().findViewById<RecyclerView>(R.id.recycle_rekom) != null) {
                        requireView().findViewById<RecyclerView>(R.id.recycle_rekom)
                            .removeOnScrollListener(scrollListener2)
                    }
                }

                if (!isScroll2) {
                    Helper.logFirebaseEvent(
                        requireContext(),
                        "begin_scroll_pilihan_terbaik", "Begin Scroll Pilihan Terbaik"
                    )
                    isScroll2 = true
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycle_rekom)
            .addOnScrollListener(scrollListener2)
    }

    /**
     * Same begin/end pattern for the time-of-day row. The event names include stageJam, and the
     * begin event also goes to Amplitude with the slot.
     */
    private fun setRecyclerViewScrollListener4() {
        var isScroll3 = false

        //    Only Log at Start and Last Scroll
        if (::scrollListener3.isInitialized) {
            requireView().findViewById<RecyclerView>(R.id.recycle_time).removeOnScrollListener(scrollListener3)
        }
        scrollListener3 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any exception in here, for example requireContext() after the fragment is
                // detached, is swallowed, so a scroll never crashes the screen.
                try {
                    val totalItemCount = recyclerView.layoutManager?.itemCount
                    val lastVisibleItemPosition = getLastVisibleItemPosition3()

                    if (totalItemCount == lastVisibleItemPosition + 1) {

                        // With stageJam "pagi", the event "End Scroll Meditasi pagi" is logged as
                        // "end_scroll_meditasi_pagi".
                        val event = "End Scroll Meditasi $stageJam"
                        Helper.logFirebaseEvent(
                            requireContext(),
                            event.lowercase(Locale.getDefault()).replace(" ", "_"), event
                        )
                        if (requireView().findViewById<RecyclerView>(R.id.recycle_time) != null) {
                            requireView().findViewById<RecyclerView>(R.id.recycle_time)
                                .removeOnScrollListener(
                                    scrollListener3
                                )
                        }
                    }

                    if (!isScroll3) {
                        val event = "Begin Scroll Meditasi $stageJam"
                        Helper.logFirebaseEvent(
                            requireContext(),
                            event.lowercase(Locale.getDefault()).replace(" ", "_"), event
                        )
                        isScroll3 = true
                        Helper.sendAmplitude(
                            requireContext(),
                            "scroll_meditasi_waktu", "waktu", stageJam
                        )
                    }
                } catch (e: Exception) {

                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycle_time)
            .addOnScrollListener(scrollListener3)
    }

    /**
     * Handles taps from both RekomAdapter rows; source is the value set on that adapter in init,
     * "pilihan_terbaik" or "rekomendasi_lelap".
     */
    override fun OnClick(rekom: OnboardingMeditation, view: View, source: String) {
        val event = "Pilihan Terbaik ${rekom.title}"

        Helper.logFirebaseEvent(
            requireContext(),
            event.lowercase(Locale.getDefault()).replace(" ", "_"), event
        )
        val bundle = Bundle()
        bundle.putString("meditasiId", rekom.class2!!.id.toString() + "")
        // Uses class2.categoryId when it is set and otherwise the nested kategori id. The leading
        // "" turns the value into a string for the bundle.
        bundle.putString(
            "categoryId", "" + if (rekom.class2!!.categoryId != null) rekom.class2!!.categoryId else rekom.class2!!.kategori!!.id
        )
        bundle.putString("source", source)
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * Acts only while sleepJurnal is set (cekDataMeditasiTime sets it) and clears it after opening
     * the fixed sleep journal, so a second positive click does nothing.
     */
    override fun onClickPositive(activity: Activity) {
        if (sleepJurnal) {
            Helper.logFirebaseEvent(requireContext(), "click_sleep_jurnal", "Click Sleep Jurnal")
            val bundle2 = Bundle()
            bundle2.putString("categoryId", "37702423-e12f-4a79-a246-582d4c177579")
            bundle2.putString("id", "61eba86f-58b1-40ab-a91b-e8f75df5f305")
            MainActivity.getInstance().gotoJournalFragment(bundle2)
            sleepJurnal = false

        }

    }

    /**
     * Clears the same flag without navigating, logging only the "later" choice.
     */
    override fun onClickNegative() {
        if (sleepJurnal) {
            Helper.logFirebaseEvent(requireContext(), "click_lain_kali", "Click Lain Kali")
            sleepJurnal = false

        }

    }

    /**
     * Public hook to reload today's mood; the result arrives in setupMood.
     */
    fun refreshMood() {
        if (Helper.isLog()) {
            Log.e("tag", "============ refresh mood")
        }
        homePresenter.getMoodToday()
    }

    /**
     * Switches the mood card between its two states. With no mood logged today, the picker shows;
     * otherwise the summary shows, and the mood-based recommendations and journals are requested.
     */
    @SuppressLint("SetTextI18n")
    override fun setupMood(mood: MoodToday2) {
        if (Helper.isLog()) {
            Log.e("tag", "============ setupMood ${mood.data}")
        }
        // Both branches hide the shimmer, so the placeholder goes away whichever state comes back.
        if (mood.data == null) {
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_mood).visibility =
                View.GONE

            requireView().findViewById<LinearLayout>(R.id.ll_mood).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layout_mood).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mood_result).visibility = View.GONE

        } else {
            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_mood).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_mood).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.layout_mood).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.mood_result).visibility = View.VISIBLE
            val feeling = mood.data!!.feeling
            requireView().findViewById<TextView>(R.id.tv_perasaan).text = feeling

            if (feeling != null) {
                // Maps the five feeling labels to icons. A label outside these five keeps whatever
                // icon the ImageView already had.
                when (feeling) {
                    "Sangat Buruk" -> requireView().findViewById<ImageView>(R.id.iv_mood)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_very_sad))
                    "Buruk" -> requireView().findViewById<ImageView>(R.id.iv_mood)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_sad))
                    "Biasa" -> requireView().findViewById<ImageView>(R.id.iv_mood)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_neutral))
                    "Baik" -> requireView().findViewById<ImageView>(R.id.iv_mood)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_happy))
                    "Sangat Baik" -> requireView().findViewById<ImageView>(R.id.iv_mood)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_very_happy))
                }
            }

            // Joins the emotion names with ", " and shortens to 17 characters plus "...". For
            // example, "Senang, Tenang, Bersyukur" (25 characters) becomes "Senang, Tenang, B...".
            // An empty details list gives "Emosi : ".
            var emosi = ""
            for (z in mood.data!!.details.indices) {
                emosi += mood.data!!.details[z].moodName.name
                if (z != mood.data!!.details.size - 1) emosi += ", "
            }
            emosi = if (emosi.length > 17) {
                emosi.substring(0, 17) + "..."
            } else {
                emosi
            }
            requireView().findViewById<TextView>(R.id.tv_emosi).text = "Emosi : $emosi"

            // Two recommendation requests, with false and then true; setupRekomMood fills the
            // top-picks row when its sleep flag is false and the sleep row when it is true.
            // getDataJournal's result goes to setupMoodJournal.
            homePresenter.getDataMood(false)
            homePresenter.getDataMood(true)

            homePresenter.getDataJournal()
        }
    }

    /**
     * Only caches the first non-empty list globally; it changes nothing on screen.
     */
    override fun setupMoodAll(list: List<Mood>) {
        if (list.isNotEmpty()) {
            if (GlobalVar.getInstance().moodList == null) {
                GlobalVar.getInstance().moodList = list
            }
        }

    }

    /**
     * Fills the top-picks row (sleep false) or the sleep row (sleep true) with at most two cards.
     * Each Meditation is wrapped in an OnboardingMeditation, because the adapters take that type.
     */
    override fun setupRekomMood(data: List<Meditation>, sleep: Boolean) {
        if (data.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.shimmer_rekom).visibility = View.GONE
            if (!sleep) {
                val rekoms: ArrayList<OnboardingMeditation> = java.util.ArrayList()
                for (model in data) {
                    val onboarding = OnboardingMeditation()
                    onboarding.class2 = model
                    rekoms.add(onboarding)
                }
                rekomList.clear()

                requireView().findViewById<LinearLayout>(R.id.ln_rekomdasi).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycle_rekom).visibility =
                    View.VISIBLE
                // A single card gets WRAP_CONTENT params with weight 0, so it does not stretch
                // across the row. Zero cards hides the RecyclerView; the section itself is hidden
                // by the check after the branches.
                if (rekoms.size < 2) {
                    when {
                        rekoms.size == 0 -> {
                            requireView().findViewById<RecyclerView>(R.id.recycle_rekom).visibility =
                                View.GONE
                        }
                        else -> {
                            requireView().findViewById<RecyclerView>(R.id.recycle_rekom)
                                .apply {
                                    Helper.setRecycleViewHorizontal3(
                                        this, this@HomePsychologistFragment.context
                                    )
                                }
                            rekomList.addAll(rekoms)

                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                0f
                            )
                            requireView().findViewById<RecyclerView>(R.id.recycle_rekom)
                                .layoutParams = params
                        }
                    }

                } else {
                    // Two or more results are cut to the first two: 5 results give 2 cards.
                    rekomList.addAll(rekoms.slice(0..1))
                }
                rekomAdapter.notifyDataSetChanged()
                if (rekomList.size > 2) {
                    setRecyclerViewScrollListener2()
                }
            } else {
                //sleep
                val rekoms: ArrayList<OnboardingMeditation> = java.util.ArrayList()
                // Sleep branch: same two-card limit as above, but a single card is given
                // MATCH_PARENT params, and the sleep row gets no scroll listener.
                val size = data.size
                for (i in 0 until size) {
                    val onboarding = OnboardingMeditation()
                    onboarding.class2 = data[i]
                    rekoms.add(onboarding)
                }
                lelapList.clear()

                requireView().findViewById<RecyclerView>(R.id.recycle_lelap).visibility =
                    View.VISIBLE

                if (rekoms.size < 2) {
                    when {
                        rekoms.size == 0 -> {
                            requireView().findViewById<RecyclerView>(R.id.recycle_lelap).visibility =
                                View.GONE
                        }
                        else -> {
                            lelapList.addAll(rekoms)

                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0f
                            )
                            requireView().findViewById<RecyclerView>(R.id.recycle_lelap)
                                .layoutParams = params
                        }
                    }

                } else {
                    lelapList.addAll(rekoms.slice(0..1))
                }

                if (Helper.isLog()) {
                    Log.e("tag", "========== noted: lelap size ${lelapList.size}")
                }
                lelapAdapter.notifyDataSetChanged()
            }

        }

        // Runs after either branch and after an empty call, so a sleep-list or empty response that
        // arrives while the top-picks list is still empty also hides the top-picks section.
        if (rekomList.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.ln_rekomdasi).visibility = View.GONE
        }
    }

    /**
     * Collects the chat room ids of every session whose status is "ongoing" or "starting" into
     * GlobalVar.roomClient, then either asks for the next page or refreshes the badge.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setupCounselingClient(
        list: List<UserPackage>,
        lastPage: Int,
        realPage: Int
    ) {

        if (list.isNotEmpty()) {
            if (GlobalVar.getInstance().roomClient == null) {
                GlobalVar.getInstance().roomClient = ArrayList<Long>()
            }
            // Adds a room id only if it is not already in the list and is not null, so repeated
            // pages or refreshes add no duplicates.
            for (up: UserPackage in list) {
                if (up.sessionHistory != null) for (sh: SessionHistory in up.sessionHistory) {
                    if (sh.status == "ongoing" || sh.status == "starting") {
                        var a = 0
                        GlobalVar.getInstance().roomClient.forEach { r ->
                            if (r == sh.qiscusRoomId?.toLong()) {
                                a = 1
                            }
                        }
                        if (a == 0) {
                            if (sh.qiscusRoomId != null) {
                                GlobalVar.getInstance().roomClient.add(sh.qiscusRoomId!!.toLong())
                            }
                        }
                    }
                }
            }
        }

        // Paging: with lastPage 3, the call for page 1 requests page 2 and page 2 requests page 3;
        // page 3, or an empty page, refreshes the badge. If lastPage is 0 while realPage differs
        // from it and the list is not empty, neither happens.
        if (realPage != lastPage && list.isNotEmpty()) {
            if (lastPage > 0) {
                if (Helper.isLog()) {
                    Log.e(
                        "tag",
                        "====== noted: roomclient real page not last page " + GlobalVar.getInstance().roomClient + "==== real page $realPage=== last page $lastPage"
                    )
                }
                homePresenter.getDataCounselingClient(realPage + 1)
            }

        } else {
            if (Helper.isLog()) {
                Log.e("tag", "====== noted: roomclient ${GlobalVar.getInstance().roomClient}")
            }
            MainActivity.getInstance().refreshBadge(false)

        }


    }

    /**
     * Sets the greeting, picks the time-of-day slot and its header, requests that slot's
     * meditations, and decides whether the daily sleep-diary dialog appears.
     */
    private fun cekDataMeditasiTime() {

        val c: Calendar = Calendar.getInstance()
        // The greeting uses only the text before the first space of the stored user name; with no
        // stored name it reads "Hai, ".
        val str = if (Helper.getDecrypt("user") == null) {
            ""
        } else {
            Helper.getDecrypt("user")!!.split(" ")[0]
        }
        requireView().findViewById<TextView>(R.id.tv_greeting).text = "Hai, $str"
        val hour = Helper.getHourFromDate(c.time)
        // Only the part before the first ":" is used, parsed as the hour; the code expects
        // getHourFromDate to return an hour:minute style string.
        val arrHour = hour!!.split(":")
        if (Helper.isLog()) {
            Log.e("jam", "====== jam $arrHour")
        }
        stageJam = ""
        val hour2 = arrHour[0].toInt()

        // Hours 5–8 give "pagi", 9–14 "siang", 15–19 "sore", and every other hour (20–23 and 0–4)
        // "malam". For example, 14:30 gives "siang" and 04:10 gives "malam".
        if (hour2 in 5..8) {
            stageJam = "pagi"
            requireView().findViewById<TextView>(R.id.tv_header_time).text = "Meditasi Pagi Hari"
        } else if (arrHour[0].toInt() in 9..14) {
            stageJam = "siang"
            requireView().findViewById<TextView>(R.id.tv_header_time).text =
                "Meditasi Rehat Siang"
        } else if (arrHour[0].toInt() in 15..19) {
            stageJam = "sore"
            requireView().findViewById<TextView>(R.id.tv_header_time).text =
                "Meditasi Sore Hari "
        } else {
            stageJam = "malam"
            requireView().findViewById<TextView>(R.id.tv_header_time).text =
                "Meditasi Hening Malam"
        }
        // The request sends the bare hour number as a string, such as "7" at 07:15, not the slot
        // name.
        homePresenter.getRecomTime("" + arrHour[0].toInt())

        val lastDay = Prefs.getString("sleep_date", "")
        val now = c.time

        // Shows the sleep-diary dialog at most once a day: only when sleep_date is not today and
        // the hour is 4–19. The date is stored before the dialog shows, so a second visit that day
        // skips it. At 02:00 nothing is stored, so a visit later that morning can still show it.
        if (lastDay != Helper.getFullDateFromDate3(now)) {
            if (arrHour[0].toInt() in 4..19) {
                sleepJurnal = true
                Prefs.putString("sleep_date", Helper.getFullDateFromDate3(now))
                showSleepDiary()
            }
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap, only with its three controls.
     * "Yes" opens the same fixed sleep journal as the sleep_riliv deep link; close and "no" just
     * dismiss it.
     */
    private fun showSleepDiary() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_sleep_diary)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.btn_no)
        var ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        var tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        var tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)

        tvTitle.text = "Bagaimana tidur Anda semalam?"
        tvDesc.text =
            "Coba ceritakan pengalaman tidur Anda, agar Anda dapat melihat kualitas tidur Anda setiap hari."

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        btnYes.setOnClickListener {
            dialog.dismiss()
            val bundle2 = Bundle()
            bundle2.putString("categoryId", "37702423-e12f-4a79-a246-582d4c177579")
            bundle2.putString("id", "61eba86f-58b1-40ab-a91b-e8f75df5f305")
            MainActivity.getInstance().gotoJournalFragment(bundle2)
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Replaces the time-slot list and records the slot in GlobalVar.timeMeditasi. An empty result
     * hides the section; the scroll listener is attached only for three or more items.
     */
    override fun setupRekomTime(data: List<MeditationTime.DataRecent>, time: String) {
        waktuList.clear()

        GlobalVar.getInstance().timeMeditasi = time
        if (Helper.isLog()) {
            Log.e("tag", "============= noted: setuprekomtime $time===${data.size}")
        }
        if (data.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.shimmer_time).visibility = View.GONE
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
     * Handles taps in the time-of-day row. Analytics carry the current stageJam, and the
     * meditation screen gets the class id, category id and source "meditasi_waktu".
     */
    override fun OnClick(recent: MeditationTime.DataRecent, view: View) {
        val event = "Click Meditasi $stageJam"
        Helper.logFirebaseEvent(
            requireContext(),
            event.lowercase(Locale.getDefault()).replace(" ", "_"), event
        )

        Helper.sendAmplitude(
            requireContext(),
            "click_meditasi_waktu", "waktu", stageJam
        )
        val bundle = Bundle()
        bundle.putString("meditasiId", recent.`class`.id.toString() + "")
        bundle.putString("categoryId", "" + recent.`class`.categoryId)
        bundle.putString("source", "meditasi_waktu")
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * Looks for an unfinished journal to show in the continue banner. If none matches, the banner
     * stays as it was, and so does selectedJournalId.
     */
    override fun setupJurnal(list: List<JournalIndex.DataResult>) {
        if (list.isNotEmpty()) {
            // Sorted by totalHistory in ascending order, and each match overwrites the banner, so
            // the last match shown is the in-progress journal with the largest totalHistory.
            val sortedList = list.sortedBy { it.totalHistory }

            for (j: JournalIndex.DataResult in sortedList) {
                if (j.totalHistory != null && j.totalHistory!! > 0) {
                    // Progress is totalHistory modulo totalPages: a history of 7 over 5 pages
                    // shows 2/5. A history of 10 over 5 pages gives 0 and is skipped, like a
                    // journal whose status is not "p".
                    if (j.totalHistory!! % j.totalPages!! > 0 && j.status == "p") {
                        requireView().findViewById<LinearLayout>(R.id.ln_lanjutkan).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ln_lanjutkan_journal).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_next_journal).text = j.title
                        requireView().findViewById<TextView>(R.id.tv_next_journal_progress).text =
                            ((j.totalHistory!! % j.totalPages!!).toString()).toString() + "/" + j.totalPages.toString()
                        requireView().findViewById<LinearProgressIndicator>(R.id.indicator_next_journal).progress =
                            (j.totalHistory!! % j.totalPages!!)
                        requireView().findViewById<LinearProgressIndicator>(R.id.indicator_next_journal).max =
                            (j.totalPages!!)

                        selectedJournalId = j.id
                        selectedCategoryJournalId = j.categoryId
                    }
                }
            }
        }
    }

    /**
     * The mood's journal recommendations (getDataJournal): at most two cards, as on the client
     * home. An empty list leaves the row as it was.
     */
    override fun setupMoodJournal(data: List<JournalIndex.DataResult>) {
        if (data.isNotEmpty()) {
            journalList.clear()
            // The row is cut to two cards: 1 result gives 1 card, 4 results give the first 2.
            journalList.addAll(if (data.size < 2) data else data.slice(0..1))
            requireView().findViewById<RecyclerView>(R.id.recycle_journal).visibility = View.VISIBLE
            journalAdapter.notifyDataSetChanged()
        }
    }

    /** A journal card opens that journal in the journal tab. */
    override fun OnClick(rekom: JournalIndex.DataResult, view: View) {
        val bundle = Bundle()
        bundle.putString("id", rekom.id)
        bundle.putString("categoryId", rekom.categoryId)
        bundle.putString("source", "rekomendasi_journal")
        MainActivity.getInstance().gotoJournalFragment(bundle)
    }

    fun detectScroll() {
        // Sends begin_scroll_home when the page is back at the top and end_scroll_home at the
        // bottom. The bottom is the content height minus the viewport height: content of 3000 px
        // in a 1800 px view ends at scrollY 1200.
        if (requireView().findViewById<NestedScrollView>(R.id.ns_home) != null) {
            requireView().findViewById<NestedScrollView>(R.id.ns_home)
                ?.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
                    // (scrollY == 0): top of scroll
                    if (scrollY == 0) {
                        Helper.sendAmplitude(requireContext(), "begin_scroll_home")
                    }
                    // (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()): bottom of scroll
                    if (scrollY == (v.getChildAt(0).measuredHeight - v.measuredHeight)) {
                        Helper.sendAmplitude(requireContext(), "end_scroll_home")
                    }
                }
        }
    }

    /**
     * Appends to latihanList instead of replacing it, so each call adds its rows after the ones
     * already shown. An empty result hides the section.
     */
    override fun setupDataLatihan(list: List<MeditationLatihan2.MeditationRows>) {
        if (list.isNotEmpty()) {
            latihanList.addAll(list)
            latihanAdapter.notifyDataSetChanged()

            requireView().findViewById<LinearLayout>(R.id.shimmer_latihan).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ln_latihan).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ln_latihan).visibility = View.GONE
        }
    }

    /**
     * Handles taps in the exercise row. The title is lowercased and spaces become underscores for
     * the Amplitude title, and the exercise's own category id is sent along.
     */
    override fun OnClick(latihan: MeditationLatihan2.MeditationRows, view: View) {

        val event = "latihan ${latihan.title}"

        Helper.logFirebaseEvent(
            requireContext(),
            event.lowercase(Locale.getDefault()).replace(" ", "_"), event
        )

        Helper.sendAmplitude(
            requireContext(),
            "click_meditasi_latihan", "title",
            latihan.title.lowercase(Locale.getDefault()).replace(" ", "_")
        )

        val bundle = Bundle()
        bundle.putString("meditasiId", latihan.id.toString() + "")
        bundle.putString("categoryId", latihan.category.id.toString() + "")
        bundle.putString("source", "latihan")
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * Shows the streak day count and decides on the lucky-spin banner. A missing key throws, and
     * the catch keeps whatever was already set: if "day" parsed but "luckyPoint" did not, the
     * streak still shows.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun setStatistic(data: JSONObject) {

        try {
            requireView().findViewById<TextView>(R.id.tv_streak).text =
                data.getInt("day").toString() + ""
            // The banner appears only when luckyPoint is exactly 3 and the user has not hidden it
            // today through img_hide.
            if (data.getInt("luckyPoint") == 3) {
                if (Prefs.getString("lucky_date", "") == Helper.getFullDateFromDate3(Date())) {
                    requireView().findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rv_lucky).visibility =
                        View.VISIBLE
                    // Pulses the banner between 80% and full size over 2 seconds, reversing
                    // without end, for as long as the view lives.
                    val p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1f)
                    val p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1f)

                    val scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                        requireView().findViewById<RelativeLayout>(R.id.rv_lucky),
                        p1,
                        p2
                    );

                    scaleDown.duration = 2000
                    scaleDown.interpolator = AccelerateDecelerateInterpolator()
                    scaleDown.repeatCount = ObjectAnimator.INFINITE
                    scaleDown.repeatMode = ObjectAnimator.REVERSE
                    scaleDown.start()

                    // The image and the hide button are wired only when the banner is visible;
                    // both go to onClick.
                    requireView().findViewById<ImageView>(R.id.img_lucky).setOnClickListener(this)
                    requireView().findViewById<ImageView>(R.id.img_hide).setOnClickListener(this)
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * HomeContract.View callbacks that this screen does not use; their bodies are empty, so a
     * presenter result sent here changes nothing.
     */
    override fun setupCurrentCounseling(list: ArrayList<SessionHistory>, lastPage: Int, realPage: Int) {
    }

    override fun setupAssessment(data: AssessmentCheckModel?) {
    }

    override fun goToBerlangganan() {
    }

    override fun setupMeditasiExpired(data: List<UserPackage>) {

    }

    override fun setupUserPackage(data: List<UserPackage>) {
    }

    override fun gotoPayment(url: String, code: String, expiredDate: String) {
    }

    override fun goVoucher(data: Voucher) {
    }

    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {

    }

    override fun getRatingValue(data: String) {
    }

    override fun showDialogFailPayment() {
    }

    override fun goVoucherKonseling(data: Voucher, isFree: Boolean) {

    }

    override fun setupPromo(data: Promotion.DataPromo) {
    }

    /**
     * Reads this user's Finish rows on the disk executor, builds a body with the device timezone
     * id and one meditationData entry per row, then turns it into a Gson JsonObject for postSync
     * on the UI thread.
     */
    fun lemparMeditasi() {
        val mDb: AppDatabase = AppDatabase.getInstance(getContext())
        AppExecutors.getInstance().diskIO().execute {
            val finish = mDb.finishDao()
                .loadFinishByUserId(Helper.getDecrypt("user_id"))
            // With no stored rows, nothing is sent and listFinishSent keeps its previous value.
            if (finish.size > 0) {
                val json = JSONObject()
                json.put("timezone", TimeZone.getDefault().id)
                val jsonArray = JSONArray()
                for (f in finish) {
                    val json2 = JSONObject()
                    json2.put("classId", f.classId)
                    json2.put("sessionId", f.sessionId)
                    json2.put("status", f.status)
                    json2.put("duration", f.duration)
                    json2.put("createdAt", f.createdAt)
                    jsonArray.put(json2)
                }
                json.put("meditationData", jsonArray)
                // The presenter call goes back on the UI thread. It is skipped if the
                // fragment has detached by the time the read finishes.
                activity?.runOnUiThread {
                    val parser = JsonParser()
                    val gson =
                        parser.parse(json.toString()) as JsonObject
                    listFinishSent = finish
                    homePresenter.postSync(gson)
                }
            }
        }
    }

    /**
     * Deletes the Finish rows that the sync sent; a row stored since then stays for the next
     * sync. Each delete runs on its own new thread.
     */
    override fun setSync() {
        val mDb: AppDatabase = AppDatabase.getInstance(getContext())
        // Takes the current list before switching threads, so a later lemparMeditasi that
        // reassigns listFinishSent does not change which rows this call deletes.
        val finish = listFinishSent
        AppExecutors.getInstance().diskIO().execute {
            for (f: Finish in finish) {
                Thread(Runnable {
                    mDb.finishDao().delete(f)
                    if (Helper.isLog()) {
                        Log.e("tag", "======== noted: finish delete ${f.userId}")
                    }
                }).start()
            }
        }

    }

    /**
     * Skipped on dev builds. The install listener shows the restart prompt once a flexible update
     * has finished downloading; the flow starts only when an update is available and the flexible
     * type is allowed, with request code 999.
     */
    private fun getAppInfo() {
        try {
            if (!Helper.isDev()) {
                appUpdateManager = AppUpdateManagerFactory.create(requireContext())

                listener =
                    InstallStateUpdatedListener { state ->
                        if (state.installStatus() == InstallStatus.DOWNLOADED) {
                            showInfoUpdateSuccess()
                        }
                    }
                appUpdateManager.registerListener(listener)

                val appUpdateInfoTask = appUpdateManager.appUpdateInfo

                // Checks that the platform will allow the specified type of update.
                appUpdateInfoTask.addOnSuccessListener { info ->
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                    ) {
                        appUpdateManager.startUpdateFlowForResult(
                            info,
                            AppUpdateType.FLEXIBLE,
                            this,
                            999
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only if getAppInfo created the manager. On return to the screen it shows the restart
     * prompt for an already downloaded update, or resumes an update flow that is still in
     * progress.
     */
    override fun onResume() {
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    showInfoUpdateSuccess()
                } else if (info.updateAvailability() ==
                    UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                ) {
                    // If an in-app update is already running, resume the update.
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.FLEXIBLE,
                        this,
                        999
                    )
                }
            }
        }
        super.onResume()
    }

    /**
     * Unregisters the install listener that getAppInfo registered, once the manager has been
     * created.
     */
    override fun onDestroy() {

        if (::appUpdateManager.isInitialized) {
            appUpdateManager.unregisterListener(listener)
        }
        super.onDestroy()

    }

    /**
     * The snackbar stays until it is acted on. "Restart" installs the downloaded update and then
     * unregisters the listener; it does nothing when the fragment has no activity.
     */
    private fun showInfoUpdateSuccess() {
        try {
            if (activity != null) Snackbar.make(
                requireActivity().findViewById(android.R.id.content),
                "Restart to update",
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(
                    "Restart"
                ) { p0: View ->
                    appUpdateManager.completeUpdate()
                    appUpdateManager.unregisterListener(listener)
                }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a counseling reminder to the device calendar from deep-link values. Only on success
     * does it show the wait dialog and the two toasts.
     */
    private fun saveCalendar(title: String, startDate: String, endDate: String) {
        var sDate: Date? = null
        var eDate: Date? = null

        try {
            // startdate and enddate must be "yyyy-MM-dd HH:mm:ss" in UTC. A parse failure is
            // caught and no calendar entry is made, nor the wait dialog and toasts shown.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            sDate = sdf.parse(startDate);
            eDate = sdf.parse(endDate)
            // If makeNewCalendar reports failure, the method returns before the dialog, so the
            // user sees no progress or success message.
            if (!CalendarHelper.makeNewCalendar(
                activity,
                "Reminder Konseling",
                "Lanjutkan konseling mu!",
                sDate!!.time,
                eDate!!.time,
                Helper.getFullDateFromDate6(sDate),
                0
            )) return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // The wait dialog is hidden after a fixed 5000 ms. The success toast is skipped if the
        // fragment has lost its context by then.
        showDialog()
        Helper.showToast(requireContext(), "Mohon tunggu, sedang mengatur kalender Anda")
        val handler = Handler()
        handler.postDelayed({
            hideDialog()
            context?.let { Helper.showToast(it, "Berhasil mengupdate reminder") }
        }, 5000)
    }

    /**
     * Set by cekDataMeditasiTime to "pagi", "siang", "sore" or "malam". The all-time button, the
     * time-row scroll events and the time-row clicks read it.
     */
    var stageJam: String = ""
    /**
     * Set true when cekDataMeditasiTime shows the sleep-diary prompt; onClickPositive and
     * onClickNegative act only while it is true and clear it.
     */
    private var sleepJurnal = false
    /**
     * Counts deep-link handling in onMain; once it is 1, the arguments are not processed again on
     * this fragment instance.
     */
    var goTo = 0
}
