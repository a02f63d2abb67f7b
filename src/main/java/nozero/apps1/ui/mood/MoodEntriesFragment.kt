/*
 * Shows one Monday-to-Sunday week of mood check-ins as seven day slots, plus the selected day's
 * mood with its emotion and factor chips, and lets the user page between weeks or open today's
 * entry for editing. onMain works out the current week, wires the clicks and three horizontal
 * lists, then asks MoodEntriesPresenter for the week, the mood recommendations, the sleep
 * recommendations and the journals. That data comes back through the contract View callbacks
 * setupWeek, setupRekomMood and setupMoodJournal, which fill the shared lists and redraw the
 * screen. startDate, endDate, today and selectedDate are shared state that the week paging, the
 * day clicks and the rendering all read, and weekList holds the entries they match against.
 * Picking a recommendation or a journal ends the host activity with a result, while viewing all
 * entries or editing a mood starts another activity with request code 99.
 */
package nozero.apps1.ui.mood

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pixplicity.easyprefs.library.Prefs

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.mood.MoodEntries
import nozero.apps1.data.model.view.Meditation
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.mood.adapter.RekomMoodAdapter
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.utils.Helper.Companion.getFullDateFromDate3
import nozero.apps1.utils.Helper.Companion.getWeekDate
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.logFirebaseEvent
import nozero.apps1.utils.Helper.Companion.sendAmplitude
import nozero.apps1.utils.Helper.Companion.setRecycleViewHorizontal2
import nozero.apps1.utils.Helper.Companion.showToast

/**
 * Acts as the presenter's View and as the click target for its own buttons, the mood and sleep
 * recommendation cards and the journal cards.
 */
class MoodEntriesFragment: BaseFragment(), View.OnClickListener, RekomMoodAdapter.Onclick, MoodEntriesContract.View, JournalAdapter.Onclick {

    /**
     * Created in onMain and again in wantRefresh if that runs before onMain.
     */
    private lateinit var entriesPresenter: MoodEntriesPresenter
    /**
     * startDate is the Monday of the week on screen and endDate is six days later. Both are
     * replaced together by gantiMinggu, and each request for week data is built from them.
     */
    private lateinit var startDate: Date
    private lateinit var endDate: Date
    /**
     * today is set once in onMain; selectedDate is the day whose entry goes in the detail panel
     * and is never later than today.
     */
    private lateinit var today: Date
    private lateinit var selectedDate: Date
    /**
     * Holds the entries of the week on screen, sorted by actualDate. It starts empty, so a day
     * click before the first result finds nothing.
     */
    private var weekList: List<MoodEntries.Data> = ArrayList()

    /**
     * Mood names from R.array.array_mood. A feeling's index in this array picks its icon from
     * imageEmoticon, so the two must list the same five moods in the same order.
     */
    private lateinit var emoName: Array<String>
    /**
     * Earliest week start allowed. gantiMinggu refuses to move before it and hides btn_before once
     * the shown week starts on this day.
     */
    private val beforeLimit = SimpleDateFormat("yyyy-MM-dd", Locale("in", "ID")).parse("2020-02-03")!!

    private lateinit var rekomList: ArrayList<Meditation>
    private lateinit var lelapList: ArrayList<Meditation>
    private lateinit var journalList: ArrayList<JournalIndex.DataResult>
    private lateinit var rekomAdapter: RekomMoodAdapter
    private lateinit var lelapAdapter: RekomMoodAdapter
    private lateinit var journalAdapter: JournalAdapter

    /**
     * Set as recycle_rekom's layout manager after the helper call, so it is the manager whose last
     * visible position the scroll listener checks.
     */
    private lateinit var horizontalLayoutManagaer2: LinearLayoutManager
    private lateinit var lelapLayoutManager: LinearLayoutManager
    private lateinit var journalLayoutManager: LinearLayoutManager
    private lateinit var scrollListener2: RecyclerView.OnScrollListener

    /**
     * Ordered from very sad to very happy, so that index i matches emoName[i] and also the five
     * buttons in the mood bottom sheet.
     */
    private val imageEmoticon = arrayOf(R.drawable.ic_mood_emoji_very_sad, R.drawable.ic_mood_emoji_sad, R.drawable.ic_mood_emoji_neutral,
        R.drawable.ic_mood_emoji_happy, R.drawable.ic_mood_emoji_very_happy)

    /**
     * Set only when the rendered entry is today's. wantEdit needs it and passes it on to
     * OnboardingEmotionalActivity.
     */
    private var todayData: MoodEntries.Data? = null

    override fun getLayout(): Int {
        return R.layout.fragment_mood_entries
    }

