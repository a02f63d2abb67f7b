/*
 * Runs the checkout for a meditation package, which comes either from a voucher or from a
 * recommendation. The user picks a payment method by tab, and payment goes through
 * MeditationPaymentPresenter. Startup reads the intent extras and asks the presenter for pricing
 * methods, a saved card and the card keys. It then fills the package summary and the total. Paying
 * either posts the payment at once or, for the "visa" method, opens a card bottom sheet whose
 * details a bundled cc.html page turns into a token in a WebView and hands back through a
 * JavaScript bridge. Checkout responses then open a wallet app, a WebView or a waiting screen,
 * each started with request code 77, and their results can refresh the "gopay" balance or close
 * this screen.
 */
package nozero.apps1.ui.meditation

import android.annotation.SuppressLint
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
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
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

import com.google.android.material.bottomsheet.BottomSheetBehavior

import org.json.JSONArray
import org.json.JSONObject

import nozero.apps1.R
import nozero.apps1.R.id.bg_card
import nozero.apps1.R.id.btn_back
import nozero.apps1.R.id.btn_cancel
import nozero.apps1.R.id.btn_cancel_cc
import nozero.apps1.R.id.btn_check_cc
import nozero.apps1.R.id.btn_close
import nozero.apps1.R.id.btn_next
import nozero.apps1.R.id.btn_payment_now
import nozero.apps1.R.id.edt_cvv
import nozero.apps1.R.id.edt_masa
import nozero.apps1.R.id.edt_nomor
import nozero.apps1.R.id.iv_dialog
import nozero.apps1.R.id.ln_card
import nozero.apps1.R.id.ln_meditation
import nozero.apps1.R.id.rv_payment_method
import nozero.apps1.R.id.switch_cc
import nozero.apps1.R.id.tab_bank
import nozero.apps1.R.id.tab_cc
import nozero.apps1.R.id.tab_ewallet
import nozero.apps1.R.id.tv_benefit_voucher_meditation
import nozero.apps1.R.id.tv_detail
import nozero.apps1.R.id.tv_package_desc_meditation
import nozero.apps1.R.id.tv_package_detail_meditation
import nozero.apps1.R.id.tv_package_name_meditation
import nozero.apps1.R.id.tv_price_meditation
import nozero.apps1.R.id.tv_title
import nozero.apps1.R.id.tv_total
import nozero.apps1.R.id.tv_voucher_meditation
import nozero.apps1.R.id.view_main
import nozero.apps1.R.id.webview
import nozero.apps1.base.BaseActivity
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
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.getFormatPrice
import nozero.apps1.utils.Helper.Companion.isDev
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.sendAmplitude
import nozero.apps1.utils.Helper.Companion.setRecycleViewVertical
import nozero.apps1.utils.Helper.Companion.setStatusBar
import nozero.apps1.utils.hideKeyboard

/**
 * Acts as the presenter's view through the contract callbacks, receives method taps from the
 * payment list adapter, and answers the two buttons of the dialog from Helper.showDialog.
 */
