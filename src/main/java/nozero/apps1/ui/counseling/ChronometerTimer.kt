/*
 * Counts a chat session down on screen once a second, then switches to counting the overtime
 * upward. Each tick reads the is_member flag from Prefs to choose between two view sets, the
 * *_member ids or the *_psikolog ids. It writes the remaining time as mm:ss and turns to a red
 * warning state once fewer than ten whole minutes remain. onFinish pins the display at 00:00,
 * reveals that role's Chronometer and starts it from a base derived from the activity's startTime
 * and chatDuration. The timer holds only the activity, looks each view up again at every use, and
 * writes the activity's statusSesi field.
 */
package nozero.apps1.ui.counseling

import android.os.CountDownTimer
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pixplicity.easyprefs.library.Prefs

import java.util.Locale
import java.util.concurrent.TimeUnit

import nozero.apps1.R
import nozero.apps1.utils.Helper

/**
 * millisInFuture is the countdown length; the fixed 1000 ms interval passed to CountDownTimer
 * makes onTick run about once a second.
 */
internal class ChronometerTimer(
    millisInFuture: Long,
    private val activity: ChatCounselingActivity
) : CountDownTimer(millisInFuture, 1000) {
    /**
     * The role is read from Prefs on every tick, so a change to is_member mid-countdown switches
     * which set of views gets updated.
     */
    override fun onTick(millisUntilFinished: Long) {
        // Any exception while updating views is dropped silently, so a failed tick leaves the
        // views as they were and the next tick tries again.
        try {
            if (Prefs.getBoolean("is_member", false)) {
                // The alarm tint and time colour are reset to the neutral secondary colour on
                // every tick; the branch below repaints them red when time is short, so the red
                // state is re-applied each tick rather than remembered.
                activity.findViewById<ImageView>(R.id.alarm_member).imageTintList =
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.textColorSecondary
                    )
                activity.findViewById<TextView>(R.id.time_member).setTextColor(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.textColorSecondary
                    )
                )
                // Builds mm:ss from whole minutes plus the seconds left after those minutes.
                // Example: 754000 ms gives 12 minutes and 754 − 720 = 34 seconds, so "12:34". %02d
                // only pads to two digits, so 6000000 ms shows "100:00".
                val currentTimer =  (String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                ) + ":"
                        + String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    )
                ))

                activity.findViewById<TextView>(R.id.time_member).text = currentTimer
                // The minute part is formatted again and parsed back to an Int only for the
                // threshold test below.
                val c1st =  (String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                ))
                // Below 10 whole minutes, that is from 09:59 down, the member sees the near-end
                // status in grey and a red alarm and timer; at exactly 10:00 the normal state
                // still shows.
                if (c1st.toInt() < 10) {
                    activity.findViewById<TextView>(R.id.tv_status_member).text = "Sesi hampir habis"
                    activity.findViewById<TextView>(R.id.tv_status_member).setTextColor(
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.colorGray2
                        )
                    )
                    activity.findViewById<ImageView>(R.id.alarm_member).imageTintList =
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.red2
                        )
                    activity.findViewById<TextView>(R.id.time_member).setTextColor(
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.red2
                        )
                    )
                } else {
                    // statusSesi becomes "ongoing" only in this member branch with ten or more
                    // minutes left; the warning branch and the other role leave it unchanged.
                    activity.statusSesi = "ongoing"
                    activity.findViewById<TextView>(R.id.tv_status_member).text = "Sesi sedang berlangsung"
                    activity.findViewById<TextView>(R.id.tv_status_member).setTextColor(
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.colorPrimary
                        )
                    )
                }
            } else {
                // The other role runs the same sequence on the *_psikolog views, and also writes
                // tv_detail_sesi, which the member branch never touches.
                activity.findViewById<ImageView>(R.id.alarm_psikolog).setImageTintList(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.textColorSecondary
                    )
                )
                activity.findViewById<TextView>(R.id.time_psikolog).setTextColor(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.textColorSecondary
                    )
                )
                // Same mm:ss arithmetic as the member branch, e.g. 754000 ms again gives "12:34".
                val currentTimer =  (String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                ) + ":"
                        + String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    )
                ))
                activity.findViewById<TextView>(R.id.time_psikolog).text = currentTimer

                val c1psi =  (String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                ))
                // Same under-ten-minutes test; both outcomes here give tv_detail_sesi the same
                // text, so only the status line and the colours differ.
                if (c1psi.toInt() < 10) {
                    activity.findViewById<TextView>(R.id.tv_status_psikolog).text = "Sesi hampir selesai"
                    activity.findViewById<TextView>(R.id.tv_status_psikolog).setTextColor(
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.colorGray2
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_detail_sesi).text = "Tutup sesi jika konseling dirasa cukup"
                    activity.findViewById<ImageView>(R.id.alarm_psikolog).imageTintList =
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.red2
                        )
                    activity.findViewById<TextView>(R.id.time_psikolog).setTextColor(
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.red2
                        )
                    )
                } else {
                    activity.findViewById<TextView>(R.id.tv_status_psikolog).text = "Sesi sedang berlangsung"
                    activity.findViewById<TextView>(R.id.tv_status_psikolog).setTextColor(
                        ContextCompat.getColorStateList(
                            activity.applicationContext,
                            R.color.colorPrimary
                        )
                    )
                    activity.findViewById<TextView>(R.id.tv_detail_sesi).text = "Tutup sesi jika konseling dirasa cukup"
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Runs once when the countdown ends: it writes a literal 00:00 and the final status text, then
     * hands the display over to the role's Chronometer to count overtime.
     */
    override fun onFinish() {
        try {
            if (Prefs.getBoolean("is_member", false)) {
                activity.findViewById<ImageView>(R.id.alarm_member).setImageTintList(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.colorGray2
                    )
                )
                activity.findViewById<TextView>(R.id.time_member).setTextColor(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.colorGray2
                    )
                )
                activity.findViewById<TextView>(R.id.time_member).text = "00:00"
                activity.findViewById<TextView>(R.id.tv_status_member).text = "Durasi sesi telah selesai"
                activity.findViewById<TextView>(R.id.tv_status_member).setTextColor(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.colorGray2
                    )
                )
                // The Chronometer is made visible before its base is computed; startTime must be
                // non-null, otherwise !! throws, the catch only prints the trace, and the
                // chronometer stays visible but never started.
                activity.findViewById<Chronometer>(R.id.chronometer_member).visibility = View.VISIBLE
                // The tick listener below subtracts this base from SystemClock.elapsedRealtime(),
                // so the value from Helper.getElapsedTimeExtra has to lie on that same
                // elapsed-realtime timeline for the overtime to read correctly.
                activity.findViewById<Chronometer>(R.id.chronometer_member).base = Helper.getElapsedTimeExtra(
                    activity.startTime!!,
                    activity.chatDuration
                )
                activity.findViewById<Chronometer>(R.id.chronometer_member).start()
                // After the session ends, show the overtime as "(Lebih mm:ss)"
                activity.findViewById<Chronometer>(R.id.chronometer_member).onChronometerTickListener =
                    Chronometer.OnChronometerTickListener { chronometer ->
                        val elapsedMillis =
                            SystemClock.elapsedRealtime() - activity.findViewById<Chronometer>(R.id.chronometer_member).base
                        // Overtime uses the same minute and second split as onTick; for example
                        // 65000 ms past the base shows "(Lebih 01:05)".
                        chronometer.text = (
                                String.format(
                                    Locale.getDefault(), "%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                                ) + ":"
                                        + String.format(
                                    Locale.getDefault(), "%02d",
                                    TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                                    )
                                )).let {
                                "(Lebih $it)"
                            }
                    }
            } else {
                // Same finish sequence on the *_psikolog views, with its own final status text,
                // plus the tv_detail_sesi line.
                activity.findViewById<ImageView>(R.id.alarm_psikolog).setImageTintList(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.colorGray2
                    )
                )
                activity.findViewById<TextView>(R.id.time_psikolog).setTextColor(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.colorGray2
                    )
                )
                activity.findViewById<TextView>(R.id.time_psikolog).text = "00:00"
                activity.findViewById<TextView>(R.id.tv_status_psikolog).text = "Durasi sesi telah habis"
                activity.findViewById<TextView>(R.id.tv_status_psikolog).setTextColor(
                    ContextCompat.getColorStateList(
                        activity.applicationContext,
                        R.color.colorGray2
                    )
                )
                activity.findViewById<TextView>(R.id.tv_detail_sesi).text = "Tutup sesi jika konseling dirasa cukup"
                activity.findViewById<Chronometer>(R.id.chronometer_psikolog).visibility = View.VISIBLE
                // Same precondition as the member branch: a null startTime stops the sequence
                // here, after the chronometer has already been made visible.
                activity.findViewById<Chronometer>(R.id.chronometer_psikolog).base = Helper.getElapsedTimeExtra(
                    activity.startTime!!,
                    activity.chatDuration
                )
                activity.findViewById<Chronometer>(R.id.chronometer_psikolog).start()
                // The listener is attached after start() and replaces the Chronometer's own text
                // on each of its ticks with the wrapped overtime string.
                activity.findViewById<Chronometer>(R.id.chronometer_psikolog).onChronometerTickListener =
                    Chronometer.OnChronometerTickListener { chronometer ->
                        val elapsedMillis =
                            SystemClock.elapsedRealtime() - activity.findViewById<Chronometer>(R.id.chronometer_psikolog).base
                        chronometer.text = (
                                String.format(
                                    Locale.getDefault(), "%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                                ) + ":"
                                        + String.format(
                                    Locale.getDefault(), "%02d",
                                    TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - TimeUnit.MINUTES.toSeconds(
                                        TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                                    )
                                )).let {
                                "(Lebih $it)"
                            }
                    }
            }
        } catch (ex: Exception) {
            // Unlike onTick, a failure here is printed rather than ignored, though it is still not
            // rethrown.
            ex.printStackTrace()
        }
    }
}
