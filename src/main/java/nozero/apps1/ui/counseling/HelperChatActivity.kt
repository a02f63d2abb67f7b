/*
 * Shows the help menu for one counseling session, built entirely from intent extras. onMain reads
 * the session time, status, change count and psychologist data. It greys out rescheduling when the
 * session is ongoing, has already been changed, or starts in under 12 hours, and it shows or hides
 * the warranty-claim row. onClick checks the same fields again before it opens the FAQ, WhatsApp,
 * the schedule screen or a calendar reminder. onActivityResult passes a wantBack result up to the
 * caller when the schedule screen asks to return to the main screen.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.response.DetailSessionResponse
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.Helper

class HelperChatActivity : BaseActivity(), View.OnClickListener {
    /**
     * Whole hours until the session starts, truncated toward zero, and negative once the start has
     * passed. 11 h 59 min gives 11, which blocks rescheduling.
     */
    private var hourDifference : Int = 0
    var totalChanges =0
    /**
     * Stays false when the extra is absent; in that case the claim row keeps its layout
     * visibility, but a tap still gets the refusal toast.
     */
    var changablePsycholog: Boolean? = false
    /**
     * The cast to a non-null type throws when the dataPsychologist extra is missing.
     */
    private lateinit var dataPsychologist: DetailSessionResponse.Data.Psikolog
    private var selectedTypePackageCounseling : String? = null
    /**
     * Only the value ongoing has an effect; the default empty string blocks nothing.
     */
    private var statusSession : String = ""
    private lateinit var timeSession : String
    override fun getLayout(): Int = R.layout.activity_helper_chat
    override fun onMain(savedInstanceState: Bundle?) {

        // toString() turns a missing extra into the text null, so the field is never null
        // afterwards; timeSession below works the same way.
        selectedTypePackageCounseling = intent.getStringExtra("selectedTypePackageCounseling").toString()
        dataPsychologist =  (intent.getParcelableExtra("dataPsychologist") as DetailSessionResponse.Data.Psikolog)
        if(intent.hasExtra("statusSession")){
            statusSession =  intent.getStringExtra("statusSession").toString()
            if(statusSession=="ongoing"){
                // The greying here and below only changes colours; the row stays clickable, and
                // onClick repeats each check to pick the message.
                findViewById<TextView>(R.id.tv_reschedule).setTextColor(resources.getColor(R.color.disableColor))
                findViewById<ImageView>(R.id.iv_reschedule).setColorFilter(resources.getColor(R.color.disableColor));
            }
        }
        timeSession = intent.getStringExtra("timeSession").toString()
        if(intent.hasExtra("totalChanges")){
            totalChanges = intent.getIntExtra("totalChanges",0)!!
            if (totalChanges > 0){
                findViewById<TextView>(R.id.tv_reschedule).setTextColor(resources.getColor(R.color.disableColor))
                findViewById<ImageView>(R.id.iv_reschedule).setColorFilter(resources.getColor(R.color.disableColor));
            }
        }
        // Rescheduling is only possible up to 12 hours before the session starts
        val currentDate = Helper.getDateServer(timeSession)
        val todayDate = Calendar.getInstance().time
        val differenceInMillis= currentDate.time-todayDate.time
        // Long division truncates. Session at 20:00, now 09:30: 37,800,000 ms / 1000 = 37,800 s, /
        // 3600 = 10 h, which is below 12, so the row is greyed.
        hourDifference= (differenceInMillis / 1000 /3600).toInt()
        if(hourDifference<12){
            findViewById<TextView>(R.id.tv_reschedule).setTextColor(resources.getColor(R.color.disableColor))
            findViewById<ImageView>(R.id.iv_reschedule).setColorFilter(resources.getColor(R.color.disableColor));
        }
        if(intent.hasExtra("changablePsycholog")){
            changablePsycholog = intent.getBooleanExtra("changablePsycholog",false)!!
            // When false, the row is hidden and also greyed, so it looks disabled even if shown
            // again.
            if(changablePsycholog==false){
                findViewById<View>(R.id.divider_claim_warranty).visibility= View.GONE
                findViewById<LinearLayout>(R.id.ll_claim_warranty).visibility= View.GONE
                findViewById<TextView>(R.id.tv_claim_warranty).setTextColor(resources.getColor(R.color.disableColor))
                findViewById<ImageView>(R.id.iv_claim_warranty).setColorFilter(resources.getColor(R.color.disableColor));
            }else{
                findViewById<View>(R.id.divider_claim_warranty).visibility= View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_claim_warranty).visibility= View.VISIBLE

            }
        }
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        // Listeners are attached last, after every field they read has been set.
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_faq).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_contact_admin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_reschedule).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_claim_warranty).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_calendar).setOnClickListener(this)
    }

    /**
     * A null view gives a null id, which matches no branch.
     */
    override fun onClick(view: View?) {
        val id = view?.id

        if(id == R.id.btn_back){
            onBackPressed()
        }else if(id == R.id.ll_faq){
            showMoreRuleCounseling("faqPlus")
        }

        else if(id == R.id.ll_contact_admin){
            Helper.openWhatsapp(this, "konseling plus")
        }
        else if(id == R.id.ll_reschedule){
            // The checks run in order, so an ongoing session that is also under 12 hours away gets
            // the ongoing message; the change count is checked only after both.
            if(statusSession=="ongoing"){
                showDialogCannotChangeSchedule("ongoing")
            }else  if(hourDifference<12){
                showDialogCannotChangeSchedule("12hour")
            } else if(totalChanges>0){
                Helper.showToast(this,"Tidak bisa ubah jadwal")
            }else{
                // Missing int extras are forwarded as 0, and missing string extras as null.
                val intent = Intent(this, CounselingSetScheduleActivity::class.java)
                intent.putExtra("clusterId", this.intent.getIntExtra("clusterId", 0))
                intent.putExtra("sessionId", this.intent.getIntExtra("sessionId", 0))
                intent.putExtra("packageId", this.intent.getIntExtra("packageId", 0))
                intent.putExtra("sessionPlanId", this.intent.getStringExtra("sessionPlanId"))
                intent.putExtra("sessionOpId", this.intent.getStringExtra("sessionOpId"))
                intent.putExtra("sessionOpHourId", this.intent.getStringExtra("sessionOpHourId"))
                intent.putExtra("dataPsychologist", this.dataPsychologist)
                intent.putExtra("selectedTypePackageCounseling", this.selectedTypePackageCounseling)
                // Request code 99 is the one onActivityResult handles.
                startActivityForResult(intent, 99)
            }
        }
        else if(id == R.id.ll_claim_warranty){
            // The same flag that hid the row decides between a refusal toast and a WhatsApp chat
            // with a prefilled claim message.
            if( changablePsycholog==false){
                Helper.showToast(this, "Paket ini, tidak dapat ubah jadwal")
            }else{
                val pesanAwal = "Hai, saya ingin mengajukan klaim terkait ganti psikolog pada paket konseling saya"

                Helper.openWhatsapp(this,pesanAwal )
            }
        }
        else if(id == R.id.ll_calendar){
            // Stays false if parsing either time or creating the calendar entry throws, so no
            // success toast follows.
            var calendarSet = false
            try{
                val dateServer = Helper.getDateServer(timeSession)
                // The end time comes from timeEndSession, an extra that onMain does not read.
                val dateServerEnd = Helper.getDateServer(this.intent.getStringExtra("timeEndSession").toString())
                calendarSet = CalendarHelper.makeNewCalendar(this, "Reminder Konseling", "Lanjutkan konseling mu!", dateServer.time, dateServerEnd.time,
                    Helper.getFullDateFromDate6(dateServer), 0)
            }catch (e: Exception){
                e.printStackTrace()
            }
            // The dialog runs whether or not the calendar call succeeded; the success toast only
            // after it did. The 5000 ms wait is fixed and not tied to any completion.
            showDialog()
            val context = applicationContext
            Helper.showToast(context, "Mohon tunggu, sedang mengatur kalender Anda")
            // The no-argument Handler posts to this thread's looper, which is the main thread
            // inside onClick.
            Handler().postDelayed({
                hideDialog()
                if (calendarSet) Helper.showToast(applicationContext, "Berhasil mengupdate reminder")
            }, 5000)
        }
    }

    /**
     * The status picks the description; any other value leaves tv_desc with its layout text. The
     * booking button is hidden, so the sheet carries only the two texts.
     */
    private fun showDialogCannotChangeSchedule(status: String) {
        val sheetDialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        val view = layoutInflater.inflate(R.layout.bottom_sheet_counselor, null)
        sheetDialog.setCancelable(true)
        val tvTitile = view.findViewById<TextView>(R.id.tv_title)
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
        val btnBooking = view.findViewById<Button>(R.id.btn_booking)

        tvTitile?.setText("Mohon maaf, jadwal tidak dapat diubah.")
        if(status=="ongoing"){
            tvDesc?.setText("Sesi konselingmu sedang berlangsung. Pengubahan jadwal hanya bisa dilakukan maksimal 12 jam sebelum sesi terjadwal dimulai.")
        }else if(status=="12hour"){
            tvDesc?.setText("Kamu sudah melewati batas waktu pengubahan jadwal. Pengubahan jadwal hanya bisa dilakukan maksimal 12 jam sebelum sesi terjadwal dimulai.")
        }
        btnBooking?.visibility =View.GONE
        sheetDialog.setContentView(view)
        sheetDialog.show()
    }

    /**
     * Two analytics events are logged before the rules screen opens; request code 9 has no branch
     * in onActivityResult, so its result is ignored.
     */
    private fun showMoreRuleCounseling(type: String) {
        Helper.sendAmplitude(this, "view_panduan_konseling", "source", "lebih_lengkap");
        Helper.logFirebaseEvent(this, "read_panduan_konseling", "Read Panduan Konseling");
        val intent = Intent(this, MoreRuleCounselingActivity::class.java)
        intent.putExtra("type", type)
        startActivityForResult(intent, 9)
    }

    /**
     * This screen finishes only on request 99 with RESULT_OK, non-null extras and a wantMain
     * extra; every other result leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            99 -> if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                if (data.hasExtra("wantMain")) {
                    val intent = Intent()
                    intent.putExtra("wantBack", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