class MeditationPaymentActivity : BaseActivity(), View.OnClickListener,
    MeditationPaymentContract.View, CounselingPaymentAdapter.OnClick, DialogClickListener2 {
    /**
     * Created first in onMain, because initGetData and every later callback call into it.
     */
    private lateinit var meditationPaymentPresenter: MeditationPaymentPresenter
    /**
     * Voucher passed in the "voucher" extra; it stays null when the screen opens without that
     * extra, and a null voucher also sends a null voucher code to postPayment.
     */
    private var voucher: Voucher? = null
    /**
     * First voucher content whose package type is "meditasi". In the voucher flow it supplies the
     * package, the price and the discount, and it is null when no content matches.
     */
    private var voucherMeditation: Voucher.Content? = null
    /**
     * Filled only by setupMethod. clickTabPaymentMethod reads indexes 0, 1 and 2, so the list
     * needs at least three groups, and any tab use before setupMethod throws because the property
     * is lateinit.
     */
    private lateinit var listPaymentMethod: List<PricingMethod.DataResult>
    /**
     * Mode and key from setupCCToken, written into cc.html before it loads. They stay empty
     * strings until that callback has run.
     */
    private var ccEnvi = ""
    private var ccClient = ""
    /**
     * Payment group of the open tab. Its identifier is sent as the payment type and picks the
     * analytics event name.
     */
    private var selectedType: PricingMethod.DataResult? = null
    /**
     * Method chosen inside the group. While it is null the pay button stays disabled, and
     * paymentSave and saveCC read its id with !!.
     */
    private var selectedMethod: PricingMethod.DataMethod? = null
    private lateinit var counselingPaymentAdapter: CounselingPaymentAdapter
    /**
     * Card token that the page delivers through postToken; saveCC sends it as the payment token.
     */
    private var tokenCC = ""
    /**
     * Set in setupBalance and sent by paymentSave only when the chosen method's identifier is
     * "gopay".
     */
    private var tokenGopay = ""
    /**
     * Package read from the "meditasi" extra, but only when the "recommendation" extra is present.
     */
    private var recommendationMeditaion: PackageResponse.Data? = null
    /**
     * Price that onChangeButtonPay and the adapter compare with the "gopay" balance. For a voucher
     * it is the full package priceTotal, taken before any discount.
     */
    private var priceLog: Int? = null
    /**
     * Null until setupBalance parses it. While null, picking "gopay" asks the user to link the
     * account, unless they chose to skip.
     */
    private var gopayBalance: Int? = null
    /**
     * Discount as an amount of money, worked out in haveVoucher; without a voucher it stays 0.
     */
    private var discountPriceMeditation: Int? = 0

    override fun getLayout(): Int {
        return R.layout.activity_meditation_payment
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onMain(savedInstanceState: Bundle?) {
        // Order matters here: the voucher and recommendation fields are set first, because
        // initGetData and initUI read them.
        setStatusBar(this, resources.getColor(R.color.colorPrimary))
        meditationPaymentPresenter = MeditationPaymentPresenter(this, this, this)

        if (intent.hasExtra("voucher")) {
            voucher = intent.getParcelableExtra("voucher")
            // If no content has package type "meditasi", voucherMeditation stays null and the
            // voucher summary is not filled in.
            voucherMeditation = voucher?.contents?.find { it.`package`.packageType == "meditasi" }
            findViewById<TextView>(tv_title).text = "Redeem Voucher"
        }
        if (intent.hasExtra("recommendation")) {
            findViewById<TextView>(tv_title).text = "Meditasi"
            recommendationMeditaion = intent.getParcelableExtra("meditasi")
        }

        // Click listeners are attached before the presenter requests start, so the buttons are
        // wired whatever order the responses arrive in.
        setOnClick()
        initGetData()
        initUI()
    }

    /**
     * Picks priceLog from the voucher package or the recommendation, with the voucher taking
     * priority if both extras are present, then starts the three presenter requests.
     */
    private fun initGetData() {
        if (intent.hasExtra("voucher")) {
            priceLog = voucherMeditation?.`package`?.priceTotal
        } else if (intent.hasExtra("recommendation")) {
            priceLog = recommendationMeditaion?.priceTotal
        }
        meditationPaymentPresenter.getPricingMethod()
        meditationPaymentPresenter.getCreditCard()
        meditationPaymentPresenter.getEnviCard()
    }

    @SuppressLint("SetTextI18n")
    private fun initUI() {
        // Builds the card sheet listeners before the package summary, so the card fields already
        // format text when setupCC fills them.
        hideKeyboard(this)
        initBottomSheetCC()
        findViewById<TextView>(tv_package_name_meditation).text = voucherMeditation?.`package`?.name

        // A non-null voucher chooses the voucher layout even when voucherMeditation is null;
        // haveVoucher then leaves the summary unchanged.
        if (voucher != null) {
            haveVoucher()
        } else if(recommendationMeditaion != null) {
            haveRecommendation()
        } else {
            if (voucherMeditation?.`package`?.priceCut != null && voucherMeditation?.`package`?.priceCut != 0) {
                findViewById<TextView>(tv_voucher_meditation).background =
                    resources.getDrawable(R.drawable.rounded_dashed_orange)
                findViewById<TextView>(tv_voucher_meditation).setTextColor(
                    resources.getColor(
                        R.color.colorAccentLight
                    )
                )

                // Gradient text shader as wide as the measured voucher text and as tall as the
                // text size, running from colorAccentLight to colorAccent. CLAMP repeats the end
                // colours past both edges.
                val textShader: Shader = LinearGradient(
                    0F, 0F, findViewById<TextView>(tv_voucher_meditation).paint.measureText(
                        findViewById<TextView>(tv_voucher_meditation).text.toString()
                    ), findViewById<TextView>(tv_voucher_meditation).textSize,
                    intArrayOf(
                        resources.getColor(R.color.colorAccentLight),
                        resources.getColor(R.color.colorAccent)
                    ),
                    floatArrayOf(0F, 1F), Shader.TileMode.CLAMP
                )
                findViewById<TextView>(tv_voucher_meditation).paint.shader = textShader

            } else {
                findViewById<TextView>(tv_total).text =
                    Helper.getFormatPrice(voucherMeditation?.`package`?.priceTotal)
            }
        }
    }

    /**
     * Fills the summary for a recommended package at full price. The duration line picks the
     * largest whole unit by integer division: 400 days gives "1 tahun", 90 gives "3 bulan", 14
     * gives "2 minggu" and 5 gives "5 Hari". expiredDays must not be null.
     */
    private fun haveRecommendation() {
        if (recommendationMeditaion != null) {
            findViewById<LinearLayout>(ln_meditation).visibility = View.VISIBLE
            findViewById<TextView>(tv_package_name_meditation).text = recommendationMeditaion?.name
            if (isLog()) Log.e(
                "tag",
                "======== type ${recommendationMeditaion?.expiredDays!! / 30}=======${recommendationMeditaion?.expiredDays!! / 365}"
            )
            findViewById<TextView>(tv_package_detail_meditation).text =
                if (recommendationMeditaion?.expiredDays!! / 365 > 0)
                    "Akses ke semua konten Meditasi dan Lelap selama ${recommendationMeditaion?.expiredDays!! / 365} tahun"
                else if (recommendationMeditaion?.expiredDays!! / 30 > 0)
                    "Akses ke semua konten Meditasi dan Lelap selama ${recommendationMeditaion?.expiredDays!! / 30} bulan"
                else if (recommendationMeditaion?.expiredDays!! / 7 > 0)
                    "Akses ke semua konten Meditasi dan Lelap selama ${recommendationMeditaion?.expiredDays!! / 7} minggu"
                else
                    "Akses ke semua konten Meditasi dan Lelap selama ${recommendationMeditaion?.expiredDays} Hari"
            // A subscriptionInterval of 0 labels the package as a one-time purchase; any other
            // value labels it as a subscription.
            findViewById<TextView>(tv_package_desc_meditation).text =
                if (recommendationMeditaion?.subscriptionInterval==0) "Beli Sekali" else "Langganan"
            findViewById<TextView>(tv_price_meditation).text =
                Helper.getFormatPrice(recommendationMeditaion?.priceTotal)

            findViewById<TextView>(tv_benefit_voucher_meditation).visibility = View.VISIBLE
            findViewById<TextView>(tv_benefit_voucher_meditation).text =
                "Kamu hemat " + getFormatPrice(discountPriceMeditation)

            findViewById<TextView>(tv_benefit_voucher_meditation).visibility = View.GONE

            // No discount applies on this path, so the total is the package priceTotal unchanged.
            findViewById<TextView>(tv_total).text =
                Helper.getFormatPrice(recommendationMeditaion?.priceTotal)
        }
    }

    /**
     * Fills the voucher summary and works out the discount. A "percentage" voucher takes
     * priceTotal × discountValue / 100 in integer arithmetic, so 100000 at 20 gives 20000. Any
     * other type uses discountValue itself as the amount.
     */
    private fun haveVoucher() {
        if (voucherMeditation != null) {
            findViewById<LinearLayout>(ln_meditation).visibility = View.VISIBLE
            discountPriceMeditation = if (voucher?.type == "percentage")
                voucherMeditation?.`package`?.priceTotal!! * voucherMeditation?.discountValue!! / 100
            else voucherMeditation?.discountValue
            findViewById<TextView>(tv_package_name_meditation).text = voucherMeditation?.`package`?.name
            if (isLog()) Log.e(
                "tag",
                "======== type ${voucherMeditation?.`package`?.expiredDays!! / 30}=======${voucherMeditation?.`package`?.expiredDays!! / 365}"
            )
            // Same duration rule as haveRecommendation, using the voucher package's expiredDays;
            // 60 days gives "2 bulan".
            findViewById<TextView>(tv_package_detail_meditation).text =
                if (voucherMeditation?.`package`?.expiredDays!! / 365 > 0)
                    "Akses ke semua konten Meditasi dan Lelap selama ${voucherMeditation?.`package`?.expiredDays!! / 365} tahun"
                else if (voucherMeditation?.`package`?.expiredDays!! / 30 > 0)
                    "Akses ke semua konten Meditasi dan Lelap selama ${voucherMeditation?.`package`?.expiredDays!! / 30} bulan"
                else if (voucherMeditation?.`package`?.expiredDays!! / 7 > 0)
                    "Akses ke semua konten Meditasi dan Lelap selama ${voucherMeditation?.`package`?.expiredDays!! / 7} minggu"
                else
                    "Akses ke semua konten Meditasi dan Lelap selama ${voucherMeditation?.`package`?.expiredDays} Hari"
            findViewById<TextView>(tv_package_desc_meditation).text =
                if (voucherMeditation?.`package`?.subscriptionInterval==0) "Beli Sekali" else "Langganan"
            findViewById<TextView>(tv_price_meditation).text =
                Helper.getFormatPrice(voucherMeditation?.`package`?.priceTotal)

            findViewById<TextView>(tv_benefit_voucher_meditation).visibility = View.VISIBLE
            findViewById<TextView>(tv_benefit_voucher_meditation).text =
                "Kamu hemat " + getFormatPrice(discountPriceMeditation)
            // A zero discount shows "N/A" and hides the savings line, so no "Kamu hemat" text
            // appears.
            if (voucherMeditation?.discountValue == 0) {
                findViewById<TextView>(tv_voucher_meditation).text = "N/A"
                findViewById<TextView>(tv_benefit_voucher_meditation).visibility = View.GONE
            } else {
                // Values above 100 are shown as a money amount, and values of 100 or less as a
                // percentage: 50000 is shown formatted as a price, while 25 becomes "DISKON 25%".
                if (voucherMeditation?.discountValue!! > 100)
                    findViewById<TextView>(tv_voucher_meditation).text =
                        Helper.getFormatPrice(voucherMeditation?.discountValue).toString()
                else
                    findViewById<TextView>(tv_voucher_meditation).text =
                        "DISKON ${voucherMeditation?.discountValue}%"
                findViewById<TextView>(tv_voucher_meditation).background =
                    resources.getDrawable(R.drawable.rounded_dashed_orange)
                findViewById<TextView>(tv_voucher_meditation).setTextColor(
                    resources.getColor(
                        R.color.colorAccentLight
                    )
                )

                // Measured after the label text is set above, so the gradient spans the final text
                // width.
                val textShader: Shader = LinearGradient(
                    0F, 0F, findViewById<TextView>(tv_voucher_meditation).paint.measureText(
                        findViewById<TextView>(tv_voucher_meditation).text.toString()
                    ), findViewById<TextView>(tv_voucher_meditation).textSize,
                    intArrayOf(
                        resources.getColor(R.color.colorAccentLight),
                        resources.getColor(R.color.colorAccent)
                    ),
                    floatArrayOf(0F, 1F), Shader.TileMode.CLAMP
                )
                findViewById<TextView>(tv_voucher_meditation).paint.shader = textShader
            }
        }
        // Total to pay is priceTotal minus the discount: 100000 with a 20000 discount shows 80000.
        if (voucherMeditation != null) {
            findViewById<TextView>(tv_total).text =
                Helper.getFormatPrice(voucherMeditation?.`package`?.priceTotal!! - discountPriceMeditation!!)
        }
    }

    /**
     * Wires the card bottom sheet. Expanding it shows a backdrop and disables the main layout, and
     * collapsing it reverses both. Each card field reformats itself as the user types and rechecks
     * whether the card is complete.
     */
    private fun initBottomSheetCC() {
        BottomSheetBehavior.from(findViewById<ScrollView>(ln_card)).addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // handle on state changed
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<View>(bg_card).visibility = View.VISIBLE
                        // Disables every view in the main layout recursively, so taps behind the
                        // expanded sheet do nothing until it collapses.
                        enableDisableView(findViewById<ConstraintLayout>(view_main), false)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<View>(bg_card).visibility = View.GONE
                        enableDisableView(findViewById<ConstraintLayout>(view_main), true)
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        findViewById<EditText>(edt_nomor).addTextChangedListener(object : TextWatcher {
            // Last formatted text written into the field. It is compared against new text to tell
            // a user edit from the watcher's own replace.
            private var current = ""
            private val nonDigits = Regex("[^\\d]")

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // remove all non-digits characters
                if (s.toString() != current) {
                    val rawText = nonDigits.replace(s.toString(), "")
                    // More than 16 digits leaves current unchanged, so the replace below puts back
                    // the previous text and caps the number at 16 digits.
                    if (rawText.length <= 16) {
                        // Groups the digits in fours: "4111111111111111" becomes "4111 1111 1111
                        // 1111", which is 19 characters long.
                        current = rawText.chunked(4).joinToString(" ")
                        // Clears the input filters so the spaced string is not cut or rejected
                        // when it is written back.
                        s.filters = arrayOf()
                    }
                    s.replace(0, s.length, current, 0, current.length)
                }
                // Runs on every change, including the watcher's own rewrite, so the check button
                // tint always matches the current text.
                checkCC()
            }
        })
        findViewById<EditText>(edt_masa).addTextChangedListener(object : TextWatcher {
            private var current = ""
            private val nonDigits = Regex("[^\\d]")

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.toString() != current) {
                    val rawText = nonDigits.replace(s.toString(), "")
                    // Up to four digits are split in pairs with a slash: "1225" becomes "12/25",
                    // which is 5 characters; a fifth digit is reverted.
                    if (rawText.length <= 4) {
                        current = rawText.chunked(2).joinToString("/")
                        s.filters = arrayOf()
                    }
                    s.replace(0, s.length, current, 0, current.length)
                }
                checkCC()
            }

        })
        findViewById<EditText>(edt_cvv).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                checkCC()
            }

        })
    }

    /**
     * Tints the check button as enabled only when the number has 19 characters (16 digits plus 3
     * spaces), the expiry has 5 (MM/YY) and the CVV has exactly 3. Only the tint changes; the
     * button stays clickable.
     */
    private fun checkCC() {
        if (findViewById<EditText>(edt_nomor).length() == 19 && findViewById<EditText>(edt_masa).length() == 5 &&
            findViewById<EditText>(edt_cvv).length() == 3
        ) {

            findViewById<Button>(btn_check_cc).backgroundTintList = null
        } else {
            findViewById<Button>(btn_check_cc).backgroundTintList =
                ContextCompat.getColorStateList(
                    applicationContext,
                    R.color.disableColor
                )
        }
    }

    /**
     * Sets the enabled flag on the view and then recurses through every child of each ViewGroup,
     * so nested controls are switched too.
     */
    private fun enableDisableView(v: View, enabled: Boolean) {
        v.isEnabled = enabled
        if (v is ViewGroup) {
            val vg = v
            for (i in 0 until vg.childCount) enableDisableView(vg.getChildAt(i), enabled)
        }
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(btn_back).setOnClickListener(this)
        findViewById<Button>(btn_payment_now).setOnClickListener(this)
        findViewById<Button>(btn_check_cc).setOnClickListener(this)
        findViewById<Button>(btn_cancel_cc).setOnClickListener(this)
        findViewById<TextView>(tab_ewallet).setOnClickListener(this)
        findViewById<TextView>(tab_bank).setOnClickListener(this)
        findViewById<TextView>(tab_cc).setOnClickListener(this)
    }

    /**
     * Handles back, pay, card check and cancel, and the three payment tabs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            btn_back -> onBackPressed()
            btn_payment_now -> {
                // Sends the analytics event matching the group identifier; identifiers other than
                // these three send nothing.
                when (selectedType?.identifier.toString()) {
                    "emoney" -> sendAmplitude(this, "emoney_processing")
                    "transfer" -> sendAmplitude(this, "bank_transfer_processing")
                    "cc" -> sendAmplitude(this, "credit_card_processing")
                }
                paymentSave()
            }
            btn_check_cc -> {
                // Repeats the checkCC lengths, because a grey button can still be tapped and
                // incomplete card data must not reach the page.
                if (findViewById<EditText>(edt_nomor).length() == 19 &&
                    findViewById<EditText>(edt_masa).length() == 5 &&
                    findViewById<EditText>(edt_cvv).length() == 3
                ) {
                    // JavaScript is needed for cc.html's script. The bridge is exposed to the page
                    // as "Android", so the page can call postToken or errorToken.
                    findViewById<WebView>(webview).settings.javaScriptEnabled = true
                    findViewById<WebView>(webview).settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    findViewById<WebView>(webview).addJavascriptInterface(
                        JavaScriptInterface(
                            this
                        ), "Android"
                    )
                    // Hides the soft keyboard from whichever view has focus before the page loads.
                    val view = this.currentFocus
                    if (view != null) {
                        val imm = this.getSystemService(INPUT_METHOD_SERVICE)
                        if (imm is InputMethodManager) {
                            imm.hideSoftInputFromWindow(view.windowToken, 0)
                        }
                    }
                    // Splits "12/25" into ["12", "25"]; the length check above guarantees both
                    // parts exist.
                    val masa = findViewById<EditText>(edt_masa).text.toString().split("/")
                    // Reads the whole asset into a buffer sized by available().
                    val buffer = assets.open("cc.html").let {
                        val b = ByteArray(it.available())
                        it.read(b)
                        it.close()
                        return@let b
                    }
                    // Fills the page placeholders. Spaces are stripped from the card number, and
                    // the year gets a "20" prefix, so "25" becomes "2025".
                    val cc = String(buffer, Charsets.UTF_8).replace("%ENVI%", ccEnvi)
                        .replace("%CLIENT%", ccClient)
                        .replace(
                            "%CARD_NUMBER%",
                            findViewById<EditText>(edt_nomor).text.toString().replace(" ", "")
                        )
                        .replace("%CARD_EXP_MONTH%", masa[0])
                        .replace("%CARD_EXP_YEAR%", "20${masa[1]}")
                        .replace(
                            "%CARD_CVV%",
                            findViewById<EditText>(edt_cvv).text.toString().replace(" ", "")
                        )

                    // The asset base URL lets relative references inside the page resolve to the
                    // app's assets.
                    findViewById<WebView>(webview).loadDataWithBaseURL(
                        "file:///android_asset/cc.html", cc, "text/html", "UTF-8", null
                    )

                    // The progress dialog stays up until saveCC or failedCC hides it, once the
                    // page answers through the bridge.
                    showProgressDialog(true)
                }
            }
            // Collapsing the sheet also re-enables the main layout through the sheet callback.
            btn_cancel_cc -> BottomSheetBehavior.from(findViewById<ScrollView>(ln_card)).state =
                BottomSheetBehavior.STATE_COLLAPSED
            tab_ewallet -> clickTabPaymentMethod("ewallet")
            tab_bank -> clickTabPaymentMethod("bank")
            tab_cc -> clickTabPaymentMethod("cc")
        }
    }

    class JavaScriptInterface(var mContext: Context) {
        @JavascriptInterface
        fun postToken(token: String?) {
            // Stores the token (a null token becomes the string "null") and continues the payment
            // in saveCC.
            if (isLog()) Log.e("tag", "========== noted: postToken")
            (mContext as MeditationPaymentActivity).runOnUiThread {
                (mContext as MeditationPaymentActivity).tokenCC = token.toString()
                (mContext as MeditationPaymentActivity).saveCC()
            }
        }

        @JavascriptInterface
        fun errorToken(error: String?) {
            (mContext as MeditationPaymentActivity).runOnUiThread {
                Helper.showToast(mContext, "Kartu kredit/debit tidak valid")
                (mContext as MeditationPaymentActivity).failedCC()
            }
            if (isLog()) Log.e("tag", "========== noted: postToken $error")
        }
    }

    /**
     * Sets the global pending flag, then schedules ThankYouService as job 1 unless
     * Helper.isJobServiceOn reports that job already present. A minimum latency and override
     * deadline of 1 ms, with any network, make it due almost at once. Every route into a waiting
     * or WebView screen calls this first.
     */
    fun startThankYouService() {
        GlobalVar.getInstance().setPending(true)
        val mJobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobInfo: JobInfo
        val jobId = 1
        val context: Context = this.applicationContext
        if (!Helper.isJobServiceOn(context, jobId)) {
            val serviceName =
                ComponentName(
                    context,
                    ThankYouService::class.java
                )
            jobInfo = JobInfo.Builder(
                jobId,
                serviceName
            )
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build()
            // The schedule result is only logged; a failure does not stop the caller's navigation.
            val resultCode = mJobScheduler.schedule(jobInfo)
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                if (isLog()) Log.e("tag", "Job scheduled!")
            } else {
                if (isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

    /**
     * Maps the contract's flag onto BaseActivity's dialog helpers.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Stores the groups, opens the e-wallet tab first, and only then asks for the "gopay" balance.
     * The tab creates counselingPaymentAdapter, which setupBalance writes to, so this order must
     * stay.
     */
    override fun setupMethod(data: List<PricingMethod.DataResult>) {
        listPaymentMethod = data
        clickTabPaymentMethod("ewallet")
        meditationPaymentPresenter.getGopay()
    }

    /**
     * Card tokenising failed: close the sheet and drop the progress dialog without posting any
     * payment.
     */
    private fun failedCC() {
        BottomSheetBehavior.from(findViewById<ScrollView>(ln_card)).state = BottomSheetBehavior.STATE_COLLAPSED
        showProgressDialog(false)
    }

    /**
     * Card token received. The number and expiry are saved only when the switch is on. Then the
     * payment is posted with tokenCC, once for the voucher package and once more for the
     * recommendation if both are set.
     */
    private fun saveCC() {
        if (findViewById<Switch>(switch_cc).isChecked) {
            val masa = findViewById<EditText>(edt_masa).text.toString().split("/")
            meditationPaymentPresenter.saveCreditCard(
                findViewById<EditText>(edt_nomor).text.toString().replace(" ", ""),
                masa[0], masa[1]
            )
        }
        BottomSheetBehavior.from(findViewById<ScrollView>(ln_card)).state = BottomSheetBehavior.STATE_COLLAPSED
        showProgressDialog(false)
        if (voucherMeditation != null) meditationPaymentPresenter.postPayment(
            voucherMeditation?.packageId!!,
            selectedType?.identifier.toString(),
            selectedMethod?.id?.toInt()!!,
            tokenCC, "meditation", voucher?.voucher
        )
        if (recommendationMeditaion != null) {
            meditationPaymentPresenter.postPayment(
                recommendationMeditaion?.id!!,
                selectedType?.identifier.toString(),
                selectedMethod?.id?.toInt()!!,
                tokenCC, "meditation", voucher?.voucher
            )
        }
    }

    /**
     * Opens one payment group: "bank" is index 0, "ewallet" is index 1 and "cc" is index 2. It
     * clears any earlier selection, builds a new adapter for that group's methods, and highlights
     * the chosen tab in white on today_bg while the others use the primary colour without a
     * background.
     */
    private fun clickTabPaymentMethod(identifier: String) {
        when (identifier) {
            "ewallet" -> {
                selectedType = listPaymentMethod[1]
                clearPaymentMethod()
                counselingPaymentAdapter =
                    CounselingPaymentAdapter(listPaymentMethod[1].methods, this)
                findViewById<TextView>(tab_ewallet).setTextColor(resources.getColor(R.color.colorWhite))
                findViewById<TextView>(tab_bank).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(tab_cc).setTextColor(resources.getColor(R.color.colorPrimary))

                findViewById<TextView>(tab_ewallet).background =
                    resources.getDrawable(R.drawable.today_bg)
                findViewById<TextView>(tab_bank).background = null
                findViewById<TextView>(tab_cc).background = null

                // The balance and price reach a new adapter only on this tab and only once the
                // balance is known.
                if (gopayBalance != null) {
                    counselingPaymentAdapter.gopayBalance = gopayBalance
                    counselingPaymentAdapter.priceLog = priceLog
                }
            }
            "bank" -> {
                selectedType = listPaymentMethod[0]
                clearPaymentMethod()
                counselingPaymentAdapter =
                    CounselingPaymentAdapter(listPaymentMethod[0].methods, this)
                findViewById<TextView>(tab_ewallet).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(tab_bank).setTextColor(resources.getColor(R.color.colorWhite))
                findViewById<TextView>(tab_cc).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(tab_ewallet).background = null
                findViewById<TextView>(tab_bank).background =
                    resources.getDrawable(R.drawable.today_bg)
                findViewById<TextView>(tab_cc).background = null
            }
            "cc" -> {
                selectedType = listPaymentMethod[2]
                clearPaymentMethod()
                counselingPaymentAdapter =
                    CounselingPaymentAdapter(listPaymentMethod[2].methods, this)
                findViewById<TextView>(tab_ewallet).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(tab_bank).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<TextView>(tab_cc).setTextColor(resources.getColor(R.color.colorWhite))
                findViewById<TextView>(tab_ewallet).background = null
                findViewById<TextView>(tab_bank).background = null
                findViewById<TextView>(tab_cc).background =
                    resources.getDrawable(R.drawable.today_bg)
            }
        }
        // A new adapter is created on every tab switch, so it is attached again here along with a
        // vertical layout.
        setRecycleViewVertical(findViewById<RecyclerView>(rv_payment_method), applicationContext)
        findViewById<RecyclerView>(rv_payment_method).adapter = counselingPaymentAdapter
        counselingPaymentAdapter.notifyDataSetChanged()
    }

    /**
     * Resets selectedMethod and every method's selected flag in every group, so switching tabs
     * always leaves the pay button disabled until a new pick.
     */
    private fun clearPaymentMethod() {
        selectedMethod = null
        onChangeButtonPay()
        for (i in listPaymentMethod) {
            for (j in i.methods) {
                j.selected = false
            }
        }
    }

    /**
     * Disables pay when nothing is chosen. For "gopay" with a known balance, it also disables pay
     * when the price is above the balance: a price of 50000 against 30000 disables it, while 30000
     * against 50000 enables it.
     */
    private fun onChangeButtonPay() {
        if (selectedMethod == null) {
            findViewById<Button>(btn_payment_now).isEnabled = false
            findViewById<Button>(btn_payment_now).backgroundTintList =
                ContextCompat.getColorStateList(
                    applicationContext,
                    R.color.disableColor
                )
        } else {
            if (selectedMethod?.identifier == "gopay" && gopayBalance != null) {
                if (priceLog!! > gopayBalance!!) {
                    findViewById<Button>(btn_payment_now).isEnabled = false
                    findViewById<Button>(btn_payment_now).backgroundTintList =
                        ContextCompat.getColorStateList(
                            applicationContext,
                            R.color.disableColor
                        )
                } else {
                    findViewById<Button>(btn_payment_now).isEnabled = true
                    findViewById<Button>(btn_payment_now).backgroundTintList = null
                }
            } else {
                findViewById<Button>(btn_payment_now).isEnabled = true
                findViewById<Button>(btn_payment_now).backgroundTintList = null
            }
        }
    }

    /**
     * Prefills the saved card. setText runs the field watchers, so the number is regrouped and the
     * expiry text, made of the second "-" part followed by the first, is reformatted or reverted
     * by the same rules as typing.
     */
    override fun setupCC(data: JSONObject) {
        val list =
            data.getString("cardExpire").split("-")
        findViewById<EditText>(edt_nomor).setText(data.getString("cardNumber").toString())
        findViewById<EditText>(edt_masa).setText(list[1] + list[0])
    }

    /**
     * Keys for cc.html; a missing "mode" or "key" throws JSONException.
     */
    override fun setupCCToken(data: JSONObject) {
        ccEnvi = data.getString("mode")
        ccClient = data.getString("key")
    }

    /**
     * Scans the payment options. The "GOPAY_WALLET" entry's balance has ".00" removed before
     * parsing, so "150000.00" becomes 150000, and it is pushed into the adapter.
     * counselingPaymentAdapter must already exist.
     */
    override fun setupBalance(data: JSONObject) {
        val paymentOptions: JSONArray =
            data.getJSONObject("metadata").getJSONArray("payment_options")

        for (i in 0 until paymentOptions.length()) {
            val item: JSONObject = paymentOptions.getJSONObject(i)
            if (item.getString("name") == "GOPAY_WALLET") {
                gopayBalance = item.getJSONObject("balance").getString("value")
                    .replace(".00", "").toInt()
                counselingPaymentAdapter.gopayBalance = gopayBalance
                counselingPaymentAdapter.priceLog = priceLog
                counselingPaymentAdapter.notifyDataSetChanged()
            }
            // Runs for every option, so the token kept is the last option's.
            tokenGopay = item.getString("token")
        }
    }

    /**
     * Schedules the thank-you job and opens the waiting screen for "meditasi", asking it to be
     * able to return home.
     */
    override fun gotoWaiting() {
        startThankYouService()
        val intent = Intent(applicationContext, WaitingActivity::class.java)
        intent.putExtra("type", "meditasi")
        intent.putExtra("wantHome", true)
        startActivityForResult(intent, 77)
    }

    /**
     * Routes a checkout response. "gopay" and "shopeepay" open the wallet through its app link or
     * a web page, "akulaku" opens its redirect, and "credit_card" opens a redirect page or a
     * subscription waiting screen; any other type goes to waiting. A response without payment_type
     * opens the subscription screen.
     */
    override fun setupCheckout(data: JSONObject) {
        if (data.has("payment_type")) {
            when (data.getString("payment_type")) {
                "gopay", "shopeepay" -> {
                    // Each matching action overwrites the URL, so the last action with a given
                    // name wins.
                    var deeplinkURL = ""
                    var secondaryURL = ""
                    if (data.has("actions")) {
                        val array = data.getJSONArray("actions")
                        for (i in 0 until array.length()) {
                            if ((array[i] as JSONObject).getString("name") == "deeplink-redirect") {
                                deeplinkURL = (array[i] as JSONObject).getString("url")
                            }
                            if ((array[i] as JSONObject).getString("name") == "generate-qr-code") {
                                secondaryURL = (array[i] as JSONObject).getString("url")
                            }
                            //Shopee
                            if ((array[i] as JSONObject).getString("name") == "verification-link-app") {
                                deeplinkURL = (array[i] as JSONObject).getString("url")
                            }
                            if ((array[i] as JSONObject).getString("name") == "verification-link-url") {
                                secondaryURL = (array[i] as JSONObject).getString("url")
                            }
                        }
                        if (isLog()) Log.e(
                            "tag",
                            "========= noted: deeplink purchase $deeplinkURL"
                        )
                        if (deeplinkURL != "") {
                            val webPage: Uri = Uri.parse(deeplinkURL)
                            val intent = Intent(Intent.ACTION_VIEW, webPage)
                            // Restricts the intent to the wallet's own app package, so only that
                            // app can handle the link.
                            if (data.getString("payment_type") == "gopay") {
                                intent.setPackage("com.gojek.app")
                            } else if (data.getString("payment_type") == "shopeepay") {
                                intent.setPackage("com.shopee.id")
                            }
                            // resolveActivity returns null when no matching app is installed, and
                            // the link then opens in the in-app WebView instead.
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                                // Waits 3 seconds after launching the wallet before opening the
                                // waiting screen. The Handler posts on this thread's looper.
                                Handler().postDelayed({
                                    gotoWaiting()
                                }, 3000)
                            } else {
                                startThankYouService()
                                val intent = Intent(applicationContext, WebViewActivity::class.java)
                                // Uses the secondary URL unless it is empty or this is a dev
                                // build, in which case it uses the app link.
                                intent.putExtra("url", if (secondaryURL == "" || isDev()) deeplinkURL else secondaryURL)
                                startActivityForResult(intent, 77)
                            }
                        } else {
                            // No app link: opens the secondary URL in a waiting-mode WebView
                            // titled "Gopay".
                            startThankYouService()
                            val intent = Intent(applicationContext, WebViewActivity::class.java)
                            intent.putExtra("url", secondaryURL)
                            intent.putExtra("waiting", true)
                            intent.putExtra("title", "Gopay")
                            startActivityForResult(intent, 77)
                        }
                    } else if (data.has("transaction_status")) {
                        if (data.getString("transaction_status") == "settlement") {
                            gotoWaiting()
                        }

                    } else {
                        // Subscription-style response: moves to waiting only when status is
                        // "active" and the token is non-empty. A missing "status" or "token"
                        // throws JSONException.
                        val status = data.getString("status")
                        val tokenSubscription = data.getString("token")
                        if (status == "active") {
                            if (tokenSubscription.length > 0) {
                                gotoWaiting()
                            }
                        }
                    }
                }
                "akulaku" -> {
                    // Opens redirect_url in the installment app when it is installed, and
                    // otherwise in the WebView through openUrl.
                    val action = data.getString("redirect_url")
                    if (isLog()) Log.e("tag", "========= noted: deeplink purchase akulaku $action")
                    val webPage: Uri = Uri.parse(action)
                    val intent = Intent(Intent.ACTION_VIEW, webPage)
                    intent.setPackage("io.silvrr.installment")
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                        Handler().postDelayed({
                            gotoWaiting()
                        }, 3000)
                    } else {
                        openUrl(action)
                    }
                }
                "credit_card" -> {
                    // With redirect_url, the card payment continues in a waiting-mode WebView.
                    // Without it, the raw response and the selected method go to
                    // WaitingSubsriptionActivity.
                    if (data.has("redirect_url")) {
                        startThankYouService()
                        val intent = Intent(applicationContext, WebViewActivity::class.java)
                        intent.putExtra("url", data.getString("redirect_url"))
                        intent.putExtra("waiting", true)
                        intent.putExtra("title", "Credit Card")
                        startActivityForResult(intent, 77)
                    } else {
                        startThankYouService()
                        var intent = Intent(applicationContext, WaitingSubsriptionActivity::class.java)
                        intent.putExtra("payment", data.toString())
                        intent.putExtra("method", selectedMethod)
                        startActivityForResult(intent, 77)
                    }
                }
                else -> gotoWaiting()
            }
        } else {
            // No payment_type: a "paymentType" response opens the subscription screen only when
            // purpose is "chsubscribe", while a response with neither key always opens it. Both
            // cases pass "thank".
            if (data.has("paymentType")) {
                if (data.getString("purpose") == "chsubscribe") {
                    var intent = Intent(applicationContext, LanggananActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("thank", true)
                    startActivityForResult(intent, 77)
                }
            } else {
                val intent = Intent(applicationContext, LanggananActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("thank", true)
                startActivityForResult(intent, 77)
            }
        }
    }

    /**
     * Same WebView route as the other redirects, in waiting mode and with the thank-you job
     * scheduled first.
     */
    private fun openUrl(action: String) {
        startThankYouService()
        val intent = Intent(applicationContext, WebViewActivity::class.java)
        intent.putExtra("url", action)
        intent.putExtra("waiting", true)
        startActivityForResult(intent, 77)
    }

    /**
     * Its positive button reaches onClickPositive, which opens the linking screen; the negative
     * button does nothing.
     */
    override fun showFailedSubsGopay() {
        Helper.showDialog(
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
     * Asks whether to replace an active transaction. Continuing calls changePayment with the
     * transaction id and the voucher package id. Keeping the earlier one opens the counseling
     * waiting screen when midtransUrl is null, and the meditation waiting screen otherwise.
     */
    @SuppressLint("SetTextI18n")
    override fun showDialogFailPayment(id: String, midtransUrl: String?) {
        // custom dialog
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        // Transparent window background so only the rounded custom layout shows.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val iv = dialog.findViewById<ImageView>(iv_dialog)
        val tvTitle = dialog.findViewById<TextView>(tv_title)
        val tvDetail = dialog.findViewById<TextView>(tv_detail)
        val btnNext = dialog.findViewById<Button>(btn_next)
        val btnCancel = dialog.findViewById<Button>(btn_cancel)
        val btnClose = dialog.findViewById<ImageButton>(btn_close)

        iv.setImageResource(R.drawable.ic_validasi_paket)
        tvTitle.text = "Mau membeli paket ini?"
        tvDetail.text =
            "Dengan lanjut membeli Paket ini, maka transaksi kamu yang sedang aktif akan digantikan dengan transaksi baru."
        btnNext.text = "Lanjut Beli Paket Ini"
        btnNext.setOnClickListener {
            dialog.dismiss()
            val packageid = voucherMeditation?.`package`?.id
            meditationPaymentPresenter.changePayment(id, packageid.toString())
        }
        btnCancel.text = "Pilih Paket Sebelumnya"
        btnCancel.setOnClickListener {
            dialog.dismiss()
            startThankYouService()
            if (midtransUrl == null) {
                val intent = Intent(applicationContext, WaitingActivity::class.java)
                intent.putExtra("type", "konseling")
                intent.putExtra("wantHome", true)
                startActivityForResult(intent, 77)
            } else {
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
     * Sends the "gopay" token only for the "gopay" method. For "visa", the card sheet opens, and
     * the payment is posted later from saveCC once the page returns a token. Other methods post
     * immediately for the voucher package and/or the recommended package.
     */
    override fun paymentSave() {
        val tokenGopay =
            if (selectedMethod?.identifier == "gopay") tokenGopay else ""
        if (selectedMethod?.identifier == "visa") {
            BottomSheetBehavior.from(findViewById<ScrollView>(ln_card)).state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            if (voucherMeditation != null) meditationPaymentPresenter.postPayment(
                voucherMeditation?.packageId!!,
                selectedType?.identifier.toString(),
                selectedMethod?.id?.toInt()!!,
                tokenGopay, "meditation", voucher?.voucher
            )
            if (recommendationMeditaion != null) meditationPaymentPresenter.postPayment(
                recommendationMeditaion?.id!!,
                selectedType?.identifier.toString(),
                selectedMethod?.id?.toInt()!!,
                tokenGopay, "meditation", voucher?.voucher
            )
        }
    }

    /**
     * Marks the tapped method as selected across every group by id. Tapping "gopay" with no known
     * balance shows the link dialog instead of selecting it, unless isSkipGopay is set. Analytics
     * are sent and the list refreshed in every case.
     */
    @SuppressLint("SetTextI18n")
    override fun onClickMethod(
        v: View,
        data: PricingMethod.DataMethod,
        position: Int,
        isSkipGopay: Boolean
    ) {
        for (i in listPaymentMethod) {
            for (list in i.methods) {
                if (list.id == data.id) {
                    if (list.identifier == "gopay") {
                        // Skipping lets "gopay" be picked without a balance; the price check in
                        // onChangeButtonPay then does not apply.
                        if (isSkipGopay || gopayBalance != null) {
                            selectedMethod = data
                            onChangeButtonPay()
                            list.selected = list.id == data.id
                            // Records the identifier of the group that owns the chosen method.
                            if (list.id == data.id) data.identifier2 = i.identifier
                        } else {
                            showDialogGopayPaymentMethod(v, data, position)
                        }
                    } else {
                        selectedMethod = data
                        onChangeButtonPay()
                        list.selected = list.id == data.id
                        if (list.id == data.id) data.identifier2 = i.identifier
                    }
                } else {
                    // Every other method loses its flag, so at most one stays selected.
                    list.selected = list.id == data.id
                }
            }
        }
        // The group identifier is lowercased with spaces turned to underscores, so "Bank Transfer"
        // is sent as "bank_transfer". A null method is sent as the string "null".
        sendAmplitude(
            this,
            "view_checkout_payment",
            "payment_method",
            "payment_type",
            selectedMethod?.identifier.toString(),
            selectedType?.identifier.toString().lowercase().replace(" ", "_")
        )
        counselingPaymentAdapter.notifyDataSetChanged()
    }

    /**
     * Offers to link the account. "Hubungkan" opens the linking screen with code 77, whose result
     * can ask for a balance refresh. "Lewati" calls onClickMethod again with skip set, so the
     * method is selected without a balance.
     */
    private fun showDialogGopayPaymentMethod(v: View, data: PricingMethod.DataMethod, position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnNext = dialog.findViewById<Button>(btn_next)
        val btnCancel = dialog.findViewById<Button>(btn_cancel)
        val tvDetail = dialog.findViewById<TextView>(tv_detail)

        btnNext.text  = "Hubungkan"
        btnCancel.text  = "Lewati"
        tvDetail.text= Helper.toSpanned("Akun Gopay mu belum terhubung nih. Untuk memudahkan pembayaran ke depan, silakan hubungkan terlebih dahulu akun Gopaymu dengan akun Kalmora ya..")


        btnNext.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        btnNext.setTextColor(resources.getColor(R.color.colorWhite))

        btnCancel.background = resources.getDrawable(R.drawable.rounded_orange)
        btnCancel.setTextColor(resources.getColor(R.color.colorAccentLight))


        btnNext.setOnClickListener {
            dialog.dismiss()
            startActivityForResult(Intent(applicationContext, HubungkanGopayActivity::class.java), 77)
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
            onClickMethod(v, data, position, true)
        }

        dialog.show()

    }

    /**
     * Positive button of the showFailedSubsGopay dialog: opens account linking, and its result
     * returns through onActivityResult.
     */
    override fun onClickPositive(context: Activity) {
        startActivityForResult(Intent(applicationContext, HubungkanGopayActivity::class.java), 77)
    }

    override fun onClickNegative() {
    }

    /**
     * Handles results of code 77 only when they are RESULT_OK and carry extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 77 && resultCode == Activity.RESULT_OK && data != null) {
            if (data?.extras != null) {
                // Sent back after linking; the balance is fetched again so the "gopay" checks can
                // use it.
                if (data.hasExtra("wantBalance")) {
                    meditationPaymentPresenter.getBalanceGopay()
                }
            }
            if (data?.extras != null) {
                // Passes "wantHome" up to the caller with RESULT_OK and closes this screen.
                if (data.hasExtra("wantHome") || data.hasExtra("wantBuy")) {
                    val intent = Intent()
                    intent.putExtra("wantHome", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
