/*
 * Lets the user create, update or delete a reminder for one journey, as local notification alarms
 * and/or a device calendar event. onMain reads the journey id, an optional existing reminder and
 * the journey dates from the intent extras, restores the notification switch from a prefs string,
 * and wires the listeners. The save button's background tint doubles as a "changed" flag: any edit
 * clears it, and onClick only acts when it is null. setupReminder and setupDeleteReminder then
 * schedule or cancel alarms under request codes kept in prefs, replace calendar events with a
 * fixed title, and close the screen after a delay.
 */
package nozero.apps1.ui.journey

import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.text.Html
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.pixplicity.easyprefs.library.Prefs

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Hashtable

import kotlinx.android.synthetic.main.activity_reminder_new.*

import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journey.JourneyReminder
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.Helper

class ReminderJourneyActivity2 : BaseActivity(), View.OnClickListener, ReminderJourneyContract.View {

    /**
     * Created in onMain after the extras are read; the save branch of onClick calls it, so it must
     * be set there.
     */
    private lateinit var reminderPresenter: ReminderJourneyPresenter
    /**
     * Existing reminder from the "time" extra; null means create mode, otherwise the save button
     * updates or deletes by its id.
     */
    private var timeReminder : JourneyReminder.DataResult? = null
    /**
     * Chosen time as a 24-hour "HH:mm" string; the time picker and calendar code split it on ':',
     * so it must keep that form.
     */
    private var jam : String? = null
    private var journeyId : String ? = null
    /**
     * Journey dates from the "date" extra; each entry gets one alarm, and the first entry plus the
     * count set the calendar event span.
     */
    private var dateJourney : ArrayList<Date>? = null

    override fun getLayout(): Int = R.layout.activity_reminder_new

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        tv_title.text = "Reminder"
        tv_reminder.text = "Reminder Journey"

        tv_frekuensi.visibility = View.GONE
        edt_frekuesi.visibility = View.GONE

        // Uses extras!!, so an intent with no extras throws here.
        journeyId = intent.extras!!.getString("journey_id")

        if(intent.hasExtra("time")){
            timeReminder = intent.extras!!.getParcelable("time")
            jam = timeReminder!!.time
            // The calendar switch follows the stored reminder; notifications default to on and may
            // be overridden by prefs below.
            switch_calendar.isChecked = timeReminder!!.syncGoogle
            switch_notif.isChecked = true

            // stored as "<journeyId>===<notifEnabled>"
            val reminder = Prefs.getString("journey_reminder","")
            // Example: "42===false" splits into ["42","false"], so when this journeyId is "42" the
            // switch turns off; toBoolean is true only for "true" in any case.
            val pisah = reminder.split("===")
            if(pisah[0] == journeyId) {
                switch_notif.isChecked = pisah[1].toBoolean()
            }
        }else{
            jam = "09:00"
        }
        edt_waktu.setText(jam)

        // Unchecked cast; a missing "date" extra leaves this null, which setupReminder reports
        // with a toast.
        dateJourney = intent.extras!!.get("date") as ArrayList<Date>?

        reminderPresenter = ReminderJourneyPresenter(applicationContext, this, this)


        // Enables or greys the other inputs and clears the tint to mark the form as changed.
        switch_notif.setOnCheckedChangeListener { compoundButton, b ->
            aktifNotif(b)
            btn_next.backgroundTintList = null
        }

        switch_calendar.setOnCheckedChangeListener { button, b ->
            if(b) tv_info.visibility = View.VISIBLE
            else tv_info.visibility = View.GONE

            btn_next.backgroundTintList = null
        }
        tv_info.text = Html.fromHtml("Geser Switch untuk <b>menghapus reminder</b> dari <b>Kalender</b>")
        // A calendar reminder forces notifications on; this may fire the listener above, which is
        // why the tint is applied only afterwards.
        if(switch_calendar.isChecked) switch_notif.isChecked = true
        // Called directly because the listener does not fire when the checked state stays the
        // same.
        aktifNotif(switch_notif.isChecked)