    /**
     * The steps run in order because setupWeek reads emoName, and the week bounds must exist
     * before the first week request is sent.
     */
    override fun onMain(view: View, savedInstanceState: Bundle?) {
        setOnClick()

        emoName = resources.getStringArray(R.array.array_mood)

        entriesPresenter = MoodEntriesPresenter(context, this, requireActivity())


        // Only the hour, minute and second fields are reset and milliseconds stay, so whole-day
        // matches elsewhere compare getFullDateFromDate3 strings instead of Date values.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        today = calendar.time
        selectedDate = today

        // With Monday as the first day of the week, setting DAY_OF_WEEK to Monday stays inside the
        // current week. From a Thursday it goes back three days, and from a Sunday it goes back
        // six. Adding six days then gives the Sunday.
        calendar.setFirstDayOfWeek(Calendar.MONDAY)
        calendar[Calendar.DAY_OF_WEEK] = calendar.firstDayOfWeek
        startDate = calendar.time
        calendar.add(Calendar.DAY_OF_WEEK, 6)
        endDate = calendar.time

        if (isLog){ Log.e("tag", "======= noted: entries $startDate=======$today=======$endDate") }


        // The first load is always the current week, so btn_after is hidden because no later week
        // may be shown.
        entriesPresenter.getWeekData(getFullDateFromDate3(startDate)!!, getFullDateFromDate3(endDate)!!)
        (requireView().findViewById<View>(R.id.btn_after) as ImageButton).setVisibility(View.INVISIBLE)

        // Set up with an empty list that setupRekomMood later fills in place. The adapter keeps
        // this same list object, so it must be cleared and refilled and never swapped for a new
        // list.
        rekomList = ArrayList()
        rekomAdapter = RekomMoodAdapter(rekomList, false, context, this)
        rekomAdapter.source = "rekomendasi_mood"
        setRecycleViewHorizontal2(requireView().findViewById<RecyclerView>(R.id.recycle_rekom), context)
        (requireView().findViewById<View>(R.id.recycle_rekom) as RecyclerView).setAdapter(rekomAdapter)
        // This replaces whatever layout manager the helper call set, and keeps a reference to it
        // for lastVisibleItemPosition2.
        horizontalLayoutManagaer2 = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        (requireView().findViewById<View>(R.id.recycle_rekom) as RecyclerView).setLayoutManager(horizontalLayoutManagaer2)

        // false asks for mood recommendations and true for sleep ones. setupRekomMood sorts the
        // results with the same flag.
        entriesPresenter.getDataMood( false)

        entriesPresenter.getDataMood(true)
        entriesPresenter.getDataJournal()

        lelapList = ArrayList()
        journalList = ArrayList()

        // The second argument is true here, unlike for the mood recommendations adapter, and
        // source tags the clicks that come from this list.
        lelapAdapter = RekomMoodAdapter(lelapList, true, context, this)
        lelapAdapter.source = "rekomendasi_lelap"
        setRecycleViewHorizontal2(requireView().findViewById<RecyclerView>(R.id.recycle_lelap), context)
        (requireView().findViewById<View>(R.id.recycle_lelap) as RecyclerView).setAdapter(lelapAdapter)
        lelapLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        (requireView().findViewById<View>(R.id.recycle_lelap) as RecyclerView).setLayoutManager(lelapLayoutManager)

        // journalAdapter shares journalList, which setupMoodJournal appends to.
        journalAdapter = JournalAdapter(journalList, context, this)
        setRecycleViewHorizontal2(requireView().findViewById<RecyclerView>(R.id.recycle_journal), context)
        (requireView().findViewById<View>(R.id.recycle_journal) as RecyclerView).setAdapter(journalAdapter)
        journalLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        (requireView().findViewById<View>(R.id.recycle_journal) as RecyclerView).setLayoutManager(journalLayoutManager)

        sendAmplitude(requireContext(), "view_all_entries")

        initUI()
    }

