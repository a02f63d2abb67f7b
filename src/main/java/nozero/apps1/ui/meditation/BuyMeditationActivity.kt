/*
 * Shows meditation packages in two tabs, subscription and one-time, and takes the chosen package
 * on to payment. The presenter loads each tab's list and hands it back through setupMeditation.
 * That method sorts the list into the list the adapter shares, picks the cheapest package as the
 * default and syncs the tab state. Item clicks from the adapters only change the selected package.
 * The buy button either asks for confirmation or calls the presenter's paymentDetail directly.
 * Every child screen starts with request code 9, and a "wantHome" result is passed back up by
 * finishing this activity.
 */
package nozero.apps1.ui.meditation

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlinx.android.synthetic.main.activity_pricing_meditation.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.packages.DataPackageAll
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.meditation.adapter.MeditationPackageOneTimeAdapter
import nozero.apps1.ui.meditation.adapter.MeditationPackageSubscriptionAdapter
import nozero.apps1.ui.payment.PricingMethodActivity
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Pricing Meditation Activity.
 */
class BuyMeditationActivity: BaseActivity(), View.OnClickListener,
    BuyMeditationContract.View, MeditationPackageSubscriptionAdapter.onClickListener, MeditationPackageOneTimeAdapter.onClickListener {

    /**
     * Created in onMain before init, because the tab touch listeners and dialogs set up afterwards
     * call it.
     */
    private lateinit var buyMeditationPresenter : BuyMeditationPresenter
    private lateinit var horizontalLayoutSubscriptionManager : LinearLayoutManager
    private lateinit var horizontalLayoutOneTimeManager : LinearLayoutManager
    private lateinit var scrollListenerSubscription: RecyclerView.OnScrollListener
    private lateinit var scrollListenerOneTime: RecyclerView.OnScrollListener
    private lateinit var meditationPackageSubscriptionAdapter: MeditationPackageSubscriptionAdapter
    private lateinit var meditationPackageOneTimeAdapter: MeditationPackageOneTimeAdapter

    /**
     * Both lists are handed to their adapters by reference in init, so setupMeditation must clear
     * and refill them in place, never reassign them, or the adapters would keep showing stale
     * data.
     */
    private lateinit var packageListSubscription : ArrayList<DataPackageAll>
    private lateinit var packageListOneTime : ArrayList<DataPackageAll>
    /**
     * Set to the cheapest package when a list loads and replaced by item clicks. Reading one
     * before it is set throws, so onClick and showDialogFailPayment check isInitialized first.
     */
    private lateinit var selectedPackageSubscription : DataPackageAll
    private lateinit var selectedPackageOneTime : DataPackageAll
    /**
     * Which tab is active. It decides which list, selected package and flags are used by
     * gotoMethod, onClick and the replace-payment dialog. It starts true, so the subscription tab
     * is the default.
     */
    private var isSubscription = true
    private var isDark = false

    /**
     * Tab buttons whose pressed state is kept exclusive by the touch listeners, so only one tab
     * looks active.
     */
    private var btnList = arrayListOf<Button>()

    override fun getLayout(): Int {
        return R.layout.activity_pricing_meditation
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onMain(savedInstanceState: Bundle?) {
        // Sends a view_pricing analytics event when a source is given. The values are the source,
        // "meditasi", and "extend" for premium users or "buy" otherwise.
        if (intent.hasExtra("source")) {
            val key = arrayListOf("source", "package_type", "cause")
            val value = arrayListOf<String>()
            value.add(intent.getStringExtra("source")!!)
            value.add("meditasi")

            if(GlobalVar.getInstance().isPremium) {
                value.add("extend")
            } else {
                value.add("buy")
            }

            Helper.sendAmplitude(applicationContext, "view_pricing", key, value)
        }

        // A meditationId extra means an existing subscription is being changed. The tabs and the
        // discount badge are hidden, so only the default subscription list stays reachable.
        if (intent.hasExtra("meditationId")) {
            btn_tab_subscription.visibility = View.GONE
            btn_tab_one_time.visibility = View.GONE
            tv_cut_price.visibility = View.GONE
        }

        buyMeditationPresenter = BuyMeditationPresenter(applicationContext, this, this)

        // Only the subscription list is fetched up front; the one-time list is fetched the first
        // time its tab is touched while that list is empty.
        init()
        setOnClick()
        buyMeditationPresenter.getDataMeditation(true)

        Helper.logFirebaseEvent(applicationContext, "click_buy_meditasi", "Click Buy Meditasi")
        setDarkMode()

    }

    /**
     * Brings the subscription caption and the tabs' pressed look in line with isSubscription. It
     * is called after a list loads or after a tab switch whose list is already filled.
     */
    private fun setOnChangePackage() {
        if (isSubscription) {
            tv_subscription.visibility = View.VISIBLE
            btn_tab_subscription.isPressed = true
            btn_tab_one_time.isPressed = false

        } else {
            tv_subscription.visibility = View.GONE
            btn_tab_subscription.isPressed = false
            btn_tab_one_time.isPressed = true
        }
    }

    /**
     * Builds the tab list, touch handlers, empty package lists and adapters. It has to run before
     * any setupMeditation call, because that method writes into these lists and adapters.
     */
    private fun init() {
        btn_tab_subscription.isPressed = true

        btnList.add(btn_tab_subscription)
        btnList.add(btn_tab_one_time)

        onTouchTabButton()

        packageListSubscription = arrayListOf()
        packageListOneTime = arrayListOf()

        // Despite the field names, both lists scroll vertically.
        horizontalLayoutSubscriptionManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        horizontalLayoutOneTimeManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)

        rv_meditation_package_subscription.layoutManager = horizontalLayoutSubscriptionManager
        rv_meditation_package_one_time.layoutManager = horizontalLayoutOneTimeManager
        meditationPackageSubscriptionAdapter = MeditationPackageSubscriptionAdapter(packageListSubscription, applicationContext, this)
        meditationPackageOneTimeAdapter = MeditationPackageOneTimeAdapter(packageListOneTime, applicationContext, this)

        // The adapters copy isDark once here, so later changes to isDark do not reach them unless
        // they are set again.
        meditationPackageSubscriptionAdapter.isDark = isDark
        meditationPackageOneTimeAdapter.isDark = isDark

        rv_meditation_package_subscription.adapter = meditationPackageSubscriptionAdapter
        rv_meditation_package_one_time.adapter = meditationPackageOneTimeAdapter
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onTouchTabButton() {
        // A touch listener runs on every touch event of a gesture, not just on a tap. Returning
        // true consumes the event, so the pressed state is set by hand here and not by the button
        // itself.
        btn_tab_subscription.setOnTouchListener { _, _ ->
            for (btn in btnList){
                btn.isPressed = btn === btn_tab_subscription
            }

            // Fetches subscription packages only while the list is still empty; once
            // setupMeditation has filled it, switching back reuses the loaded data.
            if (packageListSubscription.isEmpty()) {
                buyMeditationPresenter.getDataMeditation(true)
            }

            isSubscription = true
            if (isDark) {
                btn_tab_subscription.setTextColor(resources.getColor(R.color.nav_dark))
                btn_tab_one_time.setTextColor(resources.getColor(R.color.colorWhite))
            } else {
                btn_tab_subscription.setTextColor(resources.getColor(R.color.colorWhite))
                btn_tab_one_time.setTextColor(resources.getColor(R.color.primary_main))
            }
            rv_meditation_package_one_time.visibility = View.GONE
            rv_meditation_package_subscription.visibility = View.VISIBLE

            // With an empty list the tab sync is skipped here, because setupMeditation calls
            // setOnChangePackage once the data arrives.
            if (packageListSubscription.isNotEmpty()) {
                setOnChangePackage()
            }

            true
        }

        // Mirror of the subscription handler: exclusive pressed state, a lazy fetch of one-time
        // packages, text colours for the current mode, and only the one-time list made visible.
        btn_tab_one_time.setOnTouchListener { _, _ ->
            for (btn in btnList){
                btn.isPressed = btn === btn_tab_one_time
            }

            if (packageListOneTime.isEmpty()) {
                buyMeditationPresenter.getDataMeditation(false)
            }

            isSubscription = false
            if (isDark) {
                btn_tab_one_time.setTextColor(resources.getColor(R.color.nav_dark))
                btn_tab_subscription.setTextColor(resources.getColor(R.color.colorWhite))
            } else {
                btn_tab_one_time.setTextColor(resources.getColor(R.color.colorWhite))
                btn_tab_subscription.setTextColor(resources.getColor(R.color.primary_main))
            }
            rv_meditation_package_one_time.visibility = View.VISIBLE
            rv_meditation_package_subscription.visibility = View.GONE

            if (packageListOneTime.isNotEmpty()) {
                setOnChangePackage()
            }
            true
        }
    }

    /**
     * Zero-based adapter position of the last visible row, or RecyclerView.NO_POSITION (-1) when
     * none is shown.
     */
    private fun getLastVisibleItemPositionSubscription(): Int {
        return horizontalLayoutSubscriptionManager.findLastVisibleItemPosition()
    }

    private fun getLastVisibleItemPositionOneTime(): Int {
        return horizontalLayoutOneTimeManager.findLastVisibleItemPosition()
    }

    /**
     * Adds an analytics listener to the given tab's list. It logs begin_scroll on the first
     * scroll-state change and end_scroll once the last row is visible, then removes itself so
     * end_scroll is logged once per listener. Each call with the manager ready adds a fresh
     * listener and overwrites the stored field.
     */
    private fun setRecyclerViewScrollListener(isSubscription : Boolean) {
        if (isSubscription) {
            if (::horizontalLayoutSubscriptionManager.isInitialized) {
                if (Helper.isLog()) Log.e("tag", "========= noted: recycler buy meditation")
                scrollListenerSubscription = object : RecyclerView.OnScrollListener() {
                    private var isScroll = false
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val totalItemCount = recyclerView.layoutManager?.itemCount
                        // Adding 1 turns the position into a count. With 5 items and last visible
                        // position 4, 4+1 = 5 matches itemCount, so the end event fires.
                        val lastVisibleItem = getLastVisibleItemPositionSubscription() + 1
                        if (totalItemCount != null && totalItemCount == lastVisibleItem) {
                            Helper.logFirebaseEvent(applicationContext, "end_scroll_meditasi", "End Scroll Meditasi")
                            // Removing itself uses the field, which holds the listener most
                            // recently added for this tab.
                            if (rv_meditation_package_subscription != null) rv_meditation_package_subscription!!.removeOnScrollListener(scrollListenerSubscription)
                        }
                        if (!isScroll) {
                            Helper.logFirebaseEvent(applicationContext, "begin_scroll_meditasi", "Begin Scroll Meditasi")
                            isScroll = true
                        }
                    }
                }
                rv_meditation_package_subscription!!.addOnScrollListener(scrollListenerSubscription)
            }
        } else {
            if (::horizontalLayoutOneTimeManager.isInitialized) {
                if (Helper.isLog()) Log.e("tag", "========= noted: recycler buy meditation")
                scrollListenerOneTime = object : RecyclerView.OnScrollListener() {
                    // Kept per listener, so begin_scroll is logged once for each listener
                    // instance, not once per scroll gesture.
                    private var isScroll = false
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        val totalItemCount = recyclerView.layoutManager?.itemCount
                        val lastVisibleItem = getLastVisibleItemPositionOneTime() + 1
                        if (totalItemCount != null && totalItemCount == lastVisibleItem) {
                            Helper.logFirebaseEvent(applicationContext, "end_scroll_meditasi", "End Scroll Meditasi")
                            if (rv_meditation_package_one_time != null) rv_meditation_package_one_time!!.removeOnScrollListener(scrollListenerOneTime)
                        }
                        if (!isScroll) {
                            Helper.logFirebaseEvent(applicationContext, "begin_scroll_meditasi", "Begin Scroll Meditasi")
                            isScroll = true
                        }
                    }
                }
                rv_meditation_package_one_time!!.addOnScrollListener(scrollListenerOneTime)
            }
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_voucher.setOnClickListener(this)
        btn_gift.setOnClickListener(this)
        btn_buy.setOnClickListener(this)
    }


    /**
     * Called by the presenter to show or hide the shared loading dialog from BaseActivity around
     * its requests.
     */
    override fun showProgressDialog(isShow: Boolean) {
        if (isShow) showDialog()
        else hideDialog()
    }

    /**
     * An empty list is ignored, leaving the current list and selection as they were. Otherwise the
     * list is sorted by ascending priceTotal and the cheapest package becomes the default
     * selection. For example, totals 300, 100 and 200 are shown as 100, 200, 300, with 100
     * selected.
     */
    override fun setupMeditation(list: List<DataPackageAll>, isSubscription: Boolean) {
        if (list.isNotEmpty()) {
            if (isSubscription) {
                val newData = list.sortedBy { it.priceTotal }
                // In Kotlin's ordering null counts as smallest, so a descending sort puts null
                // cuts last. The first element has a null cut only when no package has one. For
                // example, cuts null, 10 and 25 give 25 first and the badge reads "Hemat 25%".
                val newDataCut = list.sortedByDescending { it.priceCut }

                packageListSubscription.clear()
                packageListSubscription.addAll(newData)
                selectedPackageSubscription = packageListSubscription.first()
                meditationPackageSubscriptionAdapter.notifyDataSetChanged()

                // The badge is only shown, never hidden here, and stays hidden when changing an
                // existing subscription.
                if (newDataCut.first().priceCut != null && !intent.hasExtra("meditationId")) {
                    tv_cut_price.visibility = View.VISIBLE
                    tv_cut_price.text = "Hemat ${newDataCut.first().priceCut}%"
                }

                // The scroll analytics are attached only when the list holds more than two
                // packages.
                if (packageListSubscription.size > 2) setRecyclerViewScrollListener(isSubscription)

                setOnChangePackage()

            } else {
                val newData = list.sortedBy { it.priceTotal }

                packageListOneTime.clear()
                packageListOneTime.addAll(newData)
                selectedPackageOneTime = packageListOneTime.first()
                meditationPackageOneTimeAdapter.notifyDataSetChanged()

                if (packageListOneTime.size > 2) setRecyclerViewScrollListener(isSubscription)

                setOnChangePackage()

            }
        }
    }

    /**
     * Opens the payment-method screen with the selected package of the active tab under "meditasi"
     * and the tab as "isSubscription". The selected package for that tab must already be set, or
     * the lateinit read throws.
     */
    override fun gotoMethod() {
        val goMethodIntent = Intent(applicationContext, PricingMethodActivity::class.java)

        if (isSubscription) {
            if (intent.hasExtra("meditationId")) {
                // Marks the request as changing an existing subscription; only the subscription
                // branch can add this marker.
                goMethodIntent.putExtra("chsubscribe", "chsubscribe")

            }
            goMethodIntent.putExtra("meditasi", selectedPackageSubscription)
            goMethodIntent.putExtra("isSubscription", true)
        } else {
            goMethodIntent.putExtra("meditasi", selectedPackageOneTime)
            goMethodIntent.putExtra("isSubscription", false)
        }

        if (intent.hasExtra("source")) {
            goMethodIntent.putExtra("source", intent.getStringExtra("source"))
        }

        // Request code 9 ties the result to onActivityResult, which passes a "wantHome" result
        // back up.
        startActivityForResult(goMethodIntent, 9)
    }

    /**
     * Only changes the selection and logs analytics; nothing is bought until the buy button is
     * pressed. The name is lower-cased and spaces become underscores, so "Basic Plan" is logged as
     * "basic_plan". A null priceTotal throws at the !!.
     */
    override fun onClickItemPackageSubscription(view: View, itemPackage: DataPackageAll) {
        selectedPackageSubscription = itemPackage
        Helper.logViewContentEvent(applicationContext, "meditasi", itemPackage.name.lowercase(Locale.getDefault()).replace(" ", "_"), itemPackage.id.toString(), itemPackage.priceTotal!!)
        Helper.sendAmplitude(applicationContext, "pilih_paket_list", "package_type", "package_id", "meditasi", "${itemPackage.id}")

    }

    override fun onClickItemPackageOneTime(view: View, itemPackage: DataPackageAll) {
        selectedPackageOneTime = itemPackage
        Helper.logViewContentEvent(applicationContext, "meditasi", itemPackage.name!!.lowercase(Locale.getDefault()).replace(" ", "_"), itemPackage.id.toString(), itemPackage.priceTotal!!)
        Helper.sendAmplitude(applicationContext, "pilih_paket_list", "package_type", "package_id", "meditasi", "${itemPackage.id}")

    }

    /**
     * Asks whether to replace the user's active transaction, identified by id, with the selected
     * package. The dialog cannot be cancelled with back, so the close icon and the two buttons are
     * the only ways out.
     */
    override fun showDialogFailPayment(id: String, midtransUrl: String?) {
        val dialog = Dialog(this@BuyMeditationActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val iconDrawable = dialog.findViewById<ImageView>(R.id.iv_dialog)
        val titleMessageDrawable = dialog.findViewById<TextView>(R.id.tv_title)
        val subMessageDrawable = dialog.findViewById<TextView>(R.id.tv_detail)
        val OKDrawable = dialog.findViewById<Button>(R.id.btn_next)
        val NODrawable = dialog.findViewById<Button>(R.id.btn_cancel)
        val close = dialog.findViewById<ImageButton>(R.id.btn_close)

        iconDrawable.setImageResource(R.drawable.ic_validasi_paket)
        titleMessageDrawable.text = "Mau membeli paket ini?"
        subMessageDrawable.text = "Dengan lanjut membeli Paket ini, maka transaksi kamu yang sedang aktif akan digantikan dengan transaksi baru."
        OKDrawable.text = "Lanjut Beli Paket Ini"
        // Confirming calls changePayment with the old transaction id and the active tab's package
        // id. Nothing is sent if no package has been selected for that tab.
        OKDrawable.setOnClickListener {
            dialog.dismiss()
            if (isSubscription) {
                if (::selectedPackageSubscription.isInitialized) buyMeditationPresenter.changePayment(id, selectedPackageSubscription.id.toString())
            } else {
                if (::selectedPackageOneTime.isInitialized) buyMeditationPresenter.changePayment(id, selectedPackageOneTime.id.toString())
            }
        }
        NODrawable.text = "Pilih Paket Sebelumnya"
        // Keeping the earlier transaction starts the pending-payment job and opens a waiting
        // screen. WaitingActivity (typed "meditasi") is used when midtransUrl is null, otherwise
        // WaitingMeditationActivity, both under request code 9.
        NODrawable.setOnClickListener {
            dialog.dismiss()
            startThankYouService()

            if (midtransUrl == null) {
                val goWaiting = Intent(applicationContext, WaitingActivity::class.java)
                goWaiting.putExtra("type", "meditasi")
                startActivityForResult(goWaiting, 9)
            } else {
                val goWaiting = Intent(applicationContext, WaitingMeditationActivity::class.java)
                startActivityForResult(goWaiting, 9)
            }
        }

        close.visibility = View.VISIBLE
        close.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Routes the back, buy, voucher and gift buttons registered in setOnClick.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_buy -> {
                // Builds the click_perpanjang_paket analytics values in key order. The source
                // becomes the text "null" when absent, and name and id fall back to "null" when
                // the active tab has no selection. The event is sent even when no purchase step
                // follows.
                val key = arrayListOf("source", "package_name", "package_id", "package_type")
                val value = arrayListOf<String>()
                value.add(intent.getStringExtra("source").toString())
                if (isSubscription && ::selectedPackageSubscription.isInitialized) {
                    value.add(selectedPackageSubscription.name.toString())
                    value.add(selectedPackageSubscription.id.toString())
                } else if (!isSubscription && ::selectedPackageOneTime.isInitialized) {
                    value.add(selectedPackageOneTime.name.toString())
                    value.add(selectedPackageOneTime.id.toString())
                } else {
                    value.add("null")
                    value.add("null")
                }

                // Subscription flow. The same package as the one being changed only shows a toast.
                // A different package asks to confirm the change and shows the old package's end
                // date. A premium user without a meditationId confirms the switch. Anyone else
                // goes straight to paymentDetail.
                if (isSubscription) {
                    if (::selectedPackageSubscription.isInitialized) {
                        if (intent.hasExtra("meditationId")) {
                            val currentId = intent.getStringExtra("meditationId")
                            // Compares the string extra with the selected id turned into text, so
                            // both must use the same string form to match.
                            if (currentId == selectedPackageSubscription.id.toString()) {
                                Helper.showToast(this, "Paket yang anda pilih sama dengan sebelumnya")
                            } else {
                                val message = "Paket langganan sebelumnya akan tetap aktif dan akan berhenti otomatis pada <b>${Helper.formatDate(intent.getStringExtra("endDatePackage").toString())}</b>. Kemudian paket akan berubah menjadi paket langganan <b>${selectedPackageSubscription.name}</b> yang akan aktif dan diperpanjang secara otomatis."
                                showDialogPricingMeditation("Ubah langganan?", message, "Tetap langganan", "Ubah langganan")
                            }
                        } else {
                            if (GlobalVar.getInstance().isPremium) {
                                val message = "Kamu akan mengubah paketmu ke <b>${selectedPackageSubscription.name}</b> yang akan otomatis diperpanjang setelah masa langganan berakhir"
                                showDialogPricingMeditation("Ubah Pilihan Paket?", message, "Batal Ubah", "Ubah paket")
                            } else {
                                buyMeditationPresenter.paymentDetail()
                            }
                        }
                    }

                    value.add("subscription")
                } else {
                    // One-time purchases skip all confirmation and go straight to paymentDetail
                    // once a package is selected.
                    if (::selectedPackageOneTime.isInitialized) buyMeditationPresenter.paymentDetail()

                    value.add("one_time")
                }
                Helper.sendAmplitude(this, "click_perpanjang_paket", key, value)
            }
            R.id.btn_voucher -> {
                val goVoucher = Intent(applicationContext, VoucherActivity::class.java)
                goVoucher.putExtra("source", "pricing_meditasi")
                // The voucher screen shares request code 9, so a "wantHome" result from it also
                // closes this screen.
                startActivityForResult(goVoucher, 9)
            }
            R.id.btn_gift -> {
                Helper.showDialogComingSoon(this, "gift voucher")
            }
        }
    }

    /**
     * Confirmation dialog for changing a package. The "positive" button only dismisses and keeps
     * the current package, while the "negative" button confirms the change. The message is parsed
     * as HTML so the <b> tags around names and dates are shown bold.
     */
    fun showDialogPricingMeditation(title: String, message: String, textPositive: String, textNegative: String) {
        val dialog = Dialog(this@BuyMeditationActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_horizontal)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.btn_no)
        val tv_title = dialog.findViewById<TextView>(R.id.tv_title)
        val tv_desc = dialog.findViewById<TextView>(R.id.tv_desc)

        tv_title.text = title
        tv_desc.text = Html.fromHtml(message)

        btnYes.text = textPositive
        btnYes.setOnClickListener { dialog.dismiss() }
        btnNo.text = textNegative
        btnNo.setOnClickListener {
            dialog.dismiss()

            // Logs the package from the intent extras, which is the current package, not the newly
            // selected one.
            Helper.sendAmplitude(this@BuyMeditationActivity,
                "click_ubah_paket",
                "package_name",
                "package_id",
                intent.getStringExtra("packageName").toString(),
                intent.getStringExtra("packageId").toString()
            )

            buyMeditationPresenter.paymentDetail()
        }

        dialog.show()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Applies the dark or light colours to the status bar, tabs, badge, voucher and gift rows, buy
     * button and backgrounds. The tab text colours depend on isSubscription, so this must run
     * after the tab state is known, as it does at the end of onMain.
     */
    private fun setDarkMode() {
        if (isDark) { //is has dark mode
            Helper.setStatusBar(this, resources.getColor(R.color.blue_pricing_dark))

            btn_tab_subscription.background = resources.getDrawable(R.drawable.bg_button_tab_dark)
            btn_tab_one_time.background = resources.getDrawable(R.drawable.bg_button_tab_dark)

            if (isSubscription) {
                btn_tab_subscription.setTextColor(resources.getColor(R.color.nav_dark))
                btn_tab_one_time.setTextColor(resources.getColor(R.color.colorWhite))
            } else {
                btn_tab_one_time.setTextColor(resources.getColor(R.color.nav_dark))
                btn_tab_subscription.setTextColor(resources.getColor(R.color.colorWhite))
            }

            // From Android Q onward the badge tint uses BlendModeColorFilter; older versions use
            // the PorterDuff overload. Both apply SRC_ATOP with the same colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tv_cut_price.background.colorFilter = BlendModeColorFilter(ContextCompat.getColor(this, R.color.button_dark2), BlendMode.SRC_ATOP)
            } else {
                tv_cut_price.background.setColorFilter(ContextCompat.getColor(this, R.color.button_dark2), PorterDuff.Mode.SRC_ATOP)
            }

            tv_text.setTextColor(resources.getColor(R.color.icon_dark)) //text1
            iv_voucher.setImageDrawable(resources.getDrawable(R.drawable.ic_voucher_dark)) //icon_1
            tv_title_voucher.setTextColor(resources.getColor(R.color.colorWhite)) //title_1
            tv_detail_voucher.setTextColor(resources.getColor(R.color.icon_dark)) //detail_1
            iv_after_voucher.setColorFilter(ContextCompat.getColor(applicationContext, R.color.button_dark2)) //navigasi_1

            iv_gift.setImageDrawable(resources.getDrawable(R.drawable.ic_reward_dark)) //icon_2
            tv_title_gift.setTextColor(resources.getColor(R.color.colorWhite)) //title_2
            tv_detail_gift.setTextColor(resources.getColor(R.color.icon_dark)) //detail_2
            iv_after_gift.setColorFilter(ContextCompat.getColor(applicationContext, R.color.button_dark2)) // navigasi_2

            btn_buy.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.button_dark2) //background_button

            view_bottom.setBackgroundColor(resources.getColor(R.color.bg_dark))
            rv_pricing.setBackgroundColor(resources.getColor(R.color.bg_dark))
            tv_subscription.setTextColor(resources.getColor(R.color.icon_dark))
        } else { //is not using dark mode
            Helper.setStatusBar(this, resources.getColor(R.color.blue_pricing))

            btn_tab_subscription.background = resources.getDrawable(R.drawable.bg_tab_pricing_meditation_button)
            btn_tab_one_time.background = resources.getDrawable(R.drawable.bg_tab_pricing_meditation_button)

            if (isSubscription) {
                btn_tab_subscription.setTextColor(resources.getColor(R.color.colorWhite))
                btn_tab_one_time.setTextColor(resources.getColor(R.color.primary_main))
            } else {
                btn_tab_one_time.setTextColor(resources.getColor(R.color.colorWhite))
                btn_tab_subscription.setTextColor(resources.getColor(R.color.primary_main))
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tv_cut_price.background.colorFilter = BlendModeColorFilter(ContextCompat.getColor(this, R.color.secondary_main), BlendMode.SRC_ATOP)
            } else {
                tv_cut_price.background.setColorFilter(ContextCompat.getColor(this, R.color.secondary_main), PorterDuff.Mode.SRC_ATOP)
            }

            tv_text.setTextColor(resources.getColor(R.color.neutral_level2)) //text1
            iv_voucher.setImageDrawable(resources.getDrawable(R.drawable.ic_voucher_secondary_small)) //icon_1
            tv_title_voucher.setTextColor(resources.getColor(R.color.neutral_level2)) //title_1
            tv_detail_voucher.setTextColor(resources.getColor(R.color.neutral_level3)) //detail_1
            iv_after_voucher.setColorFilter(ContextCompat.getColor(applicationContext, R.color.neutral_level4)) //navigasi_1

            iv_gift.setImageDrawable(resources.getDrawable(R.drawable.ic_gift_secondary_small)) //icon_2
            tv_title_gift.setTextColor(resources.getColor(R.color.neutral_level2)) //title_2
            tv_detail_gift.setTextColor(resources.getColor(R.color.neutral_level3)) //detail_2
            iv_after_gift.setColorFilter(ContextCompat.getColor(applicationContext, R.color.neutral_level4)) // navigasi_2

            // Clearing the tint lets the button show its drawable's own colours again after a dark
            // tint.
            btn_buy.backgroundTintList = null //background_button

            view_bottom.setBackgroundColor(resources.getColor(R.color.colorWhite))
            rv_pricing.setBackgroundColor(resources.getColor(R.color.colorWhite))
            tv_subscription.setTextColor(resources.getColor(R.color.neutral_level4))
        }
    }

    /**
     * Every child screen is started with request code 9. An OK result carrying "wantHome" is
     * passed on to this activity's caller with the same flag, and this screen finishes, so the
     * stack unwinds. Other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.extras != null && data.hasExtra("wantHome")) {
                    val intent = Intent()
                    intent.putExtra("wantHome", true)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * When opened from onboarding, back returns an OK result with "wantMain" instead of a plain
     * back navigation. The in-screen back button also comes here.
     */
    override fun onBackPressed() {
        if (intent.hasExtra("onboard")) {
            val intent = Intent()
            intent.putExtra("wantMain", true)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Marks a payment as pending and schedules ThankYouService as job id 1 with any network. A
     * minimum latency and override deadline of 1 ms let it run almost at once. Nothing is
     * scheduled if Helper reports job 1 as already on, and the scheduling result is only logged.
     */
    fun startThankYouService() {
        GlobalVar.getInstance().isPending = (true)
        val mJobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        if (!Helper.isJobServiceOn(applicationContext, 1)) {
            val componentName = ComponentName(applicationContext, ThankYouService::class.java)
            val jobInfo = JobInfo.Builder(1, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build()

            val resultCode = mJobScheduler.schedule(jobInfo)
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) Log.e("tag", "Job scheduled!")
            } else {
                if (Helper.isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

    /**
     * Puts the pressed look back on the active tab, since the tabs show which one is active
     * through isPressed and not through a selected state.
     */
    override fun onResume() {
        super.onResume()

        if (isSubscription) {
            btn_tab_subscription.isPressed = true
        } else {
            btn_tab_one_time.isPressed = true
        }
    }

}
