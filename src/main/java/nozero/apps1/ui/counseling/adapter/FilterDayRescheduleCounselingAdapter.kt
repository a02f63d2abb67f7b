package nozero.apps1.ui.counseling.adapter

import java.util.Date

/** The day strip of the psychologist screens, for setting or changing a session's schedule. */
class FilterDayRescheduleCounselingAdapter(items: List<Date>, mOnClick: OnClick) :
    FilterDayPsychologistAdapter(items, mOnClick) {

    interface OnClick : FilterDayPsychologistAdapter.OnClick
}
