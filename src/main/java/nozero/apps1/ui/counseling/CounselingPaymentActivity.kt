/*
 * Runs checkout for a counseling package, which can be bundled with a meditation package or
 * redeemed with a voucher. onMain reads the chosen package, schedule, hour, topic and voucher from
 * the intent, then asks the presenter for payment methods, a saved card and card-tokenizing
 * settings; those answers come back through the setup* callbacks and fill this activity's fields.
 * The pay button ends in paymentSave, which either opens the card bottom sheet or asks the
 * presenter to check that the psychologist is still free and place the order. The card path builds
 * cc.html in a WebView; its script calls JavaScriptInterface.postToken, which leads to saveCC and
 * the same availability check. setupCheckout then routes to an app deep link, a WebView or a
 * waiting screen, and screens started with request code 77 can hand back flags that make this
 * activity finish.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.counseling.adapter.CounselingPaymentAdapter
import nozero.apps1.ui.payment.HubungkanGopayActivity
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.payment.WaitingSubsriptionActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import nozero.apps1.utils.DialogClickListener2
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper.Companion.getDateServer2
import nozero.apps1.utils.Helper.Companion.getFormatPrice
import nozero.apps1.utils.Helper.Companion.getFullDateFromDate3
import nozero.apps1.utils.Helper.Companion.getHourFromDate6
import nozero.apps1.utils.Helper.Companion.isDev
import nozero.apps1.utils.Helper.Companion.isJobServiceOn
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.logFirebaseEvent
import nozero.apps1.utils.Helper.Companion.sendAmplitude
import nozero.apps1.utils.Helper.Companion.setRecycleViewVertical
import nozero.apps1.utils.Helper.Companion.setStatusBar
import nozero.apps1.utils.Helper.Companion.showDialog
import nozero.apps1.utils.Helper.Companion.showToast
import nozero.apps1.utils.Helper.Companion.toSpanned

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener for buttons and tabs, as the adapter's row callback, as the
 * presenter's view, and as the listener for the two-button dialog raised by showFailedSubsGopay.
 */
