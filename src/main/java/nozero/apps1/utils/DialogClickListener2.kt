package nozero.apps1.utils

import android.app.Activity

/** Buttons of Helper.showDialog; the positive one gets the activity that showed the dialog. */
interface DialogClickListener2 {
    fun onClickPositive(activity: Activity)
    fun onClickNegative()
}