    /**
     * The is_member preference picks the informal wording over the formal "Anda" wording. The HTML
     * strings show "check-in" in italics, using FROM_HTML_MODE_LEGACY on API 24 and up and the
     * one-argument form below that.
     */
    private fun initUI(){
        if (Prefs.getBoolean("is_member", false)){
            (requireView().findViewById<View>(R.id.tv_header_mood_weekly) as TextView).text = "Mood Mingguanmu"
            (requireView().findViewById<View>(R.id.tv_label_total_check_in) as TextView).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml("Total <i>check-in</i> kamu:", Html.FROM_HTML_MODE_LEGACY )
                    else Html.fromHtml("Total <i>check-in</i> kamu:")

            (requireView().findViewById<View>(R.id.tv_label_rekom) as TextView).text = "Rekomendasi Untukmu Hari Ini"
            (requireView().findViewById<View>(R.id.tv_label_desc_rekom) as TextView).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml("Berdasarkan hasil <i>check-in</i> kamu", Html.FROM_HTML_MODE_LEGACY )
                    else Html.fromHtml("Berdasarkan hasil <i>check-in</i> kamu")

            (requireView().findViewById<View>(R.id.tv_footer) as TextView).text = "Yuk, lihat perkembangan mood harianmu"
        } else {
            (requireView().findViewById<View>(R.id.tv_header_mood_weekly) as TextView).text = "Mood Mingguan"
            (requireView().findViewById<View>(R.id.tv_label_total_check_in) as TextView).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml("Total <i>check-in</i> Anda:", Html.FROM_HTML_MODE_LEGACY )
                    else Html.fromHtml("Total <i>check-in</i> Anda:")

            (requireView().findViewById<View>(R.id.tv_label_rekom) as TextView).text = "Rekomendasi Untuk Anda"
            (requireView().findViewById<View>(R.id.tv_label_desc_rekom) as TextView).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml("Berdasarkan hasil <i>check-in</i> Anda", Html.FROM_HTML_MODE_LEGACY )
                    else Html.fromHtml("Berdasarkan hasil <i>check-in</i> Anda")

            (requireView().findViewById<View>(R.id.tv_footer) as TextView).text = "Lihat perkembangan mood Anda di sini"
        }
    }

    /**
     * Runs before any data arrives, so every control answers clicks from the start.
     */
    private fun setOnClick() {
        (requireView().findViewById<View>(R.id.btn_before) as ImageButton).setOnClickListener(this)
        (requireView().findViewById<View>(R.id.btn_after) as ImageButton).setOnClickListener(this)
        (requireView().findViewById<View>(R.id.btn_insight) as Button).setOnClickListener(this)

        (requireView().findViewById<View>(R.id.btn_lihat) as TextView).setOnClickListener(this)

        (requireView().findViewById<View>(R.id.btn_edit) as LinearLayout).setOnClickListener(this)

        // The seven day icons are found by name, img_hari1 to img_hari7, through getIdentifier.
        // The lookup goes through the activity, so the fragment's view must already be attached to
        // the activity.
        for (index in 0..6) {
            val id = requireActivity().resources.getIdentifier("img_hari" + (index + 1), "id", requireActivity().packageName)
            val img = requireActivity().findViewById<View>(id) as ImageView
            img.setOnClickListener(this)
        }
    }

