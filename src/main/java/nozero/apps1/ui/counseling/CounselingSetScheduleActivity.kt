/*
 * Shows one psychologist's profile and a seven-day picker, loads that psychologist's hourly slots
 * for the picked day, and books or moves a counseling session to the chosen hour. The activity
 * runs in one of two modes, chosen in initUI by which parcelable extra arrives; typeSetSchedule
 * records the mode and later branches read it. Data flows from the intent into the presenter
 * fetch, back through setupCounselingPlusPsychologist into availableSchedule and the hour grid.
 * Hour taps update isSelected flags, which enable btn_next; btn_next then goes through an
 * availability check. A successful booking ends in showDialogSetSchedule, which finishes the
 * activity.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_counseling_set_schedule.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CounselingPlusPsychologistSetScheduleResponse
import nozero.apps1.data.model.counseling.CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule
import nozero.apps1.data.model.counseling.CounselingPlusPsychologistSetScheduleResponse.Data.PsychologSchedule.Hour
import nozero.apps1.data.model.counseling.CounselingPlusSetScheduleResponse
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.counseling.StoreSchedulePayload
import nozero.apps1.data.model.response.DetailSessionResponse
import nozero.apps1.ui.counseling.adapter.CounselingPsychologistSetScheduleAdapter
import nozero.apps1.ui.counseling.adapter.FilterDayRescheduleCounselingAdapter
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.sendAmplitude
import nozero.apps1.utils.Helper.Companion.setStatusBar
import nozero.apps1.utils.Helper.Companion.showToast

/**
 * Receives day taps from the day adapter and hour taps from the schedule adapter, both through
 * overloads of onClickChoose, and receives presenter callbacks through the contract view.
 */
