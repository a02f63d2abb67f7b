/*
 * Lets the user set, change or delete a reminder that is delivered as a daily repeating alarm
 * notification, as calendar events, or both. onMain rebuilds the form from the "reminder_time"
 * preference, then wires the two switches and the click handlers. Saving sends the chosen type and
 * time to ReminderActivityPresenter. setupReminder and deleteReminder are the contract callbacks
 * that apply a result to the alarm, the preference and the calendar. The fields jam, opsiSelected
 * and idReminder hold the form state, and a null tint on btn_next marks unsaved changes, which
 * both the save button and the back handling check.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.pixplicity.easyprefs.library.Prefs

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.activity_reminder_new.*

import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.Helper.Companion.getFullDateFromDate3
import nozero.apps1.utils.Helper.Companion.getFullDateFromDate6
import nozero.apps1.utils.Helper.Companion.isEmptyEditText
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.showToast

class ReminderActivity : BaseActivity(), View.OnClickListener, ReminderActivityContract.View {

    override fun getLayout(): Int {
        return R.layout.activity_reminder_new
    }

    /**
     * Chosen index into frekuensiArr: -1 means none, 0 saves type "d", 1 saves the "1,2,3,4,5"
     * weekly list and 2 saves the "6,0" weekly list.
     */
    private var opsiSelected = -1
    private lateinit var frekuensiArr: Array<String>
    /**
     * Reminder time as "HH:mm", or null when nothing is chosen; the switch listeners reset it to
     * null when both switches are off.
     */
    private var jam: String? = null
    private lateinit var reminderPresenter: ReminderActivityPresenter
    /**
     * Id read from the stored preference and passed back to the presenter; it stays null when no
     * reminder was stored.
     */
    private var idReminder: Int? = null

    /**
     * True only when a stored reminder existed at open, which lets btn_next treat both switches
     * off as a request to delete.
     */
    var isActiveReminder = false
    override fun onMain(savedInstanceState: Bundle?) {
        frekuensiArr = resources.getStringArray(R.array.array_frequency)

        reminderPresenter = ReminderActivityPresenter(
            applicationContext,
            this,
            this@ReminderActivity
        )
        if (isLog()) Log.e(
            "tag",
            "================== test reminder time " + Prefs.getString("reminder_time", null)
        )
        // A null preference means no reminder, so both switches start off and the fields stay
        // empty.
        if (Prefs.getString("reminder_time", null) == null) {
            findViewById<Switch>(R.id.switch_notif).isChecked = false
            findViewById<Switch>(R.id.switch_calendar).isChecked = false
            isActiveReminder = false
        } else {
            isActiveReminder = true
            // Any parse failure is only printed, so fields filled before the failing step keep
            // their values.
            try {

                val p = Prefs.getString("reminder_time", "")

                // The stored form is type===time===id===calendar===notif, with an optional
                // ===endDate, as written by setupReminder.
                val pp = p.split("===").toTypedArray()

                // For "d" the time part is just "HH:mm"; weekly entries carry a day list, a space,
                // then the time.
                if (pp[0] == "d") {
                    jam = pp[1]
                    edt_frekuesi.setText(frekuensiArr[0])
                    opsiSelected = 0
                } else {
                    //w===6,0 05:00===7
                    val time = pp[1].split(" ").toTypedArray()
                    jam = time[1]
                    if (time[0] == "6,0") {
                        edt_frekuesi.setText(frekuensiArr[2])
                        opsiSelected = 2
                    } else {
                        edt_frekuesi.setText(frekuensiArr[1])
                        opsiSelected = 1
                    }
                }
                edt_waktu.setText(jam)
                idReminder = pp[2].toInt()



                // Reads index 4 as well, so an entry with four parts throws here and is caught
                // below; entries with three parts keep the switches unchanged.
                if (pp.size > 3) {
                    findViewById<Switch>(R.id.switch_calendar).isChecked = pp[3].toBoolean()
                    findViewById<Switch>(R.id.switch_notif).isChecked = pp[4].toBoolean()
                }
                // The sixth part is the calendar end date stored one year after the last save.
                if (pp.size > 5) {
                    //condition jika end date expired
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("in", "ID"))
                    val endDate: Date = sdf.parse(pp[5])
                    if (isLog()) {
                        Log.e(
                            "tag",
                            "============= expired date " + endDate + "====" + pp[5] + "====" + Prefs.getString(
                                "reminder_time",
                                ""
                            )
                        )
                    }
                    // Once the end date has passed the calendar switch is shown off, although the
                    // notification switch keeps its stored value.
                    if (Date().after(endDate)) {
                        findViewById<Switch>(R.id.switch_calendar).isChecked = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        setOnClick()

        // Any toggle that leaves both switches off clears time and frequency, so a later save must
        // fill them again.
        findViewById<Switch>(R.id.switch_notif).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewById<Switch>(R.id.switch_notif).isChecked && !findViewById<Switch>(R.id.switch_calendar).isChecked) {
                jam = null
                edt_waktu.setText("")
                opsiSelected = -1
                edt_frekuesi.setText("")
            }
            aktifNotif(isChecked)
            // A null tint marks the form as changed; btn_next and onBackPressed both test for it.
            btn_next.backgroundTintList = null
        }
        findViewById<Switch>(R.id.switch_calendar).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!findViewById<Switch>(R.id.switch_notif).isChecked && !findViewById<Switch>(R.id.switch_calendar).isChecked) {
                jam = null
                edt_waktu.setText("")
                opsiSelected = -1
                edt_frekuesi.setText("")
            }

            // The info text telling the user how to remove calendar events only shows while the
            // calendar switch is on.
            if (isChecked) {
                findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_info).visibility = View.GONE
            }
            btn_next.backgroundTintList = null
        }
        findViewById<TextView>(R.id.tv_info).text =
            (Html.fromHtml("Geser Switch untuk <b>menghapus reminder</b> dari <b>Kalender</b>"))

        // A calendar reminder implies the notification switch on; this runs after the listeners
        // are attached, so it also fires the notif listener.
        if (findViewById<Switch>(R.id.switch_calendar).isChecked) {
            findViewById<Switch>(R.id.switch_notif).isChecked = true
        }

        // Greys or enables the fields to match the restored notification switch.
        aktifNotif(findViewById<Switch>(R.id.switch_notif).isChecked)
        // Set last, after the programmatic switch changes above have nulled the tint, so opening
        // the screen alone never counts as an unsaved change.
        btn_next.backgroundTintList =
            ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        findViewById<EditText>(R.id.edt_waktu).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_frekuesi).setOnClickListener(this)
        btn_next.setOnClickListener(this)
        ask_button.setOnClickListener(this)
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog()
        else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }


    /**
     * When the notif switch is on, schedules the repeating alarm with the given type and time,
     * else cancels it. It then rewrites the preference and rebuilds the calendar events on a Timer
     * thread, and after a fixed delay reports the result and leaves the screen.
     */
    override fun setupReminder(types: String, time: String, idReminder: Int) {

        if (findViewById<Switch>(R.id.switch_notif).isChecked) {
            if (isLog()) Log.e("showalarm", "=========== setupReminder showalarm" + time)
            val alarmReceiver = AlarmReceiver()

            alarmReceiver.setRepeatingAlarm(
                applicationContext,
                types,
                time,
                AlarmManager.INTERVAL_DAY
            )
        } else {
            val alarmReceiver = AlarmReceiver()
            alarmReceiver.cancelAlarm(
                applicationContext,
                AlarmReceiver().ID_REPEATING
            )
        }


        // Without the calendar switch, date stays now and dateEnd stays the current time; neither
        // is stored in that case.
        var date = Date()
        val cal: Calendar = Calendar.getInstance()
        val calEnd = Calendar.getInstance()
        var dateEnd = calEnd.time

        if (findViewById<Switch>(R.id.switch_calendar).isChecked) {
            // Needs jam as "HH:mm"; today's date is kept and only hour, minute and seconds are
            // replaced.
            val pTime: Array<String> = jam!!.split(":".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()
            cal.time = date
            cal.set(Calendar.HOUR_OF_DAY, pTime[0].toInt())
            cal.set(Calendar.MINUTE, pTime[1].toInt())
            cal.set(Calendar.SECOND, 0)

            date = cal.time

            calEnd.time = date
            // Calendar events run for one year from today's start time; that end date becomes the
            // sixth preference part read back in onMain.
            calEnd.add(Calendar.YEAR, 1)
            dateEnd = calEnd.time

            Prefs.putString(
                "reminder_time",
                types + "===" + time + "===" + idReminder + "===" + findViewById<Switch>(R.id.switch_calendar).isChecked + "===" + findViewById<Switch>(
                    R.id.switch_notif
                ).isChecked + "===" + getFullDateFromDate3(dateEnd)
            )
            if (isLog()) Log.e("tag", "=============== reminder time " + Prefs.getString("reminder_time", ""))
        } else {
            // Without the calendar switch the end date is left out, so onMain skips its expiry
            // check.
            Prefs.putString(
                "reminder_time",
                types + "===" + time + "===" + idReminder + "===" + findViewById<Switch>(R.id.switch_calendar).isChecked + "===" + findViewById<Switch>(
                    R.id.switch_notif
                ).isChecked
            )
        }
        val finalDate = dateEnd
        // Shared between the Timer thread, which sets it on any failure, and the main-thread
        // Handler that reads it when reporting.
        val calendarFailed = AtomicBoolean(false)

        Timer().schedule(object : TimerTask() {
            override fun run() {
                try {
                    // Every event found under the reminder title is deleted first, so saving
                    // replaces the old events rather than adding more.
                    val map = CalendarHelper.listCalendarEvent(
                        this@ReminderActivity,
                        "Reminder Meditasi Riliv"
                    )
                    if (map != null) {
                        for ((key, value) in map) {
                            val deleteUri = ContentUris.withAppendedId(
                                CalendarContract.Events.CONTENT_URI,
                                key.toLong()
                            )
                            val rows = contentResolver.delete(deleteUri, null, null)
                            if (isLog()) Log.e(
                                "tag",
                                "============== noted: delete event id $key===== $value=======$rows"
                            )
                        }
                    }

                    if (findViewById<Switch>(R.id.switch_calendar).isChecked) {
                        if (isLog()) Log.e(
                            "tag",
                            "============= noted: makeNewCalendar " + getFullDateFromDate6(
                                finalDate
                            )
                        )
                        // The new event lasts one hour (60 * 60 * 1000 = 3,600,000 ms), repeats by
                        // opsiSelected and ends at finalDate.
                        if (!CalendarHelper.makeNewCalendar(
                            this@ReminderActivity,
                            "Reminder Meditasi Riliv",
                            "Ding-ding! Istirahat sejenak yuk, mulai meditasimu bersama Kalma",
                            date.time,
                            date.time + 60 * 60 * 1000,
                            getFullDateFromDate6(finalDate),
                            opsiSelected
                        )) calendarFailed.set(true)
                    }
                } catch (e: Exception) {
                    calendarFailed.set(true)
                    e.printStackTrace()
                }
            }

        }, 10)
        showProgressDialog(true)
        if (findViewById<Switch>(R.id.switch_calendar).isChecked) {
            showToast(applicationContext, "Mohon tunggu, sedang mengatur kalender Anda")
            // The result is read after 5000 ms; on failure the screen stays open so the user can
            // try again.
            Handler().postDelayed({
                showProgressDialog(false)
                if (calendarFailed.get()) {
                    showToast(applicationContext, "Gagal mengatur kalender Anda")
                } else {
                    showToast(applicationContext, "Berhasil mengupdate reminder")
                    backPage()
                }
            }, 5000)
        } else {
            // Without calendar work the screen always reports success and closes after 3000 ms.
            Handler().postDelayed({
                showProgressDialog(false)
                showToast(applicationContext, "Berhasil mengupdate reminder")
                backPage()
            }, 3000)
        }

    }


    /**
     * Cancels the alarm and clears the preference, so the next onMain finds no reminder, then
     * removes the calendar events on a Timer thread and closes after 5000 ms.
     */
    override fun deleteReminder() {

        val alarmReceiver = AlarmReceiver()
        alarmReceiver.cancelAlarm(applicationContext, AlarmReceiver().ID_REPEATING)
        Prefs.putString("reminder_time", null)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                try {
                    val map = CalendarHelper.listCalendarEvent(
                        this@ReminderActivity,
                        "Reminder Meditasi Riliv"
                    )

                    if (map != null) {
                        for ((key, value) in map) {
                            val deleteUri = ContentUris.withAppendedId(
                                CalendarContract.Events.CONTENT_URI,
                                key.toLong()
                            )
                            val rows = contentResolver.delete(deleteUri, null, null)
                            if (isLog()) Log.e(
                                "tag",
                                "============== delete event id $key===== $value=======$rows"
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }, 10)

        showProgressDialog(true)
        Handler().postDelayed({
            showProgressDialog(false)
            showToast(applicationContext, "Berhasil menghapus reminder")
            backPage()
        }, 5000)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.edt_waktu -> {
                if (!findViewById<Switch>(R.id.switch_notif).isChecked && !findViewById<Switch>(R.id.switch_calendar).isChecked) {
                    showToast(applicationContext, "Silahkan pilih salah satu notifikasi")
                } else {
                    val mcurrentTime = Calendar.getInstance()
                    // With no time chosen the picker opens at the current time; otherwise it opens
                    // at the stored "HH:mm".
                    val splitTime = if (jam == null) arrayOf(
                        mcurrentTime.get(
                            Calendar.HOUR_OF_DAY
                        ).toString(), mcurrentTime.get(Calendar.MINUTE).toString()
                    ) else jam!!.split(
                        ":"
                    ).toTypedArray()

                    val hour = splitTime[0].toInt()
                    val minute = splitTime[1].toInt()

                    val timePicker: TimePickerDialog = TimePickerDialog(
                        this,
                        TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->

                            val hourStr = String.format("%02d", selectedHour)
                            val minuteStr = String.format("%02d", selectedMinute)

                            // Example: picking 9:05 gives "09:05", which is applied only when it
                            // differs from jam.
                            if ("$hourStr:$minuteStr" != jam) {
                                jam = "${String.format("%02d", selectedHour)}:${
                                    String.format(
                                        "%02d",
                                        selectedMinute
                                    )
                                }"

                                edt_waktu.setText("${jam}")
                            }
                        }, hour, minute, true
                    ) //Yes 24 hour time
                    timePicker.setTitle("Pilih Jam")
                    timePicker.show()
                    // Opening the picker marks the form changed even if the user cancels it.
                    findViewById<RelativeLayout>(R.id.btn_next).backgroundTintList = null
                }
            }
            R.id.edt_frekuesi -> {
                if (!findViewById<Switch>(R.id.switch_notif).isChecked && !findViewById<Switch>(R.id.switch_calendar).isChecked) {
                    showToast(applicationContext, "Silahkan pilih salah satu notifikasi")
                } else {
                    showFrekuensiDialog()
                    findViewById<RelativeLayout>(R.id.btn_next).backgroundTintList = null
                }
            }
            R.id.btn_next -> {
                // With the tint still set nothing has changed, so the tap does nothing.
                if (btn_next.backgroundTintList == null) {
                    // Turning both switches off on a stored reminder asks to delete it; with both
                    // off the save branch below is skipped.
                    if (isActiveReminder && !findViewById<Switch>(R.id.switch_notif).isChecked && !findViewById<Switch>(
                            R.id.switch_calendar
                        ).isChecked
                    ) {
                        //delete reminder
                        showDeleteDialog()
                    }
                    if (findViewById<Switch>(R.id.switch_notif).isChecked || findViewById<Switch>(
                            R.id.switch_calendar
                        ).isChecked
                    ) {
                        // The save needs a time, a frequency and their field texts all present.
                        if (isEmptyEditText(edt_waktu) || jam == null || opsiSelected == -1 || isEmptyEditText(
                                edt_frekuesi
                            )
                        ) {
                            showToast(applicationContext, "Semua field harus diisi")
                        } else if (jam!!.isEmpty()) {
                            showToast(applicationContext, "Waktu reminder tidak valid")
                        } else {
                            if (!findViewById<Switch>(R.id.switch_notif).isChecked && !findViewById<Switch>(
                                    R.id.switch_calendar
                                ).isChecked
                            ) {
                                showToast(applicationContext, "Silahkan pilih salah satu notifikasi")
                            } else {
                                // The option index picks the type and time string sent to the
                                // presenter, in the same form onMain parses.
                                if (opsiSelected == 0) {
                                    reminderPresenter.postDataReminder(
                                        "d",
                                        jam!!,
                                        idReminder
                                    )
                                } else if (opsiSelected == 1) {
                                    reminderPresenter.postDataReminder(
                                        "w",
                                        "1,2,3,4,5" + " " + jam!!,
                                        idReminder
                                    )
                                } else {
                                    reminderPresenter.postDataReminder(
                                        "w",
                                        "6,0" + " " + jam!!,
                                        idReminder
                                    )
                                }
                            }

                        }
                    }
                }
            }
            R.id.ask_button -> {
                val i = Intent(applicationContext, WebViewActivity::class.java)
                i.putExtra("url", "https://kalma-help.example/kalender.html")
                i.putExtra("chat", 1)
                startActivity(i)

            }
        }
    }


    /**
     * Preselects the current option (-1 preselects nothing); only a different pick updates the
     * field, and returning true accepts the choice.
     */
    private fun showFrekuensiDialog() {
        MaterialDialog.Builder(this)
            .title("Pilih Frekuensi")
            .items(R.array.array_frequency)
            .alwaysCallInputCallback()
            .itemsCallbackSingleChoice(opsiSelected) { dialog, itemView, which, text ->
                if (which != opsiSelected) {
                    opsiSelected = which
                    edt_frekuesi.setText(text)
                }
                true
            }
            .show()
    }

    /**
     * Deletion passes idReminder with !!, so it relies on onMain having parsed an id from the
     * stored preference.
     */
    private fun showDeleteDialog() {
        MaterialDialog.Builder(this).title("Hapus Reminder")
            .content("Apakah Anda yakin akan menghapus reminder ini?")
            .cancelable(false)
            .positiveText("Ya")
            .onPositive { _, _ ->
                reminderPresenter.deleteReminder(idReminder!!)
            }.negativeText("Tidak")
            .onNegative { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Unsaved changes open a save-or-leave prompt; otherwise the screen closes at once.
     */
    override fun onBackPressed() {
        if (btn_next.backgroundTintList == null) {
            showDialogDelete()
        } else
            backPage()
    }

    /**
     * Not cancelable, so the user must pick: "Simpan" reruns the btn_next click path to save,
     * "Keluar" leaves without saving.
     */
    fun showDialogDelete() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) //before
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)

        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val yesBtn = dialog.findViewById(R.id.btn_next) as Button
        yesBtn.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        yesBtn.setTextColor(resources.getColor(R.color.colorWhite))
        yesBtn.text = "Simpan"
        val noBtn = dialog.findViewById(R.id.btn_cancel) as Button
        noBtn.background = resources.getDrawable(R.drawable.rounded_orange)
        noBtn.setTextColor(resources.getColor(R.color.colorAccentLight))
        noBtn.text = "Keluar"
        (dialog.findViewById(R.id.tv_detail) as TextView)
            .setText("Anda belum menyimpan perubahan Reminder, ingin menyimpan dulu?")


        yesBtn.setOnClickListener {
            dialog.dismiss()
            findViewById<RelativeLayout>(R.id.btn_next).performClick()


        }
        noBtn.setOnClickListener {
            dialog.dismiss()
            backPage()
        }
        dialog.show()
    }

    /**
     * Every exit returns RESULT_OK with "wantReminder" set to true.
     */
    fun backPage() {
        val resultIntent = Intent()
        resultIntent.putExtra("wantReminder", true)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Enables or greys the time and frequency fields, their labels and the calendar switch
     * together. Because the calendar switch is disabled while notifications are off, the calendar
     * can only be turned on when notifications are on.
     */
    fun aktifNotif(isNotif: Boolean) {
        if (isNotif) {
            tv_kisaran.setTextColor(resources.getColor(R.color.textColor))
            edt_waktu.isEnabled = true

            tv_frekuensi.setTextColor(resources.getColor(R.color.textColor))
            edt_frekuesi.isEnabled = true

            tv_frekuensi.setTextColor(resources.getColor(R.color.textColor))

            switch_calendar.isEnabled = true

            edt_waktu.setHintTextColor(resources.getColor(R.color.textColor))
            edt_frekuesi.setHintTextColor(resources.getColor(R.color.textColor))
            edt_waktu.setTextColor(resources.getColor(R.color.textColor))
            edt_frekuesi.setTextColor(resources.getColor(R.color.textColor))
            tv_calender.setTextColor(resources.getColor(R.color.textColor))

            // compoundDrawableTintList needs API 23, so older devices keep the default icon tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                edt_waktu.compoundDrawableTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.colorGray5);
                edt_frekuesi.compoundDrawableTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.colorGray5);
            }
        } else {
            tv_kisaran.setTextColor(resources.getColor(R.color.colorGray2))
            edt_waktu.isEnabled = false

            tv_frekuensi.setTextColor(resources.getColor(R.color.colorGray2))
            edt_frekuesi.isEnabled = false

            tv_frekuensi.setTextColor(resources.getColor(R.color.colorGray2))

            switch_calendar.isEnabled = false

            edt_waktu.setHintTextColor(resources.getColor(R.color.colorGray2))
            edt_frekuesi.setHintTextColor(resources.getColor(R.color.colorGray2))
            edt_waktu.setTextColor(resources.getColor(R.color.colorGray2))
            edt_frekuesi.setTextColor(resources.getColor(R.color.colorGray2))
            tv_calender.setTextColor(resources.getColor(R.color.colorGray2))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                edt_waktu.compoundDrawableTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.colorGray2)
                edt_frekuesi.compoundDrawableTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.colorGray2)
            }
        }


    }
}
