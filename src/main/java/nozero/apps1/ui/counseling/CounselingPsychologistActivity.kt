/*
 * Lets a user pick a day, a psychologist and an hour slot for a counseling package, then checks
 * that slot before opening payment. Start-up reads intent extras into fields, builds a seven-day
 * strip and asks the presenter for the list for one date, cluster, first topic segment, search
 * text and package type. The list comes back through setupCounselingPsychologist and is shown by a
 * fresh adapter. Day taps, search results and filter results rebuild those same request arguments,
 * and each may clear the chosen slot. The next button is enabled only while a slot and hour are
 * held; its availability answer either opens payment with request code 77 or shows a bottom sheet,
 * and the payment result can close this screen too.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CheckAvailablePsychologistResponse
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.data.model.counseling.CounselingTierFieldResponse
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.ui.counseling.adapter.CounselingPsychologistAdapter
import nozero.apps1.ui.counseling.adapter.FilterDayPsychologistAdapter
import nozero.apps1.utils.Helper

/**
 * Screen that acts as the view for the presenter, as the click target for its own buttons, and as
 * the listener for both the day-strip adapter and the psychologist list adapter, so all selection
 * state lives in the fields below.
 */
class CounselingPsychologistActivity : BaseActivity(), View.OnClickListener,
    FilterDayPsychologistAdapter.OnClick,
    CounselingPsychologistAdapter.OnClick,
    CounselingPsychologistContract.View {
    /**
     * Built first in onMain, because every later fetch and the availability check go through it.
     */
    private lateinit var counselingPsychologistPresenter: CounselingPsychologistPresenter
    private lateinit var filterDayPsychologistAdapter: FilterDayPsychologistAdapter
    private lateinit var psychologistAdapter: CounselingPsychologistAdapter
    private lateinit var selectedDate: Date
    /**
     * Holds exactly seven dates, from today onward, filled once in onMain and shared with the
     * day-strip adapter.
     */
    private var filterDayArr: ArrayList<Date> = arrayListOf()
    private var topicList: ArrayList<CategoryCounselingResponse.Data>? = null
    private var tierField: CounselingTierFieldResponse? = null
    private var selectedPackageMeditation: PackageResponse.Data? = null
    private var voucher: Voucher? = null
    /**
     * Read from the launching intent; "plus" or "couple" picks the title, and the value is passed
     * as text to every list request, the availability check and the screens opened from here.
     */
    private var selectedTypePackageCounseling: String? = null
    private var selectedSchedule: CounselingPsychologistResponse.Data.DataSchedule? = null
    private var selectedScheduleHour: CounselingPsychologistResponse.Data.DataSchedule.Hour? = null
    /**
     * Replaced on each list response whose outer data is non-null; an empty response leaves the
     * previous value.
     */
    private lateinit var availableSchedule: CounselingPsychologistResponse.Data
    private var selectedDuration: Int? = null
    /**
     * Taken from the "redeem" extra; its presence also hides the stepper, filter and empty views
     * at start-up.
     */
    private var codeVoucher: String = ""
    private var isFree: Boolean = false
    private var selectedTopic: String? = null
    private var selectedClusterId: String = ""
    private var selectedTier: String = ""
    /**
     * Starts as "call" but is replaced by the package's counselingType when a package extra is
     * given, and again by the filter screen's result.
     */
    private var selectedType: String = "call"
    private var selectedCategory: String = ""
    private lateinit var selectedPackage: PackageResponse.Data
    /**
     * The subset of the latest response that the psychologist list adapter shows; rebuilt on every
     * response.
     */
    private lateinit var selectedScheduleDay:MutableList<CounselingPsychologistResponse.Data.DataSchedule>
    /**
     * Null means no search is active; a non-null value is sent with each list request and shows
     * the search chip.
     */
    private var querySearch : String? = null
    override fun getLayout() = R.layout.activity_counseling_psychologist

    /**
     * Order matters: the presenter must exist before any fetch, the seven dates must be filled
     * before the day adapter is built, and the topic extra must be read before the package branch
     * uses it to build a request.
     */
    override fun onMain(savedInstanceState: Bundle?) {

        counselingPsychologistPresenter = CounselingPsychologistPresenter(this, this, this)
        val bundle = intent.extras
        selectedTypePackageCounseling = bundle?.getString("selectedTypePackageCounseling")
        if (intent.hasExtra("tierField")) {
            tierField = intent.getParcelableExtra<CounselingTierFieldResponse>("tierField") as CounselingTierFieldResponse
        }
        if (intent.hasExtra("topicCounseling"))
            // Kept only to be forwarded to the filter screen and to look up the topic's display
            // name when opening payment.
            topicList = intent.getParcelableArrayListExtra<CategoryCounselingResponse.Data>("topicCounseling") as ArrayList<CategoryCounselingResponse.Data>

        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        // Any type other than "plus" or "couple", including a missing one, leaves the title empty.
        val textTitle = if (selectedTypePackageCounseling == "plus") {
            "Konseling Plus"
        } else if (selectedTypePackageCounseling == "couple"){
            "Konseling Pasangan"
        } else {
            ""
        }

        findViewById<TextView>(R.id.tv_title).text = textTitle

        setOnClick()

        Helper.sendAmplitude(this, "view_pilih_psikolog")
        selectedDate = Date()
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate

        // Each pass stores the calendar's current time and then moves one day ahead, so a run
        // starting on the 30th of a 31-day month yields the 30th, 31st and then the 1st to 5th of
        // the next month; Calendar handles the rollover.
        for (i in 0 until 7){
            filterDayArr.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
        if(intent.hasExtra("selectedTopic")){
            selectedTopic = intent.getStringExtra("selectedTopic")

        }

        if(intent.hasExtra("selectedTier")){
            selectedTier = intent.getStringExtra("selectedTier").toString()

        }

        // The extra is stored only when present, so selectedDuration stays null otherwise rather
        // than taking the default 0.
        if (intent.hasExtra("selectedDuration")) {
            selectedDuration = intent.getIntExtra("selectedDuration", 0)
        }

        if (intent.hasExtra("selectedCategory")) {
            selectedCategory = intent.getStringExtra("selectedCategory").toString()
        }
        // Every start-up fetch lives inside this branch, so without a "selectedPackage" extra the
        // list stays empty until the user picks a day or returns from search or filter.
        if (intent.hasExtra("selectedPackage")) {
            if (intent.hasExtra("redeem")) {
                codeVoucher = intent.getStringExtra("redeem").toString()
                findViewById<LinearLayout>(R.id.view_stepper).visibility = View.GONE
                findViewById<Button>(R.id.btn_filter).visibility = View.GONE
                findViewById<ImageView>(R.id.img_empty).visibility = View.GONE
                findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            }

            // The recommendation flow first requests with the cluster from the "cluster" extra;
            // the fetch after the package is read then uses the package's clusterId, which
            // replaces that value.
            if (intent.hasExtra("recommendation")) {
                selectedClusterId = intent.getIntExtra("cluster",0).toString()
                val date    = convertDate(selectedDate)
                val cluster = selectedClusterId
                // Only the text before the first "***" is sent as the topic, so a stored value
                // like "5***x" is sent as "5"; a value without the separator is sent whole.
                val topic   = selectedTopic?.split("***")?.first()
                counselingPsychologistPresenter.getCounselingPsychologist(date,cluster,topic.toString(),querySearch,selectedTypePackageCounseling.toString())
                findViewById<LinearLayout>(R.id.view_stepper).visibility = View.GONE
                findViewById<Button>(R.id.btn_filter).visibility = View.GONE
                findViewById<ImageView>(R.id.img_empty).visibility = View.GONE
                findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                if (intent.hasExtra("selectedPackageMeditation")) {
                    selectedPackageMeditation = intent.getParcelableExtra<PackageResponse.Data>("selectedPackageMeditation")!!
                }
            }

            if(intent.hasExtra("voucher")){
                voucher = intent.getParcelableExtra("voucher")
            }

            if (intent.hasExtra("free")) {
                isFree = intent.getBooleanExtra("free", false)
            }
            // Non-null assertion: inside this branch the package extra is required, and
            // selectedPackage must be set before btn_next or btn_filter are used since both read
            // it.
            selectedPackage = intent.getParcelableExtra("selectedPackage")!!

            selectedType = selectedPackage.counselingType.toString()
            selectedClusterId = selectedPackage.clusterId.toString()

            val date    = convertDate(selectedDate)
            val cluster = selectedClusterId
            val topic   = selectedTopic?.split("***")?.first()
            counselingPsychologistPresenter.getCounselingPsychologist(date,cluster,topic.toString(),querySearch,selectedTypePackageCounseling.toString())
        }

        filterDayPsychologistAdapter = FilterDayPsychologistAdapter(filterDayArr, this)
        findViewById<RecyclerView>(R.id.rv_filter_day).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_filter_day).adapter = filterDayPsychologistAdapter
        // Marks today as the chosen day in the strip before the first user tap.
        filterDayPsychologistAdapter.setSelectedDate(selectedDate)

        // Shown on every call of onMain, with cancel-on-outside disabled, so the user has to close
        // it with one of its two buttons.
        showDialogChooseSchedule()
    }
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<Button>(R.id.btn_filter).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search_reset).setOnClickListener(this)

    }
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
            // Clearing the search drops the query and refetches the unfiltered list for the same
            // day, cluster and topic; the chosen slot is kept.
            R.id.tv_search_reset->{
                findViewById<RelativeLayout>(R.id.rl_search_filled).visibility = View.GONE
                querySearch = null
                val date    = convertDate(selectedDate)
                val cluster = selectedClusterId
                val topic   = selectedTopic?.split("***")?.first()
                counselingPsychologistPresenter.getCounselingPsychologist(date,cluster,topic.toString(),querySearch,selectedTypePackageCounseling.toString())
            }
            R.id.btn_search -> {
                // The search screen gets the current date, topic and cluster so its own query can
                // use them; its answer is handled by searchLauncher.
                val intent = Intent(this, CounselingPsychologistSearchActivity::class.java)
                intent.putExtra("selectedTypePackageCounseling",selectedTypePackageCounseling)
                intent.putExtra("selectedDate",convertDate(selectedDate))
                intent.putExtra("selectedTopic",selectedTopic)
                intent.putExtra("selectedCluster",selectedClusterId)
                searchLauncher.launch(intent)
                Helper.sendAmplitude(this, "click_search")
            }
            R.id.btn_next -> {
                // This analytics event is sent on every tap, before the slot check below.
                Helper.sendAmplitude(this, "click_booking_sekarang", "packageType", "package", selectedType, selectedPackage.name.toString())
                // The availability check runs only when both a schedule and an hour are held;
                // checkButtonNext keeps the button disabled otherwise, so normally both are set
                // here.
                if (selectedSchedule != null && selectedScheduleHour != null) {
                    counselingPsychologistPresenter.getCheckAvailablePsychologist(selectedSchedule!!, selectedScheduleHour!!,selectedTypePackageCounseling.toString())
                }

                // Properties and values are parallel lists: the name at index i describes the
                // value at index i, so both must stay in the same order.
                val properties: MutableList<String> = mutableListOf()
                properties.add(0, "psikolog_id")
                properties.add(1, "jadwal")
                properties.add(2, "package")
                properties.add(3, "package_type")

                val values: MutableList<String> = mutableListOf()
                // Safe calls turn a missing slot into the text "null" here instead of throwing.
                values.add(0, selectedSchedule?.psychologId.toString())
                values.add(1, selectedScheduleHour?.hour.toString())
                values.add(2, selectedPackage.name.toString())
                values.add(3, selectedPackage.packageType.toString())
                Helper.sendAmplitude(this, "pilih_psikolog_jadwal", properties, values)
            }
            R.id.btn_filter -> {
                // Passes the full current filter state so the filter screen can start from it; its
                // answer is handled by filterLauncher.
                val intent = Intent(this, CounselingPsychologistFilterActivity::class.java)
                intent.putExtra("topicCounseling", topicList as Serializable?)
                intent.putExtra("packageCounseling", selectedPackage)
                intent.putExtra("tierField", tierField)
                intent.putExtra("selectedTier", selectedTier)
                intent.putExtra("selectedTopic", selectedTopic)
                intent.putExtra("selectedType", selectedType)
                intent.putExtra("selectedPackage", selectedPackage.id as Serializable?)
                intent.putExtra("selectedDuration", selectedDuration as Serializable?)
                intent.putExtra("selectedCategory", selectedCategory)
                intent.putExtra("selectedTypePackageCounseling", selectedTypePackageCounseling)
                filterLauncher.launch(intent)
                Helper.sendAmplitude(this, "click_atur_ulang")
            }
        }
    }
    /**
     * Picking a day fetches that date's list and clears the slot chosen on the previous day.
     */
    override fun onClickChoose(v: View, date: Date, position: Int) {
        selectedDate = date
        selectedSchedule = null
        selectedScheduleHour = null
        checkButtonNext()
        filterDayPsychologistAdapter.setSelectedDate(selectedDate)
        val newDate    = convertDate(selectedDate)
        val cluster = selectedClusterId
        val topic   = selectedTopic?.split("***")?.first()
        counselingPsychologistPresenter.getCounselingPsychologist(newDate,cluster,topic.toString(),querySearch,selectedTypePackageCounseling.toString())
        // Rebinds the whole strip so the highlight follows the newly chosen date.
        filterDayPsychologistAdapter.notifyDataSetChanged()
    }
    private fun convertDate(inputDate: Date): String {
        // Formats with the device's default locale and time zone as zero-padded year-month-day,
        // e.g. the fifth day of March becomes yyyy-03-05 with the four-digit year.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
        return dateFormatter.format(inputDate)
    }

    /**
     * Called after every change to the chosen day or slot so the next button's state matches the
     * selection.
     */
    private fun checkButtonNext() {
        if (selectedDate != null && selectedSchedule != null && selectedScheduleHour != null) {
            // A null tint restores the button's own background; the disabled tint is applied only
            // in the other branch.
            findViewById<Button>(R.id.btn_next).backgroundTintList = null
            findViewById<Button>(R.id.btn_next).isEnabled = true
        } else {
            findViewById<Button>(R.id.btn_next).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            findViewById<Button>(R.id.btn_next).isEnabled = false
        }
    }

    /**
     * Called by the psychologist list when a slot is tapped; it only records the slot and hour and
     * refreshes the button, with no request made until the next button is pressed.
     */
    override fun onClickChoose(v: View, data: CounselingPsychologistResponse.Data.DataSchedule, dataHour: CounselingPsychologistResponse.Data.DataSchedule.Hour) {
        selectedSchedule = data
        selectedScheduleHour = dataHour

        checkButtonNext()
    }

    override fun goToKonseling() {

    }

    override fun showProgressDialog(show: Boolean) {
        if (show)
            showDialog()
        else
            hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Reports and shows the empty case only when the inner list is present but has no items; a
     * null inner list skips the analytics and the empty view.
     */
    override fun setupCounselingPsychologist(data: CounselingPsychologistResponse, date: String) {
        if (data.data?.data!=null && data.data?.data!!.isEmpty()){
            Helper.sendAmplitude(this, "psikolog_unavailable", "date", date)
            Helper.sendAmplitude(this, "view_psikolog_tidak_tersedia")
            // Only the recommendation and redeem flows show the empty message, because only they
            // hid the empty views at start-up.
            if (getIntent().hasExtra("recommendation") || getIntent().hasExtra("redeem")){
                findViewById<TextView>(R.id.tv_title_psychologist).visibility = View.GONE
                findViewById<ImageView>(R.id.img_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_empty).text= "Mohon maaf, jadwal psikolog tidak tersedia"
            }
        }
        data.data?.let { availableSchedule = it }
        // Only the schedules of the first returned day are shown
        selectedScheduleDay = data.data?.data?.let { list -> list.filter { it.day == list.first().day } }?.toMutableList() ?: mutableListOf()

        // A new adapter is built for each response instead of updating the old one, which drops
        // any selection state the previous adapter held.
        psychologistAdapter = CounselingPsychologistAdapter(this, selectedScheduleDay, this)
        findViewById<RecyclerView>(R.id.rv_psychologist).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_psychologist).adapter = psychologistAdapter
    }

    override fun setupCheckAvailablePsychologist(data: CheckAvailablePsychologistResponse, hour: CounselingPsychologistResponse.Data.DataSchedule.Hour) {
        // The payment screen opens only when the answer is for the same hour that was asked for
        // and its status is "available"; an answer for another hour, or no data, counts as a
        // schedule change.
        if (data.data?.hour == hour.hour && data.data != null) {
            if (data.data?.status == "available") {
                val intent = Intent(this, CounselingPaymentActivity::class.java)
                intent.putExtra("selectedSchedule", selectedSchedule)
                intent.putExtra("selectedScheduleHour", selectedScheduleHour)
                intent.putExtra("selectedPackage", selectedPackage)
                intent.putExtra("recommendation", getIntent().hasExtra("recommendation"))
                intent.putExtra("selectedTypePackageCounseling", selectedTypePackageCounseling)
                intent.putExtra("selectedTopic", selectedTopic)
                // The topic name is found by matching the integer before the first "***" against
                // each topic's id, so that segment must be numeric when selectedTopic is set, or
                // toInt throws.
                intent.putExtra("selectedTopicString", topicList?.find { it.id == selectedTopic?.split("***")?.first()?.toInt() }?.name)
                if (selectedPackageMeditation!=null)
                    intent.putExtra("selectedPackageMeditation", selectedPackageMeditation)

                if (voucher!=null)
                    intent.putExtra("voucher", voucher)

                // Request code 77 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 77)
            } else {
                // A slot that is now taken refreshes the list for the same day, so the stale slot
                // disappears before the user picks again.
                val date    = convertDate(selectedDate)
                val cluster = selectedClusterId
                val topic   = selectedTopic?.split("***")?.first()
                counselingPsychologistPresenter.getCounselingPsychologist(date,cluster,topic.toString(),querySearch,selectedTypePackageCounseling.toString())
                showDialogPsychologistNotAvailable(false)
            }
        } else {
            showDialogPsychologistNotAvailable(true)
        }
    }

    /**
     * isChange true gives the schedule-changed text, false the booked-by-another-client text; both
     * share the same description.
     */
    override fun showDialogPsychologistNotAvailable(isChange: Boolean) {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        val view = this.layoutInflater.inflate(R.layout.bottom_sheet_counselor, null)
        dialog.setCancelable(true)

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
        val btnBook = view.findViewById<Button>(R.id.btn_booking)

        if (isChange) {
            Helper.sendAmplitude(this, "view_perubahan_jadwal")
            tvTitle?.text = "Mohon maaf, ada perubahan jadwal"
            tvDesc?.text = "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
        } else {
            Helper.sendAmplitude(this, "view_jadwal_sudah_terpesan")
            tvTitle?.text = "Mohon maaf, jadwal sudah dipesan oleh klien lain"
            tvDesc?.text = "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
        }

        // The booking button is hidden, so the sheet can only be dismissed.
        btnBook?.visibility = View.GONE


        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * A plain dialog with a transparent window background so only the custom layout is visible;
     * both the close icon and the main button just dismiss it.
     */
    private fun showDialogChooseSchedule() {
        val dialog = Dialog(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog2)
        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivImage: ImageView = dialog.findViewById(R.id.iv_dialog) as ImageView
        ivImage.setImageDrawable(resources.getDrawable(R.drawable.ic_couseling_plus_choose_schedule))

        val tvTitle: TextView = dialog.findViewById(R.id.tv_title) as TextView
        tvTitle.setText("Kini kamu bisa memilih jadwal dan psikolog!")

        val tvDetail: TextView = dialog.findViewById(R.id.tv_detail) as TextView
        tvDetail.setText("Silakan tentukan jadwal untuk sesi konseling pertamamu")

        val buttonClose: ImageButton = dialog.findViewById(R.id.btn_back) as ImageButton
        buttonClose.visibility = View.VISIBLE
        buttonClose.setOnClickListener {
            dialog.dismiss()
        }

        val button: Button = dialog.findViewById(R.id.btn_dialog) as Button
        button.setText("Pilih Jadwal")
        button.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)


        // Reacts only to the payment screen's OK result with extras; other results leave this
        // screen open.
        if (requestCode == 77 && resultCode== Activity.RESULT_OK && data!=null&&data.extras!=null){
            // Either "wantHome" or "wantBuy" is forwarded upward as "wantHome" set to true, plus
            // "wantInstant" when present, and this screen then finishes.
            if (data.hasExtra("wantHome") || data.hasExtra("wantBuy")){

                val intent =Intent()
                intent.putExtra("wantHome",true)
                if (data.hasExtra("wantInstant")){
                    intent.putExtra("wantInstant",true)
                }
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }
    }
    /**
     * Registered as a field initializer so it exists before the activity starts; a canceled search
     * changes nothing except refreshing the button state.
     */
    private val searchLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {

            // A null query from an OK result leaves the list and the chosen slot as they were; a
            // non-null one shows the chip, refetches and clears the slot.
            querySearch = result.data?.getStringExtra("querySearch")
            if (querySearch != null){
                findViewById<RelativeLayout>(R.id.rl_search_filled).visibility = View.VISIBLE
                val date    = convertDate(selectedDate)
                val cluster = selectedClusterId
                val topic   = selectedTopic?.split("***")?.first()
                counselingPsychologistPresenter.getCounselingPsychologist(date,cluster,topic.toString(),querySearch,selectedTypePackageCounseling.toString())
                selectedSchedule = null
                selectedScheduleHour= null
            }
            checkButtonNext()

        }
    }
    /**
     * The filter values are stored on any OK result, but the list is refetched and the slot
     * cleared only when a package comes back with it.
     */
    private val filterLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            selectedTopic = result.data?.getStringExtra("selectedTopic")
            selectedType = result.data?.getStringExtra("selectedType").toString()
            selectedTier = result.data?.getStringExtra("selectedTier").toString()
            selectedCategory = result.data?.getStringExtra("selectedCategory").toString()
            selectedDuration = result.data?.getIntExtra("selectedDuration",0)
            tierField = result.data?.getParcelableExtra("tierField")

            val requestPackage = result.data?.getParcelableExtra<PackageResponse.Data>("selectedPackage")
            if (requestPackage != null) {
                selectedPackage = requestPackage
                // The cluster follows the returned package, so the new request uses that package's
                // clusterId.
                selectedClusterId = selectedPackage.clusterId.toString()
                selectedSchedule = null
                selectedScheduleHour= null
                val date    = convertDate(selectedDate)
                val cluster = selectedClusterId
                val topic   = selectedTopic?.split("***")?.first()
                counselingPsychologistPresenter.getCounselingPsychologist(date,cluster,topic.toString(),querySearch,selectedTypePackageCounseling.toString())
            }
            // Runs whether or not a package came back, so the button always matches the slot
            // fields after filtering.
            checkButtonNext()

        }
    }


}
