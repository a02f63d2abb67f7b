/*
 * Runs the screen where a user redeems a voucher code, either typed into the text field or picked
 * from a list of reward vouchers. On start it asks VoucherPresenter for the user's pending
 * payments and reward vouchers, which come back through setupPaymentDetail and setupReward.
 * Posting a code leads the presenter to call setupVoucher, which builds the description text and,
 * by comparing the voucher with the unexpired pending payments, shows either the confirm dialog or
 * the pending-payment dialog. The flags isFailed, isCounseling and isFree, set along that path,
 * decide where onClickPositiveVoucher goes next: a waiting screen, topic selection then
 * counseling, free redemption, or meditation payment. Child screens use request code 9, so a
 * "wantHome" result can be passed back up and pending payments reloaded.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.amplitude.api.Amplitude

import java.text.ParseException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.finishmeditation.Reward
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.counseling.CounselingPsychologistActivity
import nozero.apps1.ui.counseling.adapter.CategoryCounselingAdapter
import nozero.apps1.ui.meditation.MeditationPaymentActivity
import nozero.apps1.ui.payment.adapter.VoucherAdapter
import nozero.apps1.ui.profil.LuckySpinActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.WaitingKonselingActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.utils.hideKeyboard

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the view contract and the dialog and adapter listener interfaces, so the presenter,
 * the shared voucher dialogs and both adapters all call back into this single instance.
 */
