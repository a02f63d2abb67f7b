/*
 * Runs a one-second countdown that writes hours, minutes and seconds into three text views of
 * HomeClientFragment's view, then hides bottom_layout when it finishes. The view is looked up
 * again on every tick. If it is gone, the !! throws, and the empty catch ignores that tick.
 */
package nozero.apps1.ui.home

import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.Locale
import java.util.concurrent.TimeUnit

import nozero.apps1.R

class HomeClientSetupPromoTimer(
    millisInFuture: Long,
    private val fragment: HomeClientFragment
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        try {
            fragment.view!!.findViewById<TextView>(R.id.tv_jam).text=String.format(
                Locale.getDefault(),
                "%02d",
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) )

            // Minutes and seconds are the remainders after whole hours and whole minutes, e.g.
            // 3,725,000 ms shows 01, 02 (62 − 60) and 05 (3725 − 3720). Hours are not capped, so
            // 25 hours shows 25.
            fragment.view!!.findViewById<TextView>(R.id.tv_menit).text=String.format(
                Locale.getDefault(),
                "%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                )
            )
            fragment.view!!.findViewById<TextView>(R.id.tv_detik).text=String.format(
                Locale.getDefault(),
                "%02d",
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                )
            )

        } catch (e: Exception) {
        }
    }

    override fun onFinish() {
        try {
            fragment.view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility=View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
