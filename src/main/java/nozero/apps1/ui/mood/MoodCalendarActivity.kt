/*
 * Shows a one-month calendar of mood entries with a detail panel for the selected day. onMain
 * starts at the current month and asks MoodInsightPresenter for that month's statistics. The
 * presenter calls back setupData, which rebuilds the events map by date and refreshes both the
 * calendar and the panel. The day binder reads events and selectedDate to draw dots and the
 * highlight, and taps reach selectDate through DayViewContainer. gantiBulan steps one month back
 * or forward between beforeLast and afterLast, rebuilds the calendar and requests the new month's
 * data.
 */
package nozero.apps1.ui.mood

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_mood_calendar.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.mood.MoodInsight
import nozero.apps1.utils.Helper
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter
import android.content.Intent

/**
 * Implements MoodInsightContract.View so the presenter can drive the progress dialog, the
 * connection-failure dialog and data delivery through setupData.
 */
class MoodCalendarActivity : BaseActivity(), View.OnClickListener,
    MoodInsightContract.View {

    private lateinit var insightPresenter: MoodInsightPresenter
    private lateinit var emoName: Array<String>
    private lateinit var monthString: Array<String>

    /**
     * Earliest month that can be shown, as zero-padded "MM-yyyy". gantiBulan refuses to step
     * before it and hides btn_before on reaching it by string comparison, so the padding must
     * match.
     */
    private var beforeLast = "02-2020"
    /**
     * Latest month that can be shown, set in onMain to the current month in the same "MM-yyyy"
     * form; btn_after hides once the shown month reaches it.
     */
    private var afterLast = ""
    /**
     * One-based month of the shown page as a two-digit string such as "03"; with selectedYear it
     * goes to the presenter and to YearMonth.of.
     */
    private var selectedBulan: String = ""
    private var selectedYear: String = ""
    /**
     * Mood history per date for the shown month, replaced whole in setupData and read by the day
     * binder for dots and by updateAdapterForDate for the panel.
     */
    private var events = LinkedHashMap<LocalDate, MoodInsight.MoodHistory>()
    /**
     * Highlighted day; starts as today and is reset to the first of the month by gantiBulan.
     */
    private var selectedDate: LocalDate = LocalDate.now()
    private val today = LocalDate.now()
    override fun getLayout(): Int {
        return R.layout.activity_mood_calendar
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        emoName = resources.getStringArray(R.array.array_mood)
        monthString = resources.getStringArray(R.array.array_bulan)
        // The first dash-separated part is taken as the year and the second as the month, so the
        // helper's format must put the year first.
        val fullDate = Helper.getFullDateFromDate3(Date())
        val futureLastDate = fullDate!!.split("-")
        selectedYear = futureLastDate[0]!!
        selectedBulan = futureLastDate[1]!!
        // The first page is the current month, which equals afterLast, so there is no later month
        // to step to.
        btn_after.visibility = View.INVISIBLE
        // monthString is indexed from zero, so month "03" reads element 2.
        tv_range.text = "${monthString[selectedBulan.toInt() - 1]} $selectedYear"
        afterLast = "$selectedBulan-$selectedYear"
        insightPresenter = MoodInsightPresenter(applicationContext, this, this)
        // Results come back through setupData, which fills events for this month.
        insightPresenter.getStatistika(selectedBulan, selectedYear)

        val daysOfWeek = Helper.daysOfWeekFromLocale()
        val currentMonth = YearMonth.now()
        // Start and end are the same month, so the view holds a single page and month changes go
        // through gantiBulan rather than scrolling.
        ex_calendar.setup(currentMonth, currentMonth, daysOfWeek.first())
        // Deferred through the view's message queue so it runs after the current setup pass.
        ex_calendar.post { selectDate(today) }

        ex_calendar.dayBinder = object : DayBinder<DayViewContainer> {
            override fun create(view: View) = DayViewContainer(this@MoodCalendarActivity, view)

            @SuppressLint("SetTextI18n")
            override fun bind(container: DayViewContainer, day: CalendarDay) {
                // Containers are reused across cells, so every property is reset below; day must
                // be set here because DayViewContainer reads it on tap.
                container.day = day
                val textView = container.textView
                val dotView = container.dotView

                val layout = container.dayLayout
                textView.text = day.date.dayOfMonth.toString()
                textView.visibility = View.VISIBLE
                textView.background = null

                // Only days of the shown month get mood dots, the today colour and the selection
                // background; padding days are greyed with no dot or background.
                if (day.owner == DayOwner.THIS_MONTH) {
                    textView.setTextColor(resources.getColor(R.color.neutral_level3))
                    if (events[day.date] == null) {
                        dotView.visibility = View.INVISIBLE
                    } else {
                        dotView.visibility = View.VISIBLE
                    }
                    // Overrides the in-month colour set just above.
                    if (day.date == today) {
                        textView.setTextColor(resources.getColor(R.color.neutral_level2))
                    }
                    if (day.date == selectedDate) {
                        layout.background = resources.getDrawable(R.drawable.selected_bg_new)
                    } else {
                        layout.background = null
                    }
                } else {
                    textView.setTextColor(resources.getColor(R.color.neutral_level4))
                    layout.background = null
                    dotView.visibility = View.INVISIBLE
                }
            }
        }
        ex_calendar.monthHeaderBinder = MoodMonthHeaderBinder()
        Helper.sendAmplitude(applicationContext, "view_entries_cal")
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_before.setOnClickListener(this)
        btn_after.setOnClickListener(this)
        btn_edit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_before -> {
                gantiBulan(true)
            }
            R.id.btn_after -> {
                gantiBulan(false)
            }
            // Hands control back to the caller with wantEdit set; the button is visible only while
            // today is selected.
            R.id.btn_edit -> {
                val intent = Intent()
                intent.putExtra("wantEdit", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        // Dialog failures are printed and not rethrown, so the presenter's call does not fail on
        // them.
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

    override fun setupData(data: MoodInsight.Data) {
        // A fresh map drops the previous month's entries; if two histories share an actualDate,
        // the later one wins.
        events = LinkedHashMap<LocalDate, MoodInsight.MoodHistory>()
        for (history in data.histories!!) {
            val date = LocalDate.parse(history.actualDate!!, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            events[date] = history
            ex_calendar.notifyDateChanged(date)
        }
        // Redraws every cell, so dots left from the previous month's map also disappear.
        ex_calendar.notifyCalendarChanged()
        // The total is the number of histories received, not the number of distinct dates.
        tv_total.text = "${data.histories!!.size} hari"
        updateAdapterForDate(selectedDate)
    }

    /**
     * Does nothing when the date is already selected; otherwise redraws the old and the new cell
     * so the highlight moves, then refreshes the panel.
     */
    fun selectDate(date: LocalDate) {
        if (selectedDate != date) {
            val selected = selectedDate
            selectedDate = date
            if (selected != null) ex_calendar.notifyDateChanged(selected)
            ex_calendar.notifyDateChanged(date)
            updateAdapterForDate(date)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateAdapterForDate(date: LocalDate) {
        if (Helper.isLog()) Log.e("date", "======= date" + DateTimeFormatter.ofPattern("d MMM yyyy").format(date))
        // Uses the Indonesian locale, so month names come out in Indonesian.
        tv_selected_date.text = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale("in", "ID")).format(date)
        // Checks selectedDate, not the date argument, against today.
        if (selectedDate == today) btn_edit.visibility = View.VISIBLE else btn_edit.visibility = View.GONE
        // Chips are rebuilt on every call, so clearing first keeps repeated selections from
        // stacking duplicates.
        fl_emosi.removeAllViews()
        fl_faktor.removeAllViews()
        // With no entry for the day, all three empty placeholders show and both chip lists hide.
        if (events[date] == null) {
            no_emosi.visibility = View.VISIBLE
            no_mood.visibility = View.VISIBLE
            no_faktor.visibility = View.VISIBLE
            tv_perasaan.visibility = View.GONE
            fl_emosi.visibility = View.GONE
            fl_faktor.visibility = View.GONE
            return
        }
        val history = events[date]!!
        no_mood.visibility = View.GONE
        tv_perasaan.visibility = View.VISIBLE
        tv_perasaan.text = history.feeling

        // An entry with no emotion details keeps its feeling text but shows the empty-emotion
        // placeholder.
        if (history.details!!.size == 0) {
            no_emosi.visibility = View.VISIBLE
            fl_emosi.visibility = View.GONE
        } else {
            no_emosi.visibility = View.GONE
            fl_emosi.visibility = View.VISIBLE
            // One outlined chip per detail, with a very small right and bottom margin so the
            // flexbox wraps them into spaced rows.
            for (i in history.details!!.indices) {
                val textView = TextView(applicationContext)
                textView.text = history.details!![i]!!.moodName!!.name
                textView.background = resources.getDrawable(R.drawable.bg_button_outline_filled)
                textView.setTextColor(resources.getColor(R.color.primary_main))
                // setTextAppearance(int) needs API 23; older devices use the overload that takes a
                // Context.
                if (Build.VERSION.SDK_INT < 23) {
                    textView.setTextAppearance(applicationContext, R.style.TextViewSmallOpenRegular)
                } else {
                    textView.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }
                val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(
                    0, 0, resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt()
                )
                textView.layoutParams = params
                textView.setPadding(
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt()
                )
                fl_emosi.addView(textView)
            }
        }
        if (history.factors!!.size == 0) {
            no_faktor.visibility = View.VISIBLE
            fl_faktor.visibility = View.GONE
        } else {
            no_faktor.visibility = View.GONE
            fl_faktor.visibility = View.VISIBLE
            for (i in history.factors!!.indices) {
                // Factors without a name are skipped, so fl_faktor can be visible yet hold fewer
                // chips than there are factors, or none.
                if (history.factors!![i]!!.factorName != null) {
                    val textView = TextView(applicationContext)
                    textView.text = history.factors!![i]!!.factorName!!.name
                    textView.background = resources.getDrawable(R.drawable.bg_button_outline_filled)
                    textView.setTextColor(resources.getColor(R.color.primary_main))
                    if (Build.VERSION.SDK_INT < 23) {
                        textView.setTextAppearance(applicationContext, R.style.TextViewSmallOpenRegular)
                    } else {
                        textView.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    }
                    val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
                    params.setMargins(
                        0, 0, resources.getDimension(R.dimen.margin_very_small).toInt(),
                        resources.getDimension(R.dimen.margin_very_small).toInt()
                    )
                    textView.layoutParams = params
                    textView.setPadding(
                        resources.getDimension(R.dimen.margin_small).toInt(),
                        resources.getDimension(R.dimen.margin_very_small).toInt(),
                        resources.getDimension(R.dimen.margin_small).toInt(),
                        resources.getDimension(R.dimen.margin_very_small).toInt()
                    )
                    fl_faktor.addView(textView)
                }
            }
        }
    }

    /**
     * Moves the shown month one step back when isBefore is true, otherwise forward. Calendar.MONTH
     * is zero-based but here carries the one-based selectedBulan, so MONTH m means month m and
     * MONTH 0 means December of the previous year. Example: "11"-2021 forward sets MONTH 11, adds
     * one to reach MONTH 0 of 2022, which is read back as "12"-2021.
     */
    fun gantiBulan(isBefore: Boolean) {
        val cal = Calendar.getInstance()
        // Day 1 keeps the month changes below from rolling over, as the 31st would when moved into
        // a 30-day month.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        if (Helper.isLog()) Log.e("tag", "========== noted: gantibulan get month ${selectedBulan.toInt()}====${selectedYear.toInt()}")
        // January back: MONTH 12 of 2020 normalises to MONTH 0 of 2021, which is read back as
        // "12"-2020 for a start of "01"-2021.
        if (selectedBulan.toInt() == 1 && isBefore) {
            cal[Calendar.MONTH] = 12
            cal.set(Calendar.YEAR, selectedYear.toInt() -1)
            if (Helper.isLog()) Log.e("tag", "========== noted: gantibulan 1111 ${cal.get(Calendar.MONTH)}====${cal.get(Calendar.YEAR)}")
        } else if (selectedBulan.toInt() == 12 && !isBefore) {
            cal.set(Calendar.MONTH, 1)
            cal.set(Calendar.YEAR, selectedYear.toInt() +1)
            if (Helper.isLog()) Log.e("tag", "========== noted: gantibulan 2222 ${cal.get(Calendar.MONTH)}====${cal.get(Calendar.YEAR)}")
        } else {
            // Other months store the current month and step by one; for example, "05" back gives
            // MONTH 4, read as "04".
            cal[Calendar.MONTH] = selectedBulan.toInt()
            cal.set(Calendar.YEAR, selectedYear.toInt())
            cal.add(Calendar.MONTH, if (isBefore) -1 else +1)
            if (Helper.isLog()) Log.e("tag", "========== noted: gantibulan 3333 ${cal.get(Calendar.MONTH)}====${cal.get(Calendar.YEAR)}")
        }
        // cal2 holds beforeLast in the same encoding with cal's day and time, so the check below
        // compares only month and year; a step before beforeLast is ignored.
        val futureLastDate = beforeLast.split("-")
        val cal2 = Calendar.getInstance()
        cal2.timeInMillis = cal.timeInMillis
        cal2.set(Calendar.MONTH, futureLastDate[0].toInt())
        cal2.set(Calendar.YEAR, futureLastDate[1].toInt())
        if (Helper.isLog()) Log.e("tag", "========== noted: gantibulan ${cal.time}====${cal.get(Calendar.MONTH)}====${cal.get(Calendar.YEAR)}=======${cal.time >= cal2.time}=======${cal2.time}")
        if (cal.time >= cal2.time!!) {
            // MONTH 0 decodes to December of the previous year; other values are zero-padded so
            // selected can equal beforeLast as a string.
            if ((cal[Calendar.MONTH] == 0)) {
                selectedBulan = "12"
                selectedYear = "" + (cal[Calendar.YEAR] - 1)
            } else {
                selectedBulan = String.format(Locale.getDefault(), "%02d", cal[Calendar.MONTH])
                selectedYear = "" + cal[Calendar.YEAR]
            }
            tv_range.text = "${monthString[selectedBulan.toInt() - 1]} $selectedYear"
            val selected = "$selectedBulan-$selectedYear"
            if (Helper.isLog()) Log.e("tag", "========== noted: gantibulan $selected====$beforeLast")
            btn_before.visibility = View.VISIBLE
            if (selected == beforeLast) btn_before.visibility = View.INVISIBLE

            // cal3 and cal4 encode afterLast and the new month on the current day and time, so
            // btn_after hides once the new month is at or past afterLast.
            val futureLastDate2 = afterLast!!.split("-")
            val cal3 = Calendar.getInstance()
            cal3.set(Calendar.MONTH, futureLastDate2[0].toInt())
            cal3.set(Calendar.YEAR, futureLastDate2[1].toInt())

            val cal4 = Calendar.getInstance()
            cal4.set(Calendar.MONTH, selectedBulan!!.toInt())
            cal4.set(Calendar.YEAR, selectedYear!!.toInt())
            btn_after.visibility = View.VISIBLE
            if (cal4.time >= cal3.time) {
                btn_after.visibility = View.INVISIBLE
            }
            val daysOfWeek = Helper.daysOfWeekFromLocale()
            val currentMonth = YearMonth.of(selectedYear!!.toInt(), selectedBulan!!.toInt())
            ex_calendar.setup(currentMonth, currentMonth, daysOfWeek.first())
            // Assigned directly rather than through selectDate, so the panel refreshes only when
            // setupData arrives.
            selectedDate = LocalDate.parse("$selectedYear-$selectedBulan-01", DateTimeFormatter.ofPattern("yyyy-MM-dd"))

            // events still holds the previous month until this request's setupData replaces it.
            insightPresenter.getStatistika(selectedBulan!!, selectedYear!!)
        }
    }
}
