package nozero.apps1.ui.mood

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import org.threeten.bp.format.TextStyle
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.utils.Helper

/**
 * Fills the mood calendar's month header (calendar_month_header) with the weekday names, in the
 * order the calendar is set up with (Helper.daysOfWeekFromLocale()).
 */
class MoodMonthHeaderBinder : MonthHeaderFooterBinder<MoodMonthHeaderBinder.MonthViewContainer> {

    class MonthViewContainer(view: View) : ViewContainer(view) {
        val legendLayout: LinearLayout = view.findViewById(R.id.legendLayout)
    }

    override fun create(view: View) = MonthViewContainer(view)

    override fun bind(container: MonthViewContainer, month: CalendarMonth) {
        // The names never change, so the legend is filled once per container.
        if (container.legendLayout.tag != null) return
        container.legendLayout.tag = month.yearMonth
        val daysOfWeek = Helper.daysOfWeekFromLocale()
        for (i in 0 until container.legendLayout.childCount) {
            val textView = container.legendLayout.getChildAt(i) as TextView
            textView.text = daysOfWeek[i].getDisplayName(TextStyle.SHORT, Locale("in", "ID"))
        }
    }
}
