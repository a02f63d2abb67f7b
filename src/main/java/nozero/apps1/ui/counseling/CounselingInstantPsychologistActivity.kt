/*
 * Shows the instant-counseling counselor list with its package price and a status notice, and
 * sends the user on to a detail screen or a payment screen. onMain creates the presenter and asks
 * it for the list. The presenter answers through setupListCounselor, which stores the response and
 * builds the adapter. onClickDetail and onClickChoose read that stored response, so they rely on
 * that first answer having arrived. Results from child screens that carry wantHome or wantBuy are
 * turned into a wantHome result for this screen's caller, and this screen finishes.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_counseling_instant_psychologist.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CheckAvailableCounselorResponse
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.ui.counseling.adapter.CounselorAdapter
import nozero.apps1.utils.Helper

class CounselingInstantPsychologistActivity : BaseActivity(), View.OnClickListener,
    CounselingInstantPsychologistContract.View, CounselorAdapter.OnClick {

    /**
     * Set by setupListCounselor or by the detail-screen result. Being lateinit, any read before
     * either has run throws.
     */
    private lateinit var counselorListCounselorResponse: ListCounselorResponse
    lateinit var adapterCounselor: CounselorAdapter
    /**
     * Stays false unless the launching intent carries the extra. It decides whether a booking
     * button only goes back or returns a wantPlus result.
     */
    private var isHasCounseling: Boolean = false

    override fun getLayout(): Int = R.layout.activity_counseling_instant_psychologist

    /**
     * Created in onMain. The click and result handlers call it, so they depend on onMain having
     * run first.
     */
    private lateinit var counselingInstantPsychologistPresenter: CounselingInstantPsychologistPresenter
    override fun onMain(savedInstanceState: Bundle?) {
        Helper.sendAmplitude(this, "view_pilih_konselor_list")
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        if (intent.hasExtra("isHasCounseling")) {
            isHasCounseling = intent.getBooleanExtra("isHasCounseling", false)
        }
        counselingInstantPsychologistPresenter =
            CounselingInstantPsychologistPresenter(this, this, this)

        counselingInstantPsychologistPresenter.getDataListCounselor()

        setOnClick()
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_booking.setOnClickListener(this)
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it starts, which the Activity Result API requires.
     */
    private val launcherListDetail: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                // When the detail screen reports IS_UPDATE_LIST, its returned list replaces the
                // stored one and a new adapter is built. The !! throws if LIST_COUNSELOR or its
                // data is absent.
                if (it.data?.getBooleanExtra("IS_UPDATE_LIST", false) == true) {
                    counselorListCounselorResponse = it.data?.getParcelableExtra("LIST_COUNSELOR")!!
                    val data = counselorListCounselorResponse.data!!
                    adapterCounselor = CounselorAdapter(data, this)

                    rv_counselor.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                    rv_counselor.adapter = adapterCounselor
                }
                // Either flag from the detail screen becomes a wantHome result, and this screen
                // closes too, so the request travels further up the back stack.
                if((it.data?.hasExtra("wantHome") == true)
                    || (it.data?.hasExtra("wantBuy") == true)){
                    val returnIntent = Intent()
                    returnIntent.putExtra("wantHome", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_booking -> {
                // With an existing counseling, booking only goes back and sets no result.
                // Otherwise the caller receives wantPlus with RESULT_OK.
                if(isHasCounseling){
                    onBackPressed()
                } else {
                    val returnIntent = Intent()
                    returnIntent.putExtra("wantPlus", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupListCounselor(data: ListCounselorResponse) {
        // Null or empty schedules hide the list and show ln_loading instead.
        if(data.data?.schedules?.isNotEmpty() == true){
            rv_counselor.visibility = View.VISIBLE
            ln_loading.visibility = View.GONE
        } else {
            rv_counselor.visibility = View.GONE
            ln_loading.visibility = View.VISIBLE
        }

        view_price.visibility = View.VISIBLE

        counselorListCounselorResponse = data

        tv_real_price_tag.text = Helper.getFormatPrice(counselorListCounselorResponse.data?.`package`?.priceTotal)

        // Only an exact 0 hides the struck-through initial price. A null priceCut is not equal to
        // 0, so the initial price still shows.
        if(counselorListCounselorResponse.data?.`package`?.priceCut == 0){
            tv_cut_price_tag.visibility = View.GONE
        } else {
            tv_cut_price_tag.visibility = View.VISIBLE
            tv_cut_price_tag.text = Helper.getFormatPrice(counselorListCounselorResponse.data?.`package`?.initialPrice)
            tv_cut_price_tag.paintFlags  = tv_cut_price_tag.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // The !! throws if the response has no data, even after the views above were updated.
        adapterCounselor = CounselorAdapter(counselorListCounselorResponse.data!!, this)

        rv_counselor.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_counselor.adapter = adapterCounselor

        // On a null status, toString gives "null". That is not "online", so the sheet opens, but
        // neither title branch in showBottomSheet matches.
        var stringStatus = counselorListCounselorResponse.data?.status.toString()

        if(stringStatus != "online"){
            showBottomSheet(stringStatus)
        }

        // Any status other than offline or onsession, including online, hides the inline notice.
        if (counselorListCounselorResponse.data?.status == "offline"){
            view_negative.visibility = View.VISIBLE
            iv_negative.setImageDrawable(resources.getDrawable(R.drawable.ic_counselor_offline))
            tv_negative.text = "Mohon maaf, saat ini kamu berada di luar jam operasional (10.00-22.00 WIB) Konseling Instan. Ingin menjadwalkan sesi konseling? Coba Konseling Plus, yuk!"
        } else if(counselorListCounselorResponse.data?.status == "onsession"){
            view_negative.visibility = View.VISIBLE
            iv_negative.setImageDrawable(resources.getDrawable(R.drawable.ic_counselor_onsession))
            tv_negative.text = "Mohon maaf, saat ini semua konselor sedang dalam sesi lain. Silakan kembali beberapa saat lagi atau coba jadwalkan sesi konseling melalui Konseling Plus!"
        } else {
            view_negative.visibility = View.GONE
        }


    }

    /**
     * Each call inflates and shows a new sheet, so every list refresh with a non-online status
     * shows one more.
     */
    private fun showBottomSheet(stringStatus: String) {
        val bottomSheet = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        val view =
              this.layoutInflater.inflate(R.layout.bottom_sheet_counselor, null)

        bottomSheet.setCancelable(true)

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
        val btnBooking = view.findViewById<Button>(R.id.btn_booking)

        if(stringStatus == "offline"){
            tvTitle?.text = "Ups, Waktunya Kurang Tepat!"
            tvDesc?.text = "Mohon maaf, saat ini kamu berada di luar jam operasional (10.00-22.00 WIB) Konseling Instan. Ingin menjadwalkan sesi konseling? Coba Konseling Plus, yuk!"
        } else if (stringStatus == "onsession"){
            Helper.sendAmplitude(this,"on_session_full")
            tvTitle?.text = "Sesi Konseling Penuh!"
            tvDesc?.text = "Mohon maaf, saat ini semua konselor sedang dalam sesi lain. Silakan kembali beberapa saat lagi atau coba jadwalkan sesi konseling melalui Konseling Plus!"
        }

        // Mirrors the btn_booking branch in onClick after dismissing the sheet.
        btnBooking?.setOnClickListener {
            bottomSheet.dismiss()
            if(isHasCounseling){
                onBackPressed()
            } else {
                val returnIntent = Intent()
                returnIntent.putExtra("wantPlus", true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }

        bottomSheet.setContentView(view)

        bottomSheet.show()
    }

    /**
     * Only schedules whose status is "online" start the availability check. Other taps only log
     * the event. The !! on package throws when the stored list has none.
     */
    override fun onClickChoose(v: View,data: ListCounselorResponse.Data.Schedule, position: Int) {
        Helper.sendAmplitude(this, "click_pilih_konselor", "source", "list_konselor")
        if(data.status == "online"){
            counselingInstantPsychologistPresenter.getCheckAvailableCounselor(data, counselorListCounselorResponse.data?.`package`!!)
        }
    }

    /**
     * Passes the whole stored list and the tapped position. The answer comes back through
     * launcherListDetail.
     */
    override fun onClickDetail(v: View,data: ListCounselorResponse.Data.Schedule, position: Int) {
        val intent = Intent(this, CounselingInstantPsychologistSwipeActivity::class.java)
        intent.putExtra("LIST_COUNSELOR", counselorListCounselorResponse)
        intent.putExtra("position", position)
        launcherListDetail.launch(intent)
    }

    /**
     * Keys and values are paired by index: "source" to source, "package_type" to type.
     */
    fun sendEvent(event: String, source: String, type: String){
        var listKey: ArrayList<String> = arrayListOf()
        listKey.add("source")
        listKey.add("package_type")

        var listValue: ArrayList<String> = arrayListOf()
        listValue.add(source)
        listValue.add(type)
        Helper.sendAmplitude(this, event, listKey, listValue)
    }

    /**
     * Only a non-null payload with status "online" opens payment. Every other answer refetches the
     * list, which re-renders it and may show the bottom sheet again.
     */
    override fun setupCheckAvailableCounselor(data: CheckAvailableCounselorResponse, dataSchedule: ListCounselorResponse.Data.Schedule, dataPackage: ListCounselorResponse.Data.Package) {
        if(data.data != null){
            if(data.data?.status == "online"){
                val intent = Intent(this, CounselingInstantPaymentActivity::class.java)
                intent.putExtra("dataSchedule", dataSchedule)
                intent.putExtra("dataPackage", dataPackage)
                intent.putExtra("wantHome", true)
                // This request code must match the check in onActivityResult, or the payment
                // result is ignored.
                startActivityForResult(intent, 77)
            } else {
                counselingInstantPsychologistPresenter.getDataListCounselor()
            }
        } else {
            counselingInstantPsychologistPresenter.getDataListCounselor()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 77 is the request code used when opening the payment screen
        if (requestCode == 77) {
            if (resultCode == Activity.RESULT_OK) {
                if((data != null) && data.extras != null){
                    if((data.hasExtra("wantHome") == true)
                        || (data.hasExtra("wantBuy") == true)){
                        var returnIntent = Intent()
                        returnIntent.putExtra("wantHome", true)
                        // wantInstant is forwarded only when the payment screen sent it.
                        if(data.hasExtra("wantInstant")) {
                            returnIntent.putExtra("wantInstant", true)
                        }
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }

                    // finish() does not return from this method, so the refresh check still runs
                    // after a wantHome or wantBuy result.
                    if (data.hasExtra("refreshCounselor") && data.extras?.getBoolean("refreshCounselor") == true) {
                        counselingInstantPsychologistPresenter.getDataListCounselor()
                    }
                }
            }
        }
    }
}
