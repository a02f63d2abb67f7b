/*
 * Lets the user pick a counseling date, psychologist and hour, then books that slot through
 * CounselingPsychologistPresenter. On start it reads the package, session history and topic from
 * the intent, builds a strip of seven days, and requests schedules for today. Each later change
 * (day tap, search result, search reset, failed availability check) fetches the schedule list
 * again with the same argument set, and the presenter answers through setupCounselingPsychologist.
 * Picking an hour stores selectedSchedule and selectedScheduleHour, which enable the next button;
 * the next button triggers an availability check whose callback either posts the booking or shows
 * a not-available bottom sheet.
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.counseling.CheckAvailablePsychologistResponse
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.counseling.adapter.CounselingPsychologistAdapter
import nozero.apps1.ui.counseling.adapter.FilterDayPsychologistAdapter
import nozero.apps1.utils.Helper

import org.json.JSONException

/**
 * Acts as its own click listener, as the listener for both adapters' choose callbacks, and as the
 * presenter's view, so every user and network event returns to methods of this class.
 */
class RequestPsychologActivity : BaseActivity(), View.OnClickListener,
    FilterDayPsychologistAdapter.OnClick, CounselingPsychologistAdapter.OnClick,
    CounselingPsychologistContract.View {

    companion object {
        private const val REQUEST_EXAM = 77
    }

    override fun getLayout() = R.layout.activity_request_psycholog

    /**
     * Read from the intent in onMain; a missing "packageData" extra fails the cast there.
     */
    private lateinit var selectedPackage : UserPackage.Package
    private lateinit var sessionHistory : SessionHistory
    /**
     * Raw topic extra; only the text before the first "***" is sent to the presenter, and when it
     * is null the argument becomes the string "null".
     */
    private var selectedTopic : String? = null
    private lateinit var counselingPsychologistPresenter: CounselingPsychologistPresenter
    private lateinit var availableSchedule: CounselingPsychologistResponse.Data
    /**
     * Schedules that fall on the same day as the first schedule in the latest response; rebuilt on
     * every response.
     */
    private lateinit var selectedScheduleDay: MutableList<CounselingPsychologistResponse.Data.DataSchedule>

    /**
     * Current search text, or null when no search filter is applied; passed on every schedule
     * request.
     */
    private var querySearch : String? = null
    /**
     * Set to "plus" in onMain and sent with every schedule request and availability check.
     */
    private var selectedTypePackageCounseling : String? = null
    private lateinit var psychologistAdapter: CounselingPsychologistAdapter
    private var selectedDate: Date? = null
    private var selectedSchedule : CounselingPsychologistResponse.Data.DataSchedule? = null
    private var selectedScheduleHour : CounselingPsychologistResponse.Data.DataSchedule.Hour? = null
    private lateinit var filterDayPsychologistAdapter: FilterDayPsychologistAdapter
    /**
     * Holds today and the six days after it, in order, as the entries of the day filter strip.
     */
    private var filterDayArr = arrayListOf<Date>()
    /**
     * Becomes the package's clusterId as a string in onMain, so a null clusterId becomes "null".
     */
    private var selectedClusterId: String = ""
    private var topicList: ArrayList<CategoryCounselingResponse.Data>? = null


    /**
     * Steps that use selectedDate or selectedPackage must run after those are assigned below; the
     * first request needs both.
     */
    override fun onMain(savedInstanceState: Bundle?) {

        counselingPsychologistPresenter = CounselingPsychologistPresenter(this, this, this)
        selectedTypePackageCounseling = "plus"

        if(intent.hasExtra("topicCounseling")){
            topicList = intent.getParcelableArrayListExtra<CategoryCounselingResponse.Data>("topicCounseling") as ArrayList<CategoryCounselingResponse.Data>
        }

        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        findViewById<TextView>(R.id.tv_title).text = "Konseling Plus"
        setOnClick()
        Helper.sendAmplitude(this, "view_pilih_psikolog")

        // Each pass records the calendar time and then adds one day, so seven passes give today
        // through six days later with the current time of day kept.
        selectedDate = Date()
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        for (i in 0..6) {
            filterDayArr.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }

        if(intent.hasExtra("selectedTopic")){
            selectedTopic = intent.getStringExtra("selectedTopic")
        }

        selectedPackage = intent.getParcelableExtra("packageData") as UserPackage.Package
        sessionHistory = intent.getParcelableExtra("sessionHistory") as SessionHistory
        // Stored once here so the search screen and every later request use the same cluster
        // value.
        selectedClusterId = selectedPackage.clusterId.toString()


        // First fetch for today, with no search filter; the result arrives asynchronously in
        // setupCounselingPsychologist.
        counselingPsychologistPresenter.getCounselingPsychologist(
            convertDate(selectedDate!!),
            selectedClusterId,
            selectedTopic?.split("***")?.first().toString(),
            querySearch,selectedTypePackageCounseling.toString()
        )


        filterDayPsychologistAdapter = FilterDayPsychologistAdapter(filterDayArr, this@RequestPsychologActivity)
        findViewById<RecyclerView>(R.id.rv_filter_day).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        findViewById<RecyclerView>(R.id.rv_filter_day).adapter = filterDayPsychologistAdapter
        // Marks today as selected so the strip highlights the same day whose schedules were just
        // requested.
        filterDayPsychologistAdapter.setSelectedDate(selectedDate!!)

        // The intro dialog is shown on every entry to this screen; both its buttons only dismiss
        // it.
        showDialogChooseSchedule()
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_search).setOnClickListener (this)
        findViewById<TextView>(R.id.tv_search_reset).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
               onBackPressed()
            }
            R.id.btn_next -> {
                // The check runs only when both a schedule and an hour are chosen; otherwise the
                // tap only sends the analytics event below.
                if(selectedSchedule!= null && selectedScheduleHour != null){
                    counselingPsychologistPresenter.getCheckAvailablePsychologist(
                        selectedSchedule!!,
                        selectedScheduleHour!!,
                        selectedTypePackageCounseling.toString()
                    )
                }

                // The keys and values are parallel lists matched by index; null selections are
                // sent as the string "null".
                val eventKey = ArrayList<String>()
                eventKey.add("psikolog_id")
                eventKey.add("jadwal")
                eventKey.add("package")
                eventKey.add("package_type")

                val eventVal = ArrayList<String>()
                eventVal.add(selectedSchedule?.psychologId.toString())
                eventVal.add(selectedScheduleHour?.hour.toString())
                eventVal.add(selectedPackage.name.toString())
                eventVal.add(selectedPackage.packageType.toString())
                Helper.sendAmplitude(this@RequestPsychologActivity, "pilih_psikolog_jadwal", eventKey, eventVal)
            }
            // Passes the current type, date, topic and cluster to the search screen; its answer is
            // handled by searchLauncher.
            R.id.btn_search -> {
                val intent = Intent(this@RequestPsychologActivity, CounselingPsychologistSearchActivity::class.java)
                intent.putExtra("selectedTypePackageCounseling",selectedTypePackageCounseling)
                intent.putExtra("selectedDate",convertDate(selectedDate!!))
                intent.putExtra("selectedTopic",selectedTopic)
                intent.putExtra("selectedCluster",selectedClusterId)
                searchLauncher.launch(intent)
                Helper.sendAmplitude(this, "click_search")

            }
            // Hides the active-search bar and reloads the same date without a query, while keeping
            // any chosen hour.
            R.id.tv_search_reset ->{
                findViewById<RelativeLayout>(R.id.rl_search_filled).visibility = View.GONE
                querySearch = null
                counselingPsychologistPresenter.getCounselingPsychologist(
                    convertDate(selectedDate!!),
                    selectedClusterId,
                    selectedTopic?.split("***")?.first().toString(),
                    querySearch,selectedTypePackageCounseling.toString()
                )
            }
        }
    }

    /**
     * A new day clears the chosen schedule and hour first, so the next button is disabled before
     * the new list arrives.
     */
    override fun onClickChoose(v: View, date: Date, position: Int) {
        selectedDate = date
        filterDayPsychologistAdapter.setSelectedDate(selectedDate!!)
        selectedSchedule = null
        selectedScheduleHour = null
        checkButtonNext()
        counselingPsychologistPresenter.getCounselingPsychologist(
            convertDate(selectedDate!!),
            selectedClusterId,
            selectedTopic?.split("***")?.first().toString(),
            querySearch,selectedTypePackageCounseling.toString()
        )
        // Redraws the whole strip so the previous day loses its highlight and the tapped one gains
        // it.
        filterDayPsychologistAdapter.notifyDataSetChanged()
    }

    /**
     * Formats as four-digit year, two-digit month and two-digit day joined by hyphens, using the
     * device's default locale; a new formatter is created on each call.
     */
    private fun convertDate(inputDate: Date): String {
        val pattern = "yyyy-MM-dd"
        val simpleDateFormat = SimpleDateFormat(pattern)
        return simpleDateFormat.format(inputDate)
    }

    /**
     * The button is enabled only when a date, a schedule and an hour are all set; setting the tint
     * to null removes the grey disabled tint.
     */
    private fun checkButtonNext() {
        if (selectedDate != null &&  selectedSchedule != null && selectedScheduleHour != null) {
            findViewById<Button>(R.id.btn_next).backgroundTintList = null
            findViewById<Button>(R.id.btn_next).isEnabled = true
        } else {
            findViewById<Button>(R.id.btn_next).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            findViewById<Button>(R.id.btn_next).isEnabled = false
        }
    }


    /**
     * Called by the psychologist adapter when an hour is tapped; it does not contact the server,
     * it only stores the choice and updates the button.
     */
    override fun onClickChoose(v: View, data: CounselingPsychologistResponse.Data.DataSchedule, dataHour: CounselingPsychologistResponse.Data.DataSchedule.Hour) {
        selectedSchedule = data
        selectedScheduleHour = dataHour
        checkButtonNext()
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
     * Shows the empty state or the list, then replaces the psychologist adapter on each response,
     * so the previous list and scroll position are discarded.
     */
    override fun setupCounselingPsychologist(data: CounselingPsychologistResponse, date : String) {

        if(data.data?.data?.isEmpty() == true){
            Helper.sendAmplitude(this, "psikolog_unavailable","date",date )
            Helper.sendAmplitude(this, "view_psikolog_tidak_tersedia")
            // The empty message is shown only when the screen was opened with a "recommendation"
            // or "redeem" extra; otherwise the empty case changes no views here.
            if(intent.hasExtra("recommendation") || intent.hasExtra("redeem")){
                findViewById<TextView>(R.id.tv_title_psychologist).visibility = View.GONE
                findViewById<ImageView>(R.id.img_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_empty).text = "Mohon maaf, jadwal psikolog tidak tersedia"
            }
        }else{
            findViewById<TextView>(R.id.tv_title_psychologist).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_empty).visibility = View.GONE
            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
        }

        // When the returned list is empty the filter lambda never runs, so first() is not called
        // and the adapter gets an empty list.
        availableSchedule = data.data!!
        // Only schedules on the same day as the first returned schedule are listed
        selectedScheduleDay = ArrayList(availableSchedule.data!!.filter {
            it.day == availableSchedule.data!!.first().day
        }).toMutableList()
        psychologistAdapter = CounselingPsychologistAdapter(this, selectedScheduleDay, this)


        findViewById<RecyclerView>(R.id.rv_psychologist).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )

        findViewById<RecyclerView>(R.id.rv_psychologist).adapter = psychologistAdapter
    }

  /**
   * The response counts only when its hour matches the hour that was checked; a null body or
   * another hour is treated as a changed schedule.
   */
  @Throws(JSONException::class)
  override fun setupCheckAvailablePsychologist(data: CheckAvailablePsychologistResponse, hour : CounselingPsychologistResponse.Data.DataSchedule.Hour) {

      if(data.data?.hour == hour.hour && data.data != null){
          // Only the exact status "available" leads to booking; any other status, including null,
          // takes the refresh branch.
          val isAvailable = data.data?.status == "available"
          if(isAvailable){
              val userPackageId: String = sessionHistory.userPackageId.toString()
              val sessionHistoryId: String = sessionHistory.id.toString()
              val topic: String = selectedTopic?.split("***")?.first().toString()
              val idPsychologist: String = selectedSchedule?.psychologId.toString()
              val idSchedulePsychologist: String = selectedSchedule?.id.toString()
              val hourId : String = selectedScheduleHour?.id.toString()

              // All IDs are turned into strings, so a null selection arrives as "null"; the
              // presenter is expected to call goToKonseling when the booking succeeds.
              counselingPsychologistPresenter.postSchedulePsycholog(
                  userPackageId,
                  sessionHistoryId,
                  topic,
                  idPsychologist,
                  idSchedulePsychologist,
                  hourId,
              )
          }else{
              // The slot was taken, so the list for the same date, search and topic is fetched
              // again before the user is told.
              counselingPsychologistPresenter.getCounselingPsychologist(
                  convertDate(selectedDate!!),
                  selectedClusterId,
                  selectedTopic?.split("***")?.first().toString(),
                  querySearch,selectedTypePackageCounseling.toString()
              )

              showDialogPsychologistNotAvailable(false)
          }

      }else{
          // An empty response or one for a different hour is shown as a schedule change instead of
          // a booking by another client.
          showDialogPsychologistNotAvailable(true)
      }
    }

    /**
     * isChange picks between the changed-schedule text and the already-booked text and sends its
     * own analytics event; both variants share the same description.
     */
    override fun showDialogPsychologistNotAvailable(isChange : Boolean) {
        val bottomSheetDialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_counselor, null)
        bottomSheetDialog.setCancelable(true)

        val title = bottomSheetView.findViewById<TextView>(R.id.tv_title)
        val desc = bottomSheetView.findViewById<TextView>(R.id.tv_desc)
        val btn = bottomSheetView.findViewById<Button>(R.id.btn_booking)
        if(isChange){
            Helper.sendAmplitude(this@RequestPsychologActivity, "view_perubahan_jadwal")
            title?.text = "Mohon maaf, ada perubahan jadwal"
            desc?.text = "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
        }else{
            Helper.sendAmplitude(this@RequestPsychologActivity, "view_jadwal_sudah_terpesan")
            title?.text = "Mohon maaf, jadwal sudah dipesan oleh klien lain"
            desc?.text = "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
        }
        // The booking button is hidden, so the sheet can only be dismissed; the user must pick
        // another hour on the list.
        btn?.visibility = View.GONE

        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()

    }

    /**
     * Uses the shared custom_dialog2 layout, filling its image, title, detail and button with the
     * schedule-picking intro.
     */
    private fun showDialogChooseSchedule(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so a back press or an outside tap does not close it; only the two
        // buttons dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog2)
        dialog.window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        val img = dialog.findViewById<ImageView>(R.id.iv_dialog)
        img.setImageDrawable(resources.getDrawable(R.drawable.ic_couseling_plus_choose_schedule))
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        title.text = "Kini kamu bisa memilih jadwal dan psikolog!"
        val desc = dialog.findViewById<TextView>(R.id.tv_detail)
        desc.text = "Silakan tentukan jadwal untuk sesi konseling pertamamu"
        val btnExit = dialog.findViewById<ImageButton>(R.id.btn_back)
        btnExit.visibility = View.VISIBLE
        btnExit.setOnClickListener {
            dialog.dismiss()
        }
        val btnDialog = dialog.findViewById<Button>(R.id.btn_dialog)
        btnDialog.text = "Pilih Jadwal"
        btnDialog.setOnClickListener {
            dialog.dismiss()
        }


        dialog.show()
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires.
     */
    private val searchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {resultPackage ->
        if (resultPackage.resultCode == Activity.RESULT_OK) {
            val intent = resultPackage.data
            val resultQuery = intent?.getStringExtra("querySearch")
            // A result without "querySearch" leaves the current filter and selection unchanged.
            if(resultQuery != null){
                querySearch = resultQuery
                findViewById<RelativeLayout>(R.id.rl_search_filled).visibility = View.VISIBLE
                counselingPsychologistPresenter.getCounselingPsychologist(
                    convertDate(selectedDate!!),
                    selectedClusterId,
                    selectedTopic?.split("***")?.first().toString(),
                    querySearch,selectedTypePackageCounseling.toString()
                )
                // Cleared because the reloaded list may no longer contain the hour chosen before
                // the search.
                selectedSchedule = null
                selectedScheduleHour = null
            }
            // Runs for every OK result, so the button reflects the cleared selection after a new
            // search.
            checkButtonNext()
        }
    }

    /**
     * Handles results from the older request-code API and passes them on to the activity that
     * opened this screen.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Only an OK result for REQUEST_EXAM that carries "wantHome" or "wantBuy" closes this
            // screen; any other result is ignored.
            requestCode == REQUEST_EXAM && resultCode == RESULT_OK -> {
                if (data != null && data.extras != null
                    && (data.hasExtra("wantHome") || data.hasExtra("wantBuy"))
                ) {
                    val extras = Intent()
                    extras.putExtra("wantHome", true)
                    // "wantInstant" is forwarded only when present; "wantHome" is always set to
                    // true, even when only "wantBuy" arrived.
                    if (data.hasExtra("wantInstant")) {
                        extras.putExtra("wantInstant", true)
                    }
                    setResult(RESULT_OK, extras)
                    finish()
                }
            }
        }
    }

    /**
     * Presenter callback after booking; it returns "wantHome" to the caller and closes this
     * screen.
     */
    override fun goToKonseling() {
        val extras = Intent()
        extras.putExtra("wantHome", true)
        setResult(RESULT_OK, extras)
        finish()
    }
}