        // a tinted save button means nothing has changed yet
        btn_next.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        // Non-focusable but clickable, so a tap opens the time picker instead of the keyboard.
        edt_waktu.isFocusableInTouchMode = true
        edt_waktu.isCursorVisible = false
        edt_waktu.isFocusable = false
        edt_waktu.isClickable = true
        edt_waktu.setOnClickListener(this)
        ask_button.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_back -> onBackPressed()
            R.id.btn_next -> {
                // A null tint means something was edited since the screen opened.
                if(btn_next.backgroundTintList == null) {
                    // Create mode passes true with the journey id; update mode passes false with
                    // the reminder id. With both switches off, create shows a toast while update
                    // deletes the reminder.
                    if (timeReminder == null) {
                        if(switch_notif.isChecked || switch_calendar.isChecked) {
                            sendEvent("click_simpan_reminder", intent.extras!!.getString("journey_name")!!,
                                    if(switch_calendar.isChecked) 1 else 0)
                            reminderPresenter.setReminderJourney(
                                    true,
                                    journeyId!!,
                                    jam!!,
                                    switch_calendar.isChecked
                            )
                        } else Helper.showToast(applicationContext, "Pilih salah satu jenis reminder")
                    } else {
                        if(switch_notif.isChecked || switch_calendar.isChecked) {
                            sendEvent("click_simpan_reminder", intent.extras!!.getString("journey_name")!!,
                                    if(switch_calendar.isChecked) 1 else 0)
                            reminderPresenter.setReminderJourney(
                                    false,
                                    timeReminder!!.id,
                                    jam!!,
                                    switch_calendar.isChecked
                            )
                        }else {
                            reminderPresenter.deleteReminder(timeReminder!!.id)
                        }
                    }
                }
            }
            R.id.ask_button ->{
                val i = Intent(applicationContext, WebViewActivity::class.java)
                i.putExtra("url", "https://calendar-help.example/kalender.html")
                i.putExtra("chat", 1)
                startActivity(i)
            }
            R.id.edt_waktu -> {
                // Example: "07:30" preloads the picker with 7 and 30.
                val f = jam!!.split(":")
                val hrs = f[0].toInt()
                val mnt = f[1].toInt()
                val mTimePicker: TimePickerDialog
                mTimePicker = TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                    val jamMulai = String.format("%02d",selectedHour)
                    val menitMulai = String.format("%02d",selectedMinute)
                    jam = "$jamMulai:$menitMulai"
                    edt_waktu.setText(jam)
                }, hrs, mnt, true)
                mTimePicker.setTitle("Pilih Jam")
                mTimePicker.show()
                // Cleared as soon as the picker opens, so saving is allowed even if the dialog is
                // cancelled.
                btn_next.backgroundTintList = null
            }
        }
    }

    override fun showProgressDialog(status: Boolean)  = if(status) showDialog() else hideDialog()

    override fun showInternetDialog() = showConnectionFailedDialog()

    override fun setupReminder() {
        // Same "<journeyId>===<flag>" format that onMain reads back.
        Prefs.putString("journey_reminder", "$journeyId===${switch_notif.isChecked}")
        if(switch_notif.isChecked) {
            if (dateJourney != null) {
                val reqCodeArr = arrayListOf<Int>()
                for(i in 0 until dateJourney!!.size){
                    // Codes start at 3000: three dates give 3000, 3001 and 3002, stored as
                    // "3000;;;3001;;;3002" so the cancel path can find them later.
                    val reqCode = 3000 + i
                    reqCodeArr.add(reqCode)
                    AlarmReceiver().setJourneyAlarm(applicationContext, Helper.getFullDateFromDate3(dateJourney!![i])!!, jam!!, reqCode) }
                Prefs.putString("journey_arr", reqCodeArr.joinToString(";;;"))
            }else Helper.showToast(applicationContext, "Gagal setting notifikasi pada device")
        }
        else{
            // Cancels every stored code; empty entries are skipped before toInt.
            val reqCodeString = Prefs.getString("journey_arr", "")
            val reqCodeArr = reqCodeString.split(";;;")
            for(i in reqCodeArr) if (i.isNotEmpty()) AlarmReceiver().cancelAlarm(applicationContext, i.toInt())
        }

        try {
            // remove previously created calendar events before adding a new one
            val event: Hashtable<String, String>? = CalendarHelper.listCalendarEvent(this, "Reminder Journey Riliv")
            // Event ids are parsed as numbers; a parse or delete failure jumps to the catch,
            // which skips creating the new event and shows a failure toast instead of closing.
            event?.forEach { (key, value) ->
                val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, key.toLong())
                val rows = contentResolver.delete(deleteUri, null, null)
                if(Helper.isLog()) Log.e("tag", "============== delete event id $key===== $value=======$rows")
            }

            if(switch_calendar.isChecked){
                if(dateJourney != null){
                    // Example: seven dates at "09:00" start the event on the first day at 09:00:00
                    // and give an end date six days later at the same time.
                    val date = dateJourney!![0]
                    val beginTime = Calendar.getInstance()
                    val endTime = Calendar.getInstance()
                    val hrsMenit = jam!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    beginTime.time = date
                    beginTime.set(Calendar.HOUR_OF_DAY, hrsMenit[0].toInt())
                    beginTime.set(Calendar.MINUTE, hrsMenit[1].toInt())
                    beginTime.set(Calendar.SECOND, 0)
                    val beginCal = beginTime.time
                    endTime.time = beginCal
                    endTime.add(Calendar.DATE, (dateJourney!!.size - 1))
                    val endCal = endTime.time


                    val eventTitle = "Reminder Journey Riliv"
                    val eventDescription = "Lanjutkan aktivitasmu di Journey, yuk!"
                    // The event runs from the start to the start plus 3,600,000 ms, which is one
                    // hour.
                    if (!CalendarHelper.makeNewCalendar(this, eventTitle, eventDescription, beginCal.time, beginCal.time + 60 * 60 * 1000, Helper.getFullDateFromDate6(endCal),0)) {
                        Helper.showToast(applicationContext, "Gagal setting notifikasi calendar pada device")
                        // Returning skips the progress dialog and closing, so the user stays on
                        // the screen.
                        return
                    }
                }
                else Helper.showToast(applicationContext, "Gagal setting notifikasi calendar pada device")
            }
        }catch (e:Exception){
            e.printStackTrace()
            Helper.showToast(applicationContext, "Gagal setting notifikasi calendar pada device")
            return
        }
        // Waits 5000 ms when a calendar event was written and 2000 ms otherwise, then closes
        // through onBackPressed.
        showProgressDialog(true)
        if(switch_calendar.isChecked) {
            Helper.showToast(applicationContext, "Mohon tunggu, sedang mengatur kalender Anda")
            Handler().postDelayed({
                showProgressDialog(false)
                Helper.showToast(applicationContext, "Berhasil mengupdate reminder")
                onBackPressed()
            }, 5000)
        }else{
            Handler().postDelayed({
                showProgressDialog(false)
                Helper.showToast(applicationContext, "Berhasil mengupdate reminder")
                onBackPressed()
            }, 2000)
        }
    }

    override fun setupDeleteReminder() {
        // Records the current notification switch state under the same key and format as
        // setupReminder.
        Prefs.putString("journey_reminder", "$journeyId===${switch_notif.isChecked}")

        // Cancels all stored alarm codes whatever the switches show.
        val reqCodeString = Prefs.getString("journey_arr", "")
        val reqCodeArr = reqCodeString.split(";;;")
        for(i in reqCodeArr) if (i.isNotEmpty()) AlarmReceiver().cancelAlarm(applicationContext, i.toInt())

        try {
            val event: Hashtable<String, String>? = CalendarHelper.listCalendarEvent(this, "Reminder Journey Riliv")
            event?.forEach { (key, value) ->
                val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, key.toLong())
                val rows = contentResolver.delete(deleteUri, null, null)
                if(Helper.isLog()) Log.e("tag", "============== delete event id $key===== $value=======$rows")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        showProgressDialog(true)
        Handler().postDelayed({
            showProgressDialog(false)
            Helper.showToast(applicationContext, "Berhasil menghapus reminder")
            onBackPressed()
        }, 2000)
    }



    /**
     * Builds parallel lists, so key i pairs with value i: topic_name → topicName, calendar → "1"
     * or "0".
     */
    fun sendEvent(event:String, topicName:String, isCalendar:Int){
        val listKey = arrayListOf<String>()
        listKey.add("topic_name")
        listKey.add("calendar")
        val listValue = arrayListOf<String>()
        listValue.add(topicName)
        listValue.add("$isCalendar")
        Helper.sendAmplitude(applicationContext, event, listKey, listValue)
    }

    /**
     * Enables or greys the time and frequency fields and the calendar switch; the compound
     * drawable tint is set only from API 23 (M), where that setter exists.
     */
    fun aktifNotif(status:Boolean){
        if(status){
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
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                edt_waktu.compoundDrawableTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorGray5)
                edt_frekuesi.compoundDrawableTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorGray5)
            }
        }else{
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
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                edt_waktu.compoundDrawableTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorGray2)
                edt_frekuesi.compoundDrawableTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorGray2)
            }
        }
    }
}
