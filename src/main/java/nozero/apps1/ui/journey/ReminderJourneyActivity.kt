/*
 * Lets the user pick a daily reminder time for a journey, then schedules one device alarm per
 * journey date and, if the switch is on, writes a repeating calendar event. The screen reads the
 * journey id and date list from the launching intent and keeps the chosen time in jam as HH:mm. On
 * save it sends an analytics event and hands the request to ReminderJourneyPresenter, which
 * reports back through the contract's View callbacks. setupReminder does the local scheduling,
 * shows a progress dialog for a fixed delay and then closes through backButton.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.util.Log
import android.view.View
import com.pixplicity.easyprefs.library.Prefs
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_reminder_journey.*
import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.Helper

class ReminderJourneyActivity : BaseActivity(), View.OnClickListener, ReminderJourneyContract.View {
    override fun setupDeleteReminder() {
    }

    private var journeyId: String? = null
    /**
     * Always HH:mm, because both onClick and setupReminder split it on ':' and parse the two parts
     * as hour and minute.
     */
    private lateinit var jam: String
    private lateinit var reminderPresenter: ReminderJourneyPresenter
    /**
     * The journey's dates in order; its size sets how many alarms are made and how many days the
     * calendar event spans.
     */
    private var dateJourney: ArrayList<Date>? = null


    override fun getLayout(): Int {
        return R.layout.activity_reminder_journey
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        // Both extras are force-unwrapped, so the activity must be started with an extras bundle;
        // the "date" cast is unchecked.
        this.journeyId = this.intent.extras!!.getString("journey")
        this.dateJourney = this.intent.extras!!.get("date") as ArrayList<Date>?
        this.jam = "09:00"
        edt_time.setText(jam)

        //====== JOURNEY INITIALIZE
        reminderPresenter = ReminderJourneyPresenter(applicationContext, this, this)

    }


    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        edt_time.isFocusableInTouchMode = true
        edt_time.isCursorVisible = false
        edt_time.isFocusable = false
        edt_time.isClickable = true
        edt_time.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_skip.setOnClickListener(this)
        ask_button.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            btn_back.id -> {
                backButton()
            }
            edt_time.id -> {
                val som = jam.split(":")
                val h = som[0].toInt()
                val m = som[1].toInt()

                // The lambda's jam parameter shadows the field, so the field is written as
                // this.jam; the dialog opens at the stored time in 24-hour mode.
                val mTimePicker = TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { timePicker, jam, menit ->
                    val jams = String.format("%02d", jam)
                    val menite = String.format("%02d", menit)
                    // Zero-padding keeps the HH:mm form, for example hour 7 and minute 5 become
                    // 07:05.
                    this.jam = "$jams:$menite"
                    edt_time.setText(this.jam)
                }, h, m, true)
                mTimePicker.setTitle("Pilih Jam")
                mTimePicker.show()
            }
            btn_next.id -> {
                val topicname = this.intent.extras!!.getString("journey_name")!!
                sendEvent("click_simpan_reminder", topicname, if (switch_calendar.isChecked) 1 else 0)
                // The first argument is isPost and journeyId must be non-null here; the View
                // callbacks are the route by which the presenter reports back.
                reminderPresenter.setReminderJourney(true, journeyId!!, jam, switch_calendar.isChecked)
            }
            btn_skip.id -> {
                backButton()
            }
            ask_button.id -> {
                val intent = Intent(applicationContext, WebViewActivity::class.java)
                intent.putExtra("url", "https://app.example/kalender.html")
                intent.putExtra("chat", 1)
                startActivity(intent)
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupReminder() {

        // Stores the journey id joined to the literal true with ===, for example abc===true.
        Prefs.putString("journey_reminder", journeyId + "===" + true)

        //loop
        if (dateJourney != null) {
            val arrRequest = arrayListOf<Int>()
            for (i in dateJourney!!.indices) {
                val date = dateJourney!![i]
                // Request codes start at 3000 and follow list order, so three dates give 3000,
                // 3001 and 3002, and these are saved as 3000;;;3001;;;3002 under journey_arr.
                val req = 3000 + i
                arrRequest.add(req)
                AlarmReceiver().setJourneyAlarm(applicationContext, Helper.getFullDateFromDate3(date)!!, jam, req)
            }
            val string = arrRequest.joinToString(";;;")
            Prefs.putString("journey_arr", string)
        } else {
            Helper.showToast(applicationContext, "Gagal setting notifikasi pada device")
        }




        //SETUP TO CALENDER
        try {
            // Every event listed under this title is deleted before a new one is made, so saving
            // again leaves at most one such event from this screen.
            val deleteThis = CalendarHelper.listCalendarEvent(this, "Reminder Journey Riliv")
            deleteThis?.let {
                for ((key, value) in deleteThis) {
                    val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, key.toLong())
                    val rows =contentResolver.delete(deleteUri, null, null)
                    if(Helper.isLog()) Log.e("tag", "============== delete event id $key===== $value=======$rows")
                }
            }

            if (switch_calendar.isChecked) {
                dateJourney?.let {
                    // An empty list throws here; the catch below shows the calendar failure toast.
                    val startDate = dateJourney!![0]
                    val c = Calendar.getInstance()
                    val cF = Calendar.getInstance()
                    // dropLastWhile removes trailing empty pieces, so "09:00" gives the parts 09
                    // and 00.
                    val som = this.jam.split((":").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val h = som[0].toInt()
                    val m = som[1].toInt()

                    c.time = startDate
                    c[Calendar.HOUR_OF_DAY] = h
                    c[Calendar.MINUTE] = m
                    c[Calendar.SECOND] = 0
                    val start = c.time

                    cF.time = start
                    // The series ends size minus one days after the start, so five dates give a
                    // finish four days after the first date at the same time.
                    cF.add(Calendar.DATE, dateJourney!!.size - 1)
                    val finish = cF.time

                    // Each event lasts one hour from the chosen time; on failure the method
                    // returns before the progress dialog and success path.
                    if (!CalendarHelper.makeNewCalendar(this, "Reminder Journey Riliv", "Lanjutkan aktivitasmu di Journey, yuk!", start.time, start.time + 3600 * 1000, Helper.getFullDateFromDate6(finish), 0)) {
                        Helper.showToast(applicationContext, "Gagal setting notifikasi calendar pada device")
                        return
                    }
                } ?: kotlin.run {
                    Helper.showToast(applicationContext, "Gagal setting notifikasi calendar pada device")
                }
            }
        }catch (e: Exception) {
            // Failures here only stop the flow when the calendar switch is on; otherwise the
            // alarms already set stand and saving continues.
            e.printStackTrace()
            if (switch_calendar.isChecked) {
                Helper.showToast(applicationContext, "Gagal setting notifikasi calendar pada device")
                return
            }
        }



        showProgressDialog(true)

        if (switch_calendar.isChecked) {
            Helper.showToast(applicationContext, "Mohon tunggu, sedang mengatur kalender Anda")
            // The calendar path waits 5000 ms and the plain path 2000 ms before hiding the dialog
            // and closing.
            Handler().postDelayed({
                showProgressDialog(false)
                Helper.showToast(applicationContext, "Berhasil mengupdate reminder")
                backButton()
            }, 5000)
        } else {
            Handler().postDelayed({
                showProgressDialog(false)
                Helper.showToast(applicationContext, "Berhasil mengupdate reminder")
                backButton()
            }, 2000)
        }

    }

    /**
     * The two lists are matched by index, so topic_name pairs with topicName and calendar with
     * isCalendar as text.
     */
    fun sendEvent(event: String, topicName: String, isCalendar: Int) {
        val property = ArrayList<String>()
        property.add("topic_name")
        property.add("calendar")

        val strVal = ArrayList<String>()
        strVal.add(topicName)
        strVal.add("" + isCalendar)

        Helper.sendAmplitude(applicationContext, event, property, strVal)
    }


    override fun onBackPressed() {
        backButton()
    }

    /**
     * Back, skip and a finished save all return RESULT_OK with wantMulaiJourney set to true.
     */
    fun backButton() {
        val intent = Intent()
        intent.putExtra("wantMulaiJourney", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


}
