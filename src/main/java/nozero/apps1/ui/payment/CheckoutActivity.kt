/*
 * Builds the checkout summary from intent extras on creation and, on "Bayar", asks
 * CheckoutPresenter to run the server purchase chain. The presenter calls back into this view:
 * showProgressDialog around requests, setupCheckout with the charge result, gotoWaiting or
 * showFailedSubsGopay on particular errors, and setupBalance when a GoPay balance was requested.
 * Every screen it starts for a result uses request code 9. The ThankYouService job is scheduled
 * before the waiting, web and card pages open. When one of them returns wantHome or wantBuy, this
 * screen passes wantHome back to its caller and closes.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.packages.DataPackageAll
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.utils.DialogClickListener2
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import org.json.JSONObject

/**
 * Order summary after a pay method is picked (PricingMethodActivity): package, voucher, method
 * and total. "Bayar" creates and charges the payment on the server, then hands over to the
 * wallet / card page or the waiting screen. Nothing here decides that a package is paid: the
 * thank-you check and the package list come from the server.
 */
class CheckoutActivity : BaseActivity(), View.OnClickListener, CheckoutContract.View, DialogClickListener2 {

    private lateinit var checkoutPresenter: CheckoutPresenter
    private var selectedPackage: DataPackageAll? = null
    /**
     * Set only when the package arrived under "konseling". It picks the request fields in pay and
     * the waiting screen's type.
     */
    private var isKonseling = false
    private var method: PricingMethod.DataMethod? = null
    private var voucher: Voucher? = null
    /**
     * Price supplied by the caller. It is only compared with the GoPay balance and is never used
     * for the shown total.
     */
    private var priceLog = 0.0

    override fun getLayout(): Int {
        return R.layout.activity_checkout
    }

    override fun onMain(savedInstanceState: Bundle?) {
        checkoutPresenter = CheckoutPresenter(applicationContext, this, this)
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_bayar).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "Checkout"

        // If both extras are present, "meditasi" wins and isKonseling stays false. With neither,
        // selectedPackage stays null, the sums show 0, and pay stops at its guard.
        if (intent.hasExtra("meditasi")) {
            selectedPackage = intent.getParcelableExtra("meditasi")
        } else if (intent.hasExtra("konseling")) {
            selectedPackage = intent.getParcelableExtra("konseling")
            isKonseling = true
        }
        method = intent.getParcelableExtra("method")
        voucher = intent.getParcelableExtra("voucher")
        priceLog = intent.getDoubleExtra("priceLog", 0.0)

        findViewById<TextView>(R.id.tv_package).text = selectedPackage?.name ?: ""
        val price = selectedPackage?.priceTotal ?: 0
        findViewById<TextView>(R.id.tv_price).text = Helper.getFormatPrice(price)

        // The voucher's discount for this package, if the voucher lists it.
        val discount = voucher?.contents?.firstOrNull { it.packageId == selectedPackage?.id }?.discountValue ?: 0
        if (voucher != null) {
            findViewById<LinearLayout>(R.id.ln_discount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_voucher).text = voucher?.voucher ?: ""
            findViewById<TextView>(R.id.tv_discount).text = "- " + Helper.getFormatPrice(discount)
        } else {
            findViewById<LinearLayout>(R.id.ln_discount).visibility = View.GONE
        }
        // Example: a price of 100000 with a 25000 discount shows 75000, and a 150000 discount is
        // clamped to 0 instead of giving a negative total. A voucher that does not list this
        // package still shows the discount row, with 0.
        findViewById<TextView>(R.id.tv_total).text = Helper.getFormatPrice(maxOf(price - discount, 0))

