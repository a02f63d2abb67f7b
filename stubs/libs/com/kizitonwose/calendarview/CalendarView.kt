// Stand-in for kizitonwose CalendarView 0.x (com.kizitonwose.calendarview): a RecyclerView of months whose day cells are bound through DayBinder.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import nozero.apps1.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/**
 * Day cells come from the layout in app:cv_dayViewResource, the month header from
 * app:cv_monthHeaderResource (optional), both set in the layout XML.
 */
open class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var dayViewResource: Int = 0
    private var monthHeaderResource: Int = 0

    // A new binder makes new containers, so the month views are built again.
    var dayBinder: DayBinder<*>? = null
        set(value) { field = value; rebuild() }
    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) { field = value; rebuild() }

    private var months: List<CalendarMonth> = emptyList()
    private val monthAdapter = MonthAdapter()

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView, defStyleAttr, 0)
            dayViewResource = a.getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
            monthHeaderResource = a.getResourceId(R.styleable.CalendarView_cv_monthHeaderResource, 0)
            a.recycle()
        }
        // The library reads app:cv_orientation and can scroll horizontally; this stub always lists
        // months vertically.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = monthAdapter
    }

    /** Shows the months from startMonth to endMonth, each week starting on firstDayOfWeek. */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        val list = ArrayList<CalendarMonth>()
        var month = startMonth
        while (!month.isAfter(endMonth)) {
            list.add(buildMonth(month, firstDayOfWeek))
            month = month.plusMonths(1)
        }
        months = list
        monthAdapter.notifyDataSetChanged()
    }

    private fun buildMonth(yearMonth: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
        val first = yearMonth.atDay(1)
        val last = yearMonth.atEndOfMonth()
        val offset = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
        var date = first.minusDays(offset.toLong())
        val weeks = ArrayList<List<CalendarDay>>()
        while (!date.isAfter(last)) {
            val week = ArrayList<CalendarDay>(7)
            repeat(7) {
                val owner = when {
                    date.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                    date.isAfter(last) -> DayOwner.NEXT_MONTH
                    else -> DayOwner.THIS_MONTH
                }
                week.add(CalendarDay(date, owner))
                date = date.plusDays(1)
            }
            weeks.add(week)
        }
        return CalendarMonth(yearMonth, weeks)
    }

    /** Rebinds the cells that show this date (as owned by the given month side). */
    @JvmOverloads
    fun notifyDateChanged(date: LocalDate, owner: DayOwner = DayOwner.THIS_MONTH) {
        val day = CalendarDay(date, owner)
        months.forEachIndexed { index, month ->
            if (month.weekDays.any { week -> week.contains(day) }) monthAdapter.notifyItemChanged(index)
        }
    }


    fun notifyCalendarChanged() {
        monthAdapter.notifyDataSetChanged()
    }

    private fun rebuild() {
        // Held views were inflated from the old layouts, so they are thrown away.
        adapter = null
        adapter = monthAdapter
    }

    private class MonthHolder(
        val root: LinearLayout,
        val header: ViewContainer?,
        val rows: List<LinearLayout>,
        val days: List<List<ViewContainer?>>,
    ) : RecyclerView.ViewHolder(root)

    private inner class MonthAdapter : RecyclerView.Adapter<MonthHolder>() {
        override fun getItemCount(): Int = months.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder {
            val inflater = LayoutInflater.from(parent.context)
            val root = LinearLayout(parent.context)
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            var header: ViewContainer? = null
            // The library can also inflate a month footer from app:cv_monthFooterResource; this
            // stub builds only the header and the day cells.
            if (monthHeaderResource != 0) {
                val view = inflater.inflate(monthHeaderResource, root, false)
                root.addView(view)
                header = monthHeaderBinder?.create(view) ?: ViewContainer(view)
            }
            val rows = ArrayList<LinearLayout>()
            val days = ArrayList<List<ViewContainer?>>()
            repeat(6) {
                val row = LinearLayout(parent.context)
                row.orientation = LinearLayout.HORIZONTAL
                root.addView(row, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                val rowDays = ArrayList<ViewContainer?>()
                repeat(7) {
                    val cell = if (dayViewResource != 0) inflater.inflate(dayViewResource, row, false) else View(parent.context)
                    // By default the library makes each day cell square, a seventh of the
                    // calendar's width; this stub shares the width by weight and keeps the height
                    // given in the day layout.
                    val height = cell.layoutParams?.height ?: LayoutParams.WRAP_CONTENT
                    row.addView(cell, LinearLayout.LayoutParams(0, height, 1f))
                    rowDays.add(dayBinder?.create(cell))
                }
                rows.add(row)
                days.add(rowDays)
            }
            return MonthHolder(root, header, rows, days)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: MonthHolder, position: Int) {
            val month = months[position]
            val headerBinder = monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?
            if (holder.header != null && headerBinder != null) headerBinder.bind(holder.header, month)
            val binder = dayBinder as DayBinder<ViewContainer>?
            holder.rows.forEachIndexed { weekIndex, row ->
                val week = month.weekDays.getOrNull(weekIndex)
                row.visibility = if (week == null) View.GONE else View.VISIBLE
                if (week == null || binder == null) return@forEachIndexed
                week.forEachIndexed { dayIndex, day ->
                    val container = holder.days[weekIndex][dayIndex] ?: return@forEachIndexed
                    binder.bind(container, day)
                }
            }
        }
    }
}