class CounselingPaymentActivity : BaseActivity(), View.OnClickListener, CounselingPaymentAdapter.OnClick,
    CounselingPaymentContract.View, DialogClickListener2 {

    /**
     * Holds "plus" or "couple" to pick the title label; it is sent as the last argument of every
     * availability check through toString, so a missing extra is sent as the text "null".
     */
    private var selectedTypePackageCounseling: String? = null

    /**
     * Shown as-is in the topic detail row.
     */
    private var selectedTopicString: String? = null
    /**
     * The text before the first "***" is parsed with toInt as the topic id for the availability
     * check, so that part must be a plain integer or the call throws.
     */
    private var selectedTopic: String? = null

    /**
     * Only assigned when the "selectedSchedule" extra is present, yet initUI reads it
     * unconditionally, so starting this screen without that extra throws on first access.
     */
    private lateinit var selectedSchedule: CounselingPsychologistResponse.Data.DataSchedule
    /**
     * Source of the counseling price, duration, session count and type; several later lines use
     * `!!` on its fields, so the screen expects this extra.
     */
    private var selectedPackageCounseling: PackageResponse.Data? = null
    /**
     * Non-null only for a bundled meditation purchase; its id is passed to the availability check
     * and its price is added to the total.
     */
    private var selectedPackageMeditation: PackageResponse.Data? = null
    /**
     * Like selectedSchedule, required by initUI even though it is only assigned when the extra
     * exists.
     */
    private lateinit var selectedScheduleHour: CounselingPsychologistResponse.Data.DataSchedule.Hour

    /**
     * The payment group of the active tab, set by clickTabPaymentMethod; its identifier names the
     * payment type in analytics and in the order request.
     */
    private var selectedType: PricingMethod.DataResult? = null
    /**
     * The row the user picked, or null; clearPaymentMethod resets it on every tab switch, and
     * onChangeButtonPay keeps the pay button disabled while it is null unless the voucher is free.
     */
    private var selectedMethod: PricingMethod.DataMethod? = null
    /**
     * Assigned in setupMethod; clickTabPaymentMethod reads index 0 as bank, 1 as e-wallet and 2 as
     * card, so the list must have at least three groups and no tab may be handled before
     * setupMethod runs.
     */
    private lateinit var listPaymentMethod: List<PricingMethod.DataResult>
    private lateinit var counselingPaymentAdapter: CounselingPaymentAdapter
    /**
     * Present only when the screen was opened to redeem a voucher; its code is forwarded to the
     * availability check.
     */
    private var voucher: Voucher? = null
    /**
     * The first voucher content whose package type is a counseling type, chosen in haveVoucher.
     */
    private var voucherCounseling: Voucher.Content? = null
    /**
     * The first voucher content whose package type is "meditasi", chosen in haveVoucher.
     */
    private var voucherMeditation: Voucher.Content? = null
    /**
     * Filled by setupCCToken and substituted into cc.html; until that answer arrives both stay
     * empty and the page is built with empty values.
     */
    private var ccEnvi = ""
    private var ccClient = ""
    /**
     * Sent with the order: it is the card token set by postToken, or a copy of tokenGopay made in
     * paymentSave.
     */
    private var tokenPayment = ""
    /**
     * Taken from the payment options in setupBalance and copied into tokenPayment when the "gopay"
     * method is paid.
     */
    private var tokenGopay = ""
    /**
     * True when the voucher type is "free"; then the payment UI is hidden and only the terms
     * checkbox gates the pay button.
     */
    private var isVoucherFree = false
    /**
     * Discount amounts in currency units computed by haveVoucher; they stay 0 without a voucher,
     * so totals then equal the package prices.
     */
    private var discountPriceCounseling: Int? = 0
    private var discountPriceMeditation: Int? = 0

    /**
     * Only the counseling price, without any meditation price; onChangeButtonPay and the adapter
     * compare it with the wallet balance.
     */
    private var priceLog: Int? = null
    /**
     * Null means the wallet balance is not known yet; onClickMethod treats null as "not linked"
     * and shows the connect dialog instead of selecting the "gopay" row.
     */
    private var gopayBalance: Int? = null
    private var dataListHourAvailable: ArrayList<CounselingPsychologistResponse.Data.DataSchedule.Hour>? = arrayListOf()

    private lateinit var counselingPaymentPresenter: CounselingPaymentPresenter
    override fun getLayout() = R.layout.activity_counseling_payment

    /**
     * Reads every input from the intent before calling setOnClick, initGetData and initUI in that
     * order; initUI needs selectedSchedule and selectedScheduleHour, so those extras must be read
     * first.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        setStatusBar(this, resources.getColor(R.color.colorPrimary))

        selectedTypePackageCounseling = intent?.extras?.getString("selectedTypePackageCounseling")
        selectedTopicString = intent?.extras?.getString("selectedTopicString")
        selectedTopic = intent?.extras?.getString("selectedTopic")

        var title = ""
        // Any other value, including null, leaves the title empty.
        if (selectedTypePackageCounseling == "plus")
            title = "Konseling Plus"
        else if (selectedTypePackageCounseling == "couple")
            title = "Konseling Pasangan"

        findViewById<TextView>(R.id.tv_title).text = title

        counselingPaymentPresenter = CounselingPaymentPresenter(this,this,this)
        // A voucher replaces the title; a free voucher also hides the information button, the
        // payment summary, the method tabs and the method list, because there is nothing to pay.
        if (intent.hasExtra("voucher")) {
            voucher = intent.getParcelableExtra("voucher")
            findViewById<TextView>(R.id.tv_title).text = "Redeem Voucher"

            if (voucher?.type == "free") {
                isVoucherFree = true
                findViewById<RelativeLayout>(R.id.btn_information).visibility = View.GONE
                findViewById<TextView>(R.id.tv_summary_payment).visibility = View.GONE
                findViewById<TextView>(R.id.tv_payment_method).visibility = View.GONE
                findViewById<LinearLayout>(R.id.tab_bar_payment).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_payment_method).visibility = View.GONE
            }
        }

        if (intent.hasExtra("selectedSchedule"))
            // The `!!` throws when the extra key exists but holds no parcelable of this type.
            selectedSchedule = intent.getParcelableExtra<CounselingPsychologistResponse.Data.DataSchedule>("selectedSchedule")!!
        if (intent.hasExtra("selectedPackage"))
            selectedPackageCounseling = intent.getParcelableExtra<PackageResponse.Data>("selectedPackage")!!

        // A bundled meditation package shows its row and hides the stepper; the meditation price
        // is formatted without any discount, since discountPriceMeditation is still 0 here.
        if (intent.hasExtra("selectedPackageMeditation")) {
            selectedPackageMeditation = intent.getParcelableExtra<PackageResponse.Data>("selectedPackageMeditation")!!

            findViewById<LinearLayout>(R.id.ln_meditation).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.view_stepper).visibility = View.GONE

            findViewById<TextView>(R.id.tv_package_name_meditation).text = selectedPackageMeditation?.name

            if (isLog()) Log.e("tag", "======== type ${selectedPackageMeditation?.expiredDays!! / 30}=======${selectedPackageMeditation?.expiredDays!! / 365}")
            // Picks the largest whole unit with integer division: 400 days gives 400/365 = 1 year,
            // 60 days gives 0 years and 60/30 = 2 months, 14 days gives 2 weeks, 5 days is shown
            // as 5 days; 45 days truncates to 1 month. A null expiredDays throws at the `!!`.
            if (selectedPackageMeditation?.expiredDays!! / 365 > 0)
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${(selectedPackageMeditation?.expiredDays!! / 365)} tahun"
            else if (selectedPackageMeditation?.expiredDays!! / 30 > 0)
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${(selectedPackageMeditation?.expiredDays!! / 30)} bulan"
            else if (selectedPackageMeditation?.expiredDays!! / 7 > 0)
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${(selectedPackageMeditation?.expiredDays!! / 7)} minggu"
            else
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${selectedPackageMeditation?.expiredDays} Hari"

            // Only an interval of exactly 0 gets the one-time purchase label; null or any other
            // value gets the subscription label.
            if (selectedPackageMeditation != null && selectedPackageMeditation?.subscriptionInterval != null && selectedPackageMeditation?.subscriptionInterval == 0) {
                findViewById<TextView>(R.id.tv_package_desc_meditation).text = "Beli Sekali"
            }
            else{
                findViewById<TextView>(R.id.tv_package_desc_meditation).text = "Langganan"
            }
            findViewById<TextView>(R.id.tv_price_meditation).text = getFormatPrice(selectedPackageMeditation?.priceTotal)

            findViewById<TextView>(R.id.tv_benefit_voucher_meditation).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_benefit_voucher_meditation).text =
                "Kamu hemat ${getFormatPrice(discountPriceMeditation)}"
            findViewById<TextView>(R.id.tv_voucher_meditation).text = "N/A"
            findViewById<TextView>(R.id.tv_benefit_voucher_meditation).visibility = View.GONE
        }
        if (intent.hasExtra("selectedScheduleHour"))
            selectedScheduleHour = intent.getParcelableExtra<CounselingPsychologistResponse.Data.DataSchedule.Hour>("selectedScheduleHour")!!
        if (intent.hasExtra("listHourAvailable"))
            dataListHourAvailable = intent.getParcelableArrayListExtra("listHourAvailable")

        setOnClick()
        initGetData()
        initUI()
    }

    /**
     * Stores priceLog, then fires three presenter requests whose answers come back later through
     * setupMethod, setupCC and setupCCToken, in no order this code fixes.
     */
    private fun initGetData() {
        priceLog = selectedPackageCounseling?.priceTotal
        counselingPaymentPresenter.getPricingMethod()
        counselingPaymentPresenter.getCreditCard()
        counselingPaymentPresenter.getEnviCard()
    }

    /**
     * Fills the static summary (package, counselor, date, time range, expiry, benefits, prices)
     * once, then wires the terms checkbox; it runs after the intent fields are set.
     */
    private fun initUI() {

        // Attaches the sheet callback and the card-field formatters before any user input can
        // reach them.
        initBottomSheetCC()

        // Any type other than "text", "call" or "video" leaves the image from the layout.
        when(selectedPackageCounseling?.counselingType) {
            "text" -> {
                findViewById<ImageView>(R.id.img_konseling).setImageDrawable(resources.getDrawable(R.drawable.ic_counseling_plus_chat_payment))
            }
            "call" -> {
                findViewById<ImageView>(R.id.img_konseling).setImageDrawable(resources.getDrawable(R.drawable.ic_counseling_plus_call_payment))
            }
            "video" -> {
                findViewById<ImageView>(R.id.img_konseling).setImageDrawable(resources.getDrawable(R.drawable.ic_counseling_plus_vidcall_payment))
            }
        }

        findViewById<TextView>(R.id.tv_name_package).text = selectedPackageCounseling?.name
        var type = ""
        if (selectedTypePackageCounseling == "plus")
            type = "Konseling Plus"
        else if (selectedTypePackageCounseling == "couple")
            type = "Konseling Pasangan"

        findViewById<TextView>(R.id.tv_type_counseling).text = type
        // Only the first character is upper-cased, so "premium" is shown as "Premium".
        findViewById<TextView>(R.id.tv_category).text =
                selectedPackageCounseling?.category?.replaceFirstChar { it.uppercase() }

        // Glide loads the counselor photo asynchronously; a null link leaves the view without a
        // loaded image.
        Glide.with(this).load(selectedSchedule.psycholog?.link)
            .into(findViewById<CircleImageView>(R.id.iv_profile_counselor))

        findViewById<TextView>(R.id.tv_name_counselor).text = selectedSchedule.psycholog?.name
        // The quoted 'Z' is matched as a literal character, so the timestamp is parsed in the
        // device's default time zone; a date string in another shape makes parse throw
        // ParseException.
        val sdfParse = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val sdf = SimpleDateFormat("EEEE, dd MMM yyyy", Locale("in","ID"))
        val d = sdfParse.parse(selectedSchedule.date.toString())

        // Expiry is counted from today, not from the session date: with expiredDays 30 the row
        // shows the date 30 days after now.
        val calExpired = Calendar.getInstance()
        selectedPackageCounseling?.let {
            it.expiredDays?.let { days ->
                calExpired.add(Calendar.DAY_OF_YEAR, days)
            }
        }
        // The hour text must look like "14:00:00"; it is parsed once for the start and once more
        // for a calendar that gets the duration added.
        val sdfTime = SimpleDateFormat("HH:mm:ss")
        val sdfTime2 = SimpleDateFormat("HH:mm",Locale("in","ID"))
        val d2 = sdfTime.parse(selectedScheduleHour.hour.toString())

        val d3 = sdfTime.parse(selectedScheduleHour.hour.toString())
        // Adding duration minutes gives the end time: start 14:00 with duration 60 yields 15:00,
        // shown as "14:00 - 15:00".
        val calCounseling = Calendar.getInstance()
        calCounseling.time = d3
        selectedPackageCounseling?.let {
            it.duration?.let { duration ->
                calCounseling.add(Calendar.MINUTE, duration)
            }
        }

        findViewById<TextView>(R.id.tv_detail_topic).text = ": $selectedTopicString"
        // "text" is shown as "Chat"; other types are capitalized, so "video" becomes "Video".
        findViewById<TextView>(R.id.tv_detail_type).text = if (selectedPackageCounseling?.counselingType == "text") ": Chat" else ": ${selectedPackageCounseling?.counselingType?.replaceFirstChar { it.uppercase() }}"
        findViewById<TextView>(R.id.tv_detail_duration).text = ": ${selectedPackageCounseling?.duration} Menit"
        findViewById<TextView>(R.id.tv_detail_session).text = ": ${selectedPackageCounseling?.totalSession} kali sesi"
        findViewById<TextView>(R.id.tv_detail_schedule).text = ": ${sdf.format(d)}"
        findViewById<TextView>(R.id.tv_detail_time).text = ": ${sdfTime2.format(d2)} - ${sdfTime2.format(calCounseling.time)}"
        findViewById<TextView>(R.id.tv_detail_expired).text = ": ${sdf.format(calExpired.time)}"

        // Clearing first keeps benefit rows from piling up if the summary is built again.
        findViewById<LinearLayout>(R.id.ll_benefit).removeAllViews()

        // Premium packages get two benefit rows; the benefit title stays hidden unless one of
        // these two blocks adds a row.
        if (selectedPackageCounseling?.category == "premium") {
            findViewById<TextView>(R.id.tv_title_benefit).visibility = View.VISIBLE
            val viewBenefit = LayoutInflater.from(this).inflate(R.layout.item_benefit_desc, null)
            viewBenefit.findViewById<TextView>(R.id.tv_benefit).text = Html.fromHtml("<b>+1 bulan akses premium</b> ke layanan <i>self-care</i> Serenia")
            findViewById<LinearLayout>(R.id.ll_benefit).addView(viewBenefit)
            val viewBenefit2 = LayoutInflater.from(this).inflate(R.layout.item_benefit_desc, null)
            viewBenefit2.findViewById<TextView>(R.id.tv_benefit).text = Html.fromHtml("Free <i>follow-up</i> antar sesi")
            findViewById<LinearLayout>(R.id.ll_benefit).addView(viewBenefit2)
        }

        // Adds one more row when the package allows changing psychologist; it can be combined with
        // the premium rows.
        if (selectedPackageCounseling?.changablePsycholog == true) {
            findViewById<TextView>(R.id.tv_title_benefit).visibility = View.VISIBLE
            val viewBenefit = LayoutInflater.from(this).inflate(R.layout.item_benefit_desc, null)
            viewBenefit.findViewById<TextView>(R.id.tv_benefit).text = Html.fromHtml("Garansi ganti psikolog")
            findViewById<LinearLayout>(R.id.ll_benefit).addView(viewBenefit)
        }

        // With a voucher every price comes from haveVoucher; otherwise the package's own priceCut
        // decides whether a discount is shown.
        if (voucher != null) {
            haveVoucher()
        } else {
            // Savings are initialPrice minus priceTotal: initial 300000 and total 250000 show
            // 50000; either field being null throws at the `!!`.
            if (selectedPackageCounseling?.priceCut != null && selectedPackageCounseling?.priceCut != 0) {
                findViewById<View>(R.id.divider_discount_counseling).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_discount_counseling).visibility = View.GONE
                findViewById<TextView>(R.id.tv_price_counseling).text =
                    getFormatPrice(selectedPackageCounseling?.priceTotal)
                findViewById<TextView>(R.id.tv_benefit_voucher).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_benefit_voucher).text =
                    "Kamu hemat ${getFormatPrice((selectedPackageCounseling?.initialPrice!! - selectedPackageCounseling?.priceTotal!!))}"
                // A priceCut above 100 is read as an amount and formatted as a price, otherwise as
                // a percentage: 50000 shows as a price, 20 shows "DISKON 20%". haveVoucher uses
                // the same threshold.
                if (selectedPackageCounseling?.priceCut!! > 100)
                    findViewById<TextView>(R.id.tv_voucher_counseling).text =
                        getFormatPrice(selectedPackageCounseling?.priceCut).toString()
                else
                    findViewById<TextView>(R.id.tv_voucher_counseling).text =
                        "DISKON ${selectedPackageCounseling?.priceCut}%"

                // The total is the plain sum of the package prices, as no voucher applies on this
                // branch.
                if (selectedPackageMeditation != null)
                    findViewById<TextView>(R.id.tv_total).text =
                        getFormatPrice(selectedPackageCounseling?.priceTotal!! + selectedPackageMeditation?.priceTotal!!)
                else
                    findViewById<TextView>(R.id.tv_total).text =
                        getFormatPrice(selectedPackageCounseling?.priceTotal)

                findViewById<TextView>(R.id.tv_voucher_counseling).background = resources.getDrawable(R.drawable.rounded_dashed_orange)
                findViewById<TextView>(R.id.tv_voucher_counseling).setTextColor(resources.getColor(R.color.colorAccentLight))

                // The gradient runs from x 0 to the measured width of the current label text, so
                // the label must already hold its final text; CLAMP repeats the end colors beyond
                // that width.
                val paintView: TextPaint = findViewById<TextView>(R.id.tv_voucher_counseling).paint
                val width = paintView.measureText(findViewById<TextView>(R.id.tv_voucher_counseling).text.toString())
                val mTextShader = LinearGradient(0f, 0f, width, findViewById<TextView>(R.id.tv_voucher_counseling).textSize, intArrayOf(
                    resources.getColor(R.color.colorAccentLight),
                    resources.getColor(R.color.colorAccent)), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
                findViewById<TextView>(R.id.tv_voucher_counseling).paint.shader = mTextShader

                // The meditation label gets the same badge look, with the gradient width measured
                // from its own text.
                findViewById<TextView>(R.id.tv_voucher_meditation).background = resources.getDrawable(R.drawable.rounded_dashed_orange)
                findViewById<TextView>(R.id.tv_voucher_meditation).setTextColor(resources.getColor(R.color.colorAccentLight))

                val paintView2: TextPaint = findViewById<TextView>(R.id.tv_voucher_meditation).paint
                val width2 = paintView2.measureText(findViewById<TextView>(R.id.tv_voucher_meditation).text.toString())
                val mTextShader2 = LinearGradient(0f, 0f, width2, findViewById<TextView>(R.id.tv_voucher_meditation).textSize, intArrayOf(
                    resources.getColor(R.color.colorAccentLight),
                    resources.getColor(R.color.colorAccent)), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
                findViewById<TextView>(R.id.tv_voucher_meditation).paint.shader = mTextShader2
            }
            else {
                // Without a discount both discount rows are hidden and the counseling label loses
                // its badge background and goes back to the normal text color.
                findViewById<TextView>(R.id.tv_price_counseling).text =
                    getFormatPrice(selectedPackageCounseling?.priceTotal)
                findViewById<TextView>(R.id.tv_benefit_voucher).visibility = View.GONE
                findViewById<TextView>(R.id.tv_voucher_counseling).text = "N/A"
                findViewById<View>(R.id.divider_discount_meditation).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_discount_meditation).visibility = View.GONE
                findViewById<View>(R.id.divider_discount_counseling).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_discount_counseling).visibility = View.GONE
                findViewById<TextView>(R.id.tv_voucher_counseling).background = null
                findViewById<TextView>(R.id.tv_voucher_counseling).setTextColor(resources.getColor(R.color.textColor))

                if (selectedPackageMeditation != null)
                    findViewById<TextView>(R.id.tv_total).text =
                        getFormatPrice(selectedPackageCounseling?.priceTotal!! + selectedPackageMeditation?.priceTotal!!)
                else
                    findViewById<TextView>(R.id.tv_total).text =
                        getFormatPrice(selectedPackageCounseling?.priceTotal)
            }
        }

        // The clickable span covers the fixed character range 34 to 54 of this sentence, so any
        // change to the wording needs new indexes.
        val stringTNC = "Saya telah membaca dan menyetujui syarat dan ketentuan"
        val ss = SpannableString(stringTNC)
        val clickableSpanTNC: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                showDialogTNC()
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorPrimary);
                ds.isUnderlineText = false
            }
        }

        ss.setSpan(clickableSpanTNC, 34, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<CheckBox>(R.id.checkTNC).text = ss
        // Without LinkMovementMethod the span would draw but taps would not reach its onClick.
        findViewById<CheckBox>(R.id.checkTNC).movementMethod = LinkMovementMethod.getInstance()

        // Any change of the checkbox re-runs the pay-button rules, since the terms box is one of
        // their conditions.
        findViewById<CheckBox>(R.id.checkTNC).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                buttonView.buttonTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorPrimary)
            }
            else {
                buttonView.buttonTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorGray2)
            }
            onChangeButtonPay()
        }
    }

    /**
     * Shows voucher pricing: it picks one counseling content and one meditation content from the
     * voucher, computes each discount, styles the labels and writes the total; any part without a
     * matching content is skipped.
     */
    private fun haveVoucher() {
        findViewById<LinearLayout>(R.id.view_stepper).visibility = View.GONE
        // A free voucher changes the pay button's label, because no payment follows.
        if(isVoucherFree)
            findViewById<Button>(R.id.btn_payment_now).text = "Lanjut"

        // firstOrNull takes the first matching content only; a voucher with no counseling content
        // leaves voucherCounseling null and skips the counseling block below.
        voucherCounseling = voucher?.contents?.firstOrNull {
            it.`package`.packageType in listOf("konseling", "call", "text", "video")
        }
        voucherMeditation = voucher?.contents?.firstOrNull {
            it.`package`.packageType in listOf("meditasi")
        }

        voucherCounseling?.let {
            // A "percentage" voucher takes that share of the package price with integer math, so
            // 200000 at 25 gives 50000; any other type uses discountValue as an amount. A null
            // price or discountValue throws at the `!!`.
            discountPriceCounseling = if (voucher?.type == "percentage")
                (it.`package`?.priceTotal!! * it.discountValue!!) / 100
            else
                it.discountValue
            findViewById<TextView>(R.id.tv_price_counseling).text = getFormatPrice((it.`package`?.priceTotal))
            findViewById<TextView>(R.id.tv_benefit_voucher).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_benefit_voucher).text =
                "Kamu hemat ${getFormatPrice((discountPriceCounseling))}"

            // A zero discount hides the discount row and the savings line and shows "N/A".
            if (it.discountValue == 0) {
                findViewById<TextView>(R.id.tv_voucher_counseling).text = "N/A"
                findViewById<View>(R.id.divider_discount_counseling).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_discount_counseling).visibility = View.GONE
                findViewById<TextView>(R.id.tv_benefit_voucher).visibility = View.GONE
            }
            else {
                // Same rule as for priceCut: above 100 is shown as an amount, otherwise as a
                // percent; for a free voucher the label is then overwritten.
                if (it.discountValue!! > 100)
                    findViewById<TextView>(R.id.tv_voucher_counseling).text =
                        getFormatPrice((it.discountValue)).toString()
                else
                    findViewById<TextView>(R.id.tv_voucher_counseling).text = "DISKON ${it.discountValue}%"
                if(isVoucherFree) findViewById<TextView>(R.id.tv_voucher_counseling).text = "PAKET FREE"

                findViewById<TextView>(R.id.tv_voucher_counseling).background = resources.getDrawable(R.drawable.rounded_dashed_orange)
                findViewById<TextView>(R.id.tv_voucher_counseling).setTextColor(resources.getColor(R.color.colorAccentLight))

                val paintView: TextPaint = findViewById<TextView>(R.id.tv_voucher_counseling).paint
                val width = paintView.measureText(findViewById<TextView>(R.id.tv_voucher_counseling).text.toString())
                val mTextShader = LinearGradient(0f, 0f, width, findViewById<TextView>(R.id.tv_voucher_counseling).textSize, intArrayOf(
                    resources.getColor(R.color.colorAccentLight),
                    resources.getColor(R.color.colorAccent)), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
                findViewById<TextView>(R.id.tv_voucher_counseling).paint.shader = mTextShader
            }
        }

        // A meditation content makes the meditation row visible even when no meditation package
        // came in the intent.
        voucherMeditation?.let {
            findViewById<LinearLayout>(R.id.ln_meditation).visibility = View.VISIBLE

            // Same discount formula as for counseling: 100000 at 10 percent gives 10000.
            discountPriceMeditation = if (voucher?.type == "percentage")
                (it.`package`?.priceTotal!! * it.discountValue!!) / 100
            else
                it.discountValue
            findViewById<TextView>(R.id.tv_package_name_meditation).text = it.`package`?.name

            if (isLog()) Log.e("tag", "======== type ${it.`package`?.expiredDays!! / 30}=======${it.`package`?.expiredDays!! / 365}")
            // Same largest-whole-unit choice as in onMain, applied to the voucher's package: 365
            // days gives 1 year, 90 days gives 3 months.
            if (it.`package`?.expiredDays!! / 365 > 0)
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${(it.`package`?.expiredDays!! / 365)} tahun"
            else if (it.`package`?.expiredDays!! / 30 > 0)
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${(it.`package`?.expiredDays!! / 30)} bulan"
            else if (it.`package`?.expiredDays!! / 7 > 0)
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${(it.`package`?.expiredDays!! / 7)} minggu"
            else
                findViewById<TextView>(R.id.tv_package_detail_meditation).text =
                    "Akses ke semua konten Meditasi dan Lelap selama ${it.`package`?.expiredDays} Hari"

            // Unlike onMain, a null interval here also gets the subscription label, because only
            // exactly 0 matches.
            if (it.`package`?.subscriptionInterval == 0) {
                findViewById<TextView>(R.id.tv_package_desc_meditation).text = "Beli Sekali"
            }
            else{
                findViewById<TextView>(R.id.tv_package_desc_meditation).text = "Langganan"
            }
            findViewById<TextView>(R.id.tv_price_meditation).text = getFormatPrice((it.`package`?.priceTotal))
            findViewById<TextView>(R.id.tv_benefit_voucher_meditation).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_benefit_voucher_meditation).text =
                "Kamu hemat ${getFormatPrice((discountPriceMeditation))}"

            if (it.discountValue == 0) {
                findViewById<TextView>(R.id.tv_voucher_meditation).text = "N/A"
                findViewById<View>(R.id.divider_discount_meditation).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_discount_meditation).visibility = View.GONE
                findViewById<TextView>(R.id.tv_benefit_voucher_meditation).visibility = View.GONE
            }
            else {
                if (it.discountValue!! > 100)
                    findViewById<TextView>(R.id.tv_voucher_meditation).text =
                        getFormatPrice((it.discountValue)).toString()
                else
                    findViewById<TextView>(R.id.tv_voucher_meditation).text = "DISKON ${it.discountValue}%"
                if(isVoucherFree) findViewById<TextView>(R.id.tv_voucher_meditation).text = "PAKET FREE"

                findViewById<TextView>(R.id.tv_voucher_meditation).background = resources.getDrawable(R.drawable.rounded_dashed_orange)
                findViewById<TextView>(R.id.tv_voucher_meditation).setTextColor(resources.getColor(R.color.colorAccentLight))

                val paintView: TextPaint = findViewById<TextView>(R.id.tv_voucher_meditation).paint
                val width = paintView.measureText(findViewById<TextView>(R.id.tv_voucher_meditation).text.toString())
                val mTextShader = LinearGradient(0f, 0f, width, findViewById<TextView>(R.id.tv_voucher_meditation).textSize, intArrayOf(
                    resources.getColor(R.color.colorAccentLight),
                    resources.getColor(R.color.colorAccent)), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
                findViewById<TextView>(R.id.tv_voucher_meditation).paint.shader = mTextShader
            }
        }

        // Adds price minus discount for each present content: (200000 - 50000) + (100000 - 10000)
        // = 240000. With neither content present tv_total keeps its current text.
        if (voucherCounseling != null && voucherMeditation != null)
            findViewById<TextView>(R.id.tv_total).text =
                getFormatPrice(((voucherCounseling?.`package`?.priceTotal!! - discountPriceCounseling!!) + (voucherMeditation?.`package`?.priceTotal!! - discountPriceMeditation!!)))
        else if (voucherCounseling != null)
            findViewById<TextView>(R.id.tv_total).text =
                getFormatPrice(((voucherCounseling?.`package`?.priceTotal!! - discountPriceCounseling!!)))
        else if (voucherMeditation != null)
            findViewById<TextView>(R.id.tv_total).text =
                getFormatPrice(voucherMeditation?.`package`?.priceTotal!! - discountPriceMeditation!!)
    }

    /**
     * Couples the card bottom sheet with the main screen: while expanded a backdrop shows and
     * every view under view_main is disabled; collapsing undoes both. Other states such as
     * dragging change nothing.
     */
    private fun initBottomSheetCC() {
        val behavior = BottomSheetBehavior.from(findViewById<ScrollView>(R.id.ln_card))
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<View>(R.id.bg_card).visibility = View.VISIBLE
                        enableDisableView(findViewById<ConstraintLayout>(R.id.view_main), false)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<View>(R.id.bg_card).visibility = View.GONE
                        enableDisableView(findViewById<ConstraintLayout>(R.id.view_main), true)
                    }
                    else -> { }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // Formats the card number as the user types, and the guard on current stops the re-entry
        // caused by s.replace below, since the second pass sees the already formatted text.
        findViewById<EditText>(R.id.edt_nomor).addTextChangedListener(object : TextWatcher {
            private var current = ""
            private val nonDigits = Regex("[^\\d]")

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() != current) {
                    // Strips spaces and any other non-digits, then groups by four:
                    // 4111111111111111 becomes "4111 1111 1111 1111", 19 characters, the length
                    // checkCC expects.
                    val clean = nonDigits.replace(s.toString(), "")

                    // With more than 16 digits current is not updated, so the replace puts back
                    // the previous text and the extra digit is dropped; input filters are cleared
                    // so a layout length limit cannot cut the inserted spaces.
                    if (clean.length <= 16) {
                        current = clean.chunked(4).joinToString(" ")

                        s.filters = arrayOf()
                    }
                    s.replace(0, s.length, current, 0, current.length)
                }

                checkCC()
            }
        })

        // Formats the expiry as MM/YY: up to four digits are split in pairs, so 1226 becomes
        // "12/26" (5 characters); a fifth digit is dropped the same way as for the card number.
        findViewById<EditText>(R.id.edt_masa).addTextChangedListener(object : TextWatcher {
            private var current = ""
            private val nonDigits = Regex("[^\\d]")

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() != current) {
                    val clean = nonDigits.replace(s.toString(), "")

                    if (clean.length <= 4) {
                        current = clean.chunked(2).joinToString("/")

                        s.filters = arrayOf()
                    }
                    s.replace(0, s.length, current, 0, current.length)
                }

                checkCC()
            }
        })

        // The CVV is not reformatted; each change only re-checks the card button.
        findViewById<EditText>(R.id.edt_cvv).addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                checkCC()
            }
        })

        findViewById<EditText>(R.id.edt_nomor).clearFocus()
        findViewById<EditText>(R.id.edt_cvv).clearFocus()
        findViewById<EditText>(R.id.edt_masa).clearFocus()
    }

    /**
     * Only recolors the confirm button: the lengths 19, 5 and 3 match the formatted number, MM/YY
     * and a three-digit CVV. The button stays clickable, and onClick repeats the same test before
     * doing anything.
     */
    private fun checkCC() {
        if (findViewById<EditText>(R.id.edt_nomor).length() == 19 && findViewById<EditText>(R.id.edt_masa).length() == 5 && findViewById<EditText>(R.id.edt_cvv).length() == 3) {
            findViewById<Button>(R.id.btn_check_cc).backgroundTintList = null
        } else {
            findViewById<Button>(R.id.btn_check_cc).backgroundTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
        }
    }

    /**
     * Walks the whole view tree depth-first so every descendant gets the same enabled state, not
     * just the root.
     */
    private fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (idx in 0 until view.childCount) {
                enableDisableView(view.getChildAt(idx), enabled)
            }
        }
    }

    /**
     * Shows the terms page in a WebView inside a dialog that cannot be cancelled, so only the back
     * button closes it; caching is off so the page is fetched each time.
     */
    fun showDialogTNC() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_eula)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val webview = dialog.findViewById<View>(R.id.webview) as WebView
        webview.settings.javaScriptEnabled = true
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.loadUrl("https://terms.example/syaratjepa.html")

        val backButton = dialog.findViewById<View>(R.id.backButton) as ImageView
        backButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Offered when a "gopay" row is tapped while the balance is unknown: one button starts the
     * linking screen, the other re-enters onClickMethod with isSkipGopay true so the row is
     * selected without a balance.
     */
    private fun showDialogGopayPaymentMethod(v: View, data: PricingMethod.DataMethod, position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnLanjut = dialog.findViewById(R.id.btn_next) as Button
        val btnSkip = dialog.findViewById(R.id.btn_cancel) as Button
        val tvDesc = dialog.findViewById(R.id.tv_detail) as TextView

        btnLanjut.text = "Hubungkan"
        btnSkip.text = "Lewati"
        tvDesc.text = toSpanned("Akun Gopay mu belum terhubung nih. Untuk memudahkan pembayaran ke depan, silakan hubungkan terlebih dahulu akun Gopaymu dengan akun Serenia ya..")

        btnLanjut.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        btnLanjut.setTextColor(resources.getColor(R.color.colorWhite))
        btnSkip.background = resources.getDrawable(R.drawable.rounded_orange)
        btnSkip.setTextColor(resources.getColor(R.color.colorAccentLight))

        btnLanjut.setOnClickListener {
            dialog.dismiss()
            val i = Intent(applicationContext, HubungkanGopayActivity::class.java)
            // The linking screen reports back through onActivityResult, where a "wantBalance"
            // extra triggers a balance refresh.
            startActivityForResult(i, 77)
        }
        btnSkip.setOnClickListener {
            dialog.dismiss()
            onClickMethod(v, data, position, true)
        }
        dialog.show()
    }

    /**
     * Every listener is this activity, so onClick dispatches on the view id.
     */
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.btn_information).setOnClickListener(this)
        findViewById<Button>(R.id.btn_payment_now).setOnClickListener(this)

        findViewById<Button>(R.id.btn_check_cc).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel_cc).setOnClickListener(this)

        findViewById<TextView>(R.id.tab_ewallet).setOnClickListener(this)
        findViewById<TextView>(R.id.tab_bank).setOnClickListener(this)
        findViewById<TextView>(R.id.tab_cc).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The information screen is started with request code 9, which onActivityResult does
            // not handle.
            R.id.btn_back -> onBackPressed()
            R.id.btn_information -> {
                val i = Intent(this, MoreRuleCounselingActivity::class.java)
                i.putExtra("type", "plus")
                startActivityForResult(i, 9)
            }
            R.id.btn_check_cc -> {
                // Tokenizes the card: it enables scripts, exposes JavaScriptInterface to the page
                // as "Android" for its callbacks, fills cc.html with the card data and shows a
                // progress dialog that postToken or errorToken later hides.
                if (findViewById<EditText>(R.id.edt_nomor).length() == 19 && findViewById<EditText>(R.id.edt_masa).length() == 5 && findViewById<EditText>(R.id.edt_cvv).length() == 3) {
                    findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
                    findViewById<WebView>(R.id.webview).settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    findViewById<WebView>(R.id.webview).addJavascriptInterface(JavaScriptInterface(this), "Android")

                    // Hides the soft keyboard from whichever view has focus so the progress dialog
                    // is not covered.
                    val view = this.currentFocus
                    view?.let { v ->
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.hideSoftInputFromWindow(v.windowToken, 0)
                    }

                    // "12/26" splits into month "12" and year "26"; the year is sent as "2026" by
                    // adding the "20" prefix below.
                    val m = findViewById<EditText>(R.id.edt_masa).text.toString().split("/")
                    // The whole asset is read into one buffer and its placeholders are replaced by
                    // plain text substitution.
                    val inputStream = assets.open("cc.html")
                    val buffer = ByteArray(inputStream.available())
                    inputStream.read(buffer)
                    inputStream.close()
                    var myHtmlString = String(buffer)
                    myHtmlString = myHtmlString.replace("%ENVI%", ccEnvi)
                    myHtmlString = myHtmlString.replace("%CLIENT%", ccClient)
                    myHtmlString =
                        myHtmlString.replace("%CARD_NUMBER%", findViewById<EditText>(R.id.edt_nomor).text.toString().replace(" ", ""))
                    myHtmlString = myHtmlString.replace("%CARD_EXP_MONTH%", m[0])
                    myHtmlString = myHtmlString.replace("%CARD_EXP_YEAR%", "20${m[1]}")
                    myHtmlString =
                        myHtmlString.replace("%CARD_CVV%", findViewById<EditText>(R.id.edt_cvv).text.toString().replace(" ", ""))
                    // The asset base URL lets relative references in the page resolve against the
                    // app's assets.
                    findViewById<WebView>(R.id.webview).loadDataWithBaseURL(
                        "file:///android_asset/cc.html",
                        myHtmlString,
                        "text/html",
                        "UTF-8",
                        null
                    )
                    showProgressDialog(true)
                }
            }
            R.id.btn_cancel_cc -> {
                // Collapsing the sheet fires the sheet callback, which re-enables the main view.
                val behavior = BottomSheetBehavior.from(findViewById<ScrollView>(R.id.ln_card))
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            R.id.tab_ewallet -> clickTabPaymentMethod("ewallet")
            R.id.tab_bank -> clickTabPaymentMethod("bank")
            R.id.tab_cc -> clickTabPaymentMethod("cc")
            R.id.btn_payment_now -> {
                // Logs an analytics event for the payment type before saving; an identifier
                // outside the three listed logs nothing.
                when (selectedType?.identifier.toString()) {
                    "emoney" -> sendAmplitude(this@CounselingPaymentActivity, "emoney_processing")
                    "transfer" -> sendAmplitude(this@CounselingPaymentActivity, "bank_transfer_processing")
                    "cc" -> sendAmplitude(this@CounselingPaymentActivity, "credit_card_processing")
                }
                paymentSave()
            }
        }
    }

    /**
     * Switching tabs changes selectedType, clears any chosen method, builds a new adapter over
     * that group's methods and highlights only the pressed tab.
     */
    private fun clickTabPaymentMethod(tab: String) {
        when (tab) {
            "bank" -> {
                selectedType = listPaymentMethod[0]
                clearPaymentMethod()
                // Each tab gets a fresh adapter, so per-adapter values such as the balance are set
                // again below only for the e-wallet tab.
                counselingPaymentAdapter = CounselingPaymentAdapter(listPaymentMethod[0].methods, this)

                findViewById<TextView>(R.id.tab_bank).setTextColor(resources.getColor(R.color.colorWhite))
                findViewById<TextView>(R.id.tab_ewallet).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_cc).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_bank).background = resources.getDrawable(R.drawable.today_bg)
                findViewById<TextView>(R.id.tab_ewallet).background = null
                findViewById<TextView>(R.id.tab_cc).background = null
            }
            "ewallet" -> {
                selectedType = listPaymentMethod[1]
                clearPaymentMethod()
                counselingPaymentAdapter = CounselingPaymentAdapter(listPaymentMethod[1].methods, this)

                findViewById<TextView>(R.id.tab_ewallet).setTextColor(resources.getColor(R.color.colorWhite))
                findViewById<TextView>(R.id.tab_bank).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_cc).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_ewallet).background = resources.getDrawable(R.drawable.today_bg)
                findViewById<TextView>(R.id.tab_bank).background = null
                findViewById<TextView>(R.id.tab_cc).background = null
                // The adapter gets the balance and counseling price only once setupBalance has
                // run; until then it has neither.
                if (gopayBalance != null) {
                    counselingPaymentAdapter.gopayBalance = gopayBalance
                    counselingPaymentAdapter.priceLog = priceLog
                }
            }
            "cc" -> {
                selectedType = listPaymentMethod[2]
                clearPaymentMethod()
                counselingPaymentAdapter = CounselingPaymentAdapter(listPaymentMethod[2].methods, this)

                findViewById<TextView>(R.id.tab_cc).setTextColor(resources.getColor(R.color.colorWhite))
                findViewById<TextView>(R.id.tab_bank).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_ewallet).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(R.id.tab_cc).background = resources.getDrawable(R.drawable.today_bg)
                findViewById<TextView>(R.id.tab_bank).background = null
                findViewById<TextView>(R.id.tab_ewallet).background = null
            }
        }
        // The layout manager is set again on every switch before the new adapter is attached.
        setRecycleViewVertical(findViewById(R.id.rv_payment_method), applicationContext)
        findViewById<RecyclerView>(R.id.rv_payment_method).adapter = counselingPaymentAdapter
        counselingPaymentAdapter.notifyDataSetChanged()
    }

    /**
     * Clears the selection in every group, not just the visible one, so no row stays marked after
     * a tab switch.
     */
    private fun clearPaymentMethod() {
        selectedMethod = null
        // selectedMethod is already null here, so the button is disabled unless the voucher is
        // free.
        onChangeButtonPay()
        for (paymentMethod in listPaymentMethod)
            for (method in paymentMethod.methods)
                method.selected = false
    }

    /**
     * Enables the pay button only when the rules hold: a free voucher needs just the terms box;
     * otherwise the terms box and a selected method are needed, and for the "gopay" method with a
     * known balance the counseling price must not exceed it.
     */
    private fun onChangeButtonPay() {
        if (isVoucherFree) {
            if (findViewById<CheckBox>(R.id.checkTNC).isChecked) {
                findViewById<Button>(R.id.btn_payment_now).isEnabled = true
                findViewById<Button>(R.id.btn_payment_now).backgroundTintList = null
            }
            else {
                findViewById<Button>(R.id.btn_payment_now).isEnabled = false
                findViewById<Button>(R.id.btn_payment_now).backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }
        else {
            if (findViewById<CheckBox>(R.id.checkTNC).isChecked && selectedMethod != null) {
                if (selectedMethod?.identifier == "gopay" && gopayBalance != null) {
                    // With priceLog 250000 and balance 100000 the button is disabled; with balance
                    // 300000 it is enabled. priceLog leaves out any meditation price.
                    if (priceLog!! > gopayBalance!!) {
                        findViewById<Button>(R.id.btn_payment_now).isEnabled = false
                        findViewById<Button>(R.id.btn_payment_now).backgroundTintList =
                            ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
                    } else {
                        findViewById<Button>(R.id.btn_payment_now).isEnabled = true
                        findViewById<Button>(R.id.btn_payment_now).backgroundTintList = null
                    }
                }
                else {
                    findViewById<Button>(R.id.btn_payment_now).isEnabled = true
                    findViewById<Button>(R.id.btn_payment_now).backgroundTintList = null
                }
            }
            else  {
                findViewById<Button>(R.id.btn_payment_now).isEnabled = false
                findViewById<Button>(R.id.btn_payment_now).backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }
    }

    /**
     * Walks every group so that, across all tabs, only rows with the tapped id stay marked; a
     * "gopay" row is selected only when the balance is known or the dialog was skipped, otherwise
     * the connect dialog is shown.
     */
    override fun onClickMethod(v: View, data: PricingMethod.DataMethod, position: Int, isSkipGopay: Boolean) {
        for (listData in listPaymentMethod) {
            val list = listData.methods
            for (x in list) {
                if (x.id == data.id) {
                    if (x.identifier == "gopay") {
                        if (isSkipGopay == true || gopayBalance != null) {
                            selectedMethod = data
                            onChangeButtonPay()
                            x.selected = x.id == data.id
                            // identifier2 records which group the chosen method belongs to.
                            if (x.id == data.id) data.identifier2 = listData.identifier
                        }
                        else {
                            showDialogGopayPaymentMethod(v, data, position)
                        }
                    }
                    else {
                        selectedMethod = data
                        onChangeButtonPay()
                        x.selected = x.id == data.id
                        if (x.id == data.id) data.identifier2 = listData.identifier
                    }
                } else
                    x.selected = x.id == data.id
            }
        }
        // The type identifier is lower-cased with spaces turned into underscores, so "E Wallet" is
        // logged as "e_wallet"; a null method is logged as "null".
        sendAmplitude(
            this,
            "view_redeem_voucher",
            "payment_method",
            "payment_type",
            selectedMethod?.identifier.toString(),
            selectedType?.identifier.toString().lowercase().replace(" ", "_")
        )
        // Redraws the rows so the changed selected flags show.
        counselingPaymentAdapter.notifyDataSetChanged()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Must run before any tab is clicked because listPaymentMethod is assigned here; it opens the
     * e-wallet tab by default and then asks for wallet data, answered by setupBalance.
     */
    override fun setupMethod(list: List<PricingMethod.DataResult>) {
        listPaymentMethod = list
        clickTabPaymentMethod("ewallet")
        counselingPaymentPresenter.getGopay()
    }

    /**
     * Card tokenizing failed: the sheet collapses, which re-enables the main view, and the
     * progress dialog is hidden.
     */
    private fun failedCC() {
        val behavior = BottomSheetBehavior.from(findViewById<ScrollView>(R.id.ln_card))
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        showProgressDialog(false)
    }

    /**
     * Called on the UI thread by postToken after tokenPayment is set; the card is saved only when
     * the switch is on, then the order goes through the same availability check as paymentSave.
     */
    private fun saveCC() {
        if (findViewById<Switch>(R.id.switch_cc).isChecked) {
            val m = findViewById<EditText>(R.id.edt_masa).text.toString().split("/")
            counselingPaymentPresenter.saveCreditCard(findViewById<EditText>(R.id.edt_nomor).text.toString().replace(" ", ""), m[0], m[1])
        }
        val behavior = BottomSheetBehavior.from(findViewById<ScrollView>(R.id.ln_card))
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        showProgressDialog(false)
        // Passes the topic id from the text before "***", 0 as method id when none is selected,
        // and the "recommendation" extra defaulting to false; a null package id throws at the
        // `!!`.
        counselingPaymentPresenter.getCheckAvailablePsychologist(
            selectedSchedule, selectedPackageCounseling, selectedScheduleHour,
            selectedPackageCounseling?.id!!, selectedTopic?.split("***")?.first()?.toInt(),
            selectedType?.identifier.toString(), if (selectedMethod == null) 0 else selectedMethod?.id?.toInt()!!,
            tokenPayment, selectedSchedule.psychologId.toString(), "plus",
            voucher?.voucher, intent.getBooleanExtra("recommendation", false),
            selectedPackageMeditation?.id, isVoucherFree, selectedTypePackageCounseling.toString()
        )
    }

    /**
     * Rebuilds the expiry by putting the second part of the split before the first: "26-12" gives
     * "1226", which the expiry watcher then shows as "12/26".
     */
    override fun setupCC(data: JSONObject) {
        val e = data.getString("cardExpire").split("-")
        // setText runs the number watcher, so a saved number of bare digits is grouped in fours.
        findViewById<EditText>(R.id.edt_nomor).setText(data.getString("cardNumber"))
        findViewById<EditText>(R.id.edt_masa).setText("${e[1]}${e[0]}")
    }

    /**
     * Fills ccEnvi and ccClient for the card page; a missing key throws JSONException.
     */
    override fun setupCCToken(data: JSONObject) {
        ccEnvi = data.getString("mode")
        ccClient = data.getString("key")
    }

    /**
     * Reads the wallet balance from the option named "GOPAY_WALLET": "150000.00" becomes 150000
     * after the ".00" suffix is removed; any other decimal part makes toInt throw.
     */
    override fun setupBalance(data: JSONObject) {
        val metadata = data.getJSONObject("metadata")

        metadata.getJSONArray("payment_options").let { paymentOptions ->
            for (i in 0 until paymentOptions.length()) {
                val paymentOption = paymentOptions.getJSONObject(i)
                if (paymentOption.getString("name") == "GOPAY_WALLET") {
                    gopayBalance = paymentOption.getJSONObject("balance").getString("value")
                        .replace(".00", "").toInt()
                    // The adapter gets the balance together with the price so it can compare them,
                    // then redraws.
                    counselingPaymentAdapter.gopayBalance = gopayBalance
                    counselingPaymentAdapter.priceLog = priceLog
                    counselingPaymentAdapter.notifyDataSetChanged()
                }
                tokenGopay = paymentOption.getString("token")
            }
        }
    }

    /**
     * Starts the status job first so payment status is tracked while the waiting screen is open;
     * the waiting screen gets "wantHome" and reports through request code 77.
     */
    override fun gotoWaiting() {
        startThankYouService()
        val i = Intent(applicationContext, WaitingActivity::class.java)
        i.putExtra("type", "konseling")
        i.putExtra("wantHome", true)
        startActivityForResult(i, 77)
    }

    /**
     * Routes the checkout answer: a "payment_type" key selects app, WebView or waiting handling; a
     * "paymentType" key with purpose "chsubscribe", or neither key, opens the subscription screen
     * as a new cleared task with "thank" set.
     */
    override fun setupCheckout(data: JSONObject) {
        if (data.has("payment_type")) {
            when (data.getString("payment_type")) {
                "akulaku" -> {
                    // Opens the redirect URL in one specific app when it is installed and moves to
                    // the waiting screen three seconds later; without the app the URL opens in the
                    // in-app WebView.
                    val deepURL = data.getString("redirect_url")
                    if (isLog()) Log.e("tag", "========= noted: deeplink purchase akulaku $deepURL")
                    val defaultUri = Uri.parse(deepURL)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = defaultUri
                    intent.setPackage("io.silvrr.installment")
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                        // The Handler is built on the main thread's looper, so gotoWaiting runs on
                        // the UI thread after the 3000 ms delay.
                        Handler().postDelayed({
                            gotoWaiting()
                        }, 3000)
                    } else {
                        openUrl(deepURL)
                    }
                }
                "gopay", "shopeepay" -> {
                    // Scans every action; app links go to deepURL and QR or web links go to url,
                    // and a later action with one of these names overwrites an earlier value.
                    if (data.has("actions")) {
                        var deepURL = ""
                        var url = ""
                        val actions = data.getJSONArray("actions")
                        for (i in 0 until actions.length()) {
                            val action = actions[i] as JSONObject

                            if (action.getString("name") == "deeplink-redirect")
                                deepURL = action.getString("url")
                            if (action.getString("name") == "generate-qr-code")
                                url = action.getString("url")
                            if (action.getString("name") == "verification-link-app")
                                deepURL = action.getString("url")
                            if (action.getString("name") == "verification-link-url")
                                url = action.getString("url")
                        }
                        if (isLog()) Log.e("tag", "========= noted: deeplink purchase $deepURL")
                        if (deepURL != "") {
                            val defaultUri = Uri.parse(deepURL)
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = defaultUri
                            // The view intent is limited to the app of the matching payment type,
                            // so resolveActivity below reports whether that app is installed.
                            if (data.getString("payment_type") == "gopay")
                                intent.setPackage("com.gojek.app")
                            else if (data.getString("payment_type") == "shopeepay")
                                intent.setPackage("com.shopee.id")


                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                                Handler().postDelayed({
                                    gotoWaiting()
                                }, 3000)
                            } else {
                                //check kalo ada url jadikan url
                                startThankYouService()
                                val intent = Intent(applicationContext, WebViewActivity::class.java)
                                // Without the app the WebView gets url, or deepURL when url is
                                // empty or isDev() is true.
                                intent.putExtra("url", if (url == "" || isDev()) deepURL else url)
                                startActivityForResult(intent, 77)
                            }
                        } else {
                            // Without any app link the QR or web link opens in the WebView with
                            // the waiting flag set.
                            startThankYouService()
                            val intent = Intent(applicationContext, WebViewActivity::class.java)
                            intent.putExtra("url", url)
                            intent.putExtra("waiting", true)
                            intent.putExtra("title", "Gopay")
                            startActivityForResult(intent, 77)
                        }
                    } else if (data.has("transaction_status")) {
                        // Only "settlement" moves on; any other status leaves the user on this
                        // screen.
                        val token = data.getString("transaction_status")
                        if (token == "settlement")
                            gotoWaiting()
                    } else {
                        // Moves on only when status is "active" and the token is not empty; a
                        // missing "status" or "token" key throws JSONException.
                        val status = data.getString("status")
                        val token = data.getString("token")
                        if (status == "active")
                            if (token.isNotEmpty())
                                gotoWaiting()
                    }
                }
                "credit_card" -> {
                    // A redirect URL is opened in the WebView; without one, the
                    // waiting-subscription screen gets the raw checkout JSON and the selected
                    // method.
                    if (data.has("redirect_url")) {
                        startThankYouService()
                        val intent = Intent(applicationContext, WebViewActivity::class.java)
                        intent.putExtra("url", data.getString("redirect_url"))
                        intent.putExtra("waiting", true)
                        intent.putExtra("title", "Credit Card")
                        startActivityForResult(intent, 77)
                    } else {
                        startThankYouService()
                        val i = Intent(applicationContext, WaitingSubsriptionActivity::class.java)
                        i.putExtra("payment", data.toString())
                        i.putExtra("method", selectedMethod)
                        startActivityForResult(i, 77)
                    }
                }
                else -> {
                    // Any other payment type goes straight to the waiting screen.
                    gotoWaiting()
                }
            }
        } else if (data.has("paymentType")) {
            val purpose = data.getString("purpose")
            // Only purpose "chsubscribe" acts; any other purpose leaves the screen as it is.
            if (purpose == "chsubscribe") {
                val intent = Intent(applicationContext, LanggananActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("thank", true)
                startActivityForResult(intent, 77)
            }
        } else {
            val intent = Intent(applicationContext, LanggananActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("thank", true)
            startActivityForResult(intent, 77)
        }
    }

    /**
     * Bridge for cc.html's script. Its methods run on the WebView's script thread, so each one
     * posts its work to the UI thread; mContext must be a CounselingPaymentActivity or the casts
     * throw.
     */
    class JavaScriptInterface(var mContext: Context) {
        @JavascriptInterface
        fun postToken(token: String?) {
            if (isLog()) Log.e("tag", "========== noted: postToken")
            (mContext as CounselingPaymentActivity).runOnUiThread {
                (mContext as CounselingPaymentActivity).tokenPayment = token.toString()
                (mContext as CounselingPaymentActivity).saveCC()
            }
        }

        @JavascriptInterface
        fun errorToken(error: String?) {
            (mContext as CounselingPaymentActivity).runOnUiThread {
                showToast(mContext, "Kartu kredit/debit tidak valid")
                (mContext as CounselingPaymentActivity).failedCC()
            }
            if (isLog()) Log.e("tag", "========== noted: postToken $error")
        }
    }

    /**
     * Starts the status job and opens the URL in the WebView with the waiting flag, under request
     * code 77.
     */
    private fun openUrl(deepURL: String) {
        startThankYouService()
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", deepURL)
        intent.putExtra("waiting", true)
        startActivityForResult(intent, 77)
    }

    /**
     * This activity is the dialog listener, so the positive button goes to onClickPositive, which
     * opens the linking screen.
     */
    override fun showFailedSubsGopay() {
        showDialog(
            this,
            R.drawable.popup_error,
            "Hubungkan Gopay",
            "Silahkan menghubungkan nomor telepon yang digunakan untuk Gopay terlebih dahulu",
            this,
            "Hubungkan",
            "Kembali"
        )
    }

    /**
     * Marks the hour with id hourId as "sold"; if another hour entry with the same time is still
     * "available" the same order is sent again, otherwise the progress dialog is hidden and an
     * information sheet is shown.
     */
    override fun showDialogPsychologistNotAvailable(isChange: Boolean, hourId: String) {
        if (hourId != "") selectedSchedule.hours?.firstOrNull { it.id == hourId }?.status = "sold"
        if (selectedSchedule.hours?.any { it.hour == selectedScheduleHour.hour && it.status == "available" } == true) {
            // The retry still passes selectedScheduleHour, so only the hours list state differs
            // from the first attempt.
            counselingPaymentPresenter.getCheckAvailablePsychologist(
                selectedSchedule, selectedPackageCounseling, selectedScheduleHour,
                selectedPackageCounseling?.id!!, selectedTopic?.split("***")?.first()?.toInt(),
                selectedType?.identifier.toString(), if (selectedMethod == null) 0 else selectedMethod?.id?.toInt()!!,
                tokenPayment, selectedSchedule.psychologId.toString(), "plus",
                voucher?.voucher, intent.getBooleanExtra("recommendation", false),
                selectedPackageMeditation?.id, isVoucherFree, selectedTypePackageCounseling.toString()
            )
        } else {
            showProgressDialog(false)

            val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
            val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_counselor, null)
            dialog.setCancelable(true)
            val tvTitle = sheetView?.findViewById<TextView>(R.id.tv_title)
            val tvDesc = sheetView?.findViewById<TextView>(R.id.tv_desc)
            val btnBooking = sheetView?.findViewById<Button>(R.id.btn_booking)
            // isChange only selects the title; both cases show the same description.
            if (isChange) {
                tvTitle?.text = "Mohon maaf, ada perubahan jadwal"
                tvDesc?.text =
                    "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
            } else {
                tvTitle?.text = "Mohon maaf, jadwal sudah dipesan oleh klien lain"
                tvDesc?.text =
                    "Saat ini jadwal psikolog yang Anda pilih sudah tidak tersedia. Silakan pilih jadwal lain yang masih tersedia."
            }
            // The booking button is hidden, so the sheet only informs and the user dismisses it.
            btnBooking?.visibility = View.GONE
            dialog.setContentView(sheetView)
            dialog.show()
        }
    }

    /**
     * Asked when the user already has an active transaction: continuing sends changePayment with
     * that transaction id and this package id, while keeping the old one opens a waiting screen
     * for it.
     */
    override fun showDialogFailPayment(id: String, midtransUrl: String?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val imgDialog = dialog.findViewById(R.id.iv_dialog) as ImageView
        val tvTitle = dialog.findViewById(R.id.tv_title) as TextView
        val tvDetail = dialog.findViewById(R.id.tv_detail) as TextView
        val btnNext = dialog.findViewById(R.id.btn_next) as Button
        val btnCancel = dialog.findViewById(R.id.btn_cancel) as Button
        val btnClose = dialog.findViewById(R.id.btn_close) as ImageButton

        imgDialog.setImageResource(R.drawable.ic_validasi_paket)
        tvTitle.text = "Mau membeli paket ini?"
        tvDetail.text =
            "Dengan lanjut membeli Paket ini, maka transaksi kamu yang sedang aktif akan digantikan dengan transaksi baru."
        btnNext.text = "Lanjut Beli Paket Ini"
        btnNext.setOnClickListener {
            dialog.dismiss()
            counselingPaymentPresenter.changePayment(id, selectedPackageCounseling?.id.toString())
        }
        btnCancel.text = "Pilih Paket Sebelumnya"
        btnCancel.setOnClickListener {
            dialog.dismiss()
            startThankYouService()
            // A null URL argument opens the counseling waiting screen; any URL opens the
            // meditation waiting screen.
            if (midtransUrl == null) {
                val i = Intent(applicationContext, WaitingActivity::class.java)
                i.putExtra("type", "konseling")
                i.putExtra("wantHome", true)
                startActivityForResult(i, 77)
            }
            else{
                startActivityForResult(Intent(applicationContext, WaitingMeditationActivity::class.java), 77)
            }
        }
        btnClose.visibility = View.VISIBLE
        btnClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Entry point of the pay button: the "gopay" method reuses tokenGopay as the payment token;
     * "visa" only opens the card sheet, and the order then continues through btn_check_cc,
     * postToken and saveCC; every other case, including a free voucher with no method, sends the
     * order at once.
     */
    override fun paymentSave() {
        if (selectedMethod?.identifier == "gopay") tokenPayment = tokenGopay

        if (selectedMethod?.identifier == "visa") {
            val behavior = BottomSheetBehavior.from(findViewById<ScrollView>(R.id.ln_card))
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            counselingPaymentPresenter.getCheckAvailablePsychologist(
                selectedSchedule, selectedPackageCounseling, selectedScheduleHour,
                selectedPackageCounseling?.id!!, selectedTopic?.split("***")?.first()?.toInt(),
                selectedType?.identifier.toString(), if (selectedMethod == null) 0 else selectedMethod?.id?.toInt()!!,
                tokenPayment, selectedSchedule.psychologId.toString(), "plus",
                voucher?.voucher, intent.getBooleanExtra("recommendation", false),
                selectedPackageMeditation?.id, isVoucherFree, selectedTypePackageCounseling.toString()
            )
        }
    }

    /**
     * Opens the wallet linking screen with request code 77 so a returned "wantBalance" extra
     * refreshes the balance.
     */
    override fun onClickPositive(activity: Activity) {
        startActivityForResult(Intent(applicationContext, HubungkanGopayActivity::class.java), 77)
    }

    /**
     * Nothing beyond the dialog closing happens on the negative button.
     */
    override fun onClickNegative() {

    }

    /**
     * Sets the global pending flag, then schedules ThankYouService under job id 1 unless
     * isJobServiceOn reports that id; latency and deadline of 1 ms with any network make it run
     * almost at once. The schedule result is only logged.
     */
    fun startThankYouService() {
        GlobalVar.getInstance().isPending = true
        val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        if (!isJobServiceOn(applicationContext, 1)) {
            val serviceName = ComponentName(applicationContext, ThankYouService::class.java)
            val jobInfo = JobInfo.Builder(1, serviceName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build()
            val resultCode = jobScheduler.schedule(jobInfo)

            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                if (isLog()) Log.e("tag", "Job scheduled!")
            } else {
                if (isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

    /**
     * Opens the subscription screen under request code 77.
     */
    override fun goToBerlangganan() {
        startActivityForResult(Intent(applicationContext, LanggananActivity::class.java), 77)
    }

    /**
     * Schedules a payment reminder three hours before the server's expiry time, so an expiry of
     * 20:00 sets the alarm for 17:00, then logs analytics and opens the payment URL; request code
     * 9 means onActivityResult ignores what that screen returns.
     */
    override fun gotoPayment(url: String, code: String, expiredDate: String) {
        val cal = Calendar.getInstance()
        cal.time = getDateServer2(expiredDate)
        cal.add(Calendar.HOUR, -3)

        val alarm = AlarmReceiver()
        alarm.setPaymentAlarm(
            applicationContext,
            getFullDateFromDate3(cal.time)!!,
            getHourFromDate6(cal.time)!!,
            "payment"
        )

        sendAmplitudeWeb(code)
        startThankYouService()
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivityForResult(intent, 9)
    }

    /**
     * Sends one event named "web_view_payment" to both Amplitude and Firebase, tagged with the
     * package code and the type "voucher".
     */
    private fun sendAmplitudeWeb(code: String) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("package_name", code)
            eventProperties.put("package_type", "voucher")
        } catch (exception: JSONException) {

        }
        Amplitude.getInstance().logEvent("web_view_payment", eventProperties)

        val params = Bundle()
        params.putString("package_name", code)
        params.putString("package_type", "voucher")
        logFirebaseEvent(applicationContext, "web_view_payment", params)
    }

    /**
     * Only acts on request code 77 with RESULT_OK and extras: "wantBalance" refreshes the wallet
     * balance, and "wantHome" or "wantBuy" finish this screen with "wantHome", passing
     * "wantInstant" on when present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 77 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                if (data.hasExtra("wantBalance"))
                    counselingPaymentPresenter.getBalanceGopay()

                if (data.hasExtra("wantHome") || data.hasExtra("wantBuy")) {
                    val i = Intent()
                    i.putExtra("wantHome", true)

                    if (data.hasExtra("wantInstant"))
                        i.putExtra("wantInstant", true)

                    setResult(Activity.RESULT_OK, i)
                    finish()
                }
            }
        }
    }
}
