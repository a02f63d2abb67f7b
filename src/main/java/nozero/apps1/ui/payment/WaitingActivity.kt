/*
 * Shows a pending payment, counts down to its expiry, and lets the user pay, copy codes, check the
 * status or cancel. onMain wires the buttons and asks WaitingPresenter for the payment detail by
 * the intent's "type" extra. Results come back through the WaitingContract.View overrides, mainly
 * setupPending, which fills the screen, starts the countdown and picks the instructions for the
 * payment method. Taps go through onClick, which copies text, opens another app or
 * WebViewActivity, or calls the presenter to check or cancel. setupStatus and backCancel then show
 * result dialogs or hand a "wantHome" result back to the caller.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebSettings
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_waiting.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Acts as its own click listener and as the view side of WaitingContract, so the presenter built
 * in onMain drives the screen through the override methods below.
 */
class WaitingActivity : BaseActivity(), View.OnClickListener,
    WaitingContract.View {

    /**
     * Raw amount kept so the copy button puts plain digits on the clipboard, while tv_harga shows
     * the formatted price.
     */
    private var grandTotal: Int = 0
    private lateinit var waitingPresenter: WaitingPresenter
    /**
     * Only assigned when the payment has an expiry date, so onDestroy checks isInitialized before
     * cancelling it.
     */
    private lateinit var timer : CountDownTimer
    /**
     * Stays null until setupPending runs; the click handlers dereference it with !!, so the pay,
     * cancel and check buttons rely on the detail having loaded first.
     */
    private var pendingPayment: PaymentDetail.PaymentData? = null
    /**
     * Forwarded to the presenter to choose which payment detail to fetch.
     */
    private var type: String = ""

    override fun getLayout(): Int {
        return R.layout.activity_waiting
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.sendAmplitude(this, "view_waiting_payment")
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        // getStringExtra may return null, and Kotlin's toString on a null value yields the text
        // "null", so a missing extra reaches the presenter as that string.
        type = intent.getStringExtra("type").toString()

        btn_back.setOnClickListener(this)
        btn_salin_norek.setOnClickListener(this)
        btn_salin_pesanan.setOnClickListener(this)
        btn_salin_total.setOnClickListener(this)
        btn_lanjut_payment.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        btn_cek_payment.setOnClickListener(this)
        btn_salin_bayar.setOnClickListener(this)

        // Built after the listeners are set; paymentDetail starts the load whose result arrives in
        // setupPending or dataNotFound.
        waitingPresenter = WaitingPresenter(applicationContext, this, this)
        waitingPresenter.paymentDetail(type)
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            // Each copy button copies what its TextView shows, so the copied value matches
            // whatever setupPending wrote for the chosen method.
            R.id.btn_salin_norek -> {
                val norek = tv_norek.text.toString()
                Helper.copyToClipboard(norek, applicationContext)
            }
            R.id.btn_salin_bayar -> {
                val bayar = tv_bayar.text.toString()
                Helper.copyToClipboard(bayar, applicationContext)
            }
            R.id.btn_salin_pesanan -> {
                val pesanan = tv_pesanan.text.toString()
                Helper.copyToClipboard(pesanan, applicationContext)
            }
            R.id.btn_salin_total -> {
                val total = grandTotal.toString()
                Helper.copyToClipboard(total, applicationContext)
            }
            // Only two method groups are handled: the two e-wallet identifiers and the
            // card/instalment pair. Any other identifier does nothing here, and setupPending only
            // shows this button for those four.
            R.id.btn_lanjut_payment -> {
                when {
                    pendingPayment!!.userPayMethod.payMethod.identifier == "gopay" || pendingPayment!!.userPayMethod.payMethod.identifier == "shopeepay" -> {
                        if(pendingPayment!!.userPayMethod.chargeData != null){
                            var website = ""
                            var deeplink = ""
                            if(pendingPayment!!.userPayMethod.chargeData!!.actionsList != null){
                                // Scans every action, and a later action overwrites an earlier
                                // one: "deeplink-redirect" and "verification-link-app" fill
                                // deeplink, while "generate-qr-code" and "verification-link-url"
                                // fill website.
                                for (action in pendingPayment!!.userPayMethod.chargeData!!.actionsList!!){
                                    if(action.name == "deeplink-redirect"){
                                        deeplink = action.url
                                    }
                                    if(action.name == "generate-qr-code"){
                                        website = action.url
                                    }
                                    if (action.name == "verification-link-app"){
                                        deeplink = action.url
                                    }
                                    if (action.name == "verification-link-url"){
                                        website = action.url
                                    }
                                }
                            }
                            if(Helper.isLog()) Log.e("tag", "========= noted: deeplink purchase " + deeplink)
                            // With a deeplink, the intent is limited to the wallet's own app
                            // package. If no app resolves it, the flow falls back to the in-app
                            // web view.
                            if(deeplink != "") {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(deeplink)
                                if(pendingPayment!!.userPayMethod.payMethod.identifier == "gopay"){
                                    intent.setPackage("com.gojek.app")
                                }else if(pendingPayment!!.userPayMethod.payMethod.identifier == "shopeepay"){
                                    intent.setPackage("com.shopee.id")
                                }
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent)
                                } else {
                                    val it = Intent(applicationContext, WebViewActivity::class.java)
                                    // The fallback prefers the website URL, unless it is empty or
                                    // Helper.isDev() is true; in those cases the deeplink itself
                                    // is loaded.
                                    it.putExtra("url", if (website != "" && !Helper.isDev()) website else deeplink)
                                    startActivity(it)
                                }
                            }else{
                                val it = Intent(applicationContext, WebViewActivity::class.java)
                                it.putExtra("url", website)
                                it.putExtra("waiting", true)
                                it.putExtra("title", if (pendingPayment!!.userPayMethod.payMethod.identifier == "gopay") "Gopay" else pendingPayment!!.userPayMethod.payMethod.name)
                                startActivity(it)
                            }
                        }else{
                            Helper.showToast(applicationContext, "Transaksi tidak dapat diproses")
                        }

                    }
                    pendingPayment!!.userPayMethod.payMethod.identifier == "visa" || pendingPayment!!.userPayMethod.payMethod.identifier == "akulaku"  -> {
                        if(pendingPayment!!.userPayMethod.chargeData != null){
                            if(Helper.isLog()) Log.e("tag", "========= noted: deeplink purchase visa/ akulaku" + pendingPayment!!.userPayMethod.chargeData!!.redirectUrl)
                            // The instalment method first tries its own app with the redirect URL.
                            // The card method always uses the in-app web view through openUrl.
                            if(pendingPayment!!.userPayMethod.payMethod.identifier == "akulaku" ){
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(pendingPayment!!.userPayMethod.chargeData!!.redirectUrl)
                                intent.setPackage("io.silvrr.installment")
                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent)
                                }else{
                                    openUrl(pendingPayment!!.userPayMethod.chargeData!!.redirectUrl)
                                }
                            }else{
                                openUrl(pendingPayment!!.userPayMethod.chargeData!!.redirectUrl)
                            }
                        }else{
                            Helper.showToast(applicationContext, "Transaksi tidak dapat diproses")
                        }

                    }
                }

            }
            // Confirmation dialog that cannot be dismissed by tapping outside or by back; only its
            // two buttons close it.
            R.id.btn_cancel -> {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_warning_payment)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val next = dialog.findViewById<Button>(R.id.btn_next)
                val cancel = dialog.findViewById<Button>(R.id.btn_cancel)
                val detail = dialog.findViewById<TextView>(R.id.tv_detail)

                cancel.text = "Tidak"
                next.text = "Ya"
                detail.text = Helper.toSpanned("Apakah kamu yakin ingin membatalkan pesanan?")
                next.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
                next.setTextColor(resources.getColor(R.color.colorWhite))
                cancel.background = resources.getDrawable(R.drawable.rounded_orange)
                cancel.setTextColor(resources.getColor(R.color.colorAccentLight))
                next.setOnClickListener {
                    Helper.sendAmplitude(this, "click_batalkan_pesanan")
                    dialog.dismiss()

                    // isTimeout=false means backCancel shows a toast and leaves the screen instead
                    // of a timeout dialog.
                    waitingPresenter.cancelPayment(pendingPayment!!.id.toString(), isBack = true, isTimeout = false)
                }
                cancel.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()

            }
            R.id.btn_cek_payment -> {
                Helper.sendAmplitude(this, "click_cek_status_pembayaran")
                // The answer arrives in setupStatus, which maps the status string to a dialog, a
                // toast or the subscription screen.
                waitingPresenter.cekStatusPayment(pendingPayment!!.id.toString())
            }
        }
    }

    /**
     * Shared web-view launch for redirect URLs. It sets the "waiting" flag but no title.
     */
    private fun openUrl(url: String){
        val it = Intent(applicationContext, WebViewActivity::class.java)
        it.putExtra("url", url)
        it.putExtra("waiting", true)
        startActivity(it)
    }
    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * A missing payment leaves the screen the same way as the back button, including the
     * "wantHome" result when requested.
     */
    override fun dataNotFound() {
        onBackPressed()
    }

    /**
     * When the caller started this screen with a "wantHome" extra, back returns RESULT_OK with
     * wantHome=true instead of just closing. The back button, the failed dialog and a user cancel
     * all go through here.
     */
    override fun onBackPressed() {
        if(intent.hasExtra("wantHome")){
            val intent = Intent()
            intent.putExtra("wantHome", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Stops the countdown so onFinish cannot cancel the payment after the screen is gone.
        if (::timer.isInitialized) timer.cancel()
        super.onDestroy()
    }

    override fun setupPending(data: PaymentDetail.PaymentData?) {
        // Sets a global pending flag that backCancel clears again.
        GlobalVar.getInstance().setPending(true)
        pendingPayment = data

        Glide.with(applicationContext).load(pendingPayment!!.userPayMethod.payMethod.logoLink).into(img_method)
        tv_method.text = pendingPayment!!.userPayMethod.payMethod.name
        tv_pesanan.text = pendingPayment!!.midtransOrderId
        grandTotal = pendingPayment!!.grandTotal
        tv_harga.text = Helper.getFormatPrice(pendingPayment!!.grandTotal)
        // Default label; the branches below replace it for the bill-payment and store methods.
        tv_name.text = "VA Number"
        tv_bottom.text = Helper.toSpanned("<b>Jangan tekan \"Batalkan Pesanan\"</b> apabila sudah melakukan pembayaran. Silahkan email ke info@support.example untuk konfirmasi pembayaran manual jika paket tidak kunjung aktif.")
        // Remaining time in milliseconds from now to the server expiry; for example, an expiry 30
        // minutes away gives 1,800,000. It stays null when the payment has no expiry, and then no
        // timer is created.
        var date: Long?
        date = if (pendingPayment?.expiredPayment != null) {
            (Helper.getDateServer(pendingPayment?.expiredPayment!!).time - Date().time)
        }else{
            null
        }
        if(Helper.isLog()) Log.e("tag", "=========== noted: expireddate long meditasi "+ date?.div(1000))
        // Ticks once a second over the remaining time and updates the hour, minute and second
        // fields.
        if (date != null) timer = object : CountDownTimer(date, 1000){
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // Hours are not wrapped at 24. For 3,725,000 ms this shows 01, minutes 62−60 =
                    // 02 and seconds 3725−3720 = 05.
                    tv_jam.text = String.format(
                        Locale.getDefault(), "%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                    )
                    tv_menit.text = String.format(
                        Locale.getDefault(), "%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                        )
                    )
                    tv_detik.text = String.format(
                        Locale.getDefault(), "%02d",
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                        )
                    )
                } catch (e: Exception) {
                }
            }

            // On expiry, logs an analytics event and cancels the payment with isTimeout=true, so
            // backCancel shows a timeout dialog.
            override fun onFinish() {
                try {
                    Helper.sendAmplitude(this@WaitingActivity, "failed_payment", "failed_reason", "waktu_habis")
                    if(pendingPayment?.packagePayment != null && pendingPayment?.packagePayment?.isInstant == true){
                        waitingPresenter.cancelPayment(pendingPayment!!.id.toString(), isBack = true, isTimeout = true)
                    }else if(pendingPayment?.packagePayment != null){
                        waitingPresenter.cancelPayment(pendingPayment!!.id.toString(), isBack = true, isTimeout = true)
                    }else{
                        waitingPresenter.cancelPayment(pendingPayment!!.id.toString(), isBack = true, isTimeout = true)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
        // Shows the expiry as weekday, day, month name, year and time, in the Indonesian locale.
        tv_batas.text = SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm", Locale("in", "ID")).format(Helper.getDateServer(pendingPayment!!.expiredPayment))

        // Matched by display name rather than identifier, and tested first, so a method with this
        // name gets the generic transfer page whatever its identifier.
        if(pendingPayment!!.userPayMethod.payMethod.name == "Bank Lainnya") {
            loadWeb("file:///android_asset/transfer_lainnya.html")
            ln_cek.visibility = View.VISIBLE
            if(pendingPayment!!.userPayMethod.chargeData != null){
                // Bank transfer branches show the first virtual account number and the
                // status-check row.
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.vaNumbers[0].vaNumber
            }
        }
        else if(pendingPayment!!.userPayMethod.payMethod.identifier == "bca"){
            loadWeb("file:///android_asset/transfer_bca.html")
            ln_cek.visibility = View.VISIBLE
            if(pendingPayment!!.userPayMethod.chargeData != null){
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.vaNumbers[0].vaNumber
            }
        }
        else if (pendingPayment!!.userPayMethod.payMethod.identifier == "bri"){
            loadWeb("file:///android_asset/transfer_bri.html")
            ln_cek.visibility = View.VISIBLE
            if(pendingPayment!!.userPayMethod.chargeData != null){
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.vaNumbers[0].vaNumber
            }
        }
        else if (pendingPayment!!.userPayMethod.payMethod.identifier == "bni") {
            loadWeb("file:///android_asset/transfer_bni.html")
            ln_cek.visibility = View.VISIBLE
            if(pendingPayment!!.userPayMethod.chargeData != null){
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.vaNumbers[0].vaNumber
            }
        }
        else if (pendingPayment!!.userPayMethod.payMethod.identifier == "echannel"){
            // Bill-payment method: it shows a provider code in tv_norek and a bill key in
            // tv_bayar, so the extra ln_bayar row is made visible.
            loadWeb("file:///android_asset/transfer_mandiri.html")
            ln_cek.visibility = View.VISIBLE
            ln_bayar.visibility = View.VISIBLE
            tv_name.text = "Kode Penyedia Jasa"
            if(pendingPayment!!.userPayMethod.chargeData != null){
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.billerCode
                tv_bayar.text = pendingPayment!!.userPayMethod.chargeData!!.billKey
            }
        }
        else if (pendingPayment!!.userPayMethod.payMethod.identifier == "permata") {
            loadWeb("file:///android_asset/transfer_permata.html")
            ln_cek.visibility = View.VISIBLE
            if(pendingPayment!!.userPayMethod.chargeData != null){
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.permataVaNumber
            }
        }
        else if(pendingPayment!!.userPayMethod.payMethod.identifier == "gopay"){
            loadWeb("file:///android_asset/gopay.html")
            // The pay button appears only for purposes other than "subscribe" and "chsubscribe",
            // and only when the charge has an actions list. Otherwise the guide and web view are
            // hidden.
            if(pendingPayment?.purpose != "subscribe" && pendingPayment?.purpose != "chsubscribe"){
                if(pendingPayment?.userPayMethod?.chargeData?.actionsList != null) {
                    btn_lanjut_payment.visibility = View.VISIBLE
                }else {
                    tv_panduan.visibility = View.GONE
                    webview_url.visibility = View.GONE
                }
            }else{
                tv_panduan.visibility = View.GONE
                webview_url.visibility = View.GONE
            }
            ln_cek.visibility = View.GONE
            ln_norek.visibility = View.GONE
        }
        else if(pendingPayment!!.userPayMethod.payMethod.identifier == "alfamart"){
            // Store payments show a payment code instead of an account number and hide the
            // status-check row.
            loadWeb("file:///android_asset/alfamart.html")
            ln_cek.visibility = View.GONE
            tv_name.text = "Kode Pembayaran"
            if(pendingPayment!!.userPayMethod.chargeData != null){
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.paymentCode
            }
        }
        else if(pendingPayment!!.userPayMethod.payMethod.identifier == "indomaret"){
            loadWeb("file:///android_asset/indomaret.html")
            ln_cek.visibility = View.GONE
            tv_name.text = "Kode Pembayaran"
            if(pendingPayment!!.userPayMethod.chargeData != null){
                tv_norek.text = pendingPayment!!.userPayMethod.chargeData!!.paymentCode
            }
        }
        else if (pendingPayment!!.userPayMethod.payMethod.identifier == "akulaku"){
            loadWeb("file:///android_asset/akulaku.html")
            if(pendingPayment?.purpose != "subscribe" && pendingPayment?.purpose != "chsubscribe") {
                btn_lanjut_payment.visibility = View.VISIBLE
            }
            ln_cek.visibility = View.GONE
            ln_norek.visibility = View.GONE
        }
        else if (pendingPayment!!.userPayMethod.payMethod.identifier == "shopeepay"){
            loadWeb("file:///android_asset/shopeepay.html")
            if(pendingPayment?.purpose != "subscribe" && pendingPayment?.purpose != "chsubscribe") {
                btn_lanjut_payment.visibility = View.VISIBLE
            }
            ln_cek.visibility = View.GONE
            ln_norek.visibility = View.GONE
        }
        else if (pendingPayment!!.userPayMethod.payMethod.identifier == "visa"){
            // Card payments show no guide page; the masked card number is shown in tv_nomor
            // instead.
            tv_panduan.visibility = View.GONE
            webview_url.visibility = View.GONE
            ln_cek.visibility = View.GONE
            ln_norek.visibility = View.GONE
            if(pendingPayment?.purpose != "subscribe" && pendingPayment?.purpose != "chsubscribe") {
                btn_lanjut_payment.visibility = View.VISIBLE
            }
            tv_nomor.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
            if(pendingPayment!!.userPayMethod.chargeData != null){
                // Each "-" in the masked card becomes six asterisks; for example, "411111-1111"
                // turns into "411111******1111".
                tv_nomor.text = pendingPayment!!.userPayMethod.chargeData!!.maskedCard.replace("-","******")
            }
            tv_nomor.visibility = View.VISIBLE
        }

        // Parallel key and value lists for the analytics event: method, package_id, cause and
        // product, in that order.
        val list = ArrayList<String>()
        val values = ArrayList<String>()
        list.add("method")
        list.add("package_id")
        list.add("cause")
        list.add("product")
        values.add(pendingPayment!!.userPayMethod.payMethod.identifier)
        values.add(pendingPayment!!.packageId.toString())
        // cause is "extend" for users the global state marks as premium, otherwise "buy".
        if(GlobalVar.getInstance().isPremium()){
            values.add("extend")
        }else{
            values.add("buy")
        }
        if(pendingPayment?.packagePayment != null){
            // A single package sends one event whose product is "mindfulness" for "meditasi"
            // packages and "konseling" for anything else.
            values.add(if(pendingPayment?.packagePayment?.packageType == "meditasi") "mindfulness" else "konseling")
            Helper.sendAmplitude(applicationContext, "view_menunggu_pembayaran", list, values)
        }else{
            if(pendingPayment!!.detailPackage != null){
                for (packaging in pendingPayment!!.detailPackage!!){
                    // For several packages, index 3 (product) is replaced on each pass, so each
                    // event carries four values. For example, two packages send two events that
                    // differ only in product.
                    if (values.size > 3) values.removeAt(3)
                    values.add(if(packaging.packageDetail.packageType == "meditasi") "mindfulness" else "konseling")
                    Helper.sendAmplitude(applicationContext, "view_menunggu_pembayaran", list, values)
                }
            }
        }
    }

    /**
     * Enables JavaScript and bypasses the cache before loading one of the bundled asset pages
     * chosen in setupPending.
     */
    private fun loadWeb(url: String) {
        webview_url.settings.javaScriptEnabled = true
        webview_url.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview_url.loadUrl(url)
    }
    /**
     * Called after a cancel. It clears the global pending flag first, then shows a timeout dialog
     * chosen by the instant flag, or a toast and the normal back path when the user cancelled.
     */
    override fun backCancel(isTimeout: Boolean) {
        GlobalVar.getInstance().setPending(false)
        if(isTimeout){
            if(pendingPayment?.packagePayment != null && pendingPayment?.packagePayment?.isInstant == true){
                showPaymentDialog("timeout_instant")
            }else{
                showPaymentDialog("timeout_plus")
            }
        }else{
            Helper.showToast(applicationContext, "Pembayaran dibatalkan")
            onBackPressed()
        }
    }

    override fun setupStatus(status: String) {
        when (status) {
            "success" -> {
                // A successful payment opens the subscription screen with request code 9 and keeps
                // this screen open.
                startActivityForResult(Intent(this, LanggananActivity::class.java), 9)

            }
            "pending" -> {
                showPaymentDialog("empty")
            }
            "failed" -> {
                showPaymentDialog("failed")
            }
            "expired", "expire" -> {
                Helper.showToast(applicationContext, "Status pembayaran expired")
            }
            "cancel" -> {
                Helper.showToast(applicationContext, "Status pembayaran cancel")
            }
            else -> {
                showPaymentDialog("empty")
            }
        }
    }

    /**
     * One non-cancelable dialog layout reused for every outcome; the status key picks the image,
     * texts, analytics reason and button action. A key matching no branch shows the layout
     * unchanged.
     */
    private fun showPaymentDialog(status: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog2)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val imgDialog = dialog.findViewById<ImageView>(R.id.iv_dialog)
        val btnDialog = dialog.findViewById<Button>(R.id.btn_dialog)
        val titleDialog = dialog.findViewById<TextView>(R.id.tv_title)
        val detailDialog = dialog.findViewById<TextView>(R.id.tv_detail)

        when (status) {
            "empty" -> {
                Helper.sendAmplitude(applicationContext, "failed_payment", "failed_reason", "pembayaran_kosong")
                imgDialog.setImageResource(R.drawable.ic_payment_empty)
                titleDialog.text = "Pembayaran Kamu Masih Kosong!"
                detailDialog.text =
                    "Kamu belum melakukan pembayaran atau masih dalam proses. Jika sudah, pembayaran kamu akan tercatat di halaman ini."
                btnDialog.text = "Selesaikan Pembayaran"
                // The empty-payment dialog only closes itself, so the user stays on this screen to
                // finish paying.
                btnDialog.setOnClickListener {
                    dialog.dismiss()
                }
            }
            "failed" -> {
                Helper.sendAmplitude(applicationContext, "failed_payment", "failed_reason", "gagal")
                imgDialog.setImageResource(R.drawable.ic_payment_failed)
                titleDialog.text = "Pembelian Konseling Gagal"
                detailDialog.text =
                    "Yaaah, sepertinya ada kesalahan pada sistem atau proses pembayaran. Silakan dicoba lagi ya!"
                btnDialog.text = "Coba Lagi"
                btnDialog.setOnClickListener {
                    onBackPressed()
                }
            }
            "timeout_plus" -> {
                Helper.sendAmplitude(applicationContext, "failed_payment", "failed_reason", "waktu_habis")
                imgDialog.setImageResource(R.drawable.ic_payment_timeout)
                titleDialog.text = "Waktu Pembayaran Habis"
                detailDialog.text =
                    "Mohon maaf, sepertinya kamu harus mengulangi proses pembayaran kembali karena waktu tunggu pembayaran sudah habis"
                btnDialog.text = "Ulangi Pilih Topik"
                // The timeout buttons finish with RESULT_OK and wantHome=true, plus wantPlus or
                // wantInstant, so the caller can tell which flow to restart.
                btnDialog.setOnClickListener {
                    val it = Intent()
                    it.putExtra("wantHome", true)
                    it.putExtra("wantPlus", true)
                    setResult(Activity.RESULT_OK, it)
                    finish()
                }
            }
            "timeout_instant" -> {
                Helper.sendAmplitude(applicationContext, "failed_payment", "failed_reason", "waktu_habis")
                imgDialog.setImageResource(R.drawable.ic_payment_timeout)
                titleDialog.text = "Waktu Pembayaran Habis"
                detailDialog.text =
                    "Mohon maaf, kamu harus mengulang proses pembayaran dari awal. Jika konselor yang kamu pilih sebelumnya sedang dalam sesi lain, kamu bisa memilih konselor lain yang sedang online"
                btnDialog.text = "Ulangi Pilih Konselor"
                btnDialog.setOnClickListener {
                    val it = Intent()
                    it.putExtra("wantHome", true)
                    it.putExtra("wantInstant", true)
                    setResult(Activity.RESULT_OK, it)
                    finish()
                }
            }
        }
        dialog.show()
    }

}
