/*
 * Shows one day cell of the mood calendar and turns a tap on it into a date selection in
 * MoodCalendarActivity.
 */
package nozero.apps1.ui.mood

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.ViewContainer
import nozero.apps1.R
import nozero.apps1.utils.Helper

class DayViewContainer(activity: MoodCalendarActivity, view: View) : ViewContainer(view) {
    /**
     * Set by the activity's day binder on every bind, before any tap can read it.
     */
    lateinit var day: CalendarDay
    val textView = view.findViewById<TextView>(R.id.exThreeDayText)
    val dotView = view.findViewById<View>(R.id.exThreeDotView)
    val dayLayout = view.findViewById<LinearLayout>(R.id.layoutDay)

    init {
        view.setOnClickListener {
            // Taps on padding days from neighbouring months do nothing.
            if (day.owner == DayOwner.THIS_MONTH) {
                Helper.logFirebaseEvent(activity.applicationContext!!, "click_date_calendar", "Click Date Calendar")
                activity.selectDate(day.date)
            }
        }
    }
}