class CounselingSetScheduleActivity : BaseActivity(), View.OnClickListener,
    FilterDayRescheduleCounselingAdapter.OnClick,
    CounselingPsychologistSetScheduleAdapter.OnClick,
    CounselingSetScheduleContract.View{
    private lateinit var counselingSetSchedulePresenter: CounselingSetSchedulePresenter
    private lateinit var dataPsychologist: DetailSessionResponse.Data.Psikolog
    private lateinit var profilePsychologist: PsychologistProfile
    private var selectedTypePackageCounseling: String? = null
    /**
     * Holds the hours exactly as the last fetch returned them, before duplicate hour values are
     * dropped, so onClick can still find the current session hour by its id.
     */
    private var allHourSchedule = ArrayList<Hour>()
    private lateinit var filterDayCounselingAdapter: FilterDayRescheduleCounselingAdapter
    private lateinit var counselingPsychologistSetScheduleAdapter: CounselingPsychologistSetScheduleAdapter
    /**
     * Seven consecutive dates starting today, filled once in initUI and shared with the day
     * adapter.
     */
    private var filterDayArr = ArrayList<Date>()
    /**
     * Set from the first schedule of each successful fetch; the hour adapter, checkSelectedHour
     * and the booking payload all read this same object, so changes to isSelected made here show
     * in the grid after a refresh.
     */
    private lateinit var availableSchedule: PsychologSchedule
    private lateinit var selectedDate: Date
    private var clusterId = "0"
    private var sessionId = "0"
    private var packageId = "0"
    private lateinit var psychologistId: String
    /**
     * Stays empty unless one of the two psychologist extras is present; in that case neither the
     * day-tap fetch nor the booking branches run.
     */
    private var typeSetSchedule = "";
    private var sessionPlanId = ""
    /**
     * Compared against availableSchedule.id in onClick to tell whether the picked day holds the
     * session being moved.
     */
    private var sessionOpId= ""
    private var sessionOpHourId = ""

    override fun getLayout(): Int {
        return R.layout.activity_counseling_set_schedule
    }

    /**
     * The presenter is created before initUI because initUI already requests the first day's slots
     * through it.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        counselingSetSchedulePresenter =
            CounselingSetSchedulePresenter(this, this, this)
        setStatusBar(this, this.resources.getColor(R.color.colorPrimary))
        initUI()
        setOnClick()
    }

    private fun initUI() {
        // Numeric ids arrive as Int extras and are kept as strings; an absent key keeps the
        // default "0".
        if (intent.hasExtra("clusterId")){
            clusterId = intent.getIntExtra("clusterId",0).toString()
        }
        if (intent.hasExtra("packageId")){
            packageId = intent.getIntExtra("packageId",0).toString()
        }
        if (intent.hasExtra("sessionId")){
            sessionId = intent.getIntExtra("sessionId",0).toString()
        }
        // getStringExtra is nullable in the SDK; the help screen passes these extras even when null.
        if (intent.hasExtra("sessionPlanId")){
            sessionPlanId = intent.getStringExtra("sessionPlanId") ?: sessionPlanId
        }
        if (intent.hasExtra("sessionOpId")){
            // A null string extra here becomes the text "null" through toString, unlike
            // sessionPlanId above, which keeps its empty default.
            sessionOpId = (intent.getStringExtra("sessionOpId") as String?).toString()
        }
        if (intent.hasExtra("sessionOpHourId")){
            sessionOpHourId = (intent.getStringExtra("sessionOpHourId") as String?).toString()
        }
        if (intent.hasExtra("selectedTypePackageCounseling")){
            selectedTypePackageCounseling = intent.getStringExtra("selectedTypePackageCounseling")
        }

        //region filter day
        selectedDate = Date()
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        // Starting from today, adds seven dates one day apart; with the 4-column grid below this
        // shows as a row of 4 and a row of 3.
        for (i in 0 until 7) {
            filterDayArr.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
        filterDayCounselingAdapter = FilterDayRescheduleCounselingAdapter(filterDayArr, this)
        Helper.setRecycleViewGrid(rv_filter_day, 4, this)
        rv_filter_day.adapter = filterDayCounselingAdapter
        // Marks today as the selected day, matching the date sent with the first fetch below.
        filterDayCounselingAdapter.setSelectedDate(selectedDate)
        // endregion

        if (intent.hasExtra("dataPsychologist") ){
            // Change mode: the title, the button and its red background show that an existing
            // session is being moved.
            typeSetSchedule = "change_schedule"
            dataPsychologist = intent.getParcelableExtra("dataPsychologist")!!
            tv_title.text = "Ubah Jadwal"
            btn_next.text = "Ubah Jadwal"
            btn_next.background = resources.getDrawable(R.drawable.button_red)
            Glide.with(this)
                .load(dataPsychologist.psikologDetail?.imageHeaderLink)
                .placeholder(R.mipmap.heroimage_rilieved)
                .into(iv_psychologist)
            tv_profile.text = dataPsychologist.name
            tv_description.text = dataPsychologist.psikologDetail?.intro

            //add read more on description
            tv_description.post(Runnable {
                var lines = tv_description.lineCount
                // If the view has more than 4 lines of text.
                if (lines > 4) {
                    tv_expanded_text.visibility = View.VISIBLE
                    // Limits the text view to 4 lines of text.
                    tv_description.maxLines = 4
                    // Adds an ellipsis for text overflow.
                    tv_description.ellipsize = TextUtils.TruncateAt.END

                } else {
                    tv_expanded_text.visibility = View.GONE
                    tv_description.maxLines = Int.MAX_VALUE
                    tv_description.ellipsize = null
                }
            })

            if (dataPsychologist.rating==null){
                tv_rating.text="-"
            }else{
                // One decimal in the default locale, so a rating of 4.75 shows as 4.8.
                tv_rating.text = String.format("%.1f",dataPsychologist.rating?.toDouble())
            }

            if (dataPsychologist.psikologDetail?.officialDate!=null){
                //format date
                val officialDate = Calendar.getInstance()
                // The trailing Z is matched as literal text, so the timestamp is read in the
                // device's default time zone.
                var mDateFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'")
                officialDate.time = mDateFormat.parse(dataPsychologist.psikologDetail?.officialDate)
                val currentDate = Calendar.getInstance()
                // Counts calendar years only: an official year five years before the current one
                // gives 5, whatever the months are.
                val years = currentDate.get(Calendar.YEAR) - officialDate.get(Calendar.YEAR)

                tv_year_of_experience.text = "$years Tahun"
            }
            // Stored for the later fetches in onClickChoose and for the availability check, which
            // both reuse this id.
            psychologistId = dataPsychologist.id.toString()

            counselingSetSchedulePresenter.getCounselingPlusPsychologist(
                psychologistId,
                convertDate(selectedDate),
                clusterId,
                selectedTypePackageCounseling.toString()
            )
            sendAmplitude(this,"view_ubah_jadwal")
        }
        // Checked separately from the block above, so if both extras are present this set-schedule
        // branch runs last: its title, mode and psychologistId win, and two fetches are sent.
        if (intent.hasExtra("profilePsychologist")){
            typeSetSchedule = "set_schedule"
            profilePsychologist = intent.getParcelableExtra("profilePsychologist")!!
            tv_title.text = "Atur Jadwal"
            btn_next.text = "Jadwalkan"
            btn_next.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
            Glide.with(this)
                .load(profilePsychologist.psikologDetail?.imageHeaderLink)
                .placeholder(R.mipmap.heroimage_rilieved)
                .into(iv_psychologist)
            tv_profile.text = profilePsychologist.name
            tv_description.text = profilePsychologist.psikologDetail?.intro

            //add read more on description
            tv_description.post(Runnable {
                val lines = tv_description.lineCount
                // If the view has more than 4 lines of text.
                if (lines > 4) {
                    tv_expanded_text.visibility = View.VISIBLE
                    // Limits the text view to 4 lines of text.
                    tv_description.maxLines = 4
                    // Adds an ellipsis for text overflow.
                    tv_description.ellipsize = TextUtils.TruncateAt.END

                } else {
                    tv_expanded_text.visibility = View.GONE
                    tv_description.maxLines = Int.MAX_VALUE
                    tv_description.ellipsize = null
                }
            })

            if (profilePsychologist.rating==null){
                tv_rating.text="-"
            }else{
                tv_rating.text = String.format("%.1f",profilePsychologist.rating?.toDouble())
            }
            if (profilePsychologist.psikologDetail?.officialDate!=null){
                //format date
                val officialDate = Calendar.getInstance()
                val mDateFormat = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'")
                officialDate.time = mDateFormat.parse(profilePsychologist.psikologDetail?.officialDate)
                val currentDate = Calendar.getInstance()
                val years = currentDate.get(Calendar.YEAR) - officialDate.get(Calendar.YEAR)

                tv_year_of_experience.text = "$years Tahun"
            }
            psychologistId = profilePsychologist.id.toString()

            counselingSetSchedulePresenter.getCounselingPlusPsychologist(
                psychologistId,
                convertDate(selectedDate),
                clusterId,
                selectedTypePackageCounseling.toString()
            )
            sendAmplitude(this,"view_atur_jadwal")

        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        tv_expanded_text.setOnClickListener(this)
    }

    /**
     * One listener serves the back button, the read-more link and btn_next, distinguished by view
     * id.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_back) {
            onBackPressed()
        }else if (v?.id == R.id.tv_expanded_text){
            // Switches between four ellipsized lines and full text by reading the link's current
            // label; any other label leaves the view unchanged.
            if (tv_expanded_text.text=="Lihat Lebih Banyak"){
                tv_expanded_text.text = "Lihat Lebih Sedikit"
                tv_description.maxLines=Int.MAX_VALUE
                tv_description.ellipsize = null
            }else if (tv_expanded_text.text=="Lihat Lebih Sedikit"){
                tv_expanded_text.text = "Lihat Lebih Banyak"
                tv_description.maxLines=4
                tv_description.ellipsize = TextUtils.TruncateAt.END
            }
        }else if (v?.id == R.id.btn_next){
            //is already set counseling session and check change session hour id
            if (sessionOpId==availableSchedule.id){
                // Looks up the current session hour in the undeduplicated list because it is found
                // by id, and its id may not survive the duplicate removal.
                val oldSessionHourId = allHourSchedule.find{it.id==sessionOpHourId}?.hour
                val newSessionHourId = availableSchedule.hours.find{it.isSelected==true}?.hour
                if(oldSessionHourId ==newSessionHourId){
                    showToast(this,"Perubahan jadwal yang dipilih sama dengan jadwal sekarang")
                    return;
                }
                gotoSetJadwal()
            }else{
                gotoSetJadwal()
            }
        }
    }

    private fun gotoSetJadwal() {
        // Builds the request body from the intent ids and the selected hour; with no selected hour
        // the hour id becomes the text "null" through toString.
        var payload= StoreSchedulePayload(
            sessionId,
            availableSchedule.id,
            availableSchedule.hours.find{it.isSelected==true}?.id.toString(),
            packageId,
            if(typeSetSchedule=="set_schedule") null else sessionPlanId
        )
        // checkSelectedHour sets the tint to null exactly when some hour is selected, so a null
        // tint means the button is in its enabled state.
        if (btn_next.backgroundTintList==null){
            // New bookings go straight to the availability check; changes first ask for
            // confirmation in dialogChangeSchedule.
            if (typeSetSchedule=="set_schedule"){
                // region check if hour is available then can set schedule
                counselingSetSchedulePresenter.getCheckAvailablePsychologist(
                    availableSchedule,
                    availableSchedule.hours.find{it.isSelected==true}!!,
                    payload,
                    psychologistId,
                    convertDate(selectedDate),
                    clusterId,
                    selectedTypePackageCounseling.toString()
                )
                sendAmplitude(this,"click_atur_jadwal","jadwal",availableSchedule.hours.find{it.isSelected==true}!!.hour)
                // endregion
            }else if (typeSetSchedule=="change_schedule"){
                // region confirm the schedule change first
                dialogChangeSchedule(payload)
                // endregion
            }
        }
    }

    /**
     * Confirmation dialog for a schedule change; it can only be closed by one of its two buttons
     * because it is not cancelable.
     */
    private fun dialogChangeSchedule(payload: StoreSchedulePayload) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnNext = dialog.findViewById(R.id.btn_next) as Button
        val btnBack = dialog.findViewById(R.id.btn_cancel) as Button
        val tvTitle: TextView = dialog.findViewById(R.id.tv_title) as TextView
        val tvDetail: TextView = dialog.findViewById(R.id.tv_detail) as TextView

        tvTitle.visibility = View.VISIBLE
        tvTitle.text = "Ingin mengubah jadwal?"
        tvDetail.text = "Jadwal dapat diubah untuk 1 kali kesempatan dan maksimal 12 jam sebelum sesi konseling dimulai, ya."
        btnNext.background = resources.getDrawable(R.drawable.button_red)
        btnNext.text = "Ubah Jadwal"
        btnNext.setTextColor(resources.getColor(R.color.colorWhite))

        btnBack.background = resources.getDrawable(R.drawable.button_stroke)
        btnBack.setTextColor(resources.getColor(R.color.textColorSecondary))

        // Both branches send the same availability check with the same payload and differ only in
        // the analytics event name; gotoSetJadwal opens this dialog only in change mode.
        btnNext.setOnClickListener {
            dialog.dismiss()
            if (typeSetSchedule=="set_schedule"){
                // region check if hour is available then can set schedule
                counselingSetSchedulePresenter.getCheckAvailablePsychologist(
                    availableSchedule,
                    availableSchedule.hours.find{it.isSelected==true}!!,
                    payload,
                    psychologistId,
                    convertDate(selectedDate),
                    clusterId,
                    selectedTypePackageCounseling.toString()
                )
                sendAmplitude(this,"click_atur_jadwal","jadwal",availableSchedule.hours.find{it.isSelected==true}!!.hour)
                // endregion
            }else if (typeSetSchedule=="change_schedule"){
                // region check if hour is available then can set schedule
                counselingSetSchedulePresenter.getCheckAvailablePsychologist(
                    availableSchedule,
                    availableSchedule.hours.find{it.isSelected==true}!!,
                    payload,
                    psychologistId,
                    convertDate(selectedDate),
                    clusterId,
                    selectedTypePackageCounseling.toString()
                )
                sendAmplitude(this,"click_ubah_jadwal","jadwal",availableSchedule.hours.find{it.isSelected==true}!!.hour)
                // endregion
            }
        }
        btnBack.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Day tap: records the date, moves the highlight and refetches that day's slots for the
     * current psychologist.
     */
    override fun onClickChoose(v: View, date: Date, position: Int) {
        //region filter day
        selectedDate = date
        filterDayCounselingAdapter.setSelectedDate(selectedDate)
        //endregion
        //region call api
        if (typeSetSchedule=="set_schedule"){
            // The fetch reuses psychologistId, clusterId and the package type from initUI; only
            // the date changes.
            counselingSetSchedulePresenter.getCounselingPlusPsychologist(
                psychologistId,
                convertDate(selectedDate),
                clusterId,
                selectedTypePackageCounseling.toString()
            )
        }else if (typeSetSchedule=="change_schedule"){
            counselingSetSchedulePresenter.getCounselingPlusPsychologist(
                psychologistId,
                convertDate(selectedDate),
                clusterId,
                selectedTypePackageCounseling.toString()
            )
        }
        //endregion
        filterDayCounselingAdapter.notifyDataSetChanged()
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

    /**
     * Presenter callback with one day's slots; it rebuilds allHourSchedule, the deduplicated hour
     * list, the availability count and the hour grid.
     */
    override fun setupCounselingPlusPsychologist(data: CounselingPlusPsychologistSetScheduleResponse) {
        if (data.data!=null){
            // Only the first schedule in the response is used.
            availableSchedule = data.data.psychologSchedules.first()
            tv_available_schedule.visibility = View.GONE
        }else{
            //no schedule data: clear the hours and their selection
            if (!this::availableSchedule.isInitialized){
                // No data and no earlier schedule: shows the empty message and disables btn_next,
                // then returns before anything reads availableSchedule.
                tv_available_schedule.visibility = View.VISIBLE
                btn_next.backgroundTintList = ContextCompat.getColorStateList(applicationContext,R.color.disableColor)
                btn_next.isEnabled = false
                return
            }
            // With no data but an earlier schedule, the hours are emptied, so the grid below is
            // rebuilt with no slots and btn_next is disabled by checkSelectedHour.
            availableSchedule.hours =ArrayList()
            for (hour in availableSchedule.hours) {
                hour.isSelected=false
            }
            tv_available_schedule.visibility = View.VISIBLE
        }
        // Replaced with a fresh copy on every fetch, so it never mixes hours from two days.
        allHourSchedule= ArrayList()
        for (hour in availableSchedule.hours) {
            allHourSchedule.add(hour)
        }
        // Runs before duplicate removal, so the button state follows the selection flags as they
        // arrived from the server.
        checkSelectedHour()

        // region remove duplicate hours
        val psychologistList: MutableList<Hour> = ArrayList()
        // Sorting by hour puts equal hour values next to each other; because the sort keeps equal
        // items in order, the first of each equal group comes from the earlier position in the
        // server list.
        availableSchedule.hours = availableSchedule.hours.sortedWith(compareBy { it.hour })
        for (hour in availableSchedule.hours) {
            // Keeps only the first entry per hour value: entries 09:00 (id a), 08:00 (id b), 09:00
            // (id c) sort to b, a, c, and b and a are kept.
            val isAdded = psychologistList.any{it.hour==hour.hour}
            if (!isAdded){
                psychologistList.add(hour)
            }
        }
        availableSchedule.hours = psychologistList
        // endregion
        availableSchedule.hours = availableSchedule.hours.sortedWith(compareBy { it.hour })

        //set text available schedule
        if (availableSchedule.isAvailable){
            // Counts hours whose status is "available" and whose time has not passed; a schedule
            // flagged unavailable always shows zero.
            tv_availability_schedule.text = "${availableSchedule.hours.filter {it.status == "available" && !it.isHourPassed }.size} jadwal tersedia"
        }else{
            tv_availability_schedule.text = "0 jadwal tersedia"
        }

        // A new adapter is built on every fetch around the current availableSchedule, so hour taps
        // change the same objects this activity reads.
        counselingPsychologistSetScheduleAdapter = CounselingPsychologistSetScheduleAdapter(
            availableSchedule,
            this
        )
        Helper.setRecycleViewGrid(rv_schedule, 4, this)
        rv_schedule.adapter = counselingPsychologistSetScheduleAdapter
        counselingPsychologistSetScheduleAdapter.notifyDataSetChanged()

    }

    /**
     * The booking or change was stored, so the success dialog is shown.
     */
    override fun setupSetCounselingPlusSchedule(data: CounselingPlusSetScheduleResponse) {
        showDialogSetSchedule()
    }

    /**
     * Shown when the availability check fails; isChange only switches the title, the description
     * is the same, and the booking button is hidden.
     */
    override fun showDialogPsychologistNotAvailable(isChange:Boolean) {
        val dialog = BottomSheetDialog(this,R.style.BaseBottomSheetDialog)
        val view: View = layoutInflater.inflate(R.layout.bottom_sheet_counselor, null)
        dialog.setCancelable(true)
        val tvTitle : TextView? = view.findViewById(R.id.tv_title)
        val tvDesc : TextView? = view.findViewById(R.id.tv_desc)
        val btnApplyCounselor : Button? = view.findViewById(R.id.btn_booking)

        if (isChange){
            tvTitle?.text = "Mohon maaf, ada perubahan jadwal"
            tvDesc?.text = "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
        }
        else{
            tvTitle?.text = "Mohon maaf, jadwal sudah dipesan oleh klien lain"
            tvDesc?.text = "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
        }
        btnApplyCounselor?.visibility = View.GONE
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Single selection: clears every flag, then marks the hour whose id matches the tapped one.
     */
    override fun onClickChoose(v: View, data: Hour,dataParent: PsychologSchedule) {
        for (hour in availableSchedule.hours){
            hour.isSelected=false
        }
        //mark the chosen hour as selected
        availableSchedule.hours.find { it.id==data.id }?.isSelected=true
        // Redraws the grid with the new flags and re-evaluates btn_next.
        counselingPsychologistSetScheduleAdapter.notifyDataSetChanged()
        checkSelectedHour()
    }

    /**
     * Formats the day as a four-digit year, two-digit month and two-digit day joined by hyphens,
     * in the default time zone, for the fetch and check requests.
     */
    private fun convertDate(inputDate:Date):String{
        val outputFormatter = SimpleDateFormat("yyyy-MM-dd")
        return outputFormatter.format(inputDate)
    }

    /**
     * The only place that switches btn_next between its enabled look (null tint) and its disabled
     * tint; gotoSetJadwal relies on the null tint.
     */
    private fun checkSelectedHour(){
        if (availableSchedule.hours.any{ it.isSelected }){
            btn_next.backgroundTintList = null
            btn_next.isEnabled = true
        }else{
            btn_next.backgroundTintList = ContextCompat.getColorStateList(applicationContext,R.color.disableColor)
            btn_next.isEnabled = false
        }
    }

    /**
     * Success dialog that cannot be cancelled, so the user leaves only through its buttons, both
     * of which finish the activity.
     */
    private fun showDialogSetSchedule() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog2)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivDialogue = dialog.findViewById(R.id.iv_dialog) as ImageView
        ivDialogue.setImageDrawable(resources.getDrawable(R.drawable.ic_couseling_plus_set_schedule))
        val title: TextView = dialog.findViewById(R.id.tv_title) as TextView
        val desc: TextView = dialog.findViewById(R.id.tv_detail) as TextView

        val btnBack = dialog.findViewById(R.id.btn_back) as ImageButton
        val btnDialog = dialog.findViewById(R.id.btn_dialog) as Button

        if (typeSetSchedule=="set_schedule"){
            title.text = "Selamat, Kamu berhasil mengatur jadwal!"
            desc.text = "Silakan mulai konselingmu sesuai jadwal yang sudah ditentukan."
        }else if (typeSetSchedule=="change_schedule"){
            title.text = "Selamat, jadwal konseling berhasil diubah!"
            desc.text = "Kamu bisa melanjutkan konseling dengan jadwal yang baru sekarang."
        }


        btnBack.visibility=View.VISIBLE

        // A new booking just finishes; a change also returns RESULT_OK with wantMain set to true
        // to the calling screen.
        btnBack.setOnClickListener {
            if (typeSetSchedule=="set_schedule"){
                dialog.dismiss()
                finish()
            }else if (typeSetSchedule=="change_schedule"){
                dialog.dismiss()
                var intent = Intent()
                intent.putExtra("wantMain",true)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }

        btnDialog.text="Ke Halaman Konseling"
        // Behaves exactly like the back button above.
        btnDialog.setOnClickListener {
            if (typeSetSchedule=="set_schedule"){
                dialog.dismiss()
                finish()
            }else if (typeSetSchedule=="change_schedule"){
                dialog.dismiss()
                var intent = Intent()
                intent.putExtra("wantMain",true)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }

        dialog.show()
    }

}