    /**
     * The day icons map to offsets from Monday: img_hari1 gives klikHari(0) and img_hari7 gives
     * klikHari(6).
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_before -> {
                gantiMinggu(true)
            }
            R.id.btn_after -> {
                gantiMinggu(false)
            }
            // Sends a copy of the sorted week entries and today's formatted date. The request goes
            // through the activity, so its result arrives in the activity's onActivityResult and
            // not in this fragment.
            R.id.btn_lihat -> {
                val intent = Intent(activity, MoodEntryActivity::class.java)
                intent.putParcelableArrayListExtra("list", ArrayList(weekList))
                intent.putExtra("today", getFullDateFromDate3(today))
                        requireActivity().startActivityForResult(intent, 99)
                    }
            R.id.btn_insight -> {
                MoodTrackerActivity.instance
                        .gotoInsightFragment()
            }
            R.id.btn_edit -> {
                wantEdit()
            }
            R.id.img_hari1 -> {
                klikHari(0)
            }
            R.id.img_hari2 -> {
                klikHari(1)
            }
            R.id.img_hari3 -> {
                klikHari(2)
            }
            R.id.img_hari4 -> {
                klikHari(3)
            }
            R.id.img_hari5 -> {
                klikHari(4)
            }
            R.id.img_hari6 -> {
                klikHari(5)
            }
            R.id.img_hari7 -> {
                klikHari(6)
            }
        }
    }

    /**
     * Any exception from showing or hiding the dialog, for example once the view is gone, is
     * printed and swallowed.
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
     * Called with the entries of the range last requested. It resets all seven slots and the
     * detail panel before drawing them again, so repeated calls do not leave old icons behind.
     */
    override fun setupWeek(list: List<MoodEntries.Data>) {
        // Sorted so that btn_lihat hands MoodEntryActivity the entries in actualDate order.
        weekList = list.sortedBy { it.actualDate }
        val tvRange = requireView().findViewById<View>(R.id.tv_range) as TextView
        tvRange.text = getWeekDate(startDate, endDate)
        (requireView().findViewById<View>(R.id.tv_total) as TextView).text = weekList.size.toString() + " hari"
        (requireView().findViewById<View>(R.id.btn_lihat) as TextView).visibility = View.GONE
        // With no entries the count reads "0 hari" and btn_lihat stays hidden.
        if (weekList.isNotEmpty()) {
            (requireView().findViewById<View>(R.id.btn_lihat) as TextView).visibility = View.VISIBLE
        }

        (requireView().findViewById<View>(R.id.img_selected) as ImageView?)!!.setImageDrawable(null)
        (requireView().findViewById<View>(R.id.tv_isi) as TextView).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.ln_mood) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.layout_rekom) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.ln_journal) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.ln_lelap) as LinearLayout).visibility = View.GONE
        // one calendar walks through the seven days of the week
        val calendar = Calendar.getInstance()
        // Slot 0 starts on startDate and each later slot moves the calendar one day forward, so
        // slot index i is Monday plus i days.
        calendar.time = startDate
        // Each slot's icon, dot, background and label are found by name, from img_hariN to
        // tv_hariN with N being index + 1.
        for (index in 0..6) {
            var id = requireActivity().resources.getIdentifier("img_hari" + (index + 1), "id", requireActivity().packageName)
            val img = requireActivity().findViewById<View>(id) as ImageView
            img.setImageDrawable(null)
            id = requireActivity().resources.getIdentifier("dot_hari" + (index + 1), "id", requireActivity().packageName)
            val dot = requireActivity().findViewById<View>(id)
            dot.visibility = View.INVISIBLE
            id = requireActivity().resources.getIdentifier("bg_hari" + (index + 1), "id", requireActivity().packageName)
            val bg = requireActivity().findViewById<View>(id) as RelativeLayout
            bg.background = resources.getDrawable(R.drawable.bg_mood_unselected)
            id = requireActivity().resources.getIdentifier("tv_hari" + (index + 1), "id", requireActivity().packageName)
            val tv = requireActivity().findViewById<View>(id) as TextView
            if (index > 0){
                calendar.add(Calendar.DAY_OF_WEEK, 1)
            }

            if (isLog) { Log.e("tag", "============= noted: calented time ${calendar.time}==== $today===${selectedDate}") }

            // Days after today keep an empty icon and the default label color. Days up to today
            // get the no-mood icon until an entry for that day replaces it.
            if (calendar.time.compareTo(today) <= 0) {
                img.setImageDrawable(resources.getDrawable(R.drawable.ic_no_mood))
                tv.setTextColor(resources.getColor(R.color.neutral_level2))
                // The selection dot follows selectedDate even on a day that has no entry.
                val calendarDate = getFullDateFromDate3(calendar.time)
                if (calendarDate == getFullDateFromDate3(selectedDate)) {
                    dot.visibility = View.VISIBLE
                }
                // Entries are matched to a day by formatted date string. For example, an entry
                // whose actualDate equals the formatted Wednesday gets the selected background and
                // the icon at emoName.indexOf(feeling).
                if (weekList.isNotEmpty()) {
                    for (data in weekList) {
                        if (data.actualDate == getFullDateFromDate3(calendar.time)) {
                            bg.background = resources.getDrawable(R.drawable.bg_mood_selected)
                            val pos = emoName.indexOf(data.feeling)
                            img.setImageDrawable(resources.getDrawable(imageEmoticon[pos]))
                            // Only the selected day's entry fills the detail panel. If the
                            // selected day has no entry, tv_isi stays visible and the detail
                            // sections stay hidden.
                            if (data.actualDate == getFullDateFromDate3(selectedDate)) {
                                gantiSelectedMood(data)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the detail panel from one entry. It clears both chip containers first, because this
     * runs again on every day change or week reload.
     */
    private fun gantiSelectedMood(item: MoodEntries.Data) {
        val pos: Int

        (requireView().findViewById<View>(R.id.tv_isi) as TextView).visibility = View.GONE
        (requireView().findViewById<View>(R.id.ln_mood) as LinearLayout).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.fl_emosi) as FlexboxLayout).removeAllViews()
        (requireView().findViewById<View>(R.id.fl_faktor) as FlexboxLayout).removeAllViews()
        // The icon is chosen by the feeling's position in emoName, the same lookup the day slots
        // use.
        pos = emoName.indexOf(item.feeling)
        (requireView().findViewById<View>(R.id.img_selected) as ImageView).setImageDrawable(resources.getDrawable(imageEmoticon[pos]))
        (requireView().findViewById<View>(R.id.tv_selected) as TextView).text = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale("in", "ID")).format(selectedDate)
        (requireView().findViewById<View>(R.id.tv_selected_feeling) as TextView).text = item.feeling

        (requireView().findViewById<View>(R.id.no_emosi) as TextView).visibility = View.GONE
        (requireView().findViewById<View>(R.id.fl_emosi) as FlexboxLayout).visibility = View.VISIBLE


        // Each emotion becomes an outlined chip sized to its text. Spacing comes from dimension
        // resources, with margins on the right and bottom only so the chips wrap tightly in the
        // flexbox.
        for (emosi in item.details) {
            val tv = TextView(context)
            tv.text = emosi.moodName.name
            tv.background = resources.getDrawable(R.drawable.bg_button_outline_filled)
            tv.setTextColor(resources.getColor(R.color.primary_main))
            // setTextAppearance(int) needs API 23. Older versions use the deprecated form that
            // takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                @Suppress("DEPRECATION")
                tv.setTextAppearance(context, R.style.TextViewSmallOpenRegular)
            } else {
                tv.setTextAppearance(R.style.TextViewSmallOpenRegular)
            }

            val params = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt())
            tv.layoutParams = params
            tv.setPadding(
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt())
            (requireView().findViewById<View>(R.id.fl_emosi) as FlexboxLayout).addView(tv)
        }
        // An empty factor list shows the no_faktor label instead of the container.
        if (item.factors.size == 0) {
            (requireView().findViewById<View>(R.id.no_faktor) as TextView).visibility = View.VISIBLE
            (requireView().findViewById<View>(R.id.fl_faktor) as FlexboxLayout).visibility = View.GONE
        } else {
            (requireView().findViewById<View>(R.id.no_faktor) as TextView).visibility = View.GONE
            (requireView().findViewById<View>(R.id.fl_faktor) as FlexboxLayout).visibility = View.VISIBLE
            for (faktor in item.factors) {
                // Factors with a null factorName are skipped. If every factor is null, the
                // container is visible but holds no chips.
                if (faktor.factorName != null) {
                    val tv = TextView(context)
                    tv.text = faktor.factorName.name
                    tv.background = resources.getDrawable(R.drawable.bg_button_outline_filled)
                    tv.setTextColor(resources.getColor(R.color.primary_main))
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        @Suppress("DEPRECATION")
                        tv.setTextAppearance(context, R.style.TextViewSmallOpenRegular)
                    } else {
                        tv.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    }

                    val params = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.setMargins(0, 0, resources.getDimension(R.dimen.margin_very_small).toInt(),
                            resources.getDimension(R.dimen.margin_very_small).toInt())
                    tv.layoutParams = params
                    tv.setPadding(
                            resources.getDimension(R.dimen.margin_small).toInt(),
                            resources.getDimension(R.dimen.margin_very_small).toInt(),
                            resources.getDimension(R.dimen.margin_small).toInt(),
                            resources.getDimension(R.dimen.margin_very_small).toInt())
                    (requireView().findViewById<View>(R.id.fl_faktor) as FlexboxLayout).addView(tv)

                }
            }
        }
        (requireView().findViewById<View>(R.id.btn_edit) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.layout_rekom) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.ln_journal) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.ln_lelap) as LinearLayout).visibility = View.GONE

        (requireView().findViewById<View>(R.id.tv_label_rekom) as TextView).visibility = View.GONE
        (requireView().findViewById<View>(R.id.tv_label_desc_rekom) as TextView).visibility = View.GONE


        // Editing and the recommendation and journal sections are offered only for today's entry,
        // and each section is shown only if its list already has data. Past days always hide them.
        if (item.actualDate == getFullDateFromDate3(today)) {
            (requireView().findViewById<View>(R.id.btn_edit) as LinearLayout).visibility = View.VISIBLE

            if (rekomList.isNotEmpty()){
                (requireView().findViewById<View>(R.id.layout_rekom) as LinearLayout).visibility = View.VISIBLE
            }

            if (journalList.isNotEmpty()){
                (requireView().findViewById<View>(R.id.ln_journal) as LinearLayout).visibility = View.VISIBLE
            }

            if (lelapList.isNotEmpty()){
                (requireView().findViewById<View>(R.id.ln_lelap) as LinearLayout).visibility = View.VISIBLE
            }


            (requireView().findViewById<View>(R.id.tv_label_rekom) as TextView).visibility = View.VISIBLE
            (requireView().findViewById<View>(R.id.tv_label_desc_rekom) as TextView).visibility = View.VISIBLE

            // Once set, todayData is not cleared by this method. A later change to a past day
            // leaves it holding today's entry.
            todayData = item
        }
    }

    /**
     * Moves one week back or forward. For example, back from a Monday start subtracts 7 days, and
     * forward from a Sunday end adds 1 day; either way the result is the new Monday.
     */
    private fun gantiMinggu(goBefore: Boolean) {
        val calendar = Calendar.getInstance()
        calendar.time = if (goBefore) startDate else endDate
        calendar.add(Calendar.DAY_OF_WEEK, if (goBefore) -7 else 1)
        // If the new Monday would be earlier than beforeLimit, nothing changes: no request is sent
        // and the dates stay as they are.
        if (calendar.time.compareTo(beforeLimit) >= 0) {
            (requireView().findViewById<View>(R.id.btn_before) as ImageButton).visibility = View.VISIBLE
            // Days are matched on formatted date strings, because startDate carries a time of day.
            // btn_before is hidden when the new start falls on the beforeLimit day.
            if (getFullDateFromDate3(calendar.time) == getFullDateFromDate3(beforeLimit)) {
                (requireView().findViewById<View>(R.id.btn_before) as ImageButton).visibility = View.INVISIBLE
            }
            startDate = calendar.time
            // endDate is the new Monday plus six days. btn_after hides when that Sunday is today
            // or later, which means the week holding today is the newest one that can be reached.
            calendar.add(Calendar.DAY_OF_WEEK, 6)
            (requireView().findViewById<View>(R.id.btn_after) as ImageButton).visibility = View.VISIBLE
            if (calendar.time.compareTo(today) >= 0) {
                (requireView().findViewById<View>(R.id.btn_after) as ImageButton).visibility = View.INVISIBLE
            }
            endDate = calendar.time
            // In the week holding today the selection stays on today. In a past week it moves to
            // that week's Sunday, so the detail panel opens on the last day.
            selectedDate = if (endDate.compareTo(today) >= 0) today else endDate

            // The new range is requested, and setupWeek redraws everything once the result
            // arrives.
            entriesPresenter.getWeekData(getFullDateFromDate3(startDate)!!, getFullDateFromDate3(endDate)!!)
        }
    }

    /**
     * ke is the offset from Monday, from 0 to 6. For example, 3 gives Thursday. Days after today
     * are ignored, so future slots never become selected.
     */
    fun klikHari(ke: Int) {
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        calendar.add(Calendar.DAY_OF_WEEK, ke)
        if (calendar.time.compareTo(today) <= 0) {
            selectedDate = calendar.time
            gantiHari(ke)
        }
    }

    /**
     * Moves the dot to slot selectedHari and hides the whole detail panel. The matching entry from
     * the loaded week, if there is one, then shows it again through gantiSelectedMood.
     */
    fun gantiHari(selectedHari: Int) {
        for (index in 0..6) {
            var id = requireActivity().resources.getIdentifier("dot_hari" + (index + 1), "id", requireActivity().packageName)
            val view =
                requireActivity().findViewById<View>(id)!!
            view.visibility = View.INVISIBLE

            if (index == selectedHari) {
                view.visibility = View.VISIBLE
            }
        }

        (requireView().findViewById<View>(R.id.tv_isi) as TextView).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.ln_mood) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.layout_rekom) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.ln_journal) as LinearLayout).visibility = View.GONE
        (requireView().findViewById<View>(R.id.ln_lelap) as LinearLayout).visibility = View.GONE

        (requireView().findViewById<View>(R.id.tv_label_rekom) as TextView).visibility = View.GONE
        (requireView().findViewById<View>(R.id.tv_label_desc_rekom) as TextView).visibility = View.GONE

        if (weekList.isNotEmpty()) {
            for (data in weekList) {
                if (data.actualDate == getFullDateFromDate3(selectedDate)) {
                    gantiSelectedMood(data)
                }
            }
        }
    }

    /**
     * With no entry for today, or if today's entry was never rendered, the user sees a failure
     * toast and the sheet does not open.
     */
    fun wantEdit() {
        try {
            if (todayData != null) {
                showBottomSheetMood(todayData?.feeling.toString())
            }else{
                showToast(requireContext(), "Gagal melanjutkan")
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        }

    /**
     * sleep chooses the list: true fills the sleep recommendations and false fills the mood
     * recommendations. Empty sleep data hides its section, and empty mood data leaves the current
     * list and section as they are.
     */
    override fun setupRekomMood(data: List<Meditation>, sleep: Boolean) {
        if (sleep){
            (requireView().findViewById<View>(R.id.ln_lelap) as LinearLayout).visibility = View.GONE
        }
        if (data.isNotEmpty()){
            // This shows layout_rekom as soon as mood data arrives, whatever day is selected.
            // Changing the day runs gantiSelectedMood or gantiHari, which hide it again unless the
            // day is today.
            if (!sleep){
                (requireView().findViewById<View>(R.id.layout_rekom) as LinearLayout).visibility = View.VISIBLE
                rekomList.clear()
                if (data.isNotEmpty()){
                    rekomList.addAll(data)
                        rekomAdapter.notifyDataSetChanged()
                    }

                // End-of-scroll tracking is attached only when there are more than two cards.
                if (rekomList.size > 2) {
                    setRecyclerViewScrollListener2()
                }
            } else {
                (requireView().findViewById<View>(R.id.ln_lelap) as LinearLayout).visibility = View.VISIBLE
                lelapList.clear()
                lelapList.addAll(data)
                if (isLog){ Log.e("tag", "========== noted: lelap size ${lelapList.size}" ) }
                    lelapAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Appends to journalList and does not replace it. wantRefresh empties the list before asking
     * again, so a refresh does not show duplicates.
     */
    override fun setupMoodJournal(list: List<JournalIndex.DataResult>) {
        (requireView().findViewById<View>(R.id.ln_journal) as LinearLayout).visibility = View.GONE
        if (list.isNotEmpty()){
            (requireView().findViewById<View>(R.id.ln_journal) as LinearLayout).visibility = View.VISIBLE
            list.forEach { journal -> journalList.add(journal) }
            journalAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Logs a begin event on the first scroll state change and an end event once the last card is
     * visible, then removes itself. begin is captured by the listener, so each listener logs the
     * begin event at most once.
     */
    private fun setRecyclerViewScrollListener2() {
        var begin = false
        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount: Int?
                val layoutManager = recyclerView.layoutManager
                totalItemCount = layoutManager?.itemCount
                // Compares a position plus one with a count. For example, with 5 cards the end is
                // reached when position 4 is the last visible one, giving 5 == 5.
                val lastVisibleItemPosition = lastVisibleItemPosition2 + 1
                if (totalItemCount != null) {
                    if (totalItemCount == lastVisibleItemPosition) {
                        logFirebaseEvent(requireContext(), "end_scroll_pilihan_terbaik","End Scroll Pilihan Terbaik")
                        if ((requireView().findViewById<View>(R.id.recycle_rekom) as RecyclerView?) != null){
                            (requireView().findViewById<View>(R.id.recycle_rekom) as RecyclerView).removeOnScrollListener(this)
                        }
                    }
                }
                if (!begin) {
                    logFirebaseEvent(requireContext(), "begin_scroll_pilihan_terbaik","Begin Scroll Pilihan Terbaik")
                    begin = true
                }
            }
        }
        (requireView().findViewById<View>(R.id.recycle_rekom) as RecyclerView).addOnScrollListener(scrollListener2)
    }

    /**
     * Read through horizontalLayoutManagaer2 and not the RecyclerView passed to the listener, so
     * it depends on that field being recycle_rekom's layout manager.
     */
    private val lastVisibleItemPosition2: Int
        get() = horizontalLayoutManagaer2.findLastVisibleItemPosition()
    /**
     * The analytics event name is the lowercased text with spaces replaced by underscores. For
     * example, a title "Tidur Nyenyak" gives rekomendasi_mood_tidur_nyenyak. The host activity
     * then finishes with RESULT_OK and the chosen ids.
     */
    override fun OnClick(rekom: Meditation, view: View, source: String) {
        val text = "Rekomendasi Mood ${rekom.title}"
        logFirebaseEvent(requireContext(), text.toLowerCase(Locale.getDefault()).replace(" ", "_"), text)
        val intent = Intent()
        intent.putExtra("wantMood", true)
        intent.putExtra("meditasiId", "${rekom.id}")
        intent.putExtra("categoryId", "${rekom.categoryId}")
        intent.putExtra("source", source)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()

    }

    /**
     * Sends the same four requests as onMain for the week on screen. The lists are emptied and
     * their adapters notified first, so old cards vanish until new data arrives.
     */
    fun wantRefresh() {
        // If this runs before onMain, an uninitialized lateinit field throws, and the catch prints
        // the exception and stops the refresh.
        try {
            if (!::entriesPresenter.isInitialized) {
                entriesPresenter = MoodEntriesPresenter(context, this, requireActivity())
            }

            entriesPresenter.getWeekData(getFullDateFromDate3(startDate)!!, getFullDateFromDate3(endDate)!!)
            rekomList.clear()
            lelapList.clear()
            journalList.clear()
            rekomAdapter.notifyDataSetChanged()
            lelapAdapter.notifyDataSetChanged()
            journalAdapter.notifyDataSetChanged()
            entriesPresenter.getDataMood(false)
            entriesPresenter.getDataMood(true)
            entriesPresenter.getDataJournal()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Builds the mood picker sheet, highlights the button for the current mood and sends the
     * chosen mood on to OnboardingEmotionalActivity. Each view lookup is null-safe, so a button
     * missing from the layout is skipped.
     */
    private fun showBottomSheetMood(mood: String) {
        logFirebaseEvent(requireContext(), "click_edit_mood","Click Edit Mood")
        val dialog = BottomSheetDialog(requireContext(), R.style.BaseBottomSheetDialog)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_mood, null)
        dialog.setCancelable(true)

        val tvJudul = view.findViewById<TextView>(R.id.tv_title)
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)

        if (Prefs.getBoolean("is_member", false)) {
            tvJudul?.text = "Bagaimana perasaanmu saat ini?"
            tvDesc?.text = "Jawabanmu akan membantu kami memberikan Rekomendasi Layanan sesuai kondisimu"
        } else {
            tvJudul?.text = "Bagaimana perasaan Anda saat ini?"
            tvDesc?.text = "Jawaban Anda akan membantu kami memberikan Rekomendasi Layanan sesuai kondisi Anda"
        }

        val btnVerySad = view.findViewById<LinearLayout>(R.id.mood_very_sad)
        val btnSad = view.findViewById<LinearLayout>(R.id.mood_sad)
        val btnNeutral = view.findViewById<LinearLayout>(R.id.mood_neutral)
        val btnHappy = view.findViewById<LinearLayout>(R.id.mood_happy)
        val btnVeryHappy = view.findViewById<LinearLayout>(R.id.mood_very_happy)

        // The current mood is compared with array_mood entries 0 to 4. Index 0 highlights very sad
        // and index 4 very happy, the same order as imageEmoticon. A mood not in the array
        // highlights nothing.
        if (mood == resources.getStringArray(R.array.array_mood)[0]) {
            val textView = view.findViewById<TextView>(R.id.tv_mood_very_sad)
            btnVerySad?.setBackgroundResource(R.drawable.bg_button_primary)
            textView?.setTextColor(resources.getColor(R.color.colorWhite))
        } else if (mood == resources.getStringArray(R.array.array_mood)[1]) {
            val textView = view.findViewById<TextView>(R.id.tv_mood_sad)
            btnSad?.setBackgroundResource(R.drawable.bg_button_primary)
            textView?.setTextColor(resources.getColor(R.color.colorWhite))
        } else if (mood == resources.getStringArray(R.array.array_mood)[2]) {
            val textView = view.findViewById<TextView>(R.id.tv_mood_neutral)
            btnNeutral?.setBackgroundResource(R.drawable.bg_button_primary)
            textView?.setTextColor(resources.getColor(R.color.colorWhite))
        } else if (mood == resources.getStringArray(R.array.array_mood)[3]) {
            val textView = view.findViewById<TextView>(R.id.tv_mood_happy)
            btnHappy?.setBackgroundResource(R.drawable.bg_button_primary)
            textView?.setTextColor(resources.getColor(R.color.colorWhite))
        } else if (mood == resources.getStringArray(R.array.array_mood)[4]) {
            val textView = view.findViewById<TextView>(R.id.tv_mood_very_happy)
            btnVeryHappy?.setBackgroundResource(R.drawable.bg_button_primary)
            textView?.setTextColor(resources.getColor(R.color.colorWhite))
        }

        // All five handlers are the same apart from the array index sent as emoticon. Each one
        // closes the sheet, attaches today's entry, and starts the activity through the host
        // activity with request code 99.
        btnVerySad?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[0])
            intent.putExtra("data", todayData as Parcelable?)
            intent.putExtra("mood", true)
            intent.putExtra("source", "mood")

                requireActivity().startActivityForResult(intent, 99)
        }

        btnSad?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[1])
            intent.putExtra("data", todayData as Parcelable?)
            intent.putExtra("mood", true)
            intent.putExtra("source", "mood")

                requireActivity().startActivityForResult(intent, 99)
        }

        btnNeutral?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[2])
            intent.putExtra("data", todayData as Parcelable?)
            intent.putExtra("mood", true)
            intent.putExtra("source", "mood")

                requireActivity().startActivityForResult(intent, 99)
        }

        btnHappy?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[3])
            intent.putExtra("data", todayData as Parcelable?)
            intent.putExtra("mood", true)
            intent.putExtra("source", "mood")

                requireActivity().startActivityForResult(intent, 99)
        }

        btnVeryHappy?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[4])
            intent.putExtra("data", todayData as Parcelable?)
            intent.putExtra("mood", true)
            intent.putExtra("source", "mood")

            requireActivity().startActivityForResult(intent, 99)
        }

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Ends the host activity with RESULT_OK and the selected journal's category and id, so the
     * caller can open that journal.
     */
    override fun OnClick(rekom: JournalIndex.DataResult, view: View) {
        val intent = Intent()
        intent.putExtra("wantJournal", true)
        intent.putExtra("categoryId", rekom.categoryId)
        intent.putExtra("id", rekom.id)
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }
}