class VoucherActivity : BaseActivity(), View.OnClickListener, DialogVoucherClickListener,
    DialogClickListener, VoucherContract.View, VoucherAdapter.OnClick, CategoryCounselingAdapter.OnClickTopic {

    private lateinit var voucherAdapter: VoucherAdapter
    private lateinit var voucherPresenter: VoucherPresenter
    /**
     * The last voucher passed to setupVoucher, later read by goVoucher and goToCounseling; it
     * stays null until the first successful post.
     */
    private var voucherInput: Voucher? = null
    private lateinit var topicCounselingAdapter: CategoryCounselingAdapter
    private var selectedTopic: String? = null
    private var selectedTopicData: CategoryCounselingResponse.Data? = null
    /**
     * True when the last voucher had at least one counseling, call or video content; set at the
     * end of setupVoucher's content loop.
     */
    private var isCounseling: Boolean = false
    /**
     * Set in setupVoucher for "free" vouchers and cleared again for any other type, so it chooses
     * between redeemVoucherFree and goVoucher.
     */
    private var isFree: Boolean = false
    /**
     * Cluster counseling type of the last counseling content seen in setupVoucher; a null cluster
     * type becomes the text "null" through toString, and it is sent to getCategoryConseling.
     */
    private var counselingType: String = ""
    /**
     * Created fresh by every showDialogTopic call; onClickTopic reads it, so it must only run
     * while that dialog exists.
     */
    private lateinit var dialogTopic: Dialog
    /**
     * Analytics source, replaced by the "source" intent extra and passed on to counseling and
     * payment events.
     */
    private var source: String = "voucher_home"

    override fun getLayout(): Int {
        return R.layout.activity_input_voucher
    }

    override fun onMain(savedInstanceState: Bundle?) {
        if (intent.hasExtra("source")) {
            // hasExtra is checked first, but an extra set to null would still fail here on the
            // non-null assertion.
            source = intent.getStringExtra("source")!!
        }

        if (intent.hasExtra("code")) {
            findViewById<EditText>(R.id.edt_voucher).setText(
                intent.extras!!.getString(
                    "code"
                )
            )
            findViewById<Button>(R.id.btn_save).backgroundTintList = null
        }

        setOnClick()
        Helper.setStatusBar(this, resources.getColor(R.color.blue_pricing))
        Helper.logFirebaseEvent(applicationContext, "view_voucher", "View Voucher")
        Helper.sendAmplitude(this, "view_redeem_voucher")

        voucherPresenter = VoucherPresenter(applicationContext, this, this)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@VoucherActivity, WebViewActivity::class.java)
                // Opens the voucher terms page inside WebViewActivity; the "chat" extra is read by
                // that activity.
                intent.putExtra("url", "https://lumora.example/redeemvoucher.html")
                intent.putExtra("chat", 1)
                this@VoucherActivity.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = this@VoucherActivity.resources.getColor(R.color.primary_main)
                ds.isUnderlineText = false
            }
        }
        val ss =
            SpannableString("Dapatkan potongan harga untuk paket meditasi dan konseling hingga 100%. Baca S&K untuk redeem voucher di sini")

        // The span covers the last 7 characters, the words "di sini", so only that phrase is
        // clickable and styled bold in the primary colour without underline.
        ss.setSpan(clickableSpan, ss.length - 7, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_desc).text = ss
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpan, and
        // the link would never fire.
        findViewById<TextView>(R.id.tv_desc).movementMethod = LinkMovementMethod.getInstance()

        // Pending payments are loaded before any voucher is posted, because setupVoucher checks
        // paymentList to decide which dialog to show.
        voucherPresenter.paymentDetail()
        voucherPresenter.getVoucher()
        findViewById<EditText>(R.id.edt_voucher).addTextChangedListener(object : TextWatcher {

            // Only the background drawable changes with the text; the click handler separately
            // checks for an empty field.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    findViewById<Button>(R.id.btn_save).background =
                        ContextCompat.getDrawable(
                            this@VoucherActivity,
                            R.drawable.bg_edittext_button_redeem_active
                        )
                } else {
                    findViewById<Button>(R.id.btn_save).background =
                        ContextCompat.getDrawable(
                            this@VoucherActivity,
                            R.drawable.bg_edittext_button_redeem
                        )
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_lucky).setOnClickListener(this)
    }


    /**
     * Single handler for the three buttons registered in setOnClick, chosen by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btn_save -> {
                if (findViewById<EditText>(R.id.edt_voucher).length() > 0) {
                    // Trimming and lowercasing make " ABC12 " and "abc12" post the same code; the
                    // false flag marks a typed code, while onClickVoucher posts with true for a
                    // reward tap.
                    voucherCode =
                        findViewById<EditText>(R.id.edt_voucher).text.toString().trim()
                            .lowercase(Locale.getDefault())
                    voucherPresenter.postVoucher(voucherCode, false)

                } else {
                    Helper.showToast(this, "Masukkan Kode Voucher terlebih dahulu")
                }

                // Logged on every tap, including taps on an empty field that only show the toast.
                Helper.sendAmplitude(this, "click_redeem")

            }

            R.id.btn_lucky -> {
                Helper.sendAmplitude(applicationContext, "click_lucky_spin", "source", "voucher")
                // Request code 1 is ignored by onActivityResult's wantHome check, but returning
                // still reloads payment details.
                startActivityForResult(Intent(this, LuckySpinActivity::class.java), 1)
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

    /**
     * True after showDialogFailPayment and false after showDialogVoucher, so the same
     * positive-button callback either resumes a pending payment or continues the redemption.
     */
    private var isFailed: Boolean = false
    /**
     * Code most recently posted, whether typed or from a reward; reused for analytics names, free
     * redemption and the counseling intent.
     */
    private var voucherCode: String = ""

    /**
     * Positive button of the voucher dialogs, which acts on whichever dialog was shown last.
     */
    override fun onClickPositiveVoucher() {
        if (isFailed) {
            // paymentList may have been emptied by a reload since the dialog opened, so an empty
            // list only shows a retry toast.
            if (paymentList.size == 0) {
                Helper.showToast(applicationContext, "Silahkan coba kembali beberapa saat lagi")
            } else {
                // The package type comes from packagePayment if present, otherwise from the first
                // detailPackage entry, otherwise it is empty; for example, a payment with only
                // detailPackage entries of type "meditasi" gives "meditasi".
                val pack = if (paymentList[0].packagePayment != null)
                    paymentList[0].packagePayment.packageType
                else if (paymentList[0].detailPackage != null && paymentList[0].detailPackage.size > 0)
                    (paymentList[0].detailPackage[0] as PaymentDetail.PackageList).packageDetail.packageType
                else
                    ""

                // With no midtransUrl the generic WaitingActivity receives the type as an extra;
                // with one, "meditasi" opens the meditation waiting screen and any other type,
                // including empty, opens the counseling one.
                if (paymentList[0].midtransUrl == null) {
                    val intent = Intent(applicationContext, WaitingActivity::class.java)
                    intent.putExtra("type", pack)
                    startActivityForResult(intent, 9)
                } else {
                    if (pack == "meditasi") {
                        val intent =
                            Intent(applicationContext, WaitingMeditationActivity::class.java)
                        startActivityForResult(intent, 9)
                    } else {
                        val intent =
                            Intent(applicationContext, WaitingKonselingActivity::class.java)
                        startActivityForResult(intent, 9)
                    }
                }
            }
        } else {
            // Counseling vouchers first fetch topic categories, which come back in
            // setupCategoryConselling and open the topic dialog; a free non-counseling voucher is
            // redeemed at once; any other voucher goes to the payment screen.
            if (isCounseling) {
                voucherPresenter.getCategoryConseling(counselingType)
            } else {
                if (isFree) {
                    voucherPresenter.redeemVoucherFree(voucherCode)
                } else {
                    goVoucher(voucherInput!!)
                }
            }
        }
    }

    /**
     * Only logs an event when the redemption dialog is dismissed; for code "abc12" the event name
     * is "skip_voucher_abc12". Dismissing the pending-payment dialog logs nothing.
     */
    override fun onClickNegativeVoucher() {
        if (!isFailed) {
            val textSkip =
                "Skip Voucher ${voucherCode.trim().lowercase(Locale.getDefault())}"
            Helper.logFirebaseEvent(
                applicationContext,
                textSkip.lowercase(Locale.getDefault()).replace(" ", "_"), textSkip
            )
        }
    }

    /**
     * Called by the presenter once a posted code is accepted, and builds the dialog description
     * from the voucher's contents.
     */
    override fun setupVoucher(voucher: Voucher) {
        voucherInput = voucher
        // Event name built as in onClickNegativeVoucher, for example "check_voucher_abc12".
        val textCheck =
            "Check Voucher ${voucherCode.trim().lowercase(Locale.getDefault())}"
        Helper.logFirebaseEvent(
            applicationContext,
            textCheck.lowercase(Locale.getDefault()).replace(" ", "_"), textCheck
        )
        val list = voucher.contents
        val typeList = ArrayList<String>()

        // The description carries <b> tags plus a ***tagihan*** price suffix, and is handed as a
        // whole to Helper.showDialogVoucher.
        var desc = "Yeay! Kamu mendapatkan "
        if (list != null) {
            if (voucher.type == "free") {
                isFree = true
                desc = "Yeay! Kamu mendapatkan <b>akses gratis untuk </b>"
            }
            var tagihan = 0
            var tagihanDiskon = 0
            var haveCounseling = false
            // idx is used only to decide whether " dan " is appended after an item, so items are
            // joined without a trailing separator.
            for ((idx, it) in list.withIndex()) {
                typeList.add(it.`package`.packageType.toString())
                // Maps the cluster type to a display label; a null cluster or any other type gives
                // an empty label, which leaves a double space in the text.
                val groupType = when (it.`package`.cluster?.counselingType) {
                    "plus" -> {
                        "Konseling Plus"
                    }

                    "couple" -> {
                        "Konseling Pasangan"
                    }

                    else -> ""
                }

                // Free vouchers name the package and its session count and channel; the other
                // types name the discount and the package family, and any type other than
                // konseling, call or video is shown as meditation.
                if (voucher.type == "free") {
                    desc += if (it.`package`.packageType == "konseling") {
                        counselingType = it.`package`.cluster?.counselingType.toString()
                        haveCounseling = true
                        "<b>Paket ${it.`package`.totalSession} Sesi ${groupType} ${
                            it.`package`.category?.replaceFirstChar {
                                it.toString().uppercase(Locale.ROOT)
                            }
                        } via Chat </b>"
                    } else if (it.`package`.packageType == "call") {
                        counselingType = it.`package`.cluster?.counselingType.toString()
                        haveCounseling = true
                        "<b>Paket ${it.`package`.totalSession} Sesi ${groupType} ${
                            it.`package`.category?.replaceFirstChar {
                                it.toString().uppercase(Locale.ROOT)
                            }
                        } via Call </b>"
                    } else if (it.`package`.packageType == "video") {
                        counselingType = it.`package`.cluster?.counselingType.toString()
                        haveCounseling = true
                        "<b>Paket ${it.`package`.totalSession} Sesi ${groupType} ${
                            it.`package`.category?.replaceFirstChar {
                                it.toString().uppercase(Locale.ROOT)
                            }
                        } via Vidcall </b>"
                    } else {
                        "<b>Paket Meditasi</b>"
                    }
                } else {
                    // A nominal discount is shown as a formatted price, while a percentage voucher
                    // shows the raw number, for example "25%".
                    var value = Helper.getFormatPrice(it.discountValue)
                    if (voucher.type == "percentage") {
                        value = "${it.discountValue}%"
                    }
                    desc += "<b>Diskon $value untuk "

                    desc += if (it.`package`.packageType == "konseling") {
                        counselingType = it.`package`.cluster?.counselingType.toString()
                        haveCounseling = true
                        "Paket Konseling Text"
                    } else if (it.`package`.packageType == "call") {
                        counselingType = it.`package`.cluster?.counselingType.toString()
                        haveCounseling = true
                        "Paket Konseling Call"
                    } else if (it.`package`.packageType == "video") {
                        counselingType = it.`package`.cluster?.counselingType.toString()
                        haveCounseling = true
                        "Paket Konseling Vidcall"
                    } else {
                        "Paket Meditasi"
                    }
                }

                // Duration uses integer division: expiredDays 90 with "month" gives "3 Bulan", 45
                // gives "1 Bulan", and 730 with "year" gives "2 Tahun"; other types show the raw
                // days.
                desc += if (it.`package`.meditationType == "month") {
                    " <b>selama ${it.`package`.expiredDays!! / 30} Bulan</b>"
                } else if (it.`package`.meditationType == "year") {
                    " <b>selama ${it.`package`.expiredDays!! / 365} Tahun</b>"
                } else {
                    " <b>selama ${it.`package`.expiredDays} Hari</b>"
                }

                if (idx != list.size - 1) {
                    desc += " dan "
                }

                if (voucher.type != "free") {
                    // Sums the undiscounted and discounted prices over all contents. For a
                    // percentage voucher with price 150000 and discount 25, the product 3750000 is
                    // divided by 100 first, giving 150000 - 37500 = 112500; a nominal discount of
                    // 20000 gives 130000.
                    tagihan += it.`package`.priceTotal!!
                    tagihanDiskon += if (voucher.type == "percentage") {
                        it.`package`.priceTotal!! - it.discountValue!! * it.`package`.priceTotal!! / 100
                    } else {
                        it.`package`.priceTotal!! - it.discountValue!!
                    }
                }
            }

            // appends the original total and the discounted total
            if (voucher.type != "free") {
                // For example "...***tagihan***150000***tagihan***112500": the original total
                // follows the first marker and the discounted total the second.
                desc += "***tagihan***${tagihan}***tagihan***$tagihanDiskon"
                isFree = false
            }
            // Recorded here so onClickPositiveVoucher can later choose the counseling route.
            isCounseling = haveCounseling
        }

        if (Helper.isLog()) Log.e("tag", "============ noted: isTypeKonseling =====" + typeList.size)

        typeList.forEach {
            if (Helper.isLog()) Log.e("tag", "========== noted: it " + it)
        }

        // With no pending payment the voucher goes straight to the meditation check. With one, the
        // voucher must have exactly one content and there must be a single pending payment with at
        // most one detail package, otherwise the pending-payment dialog is shown.
        if (paymentList.size > 0) {
            if (typeList.size == 1) {
                var isTypeKonseling = false
                var isTypeMulti = false
                // isTypeKonseling turns true if any pending payment or any of its detail packages
                // is konseling, call or video.
                for (p in paymentList) {
                    if (p.packagePayment != null) {
                        if (p.packagePayment.packageType == "konseling" || p.packagePayment.packageType == "call" || p.packagePayment.packageType == "video") {
                            isTypeKonseling = true
                        }
                    } else if (p.detailPackage != null) {
                        for (d in p.detailPackage) {
                            if (d.packageDetail.packageType == "konseling" || d.packageDetail.packageType == "call" || d.packageDetail.packageType == "video") {
                                isTypeKonseling = true
                            }
                        }

                        if (p.detailPackage.size > 1) {
                            isTypeMulti = true
                        }
                    }
                }


                if (paymentList.size > 1) {
                    isTypeMulti = true
                }

                if (Helper.isLog()) Log.e(
                    "tag",
                    "============ noted: isTypeKonseling $isTypeKonseling=======" + typeList[0]
                )

                // The voucher goes ahead only when its kind differs from the pending payment's. A
                // counseling voucher with a pending meditation payment continues, a counseling
                // voucher with a pending counseling payment is blocked, and the same holds the
                // other way round.
                if (!isTypeMulti) {
                    if (typeList[0] == "konseling" || typeList[0] == "call" || typeList[0] == "video") {
                        if (isTypeKonseling) {
                            showDialogFailPayment()
                        } else {
                            cekPaketMeditasi(desc, voucher.type.toString(), typeList)
                        }

                    } else {
                        if (isTypeKonseling) {
                            cekPaketMeditasi(desc, voucher.type.toString(), typeList)
                        } else {
                            showDialogFailPayment()
                        }

                    }
                } else {
                    showDialogFailPayment()
                }

            } else {
                showDialogFailPayment()
            }
        } else {
            cekPaketMeditasi(desc, voucher.type.toString(), typeList)
        }
    }

    /**
     * A voucher with any meditation content is refused with a plain notice while GlobalVar reports
     * the user as premium; otherwise the redemption dialog is shown.
     */
    private fun cekPaketMeditasi(desc: String, type: String, typeList: ArrayList<String>) {
        var isMeditasi = false
        typeList.forEach {
            if (it == "meditasi") {
                isMeditasi = true
            }
        }

        if (isMeditasi && GlobalVar.getInstance().isPremium()) {
            MaterialDialog.Builder(this)
                .title(resources.getString(R.string.app_name))
                .content("Anda sedang memiliki paket meditasi yang aktif")
                .positiveText("OK")
                .show()
        } else {
            showDialogVoucher(desc, type)
        }
    }

    private fun showDialogVoucher(desc: String, type: String) {
        // Cleared before the dialog opens so its positive button continues the redemption rather
        // than resuming a payment.
        isFailed = false

        if (Helper.isLog()) Log.e("html", "html===" + desc)

        Helper.showDialogVoucher(desc, this, this, type)
    }

    override fun showDialogFailPayment() {
        // Makes onClickPositiveVoucher send the user to the first pending payment's waiting
        // screen.
        isFailed = true
        Helper.showDialogPaymentContext(this, this)
    }

    /**
     * Clears the input and shows a non-cancelable failure dialog, using the price-less layout of
     * the voucher dialog.
     */
    override fun showVoucherNotValid(type: String) {
        findViewById<EditText>(R.id.edt_voucher).text.clear()
        hideKeyboard(this)
        val toRegister = Dialog(this)
        toRegister.requestWindowFeature(Window.FEATURE_NO_TITLE)
        toRegister.setCancelable(false)
        toRegister.setContentView(R.layout.custom_dialog_voucher)
        toRegister.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btn_next = toRegister.findViewById<Button>(R.id.btn_next)
        val btn_cancel = toRegister.findViewById<Button>(R.id.btn_cancel)
        val tv_detail = toRegister.findViewById<TextView>(R.id.tv_detail)
        val iv_icon = toRegister.findViewById<ImageView>(R.id.iv_dialog)
        val tv_title = toRegister.findViewById<TextView>(R.id.tv_title)
        val divider = toRegister.findViewById<View>(R.id.divider)
        val tv_price = toRegister.findViewById<TextView>(R.id.tv_price)
        val tv_price2 = toRegister.findViewById<TextView>(R.id.tv_price2)
        val tv_title_total = toRegister.findViewById<TextView>(R.id.tv_title_total)

        btn_cancel.visibility = View.GONE
        divider.visibility = View.GONE
        tv_price.visibility = View.GONE
        tv_price2.visibility = View.GONE
        tv_title_total.visibility = View.GONE

        iv_icon.setImageResource(R.drawable.ic_redeem_failed)
        tv_title.text = "Redeem Gagal"
        // Only "notfound", "havepackage" and "expired" set a message and button label; any other
        // type keeps the layout's own text.
        when (type) {
            "notfound" -> {
                tv_detail.text =
                    "Kode vouchermu tidak valid. Pastikan kode yang kamu masukkan benar, ya. Yuk, coba lagi!"
                btn_next.text = "Coba Lagi"
            }

            "havepackage" -> {
                tv_detail.text =
                    "Anda tidak dapat menggunakan Voucher ini, karena anda sedang berlangganan Paket di Lumora"
                btn_next.text = "Oke"
            }

            "expired" -> {
                tv_detail.text = "Vouchermu sudah melewati masa redeem, coba pakai kode voucher yang lain, ya"
                btn_next.text = "Oke"
            }
        }

        // The only visible button, and it only closes the dialog, since the dialog can't be
        // cancelled by back or outside taps.
        btn_next.setOnClickListener {
            toRegister.dismiss()
        }

        toRegister.show()
    }

    override fun onClickPositive() {

    }

    override fun onClickNegative() {

    }

    /**
     * Request code 9 lets a wantHome result from the subscription screen close this screen too.
     */
    override fun goToBerlangganan() {
        val intent = Intent(this, LanggananActivity::class.java)
        startActivityForResult(intent, 9)
    }

    /**
     * A ParseException from the date helpers propagates to the caller.
     */
    @Throws(ParseException::class)
    override fun gotoPayment(url: String, code: String, expiredDate: String) {
        val calendarNotification = Calendar.getInstance()
        val date = Helper.getDateServer2(expiredDate)
        calendarNotification.time = date
        // The payment reminder fires three hours before expiry, so a payment that expires at 20:00
        // gets its alarm at 17:00.
        calendarNotification.add(Calendar.HOUR, -3)
        val alarmReceiver = AlarmReceiver()
        alarmReceiver.setPaymentAlarm(
            applicationContext,
            Helper.getFullDateFromDate3(calendarNotification.time)!!,
            Helper.getHourFromDate6(calendarNotification.time)!!, "payment"
        )
        sendAmplitudeWeb(code)
        // Marks a payment as pending and makes sure the follow-up job is scheduled before the
        // payment page opens.
        startThankYouService()
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivityForResult(intent, 9)
        // Cleared after the payment screen starts, so returning shows an empty field.
        findViewById<EditText>(R.id.edt_voucher).setText("")
    }

    /**
     * Only request code 9 with RESULT_OK and a wantHome extra passes the flag up and finishes.
     * Payment details are reloaded after every result, including cancelled ones and the lucky
     * spin's, so paymentList reflects payments made in the child screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            if (data.hasExtra("wantHome")) {
                val intent = Intent()
                intent.putExtra("wantHome", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        voucherPresenter.paymentDetail()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Sends the same three properties to Amplitude and to Firebase under the event
     * "web_view_payment"; a JSONException is ignored, so the Amplitude event is still sent.
     */
    fun sendAmplitudeWeb(code: String) {
        val obj = JSONObject()
        try {
            obj.put("source", source)
            obj.put("package_name", code)
            obj.put("package_type", "voucher")
        } catch (e: JSONException) {

        }
        Amplitude.getInstance().logEvent("web_view_payment", obj)

        val bundle = Bundle()
        bundle.putString("source", source)
        bundle.putString("package_name", code)
        bundle.putString("package_type", "voucher")
        Helper.logFirebaseEvent(applicationContext, "web_view_payment", bundle)
    }

    /**
     * Sets the global pending flag, then schedules job id 1 for ThankYouService only if Helper
     * reports it is not already on, so repeated calls don't queue it twice.
     */
    fun startThankYouService() {
        GlobalVar.getInstance().isPending = true
        val mJobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val isRunning = Helper.isJobServiceOn(applicationContext, 1)
        if (!isRunning) {
            val componentName = ComponentName(applicationContext, ThankYouService::class.java)
            // A 1 ms minimum latency and 1 ms override deadline with any network make the job run
            // almost at once; the schedule result is only logged.
            val jobInfo = JobInfo.Builder(1, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1).build()
            val resultCode = mJobScheduler.schedule(jobInfo)
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) Log.e("tag", "Job scheduled!")
            } else {
                if (Helper.isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

    /**
     * Replaced on every setupPaymentDetail call and holds only unexpired payments; setupVoucher
     * and onClickPositiveVoucher read it.
     */
    var paymentList = ArrayList<PaymentDetail.PaymentData>()
    private var rewardList: ArrayList<Reward.Data> = ArrayList()
    private var topicList: ArrayList<CategoryCounselingResponse.Data> = ArrayList()
    /**
     * Keeps payments whose expiry is still in the future and asks the presenter to cancel each
     * expired one. The job starts if at least one payment is kept; an empty list just leaves
     * paymentList empty.
     */
    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {
        paymentList = ArrayList()
        if (list.isNotEmpty()) {
            var isPending = false
            list.forEach {
                val expired = Helper.getDateServer(it.expiredPayment)
                val diff = expired.time - Date().time
                if (diff > 0) {
                    paymentList.add(it)
                    isPending = true
                } else {
                    if (Helper.isLog()) Log.e("tag", "======== noted: cancel payment " + it.id)
                    voucherPresenter.cancelPayment(it.id.toString())
                }
            }

            if (isPending)
                startThankYouService()

        }
    }

    /**
     * A non-empty list hides the empty message, shows the list and attaches a new adapter; an
     * empty list clears rewardList and leaves both views as they were.
     */
    override fun setupReward(list: List<Reward.Data>) {
        rewardList.clear()
        if (list.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_no_voucher).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recycle_voucher).visibility = View.VISIBLE
            rewardList.addAll(list)
            voucherAdapter = VoucherAdapter(list, this)
            Helper.setRecycleViewVertical(
                findViewById(R.id.recycle_voucher), applicationContext
            )
            findViewById<RecyclerView>(R.id.recycle_voucher).adapter = voucherAdapter
            voucherAdapter.notifyDataSetChanged()

        }
    }

    /**
     * Opens the topic dialog with isNext true, so confirming a topic continues to goToCounseling.
     */
    override fun setupCategoryConselling(list: List<CategoryCounselingResponse.Data>) {
        topicList = list as ArrayList<CategoryCounselingResponse.Data>
        showDialogTopic(true)
    }

    /**
     * A tapped reward posts its code with the true flag and then follows the same setupVoucher
     * path as a typed code.
     */
    override fun onClickVoucher(v: View, data: Reward.Data, position: Int) {
        voucherCode = data.code.toString()
        voucherPresenter.postVoucher(voucherCode, true)
    }

    /**
     * The voucher goes to MeditationPaymentActivity with the fixed source "voucher", not the
     * screen's own source field.
     */
    fun goVoucher(data: Voucher) {
        val intent = Intent(applicationContext, MeditationPaymentActivity::class.java)
        intent.putExtra("voucher", data)
        intent.putExtra("source", "voucher")
        startActivityForResult(intent, 9)
    }

    private fun showDialogTopic(isNext: Boolean) {
        // Reset first so each dialog opens with no topic chosen; as a result the disabled branch
        // below runs when the dialog is built.
        selectedTopicData = null
        dialogTopic = Dialog(this)
        dialogTopic.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogTopic.setCancelable(false)
        dialogTopic.setContentView(R.layout.custom_topic_counseling)
        dialogTopic.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnNext = dialogTopic.findViewById<Button>(R.id.btn_next)
        val btnBack = dialogTopic.findViewById<LinearLayout>(R.id.btn_back)
        val recycleTopic = dialogTopic.findViewById<RecyclerView>(R.id.rv_topic)
        topicCounselingAdapter = CategoryCounselingAdapter(topicList, this)
        topicCounselingAdapter.setSelectedTopic(selectedTopicData)
        Helper.setRecycleViewVertical(
            recycleTopic, this
        )
        recycleTopic.adapter = topicCounselingAdapter
        if (selectedTopicData != null) {
            btnNext.isEnabled = true
            btnNext.backgroundTintList = null
        } else {
            btnNext.isEnabled = false
            btnNext.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.disableColor)
        }

        // Next checks the selection again, stores the topic id, closes the dialog and logs the
        // chosen topic; it continues to counseling only when isNext is true.
        btnNext.setOnClickListener {
            if (selectedTopicData != null) {
                selectedTopic = selectedTopicData!!.id.toString()
                dialogTopic.dismiss()

                Helper.sendAmplitude(
                    this,
                    "pilih_topik",
                    "topik",
                    "source",
                    selectedTopicData!!.name.toString(),
                    "menu_voucher"
                )

                if (isNext)
                    goToCounseling()
            } else {
                Helper.showToast(this, "Pilih topik terlebih dahulu")
            }
        }

        // Back only closes the dialog; the voucher is not redeemed and selectedTopic keeps its
        // earlier value.
        btnBack.setOnClickListener {
            dialogTopic.dismiss()
        }

        dialogTopic.show()
    }

    /**
     * Passes the code, source, free flag, chosen topic and topic list on to
     * CounselingPsychologistActivity.
     */
    private fun goToCounseling() {
        val intent = Intent(applicationContext, CounselingPsychologistActivity::class.java)
        intent.putExtra("redeem", voucherCode)
        intent.putExtra("source", source)
        intent.putExtra("free", isFree)
        intent.putExtra("selectedTopic", selectedTopic)
        intent.putExtra("topicCounseling", topicList)
        if (voucherInput != null) {
            intent.putExtra("voucher", voucherInput!!)
            // If several contents are counseling types, each one overwrites the extras, so the
            // last counseling content decides the package, jenis and counseling type.
            for (it in voucherInput!!.contents!!) {
                if (it.`package`.packageType == "konseling" || it.`package`.packageType == "call" || it.`package`.packageType == "video") {
                    intent.putExtra("selectedPackage", it.`package`)
                    intent.putExtra("jenis", it.`package`.psychologType)
                    intent.putExtra("selectedTypePackageCounseling", it.`package`.cluster?.counselingType)
                }
            }
        }
        startActivityForResult(intent, 9)
        // Cleared after starting the counseling screen so the same code is not posted again by
        // accident.
        findViewById<EditText>(R.id.edt_voucher).setText(
            ""
        )
    }

    /**
     * Adapter tap inside the topic dialog: marks the topic, redraws the list so the highlight
     * moves, and enables Next.
     */
    override fun onClickTopic(v: View, data: CategoryCounselingResponse.Data) {
        selectedTopicData = data
        topicCounselingAdapter.setSelectedTopic(selectedTopicData)
        topicCounselingAdapter.notifyDataSetChanged()
        val btnNext = dialogTopic.findViewById<Button>(R.id.btn_next)
        if (selectedTopicData != null) {
            btnNext.isEnabled = true
            btnNext.backgroundTintList = null
        } else {
            btnNext.isEnabled = false
            btnNext.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.disableColor)
        }
    }

}
