/*
 * Runs checkout for an instant counseling session. It shows the chosen counselor and package,
 * lists the payment methods the presenter returns, and hands the tapped method to the presenter,
 * which checks availability and then pays. The presenter answers through the View callbacks:
 * setupMethod fills the list, setupBalance adds the GoPay balance and token, and setupCheckout or
 * gotoWaiting opens the next screen, while other callbacks show dialogs or toasts. The same method
 * objects sit in both listPaymentMethod and methods, so selection flags set while walking the
 * groups show up in the adapter. The polling job is started before either next screen opens, and
 * that screen's result is passed back as this screen closes.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog

import de.hdodenhof.circleimageview.CircleImageView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.counseling.adapter.CounselingPaymentAdapter
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import org.json.JSONObject

/**
 * Checkout of one instant counseling session with the counselor picked on the list
 * ("dataSchedule", "dataPackage"). The user picks a payment method; paying checks that the
 * counselor is still online, creates the payment and charges it. The charge's answer (a payment
 * page or an app link) is opened, and the waiting screen follows: the purchase counts only once
 * the server reports it paid (ThankYouService), never from this screen.
 */
class CounselingInstantPaymentActivity : BaseActivity(), View.OnClickListener,
    CounselingInstantPaymentContract.View, CounselingPaymentAdapter.OnClick {

    private lateinit var presenter: CounselingInstantPaymentPresenter
    private lateinit var dataSchedule: ListCounselorResponse.Data.Schedule
    private lateinit var dataPackage: ListCounselorResponse.Data.Package
    /**
     * These are the groups from the last setupMethod call, and onClickMethod walks them to set the
     * selection flags.
     */
    private var listPaymentMethod: List<PricingMethod.DataResult> = emptyList()
    /**
     * This flat list backs the adapter and holds the same objects as the groups, added by
     * reference, so a change made through either side shows in both.
     */
    private val methods = ArrayList<PricingMethod.DataMethod>()
    private lateinit var paymentAdapter: CounselingPaymentAdapter
    /**
     * This stays null until the user taps a method, and the pay button stays disabled while it is
     * null.
     */
    private var selectedMethod: PricingMethod.DataMethod? = null
    /**
     * Set in setupBalance and sent with every checkout; it stays empty if no balance data arrives.
     */
    private var tokenPayment = ""

    override fun getLayout(): Int = R.layout.activity_counseling_instant_payment

    override fun onMain(savedInstanceState: Bundle?) {
        presenter = CounselingInstantPaymentPresenter(this, this, this)
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        // Both extras are required, and the !! throws if the caller did not put them.
        dataSchedule = intent.getParcelableExtra("dataSchedule")!!
        dataPackage = intent.getParcelableExtra("dataPackage")!!

        val counselor = dataSchedule.counselor
        findViewById<TextView>(R.id.tv_name_counselor).text = counselor?.name
        Glide.with(this).load(counselor?.link)
            .placeholder(R.mipmap.heroimage_rilieved)
            .into(findViewById<CircleImageView>(R.id.iv_profile_counselor))
        findViewById<TextView>(R.id.tv_package_name).text = dataPackage.name ?: "Konseling Instan"
        findViewById<TextView>(R.id.tv_detail_duration).text =
            if (dataPackage.duration != null) "${dataPackage.duration} menit" else ""
        findViewById<TextView>(R.id.tv_price_counseling).text = Helper.getFormatPrice(dataPackage.priceTotal)
        findViewById<TextView>(R.id.tv_total).text = Helper.getFormatPrice(dataPackage.priceTotal)
        val tvCut = findViewById<TextView>(R.id.tv_cut_price)
        // The old price shows only when there is a cut. A priceCut of null or 0 hides the view; a
        // priceCut of 20000 shows initialPrice struck through, while tv_total keeps priceTotal.
        if (dataPackage.priceCut == null || dataPackage.priceCut == 0) {
            tvCut.visibility = View.GONE
        } else {
            tvCut.visibility = View.VISIBLE
            tvCut.text = Helper.getFormatPrice(dataPackage.initialPrice)
            tvCut.paintFlags = tvCut.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // The adapter gets the list while it is still empty; setupMethod fills it later and
        // notifies.
        paymentAdapter = CounselingPaymentAdapter(methods, this)
        val rvMethod = findViewById<RecyclerView>(R.id.rv_payment_method)
        Helper.setRecycleViewVertical(rvMethod, this)
        rvMethod.adapter = paymentAdapter

        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_payment_now).setOnClickListener(this)
        // Pay starts disabled, since nothing is selected yet.
        onChangeButtonPay()

        presenter.getPricingMethod()
        Helper.sendAmplitude(this, "view_payment_instant")
    }

    private fun onChangeButtonPay() {
        findViewById<Button>(R.id.btn_payment_now).isEnabled = selectedMethod != null
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_payment_now -> {
                // The button is already disabled without a selection, so this toast is a second
                // guard.
                if (selectedMethod == null) {
                    Helper.showToast(this, "Pilih metode pembayaran terlebih dahulu")
                } else {
                    checkout()
                }
            }
        }
    }

    /** Availability check, then payment, method and charge (see the presenter). */
    private fun checkout() {
        val method = selectedMethod ?: return
        // dataPackage.id!! throws if the package has no id. The identifier2 sent here is the group
        // identifier stamped onto the method by setupMethod or onClickMethod.
        presenter.getCheckAvailableCounselor(
            dataSchedule,
            dataPackage,
            dataPackage.id!!,
            null,
            method.identifier2.toString(),
            method.id,
            tokenPayment,
            dataSchedule.counselorId.toString(),
            "instant",
            dataSchedule.shiftId.toString(),
            dataSchedule.day.toString()
        )
    }

    /**
     * Matching by id across all groups clears every other method's flag, so only the tapped method
     * stays selected. The method then enables pay and redraws the whole list.
     */
    override fun onClickMethod(v: View, data: PricingMethod.DataMethod, position: Int, isSkipGopay: Boolean) {
        for (group in listPaymentMethod) {
            for (method in group.methods) {
                method.selected = method.id == data.id
                if (method.id == data.id) method.identifier2 = group.identifier
            }
        }
        selectedMethod = data
        onChangeButtonPay()
        paymentAdapter.notifyDataSetChanged()
    }

    override fun setupMethod(list: List<PricingMethod.DataResult>) {
        listPaymentMethod = list
        methods.clear()
        for (group in list) {
            for (method in group.methods) {
                // Each method keeps its group identifier, because checkout sends it along with the
                // method id.
                method.identifier2 = group.identifier
                methods.add(method)
            }
        }
        paymentAdapter.notifyDataSetChanged()
        // The GoPay request goes out only after the adapter has been filled.
        presenter.getGopay()
    }

    override fun setupCheckout(data: JSONObject) {
        // A payment page or app link to finish the payment, if the charge gave one.
        var url = ""
        if (data.has("redirect_url")) url = data.getString("redirect_url")
        if (data.has("actions")) {
            val actions = data.getJSONArray("actions")
            for (i in 0 until actions.length()) {
                val action = actions.getJSONObject(i)
                val name = action.optString("name")
                // Later matches overwrite earlier ones: a generate-qr-code or
                // verification-link-url action replaces redirect_url, but deeplink-redirect is
                // taken only while nothing has been found yet. For example, redirect_url R with
                // actions [deeplink-redirect D, generate-qr-code Q] ends with Q, and no
                // redirect_url with only D ends with D.
                if (name == "generate-qr-code" || name == "verification-link-url" || (url == "" && name == "deeplink-redirect")) {
                    url = action.optString("url")
                }
            }
        }
        // When the charge gives no link, the code goes straight to the waiting screen, which
        // starts the polling job itself.
        if (url != "") {
            startThankYouService()
            val intent = Intent(applicationContext, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("waiting", true)
            intent.putExtra("title", "Pembayaran")
            // Request code 77 is the code that onActivityResult matches in order to pass the
            // result on.
            startActivityForResult(intent, 77)
        } else {
            gotoWaiting()
        }
    }

    override fun setupCC(data: JSONObject) {
    }

    override fun setupCCToken(data: JSONObject) {
    }

    override fun setupBalance(data: JSONObject) {
        // If metadata or payment_options is missing, the balance and token stay unchanged.
        val metadata = data.optJSONObject("metadata") ?: return
        val options = metadata.optJSONArray("payment_options") ?: return
        for (i in 0 until options.length()) {
            val option = options.getJSONObject(i)
            if (option.optString("name") == "GOPAY_WALLET") {
                // A balance such as "150000.00" becomes 150000 once ".00" is removed. The adapter
                // also receives the package total.
                paymentAdapter.gopayBalance = option.getJSONObject("balance").getString("value").replace(".00", "").toInt()
                paymentAdapter.priceLog = dataPackage.priceTotal
                paymentAdapter.notifyDataSetChanged()
            }
            // This runs for every option, so the token kept comes from the last option in the
            // array, or is an empty string if that option has none.
            tokenPayment = option.optString("token")
        }
    }

    override fun paymentSave() {
        // This runs the whole checkout again from the availability check, using the current
        // selection.
        checkout()
    }

    override fun gotoWaiting() {
        // Polling starts before the screen opens, so the paid state is picked up while the user
        // waits.
        startThankYouService()
        val i = Intent(applicationContext, WaitingActivity::class.java)
        i.putExtra("type", "konseling")
        i.putExtra("wantHome", true)
        startActivityForResult(i, 77)
    }

    /** The counselor went offline or into a session meanwhile: back to a refreshed list. */
    override fun setupCounselorNotAvailable() {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        val view: View = layoutInflater.inflate(R.layout.bottom_sheet_counselor, null)
        view.findViewById<TextView>(R.id.tv_title)?.text = "Mohon maaf, konselor sedang tidak tersedia"
        view.findViewById<TextView>(R.id.tv_desc)?.text = "Silakan pilih konselor lain yang sedang online."
        val btn = view.findViewById<Button>(R.id.btn_booking)
        btn?.text = "Pilih Konselor Lain"
        btn?.setOnClickListener { dialog.dismiss() }
        // Every way of closing the sheet (the button, a swipe or back) ends here, so this screen
        // always returns refreshCounselor and closes.
        dialog.setOnDismissListener {
            val intent = Intent()
            intent.putExtra("refreshCounselor", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /** A counseling payment is still pending: replace it, or go on with it. */
    override fun showDialogFailPayment(id: String, midtransUrl: String?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so only its three buttons close it, and the close button
        // leaves the user on this screen with nothing changed.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.findViewById<ImageView>(R.id.iv_dialog).setImageResource(R.drawable.ic_validasi_paket)
        dialog.findViewById<TextView>(R.id.tv_title).text = "Mau membeli paket ini?"
        dialog.findViewById<TextView>(R.id.tv_detail).text =
            "Dengan lanjut membeli Paket ini, maka transaksi kamu yang sedang aktif akan digantikan dengan transaksi baru."
        val btnNext = dialog.findViewById<Button>(R.id.btn_next)
        btnNext.text = "Lanjut Beli Paket Ini"
        btnNext.setOnClickListener {
            dialog.dismiss()
            // This replaces the pending payment, given by its id, with one for this package.
            presenter.changePayment(id, dataPackage.id.toString())
        }
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        btnCancel.text = "Pilih Paket Sebelumnya"
        btnCancel.setOnClickListener {
            dialog.dismiss()
            // This keeps the pending payment and follows it on the waiting screen.
            gotoWaiting()
        }
        val btnClose = dialog.findViewById<ImageButton>(R.id.btn_close)
        btnClose.visibility = View.VISIBLE
        btnClose.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    override fun showFailedSubsGopay() {
        Helper.showToast(this, "Pembayaran GoPay gagal, silakan coba metode lain")
    }

    /** Polls the server for the payment result (job id 1, as the other checkouts). */
    private fun startThankYouService() {
        // The flag is set on every call, even when the job is already running.
        GlobalVar.getInstance().isPending = true
        val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        // Scheduling is skipped while job 1 is already on, so a repeated payment does not queue a
        // second poll.
        if (!Helper.isJobServiceOn(applicationContext, 1)) {
            val jobInfo = JobInfo.Builder(1, ComponentName(applicationContext, ThankYouService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build()
            jobScheduler.schedule(jobInfo)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of the waiting/payment screens go back to the counselor list.
        if (requestCode == 77 && data != null) {
            // When data is null this screen stays open; otherwise the child screen's result code
            // and extras go to the caller unchanged.
            setResult(resultCode, data)
            finish()
        }
    }
}
