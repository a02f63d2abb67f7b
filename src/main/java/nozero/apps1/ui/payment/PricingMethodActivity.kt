/*
 * Shows the payment methods for a purchase and sends the chosen one, with the product extras this
 * screen received, on to CheckoutActivity. onMain records analytics fields from the incoming
 * extras, asks the presenter for the method list, a saved card and card keys, and wires the card
 * bottom sheet and its input formatters; the presenter is given this activity as its view, and the
 * overridden callbacks fill the list, the card fields, the keys and a wallet balance. Picking the
 * "visa" method opens a card form. Submitting it fills placeholders in a bundled HTML asset shown
 * in a WebView, whose script answers through JavaScriptInterface; postToken stores the token and
 * calls saveCC to open checkout. A "wantHome" result from checkout is passed upward and closes
 * this screen.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.Locale

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_list.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.packages.DataPackageAll
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.ui.payment.adapter.PricingMethodAdapter
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.utils.hideKeyboard

import org.json.JSONObject

class PricingMethodActivity : BaseActivity(), View.OnClickListener,
    PricingMethodContract.View, PricingMethodAdapter.OnClick {
    /**
     * Assigned only in setupMethod, so onClickItem and setupBalance depend on the method list
     * having arrived first.
     */
    private lateinit var methodAdapter: PricingMethodAdapter
    private lateinit var methodPresenter: PricingMethodPresenter
    /**
     * Groups sorted by top, each holding its methods; the adapter is built over this same list
     * instance, so clearing and refilling it changes what the adapter shows.
     */
    private var methodList = arrayListOf<PricingMethod.DataResult>()

    /**
     * Set only by JavaScriptInterface.postToken, just before saveCC forwards it to checkout as
     * "token".
     */
    private var tokenCC: String = ""
    /**
     * Filled by setupCCToken from "key" and "mode" and substituted for %CLIENT% and %ENVI%; both
     * stay empty until that callback runs.
     */
    private var ccClient: String = ""
    private var ccEnvi: String = ""
    /**
     * These four are filled by sendEvent from whichever product extra is present, and are
     * forwarded to checkout and the analytics calls; with no product extra they keep their
     * defaults.
     */
    private var priceLog: Double = 0.0
    private var typeLog: String = ""
    private var nameLog: String = ""
    private var idLog: String = ""
    /**
     * Non-null only when a "meditasi" extra exists; a nonzero subscriptionInterval selects the
     * recurring method list and subscribecc.html.
     */
    private var selectedPackage: DataPackageAll? = null
    /**
     * Set when a method is tapped and read later by saveCC on the card path.
     */
    private var selectedMethod: PricingMethod.DataMethod? = null

    override fun getLayout(): Int {
        return R.layout.activity_list
    }

    override fun onMain(savedInstanceState: Bundle?)    {
        // Runs first so the log fields are filled before any handler that forwards them can run.
        sendEvent()

        btn_back.setOnClickListener(this)
        btn_cancel_cc.setOnClickListener(this)
        btn_check_cc.setOnClickListener(this)
        tv_title.text = "Pilih Metode Pembayaran"

        methodPresenter = PricingMethodPresenter(applicationContext, this, this)
        // A meditasi package with subscriptionInterval 0 requests methods with false and any other
        // interval with true; konseling, voucher or no product all use false.
        if (intent.hasExtra("meditasi")) {
            selectedPackage = intent.getParcelableExtra<DataPackageAll>("meditasi")!!
            if (selectedPackage?.subscriptionInterval == 0) {
                methodPresenter.getPricingMethod(false)
            } else {
                methodPresenter.getPricingMethod(true)
            }
        } else {
            methodPresenter.getPricingMethod(false)
        }
        methodPresenter.getCreditCard()
        methodPresenter.getEnviCard()

        val mSheetBehavior : BottomSheetBehavior<*> = BottomSheetBehavior.from(ln_card)
        // Expanding the sheet shows bg_card and disables every view under ln_bottom; collapsing
        // restores them. Dragging, settling and hidden states change nothing.
        mSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bg_card.visibility = View.GONE
                        enableDisableView(ln_bottom, true)
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bg_card.visibility =  View.VISIBLE
                        enableDisableView(ln_bottom, false)
                    }
                }
            }
        })

        // Regroups the card number into blocks of four, e.g. "4111111111111111" becomes "4111 1111
        // 1111 1111", the 19 characters cekCC expects. s.replace fires afterTextChanged again, and
        // the comparison with current ends that loop. Past 16 digits current is not updated, so
        // the text is reset to the last accepted value.
        edt_nomor.addTextChangedListener(object : TextWatcher {
            private var current = ""
            private val space = ' '
            private val nonDigits = "[^\\d]".toRegex()
            override fun afterTextChanged(s: Editable) {
                if (s.toString() != current) {
                    val cleanString = s.toString().replace(nonDigits, "")
                    val chunkSize = 4
                    if (cleanString.length <= 16) {
                        current = cleanString.chunked(chunkSize).joinToString(space.toString())
                        // clear the filter so we can replace the text
                        s.filters = arrayOf()
                    }
                    // replace the text
                    s.replace(0, s.length, current, 0, current.length)
                }
                cekCC()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Same scheme for the expiry: up to four digits in pairs joined by "/", so "1225" becomes
        // "12/25" (length 5) and "122" becomes "12/2".
        edt_masa.addTextChangedListener(object : TextWatcher {
            private var current = ""
            private val nonDigits = "[^\\d]".toRegex()
            override fun afterTextChanged(s: Editable) {
                if (s.toString() != current) {
                    val cleanString = s.toString().replace(nonDigits, "")
                    val chunkSize = 2
                    if (cleanString.length <= 4) {
                        current = cleanString.chunked(chunkSize).joinToString("/")
                        // clear the filter so we can replace the text
                        s.filters = arrayOf()
                    }
                    // replace the text
                    s.replace(0, s.length, current, 0, current.length)
                }
                cekCC()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // The CVV is not reformatted; each edit only rechecks the submit button.
        edt_cvv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                cekCC()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Only changes the button's look: a null tint restores its default, any other combination of
     * lengths greys it out. The button stays clickable, and onClick repeats the same 19/5/3 check
     * before doing anything.
     */
    fun cekCC() {
        if (edt_nomor.length() == 19 && edt_masa.length() == 5 && edt_cvv.length() == 3) {
            btn_check_cc.backgroundTintList = null
        } else {
            btn_check_cc.backgroundTintList = ContextCompat.getColorStateList(
                applicationContext,
                R.color.disableColor
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            btn_back.id -> {
                onBackPressed()
            }
            btn_cancel_cc.id -> {
                // Collapsing the sheet also fires the sheet callback, which re-enables ln_bottom.
                hideKeyboard(this)
                val mSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(ln_card)
                mSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            btn_check_cc.id -> {
                hideKeyboard(this)

                if (edt_nomor.length() == 19 && edt_masa.length() == 5 && edt_cvv.length() == 3) {
                    // JavaScript plus the "Android" bridge let the loaded page call postToken or
                    // errorToken on this activity.
                    webview.settings.javaScriptEnabled = true
                    webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    webview.addJavascriptInterface(JavaScriptInterface(this), "Android")

                    // Hide the soft keyboard if a view has focus
                    val view: View? = this.currentFocus
                    view?.let { focused ->
                        val imm: InputMethodManager? =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.hideSoftInputFromWindow(focused.windowToken, 0)
                    }

                    // "12/25" splits into ["12", "25"]; the year is later sent as "20" + "25" =
                    // "2025".
                    val exp = edt_masa.text.toString().split("/")

                    // Uses the same subscription test as the method request in onMain, so a
                    // recurring package gets subscribecc.html and everything else cc.html.
                    val iss = if (selectedPackage != null && selectedPackage?.subscriptionInterval != 0) {
                        assets.open("subscribecc.html")
                    } else {
                        assets.open("cc.html")
                    }

                    // The whole asset is read into a buffer sized by available() and decoded as
                    // UTF-8 before the placeholders are replaced.
                    val size: Int = iss.available()
                    val buffer = ByteArray(size)
                    iss.read(buffer)
                    iss.close()

                    // Spaces are stripped, so the 19-character formatted number goes in as its 16
                    // digits.
                    val str = String(buffer, Charsets.UTF_8)
                        .replace("%ENVI%", ccEnvi)
                        .replace("%CLIENT%", ccClient)
                        .replace("%CARD_NUMBER%", edt_nomor.text.toString().replace(" ", ""))
                        .replace("%CARD_EXP_MONTH%", exp[0])
                        .replace("%CARD_EXP_YEAR%", "20" + exp[1])
                        .replace("%CARD_CVV%", edt_cvv.text.toString().replace(" ", ""))

                    if (selectedPackage != null && selectedPackage?.subscriptionInterval != 0) {
                        if (Helper.isLog()) Log.e("tag", "========== noted: html subscribecc ")
                        // The asset URL as base lets relative references inside the page resolve
                        // against the app's bundled assets.
                        webview.loadDataWithBaseURL("file:///android_asset/subscribecc.html", str, "text/html", "UTF-8", null)
                    } else {
                        if (Helper.isLog()) Log.e("tag", "========== noted: html cc ")
                        webview.loadDataWithBaseURL("file:///android_asset/cc.html", str, "text/html", "UTF-8", null)
                    }

                    // The sheet closes at once; the outcome arrives later through the bridge, not
                    // from this call.
                    val mSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(ln_card)
                    mSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }

    /**
     * Runs on the UI thread after postToken. When the switch is on, the card is saved with its
     * month and two-digit year (no "20" prefix here), then a checkout intent is built that copies
     * each incoming extra only if present, plus the method, stripped card number, token and log
     * fields.
     */
    private fun saveCC() {
        if (switch_cc.isChecked) {
            val exp = edt_masa.text.toString().split("/")
            methodPresenter.saveCreditCard(edt_nomor.text.toString().replace(" ", ""), exp[0], exp[1])
        }
        val toCheckout = Intent(applicationContext, CheckoutActivity::class.java)
        if (intent.hasExtra("meditasi")) {
            toCheckout.putExtra("meditasi", intent.getParcelableExtra<Parcelable>("meditasi"))
        }
        if (intent.hasExtra("konseling")) {
            toCheckout.putExtra("konseling", intent.getParcelableExtra<Parcelable>("konseling"))
        }
        if (intent.hasExtra("konselCategoryId")) {
            toCheckout.putExtra("konselCategoryId", intent.getIntExtra("konselCategoryId", 0))
        }
        if (intent.hasExtra("voucher")) {
            toCheckout.putExtra("voucher", intent.getParcelableExtra<Parcelable>("voucher"))
        }
        if (intent.hasExtra("psikolog")) {
            toCheckout.putExtra("psikolog", intent.getParcelableExtra<Parcelable>("psikolog"))
        }
        if (intent.hasExtra("source")) {
            toCheckout.putExtra("source", intent.getStringExtra("source"))
        }
        // Set by onClickItem when the "visa" method was tapped.
        toCheckout.putExtra("method", selectedMethod)
        toCheckout.putExtra("cardNumber", edt_nomor.text.toString().replace(" ", ""))
        toCheckout.putExtra("token", tokenCC)
        toCheckout.putExtra("typeLog", typeLog)
        toCheckout.putExtra("nameLog", nameLog)
        toCheckout.putExtra("idLog", idLog)
        toCheckout.putExtra("priceLog", priceLog)
        // chsubscribe is forwarded as a fixed marker string and recom as true, whatever values the
        // incoming intent held.
        if (intent.hasExtra("chsubscribe")) {
            toCheckout.putExtra("chsubscribe", "chsubscribe")
        }
        if (intent.hasExtra("recom")) {
            toCheckout.putExtra("recom", true)
        }

        // Request code 9 is the one onActivityResult listens for.
        startActivityForResult(toCheckout, 9)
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
     * Clears and refills the shared list in ascending top order and builds a new adapter on every
     * call.
     */
    override fun setupMethod(list: List<PricingMethod.DataResult>) {
        methodList.clear()
        methodList.addAll(list.sortedWith(compareBy<PricingMethod.DataResult> { it.top }))
        methodAdapter = PricingMethodAdapter(methodList, this, this)
        Helper.setRecycleViewVertical(recycle_list, applicationContext)
        recycle_list.adapter = methodAdapter
        methodAdapter.notifyDataSetChanged()

        // setupBalance writes into methodAdapter, which exists only from this point on.
        methodPresenter.getGopay()
    }

    /**
     * Marks only methods whose id equals the tapped id as selected, in every group, and copies
     * that group's identifier into data.identifier2 before it is forwarded.
     */
    override fun onClickItem(v: View, data: PricingMethod.DataMethod, position: Int) {
        selectedMethod = data
        for (x in methodList) {
            for (y in x.methods) {
                y.selected = y.id == data.id
                if (y.id == data.id) data.identifier2 = x.identifier
            }
        }
        methodAdapter.notifyDataSetChanged()

        // "visa" opens the card form, which continues through the WebView and saveCC; any other
        // method goes straight to checkout with no card number or token.
        if (data.identifier == "visa") {
            val mSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(ln_card)
            mSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            val toCheckout = Intent(applicationContext, CheckoutActivity::class.java)
            if (intent.hasExtra("meditasi")) {
                toCheckout.putExtra("meditasi", intent.getParcelableExtra<Parcelable>("meditasi"))
            }
            if (intent.hasExtra("konseling")) {
                toCheckout.putExtra("konseling", intent.getParcelableExtra<Parcelable>("konseling"))
            }
            if (intent.hasExtra("konselCategoryId")) {
                toCheckout.putExtra("konselCategoryId", intent.getIntExtra("konselCategoryId", 0))
            }
            if (intent.hasExtra("voucher")) {
                toCheckout.putExtra("voucher", intent.getParcelableExtra<Parcelable>("voucher"))
            }
            if (intent.hasExtra("psikolog")) {
                toCheckout.putExtra("psikolog", intent.getParcelableExtra<Parcelable>("psikolog"))
            }
            if (intent.hasExtra("source")) {
                toCheckout.putExtra("source", intent.getStringExtra("source"))
            }
            toCheckout.putExtra("method", data)
            toCheckout.putExtra("typeLog", typeLog)
            toCheckout.putExtra("nameLog", nameLog)
            toCheckout.putExtra("idLog", idLog)
            toCheckout.putExtra("priceLog", priceLog)
            if (intent.hasExtra("chsubscribe")) {
                toCheckout.putExtra("chsubscribe", "chsubscribe")
            }
            if (intent.hasExtra("recom")) {
                toCheckout.putExtra("recom", true)
            }
            startActivityForResult(toCheckout, 9)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 9 with RESULT_OK and a "wantHome" key is handled: it passes wantHome=true
        // to this screen's caller and finishes; other results leave the screen open.
        when  {
            requestCode == 9
                    &&  resultCode == Activity.RESULT_OK
                    && data != null
                    && data.extras != null
                    &&  data.extras!!.containsKey("wantHome") -> {
                val newintent = Intent()
                newintent.putExtra("wantHome", true)
                setResult(Activity.RESULT_OK, newintent)
                finish()
            }
        }
    }

    // Enables or disables the view and all of its descendants
    fun enableDisableView(view: View, enabled: Boolean) {
        // The group itself is switched first, then each child in index order, recursing
        // depth-first.
        view.isEnabled = enabled
        if (view is ViewGroup) {
            val group = view
            for (idx in 0 until group.childCount) {
                enableDisableView(group.getChildAt(idx), enabled)
            }
        }
    }

    class JavaScriptInterface(var mContext: Context) {
        @JavascriptInterface
        fun postToken(token: String?) {
            if (Helper.isLog()) Log.e("tag", "========== noted: postToken")
            (mContext as PricingMethodActivity).runOnUiThread {
                (mContext as PricingMethodActivity).tokenCC = token.toString()
                (mContext as PricingMethodActivity).saveCC()
            }
        }
        /**
         * Only a toast is shown; tokenCC keeps its previous value and the card sheet stays
         * collapsed.
         */
        @JavascriptInterface
        fun errorToken(error: String?) {
            (mContext as PricingMethodActivity).runOnUiThread { Helper.showToast(mContext, "Kartu kredit/debit tidak valid") }
            if (Helper.isLog()) Log.e("tag", "========== noted: postToken $error")
        }
    }

    /**
     * cardExpire is split on "-" and its parts are joined in reverse with no slash, e.g. "25-12"
     * gives "12" + "25" = "1225", which the expiry watcher turns into "12/25"; the number likewise
     * passes through the card-number watcher.
     */
    override fun setupCC(data: JSONObject) {
        val exp = data.getString("cardExpire").split("-")
        edt_nomor.setText(data.getString("cardNumber").toString())
        edt_masa.setText(exp[1] + exp[0])
    }

    /**
     * Stores the card environment and client key used as page placeholders in onClick.
     */
    override fun setupCCToken(data: JSONObject) {
        ccEnvi = data.getString("mode")
        ccClient = data.getString("key")
    }

    private fun sendEvent() {
        // The first extra present, in the order meditasi, konseling, voucher, decides the product
        // and log fields. Names are lowercased with spaces turned into underscores, e.g. "Basic
        // Plan" becomes "basic_plan".
        val product: String = if (intent.hasExtra("meditasi")) {
            typeLog = "meditasi"
            val meditasi = intent.getParcelableExtra<DataPackageAll>("meditasi")!!
            nameLog = meditasi.name.toString().lowercase(Locale.getDefault()).replace(" ", "_")
            idLog = meditasi.id.toString()
            priceLog = meditasi.priceTotal!!.toDouble()
            "mindfulness"
        } else if (intent.hasExtra("konseling")) {
            typeLog = "konseling"
            val konseling = intent.getParcelableExtra<DataPackageAll>("konseling")!!
            nameLog = konseling.name.toString().lowercase(Locale.getDefault()).replace(" ", "_")
            idLog = konseling.id.toString()
            priceLog = konseling.priceTotal!!.toDouble()
            "konseling"
        } else if (intent.hasExtra("voucher")) {
            typeLog = "voucher"
            val voucher = intent.getParcelableExtra<Voucher>("voucher")!!
            // A voucher is logged using the package of its first content entry.
            nameLog = voucher.contents?.get(0)?.`package`!!.name.toString().lowercase(Locale.getDefault()).replace(" ", "_")
            idLog = voucher.contents?.get(0)?.`package`?.id.toString()
            priceLog = voucher.contents?.get(0)?.`package`?.priceTotal!!.toDouble()
            "voucher"
        } else {
            "mindfulness"
        }
        // Keys pair by position with values: product, idLog, then cause, which is "extend" for
        // premium users and "buy" otherwise.
        val keyList = arrayListOf("product", "package_id", "cause")
        val valueList = arrayListOf(product, idLog)
        if (GlobalVar.getInstance().isPremium()) {
            valueList.add("extend")
        } else {
            valueList.add("buy")
        }
        Helper.sendAmplitude(applicationContext, "view_metode_pembayaran", keyList, valueList)
        Helper.logAddToCartEvent(applicationContext, typeLog, nameLog, idLog, priceLog)
    }

    /**
     * Looks for the GOPAY_WALLET entry among payment_options. Its balance string has ".00" removed
     * before parsing, e.g. "150000.00" becomes 150000; the adapter gets that balance and priceLog,
     * then redraws.
     */
    override fun setupBalance(data: JSONObject) {
        if (Helper.isLog()) Log.e("tag", "========= noted: data balance $data")
        val paymentOptions = data.getJSONObject("metadata").getJSONArray("payment_options")
        for (i in 0 until paymentOptions.length()) {
            val item: JSONObject = paymentOptions.getJSONObject(i)
            if (item.getString("name") == "GOPAY_WALLET") {
                val balance = item.getJSONObject("balance")
                val balanceVal = balance.getString("value")
                methodAdapter.gopayBalance = balanceVal.replace(".00", "").toInt()
                methodAdapter.priceLog = priceLog
                methodAdapter.notifyDataSetChanged()
            }
        }
    }

}