        findViewById<TextView>(R.id.tv_method).text = method?.name ?: ""
        method?.logoLink?.let { Glide.with(applicationContext).load(it).into(findViewById<ImageView>(R.id.img_method)) }
        val cardNumber = intent.getStringExtra("cardNumber")
        // Only the last four digits are shown, so "1234567890123456" becomes "**** 3456". A
        // missing number, or one of four characters or fewer, hides the row.
        if (cardNumber != null && cardNumber.length > 4) {
            findViewById<TextView>(R.id.tv_card).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card).text = "**** " + cardNumber.takeLast(4)
        } else {
            findViewById<TextView>(R.id.tv_card).visibility = View.GONE
        }

        // The balance arrives later through setupBalance, and is requested only for the GoPay
        // method.
        if (method?.identifier == "gopay") checkoutPresenter.getBalanceGopay()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_bayar -> pay()
        }
    }

    private fun pay() {
        val pack = selectedPackage
        val payMethod = method
        // pack.id is checked too, since both payment requests need a package id.
        if (pack?.id == null || payMethod == null) {
            Helper.showToast(applicationContext, "Paket atau metode pembayaran belum dipilih")
            return
        }
        // hasExtra keeps an absent category as null, so the request leaves the field out instead
        // of sending 0.
        val konselCategoryId = if (intent.hasExtra("konselCategoryId")) intent.getIntExtra("konselCategoryId", 0) else null
        // Recommendation purchases go through postAssessment. A counselling package goes in the
        // first package slot and any other in the second; meditation is flagged when the package
        // is not counselling. No voucher is sent on this path.
        if (intent.hasExtra("recom")) {
            checkoutPresenter.postAssessment(
                if (isKonseling) pack.id else null,
                if (isKonseling) null else pack.id,
                konselCategoryId, payMethod.identifier2 ?: payMethod.identifier, null,
                !isKonseling, payMethod.id, intent.getStringExtra("token")
            )
        } else {
            // Subscription means a non-null, non-zero interval. A subscription change is just the
            // presence of the "chsubscribe" extra, which the presenter ranks above subscribing.
            checkoutPresenter.postPayment(
                pack.id, konselCategoryId, payMethod.identifier2 ?: payMethod.identifier, payMethod.id,
                intent.getStringExtra("token"), voucher?.voucher,
                pack.subscriptionInterval != null && pack.subscriptionInterval != 0,
                intent.hasExtra("chsubscribe"), null, intent.getStringExtra("source")
            )
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun gotoWaiting() {
        // Scheduling the payment check first means it is already polling while the waiting screen
        // shows.
        startThankYouService()
        val intent = Intent(applicationContext, WaitingActivity::class.java)
        intent.putExtra("type", if (isKonseling) "konseling" else "meditasi")
        intent.putExtra("wantHome", true)
        startActivityForResult(intent, 9)
    }

    /** The gateway's answer to the charge: open the wallet app / payment page or wait. */
    override fun setupCheckout(data: JSONObject) {
        if (!data.has("payment_type")) {
            // No gateway step (e.g. fully covered by a voucher): show the packages the server has.
            val intent = Intent(applicationContext, LanggananActivity::class.java)
            intent.putExtra("thank", true)
            startActivityForResult(intent, 9)
            return
        }
        when (data.getString("payment_type")) {
            "gopay", "shopeepay" -> {
                var deeplink = ""
                var website = ""
                if (data.has("actions")) {
                    val actions = data.getJSONArray("actions")
                    // If several actions share a kind, the last one read wins. Names outside these
                    // four are ignored.
                    for (i in 0 until actions.length()) {
                        val action = actions.getJSONObject(i)
                        when (action.getString("name")) {
                            "deeplink-redirect", "verification-link-app" -> deeplink = action.getString("url")
                            "generate-qr-code", "verification-link-url" -> website = action.getString("url")
                        }
                    }
                }
                if (Helper.isLog()) Log.e("tag", "========= noted: deeplink purchase $deeplink")
                if (deeplink != "") {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
                    // setPackage limits the link to the wallet app matching the payment type, so
                    // resolveActivity returns null when that app is not installed.
                    intent.setPackage(if (data.getString("payment_type") == "gopay") "com.gojek.app" else "com.shopee.id")
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                        // The wallet app opens on top, and three seconds later the waiting screen
                        // is started from the main looper.
                        Handler(Looper.getMainLooper()).postDelayed({ gotoWaiting() }, 3000)
                    } else {
                        // Without the app, the web link is used. The raw deeplink is opened
                        // instead when no web link came back or in a dev build.
                        openUrl(if (website == "" || Helper.isDev()) deeplink else website)
                    }
                } else if (website != "") {
                    openUrl(website)
                } else {
                    // With no link of either kind, the waiting screen waits for the server to
                    // report the result.
                    gotoWaiting()
                }
            }
            "akulaku", "credit_card" -> {
                // A redirect page takes precedence for both types. Only a card payment without one
                // goes to the card waiting screen, which gets the raw charge JSON and the method.
                if (data.has("redirect_url")) openUrl(data.getString("redirect_url"))
                else if (data.getString("payment_type") == "credit_card") {
                    startThankYouService()
                    val intent = Intent(applicationContext, WaitingSubsriptionActivity::class.java)
                    intent.putExtra("payment", data.toString())
                    intent.putExtra("method", method)
                    startActivityForResult(intent, 9)
                } else gotoWaiting()
            }
            else -> gotoWaiting()
        }
    }

    /**
     * Every web payment page is opened in waiting mode, after the payment check has been
     * scheduled.
     */
    private fun openUrl(url: String) {
        startThankYouService()
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("waiting", true)
        startActivityForResult(intent, 9)
    }

    override fun setupBalance(data: JSONObject) {
        // A missing metadata or payment_options throws here. The presenter's try around this call
        // catches it, so the balance simply stays hidden.
        val options = data.getJSONObject("metadata").getJSONArray("payment_options")
        for (i in 0 until options.length()) {
            val item = options.getJSONObject(i)
            if (item.getString("name") == "GOPAY_WALLET") {
                // Example: "125000.00" loses ".00" and parses to 125000; any other decimal part
                // makes toInt throw, which is handled the same way. The balance turns red when
                // priceLog exceeds it, e.g. priceLog 150000 against 125000.
                val balance = item.getJSONObject("balance").getString("value").replace(".00", "").toInt()
                val tvBalance = findViewById<TextView>(R.id.tv_balance)
                tvBalance.visibility = View.VISIBLE
                tvBalance.text = "Saldo " + Helper.getFormatPrice(balance)
                tvBalance.setTextColor(resources.getColor(if (priceLog > balance) R.color.red else R.color.colorGray4))
            }
        }
    }

    override fun showFailedSubsGopay() {
        Helper.showDialog(
            this, R.drawable.popup_error, "Hubungkan Gopay",
            "Silahkan menghubungkan nomor telepon yang digunakan untuk Gopay terlebih dahulu",
            this, "Hubungkan", "Kembali"
        )
    }

    override fun onClickPositive(activity: Activity) {
        // Opens the GoPay linking screen under the same request code, so a wantHome result from it
        // also closes checkout.
        startActivityForResult(Intent(applicationContext, HubungkanGopayActivity::class.java), 9)
    }

    override fun onClickNegative() {
    }

    /** Same job as the other payment screens: poll the thank-you check while a payment is open. */
    private fun startThankYouService() {
        // The pending flag is set on every call, even when the job is already scheduled and no new
        // one is made.
        GlobalVar.getInstance().setPending(true)
        val jobId = 1
        if (!Helper.isJobServiceOn(applicationContext, jobId)) {
            val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
            // Minimum latency and override deadline are both 1 ms, so the job is due almost at
            // once.
            val jobInfo = JobInfo.Builder(jobId, ComponentName(applicationContext, ThankYouService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build()
            scheduler.schedule(jobInfo)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any finished flow (waiting screen, payment page, package list) sends the user home.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            // Other OK results that carry extras but neither of these leave checkout open.
            if (data.hasExtra("wantHome") || data.hasExtra("wantBuy")) {
                val result = Intent()
                result.putExtra("wantHome", true)
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }
    }
}
