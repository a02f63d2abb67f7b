/*
 * Lists counseling packages that match a chosen service type, duration and tier, splits them into
 * basic and premium tabs, and lets the user pick one and continue to choosing a psychologist.
 * onMain reads the filter from the intent, commits it and asks the presenter for packages. The
 * presenter answers through setupCounselingPackage, which picks a tab. The tab then filters the
 * response by category and rebuilds the list. A bottom sheet edits working copies of type and
 * duration; only its choose button commits them as the saved copies and fetches again. Results
 * from child screens are passed back up as wantHome or wantBuy.
 */
package nozero.apps1.ui.counseling

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_counseling_package.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CounselingTierFieldResponse
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.ui.counseling.adapter.CounselingPackageAdapter
import nozero.apps1.ui.counseling.adapter.CounselingTierFieldAdapter
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.utils.Helper

/**
 * Acts as the presenter's view, the click listener for the toolbar buttons, the receiver of
 * duration taps from the filter sheet's adapter and the receiver of package taps from the package
 * list.
 */
class CounselingPackageActivity : BaseActivity(),
    CounselingPackageContract.View,
    View.OnClickListener,
    CounselingTierFieldAdapter.OnClick,
    CounselingPackageAdapter.onClickListener {

    private lateinit var counselingPackageAdapter: CounselingPackageAdapter
    private lateinit var counselingTierFieldAdapter: CounselingTierFieldAdapter
    private lateinit var counselingPackagePresenter: CounselingPackagePresenter
    private lateinit var viewBottomSheet: View

    /**
     * Committed duration. It is shown in the header and forwarded to the next screen.
     * selectedDuration is the working copy edited in the filter sheet and reset from this one when
     * the sheet is dismissed.
     */
    private var selectedDurationSaved: Int? = null
    private var selectedType: String? = null
    /**
     * Read from the intent and forwarded unchanged; the filter sheet never edits it.
     */
    private var selectedTier: String? = null
    private var selectedTopic: String?= null
    private var selectedDuration: Int? = null
    /**
     * Committed service type paired with selectedDurationSaved; selectedType is its working copy.
     */
    private var selectedTypeSaved: String? = null
    /**
     * Package type ("plus" or "couple") that picks the title, the first tab shown and the rules
     * screen variant.
     */
    private var selectedTypePackageCounseling: String? = null

    /**
     * Duration lists per service type (text, call, video) received from the caller. The filter
     * button does nothing while this is null.
     */
    private var tierField: CounselingTierFieldResponse? = null
    private var dataCounselingPackage: PackageResponse? = null
    /**
     * Subset of dataCounselingPackage whose category equals selectedCategory; rebuilt on every tab
     * change.
     */
    private var dataCounselingPackagePerCategory: ArrayList<PackageResponse.Data>? = null
    /**
     * Starts as "premium" but is overwritten by setTabBasic or setTabPremium once a response
     * arrives for a plus or couple package type.
     */
    private var selectedCategory: String? = "premium"
    /**
     * Package forwarded by btn_next. Null means nothing is chosen; the next button is then greyed
     * and a toast is shown instead of navigating.
     */
    private var selectedCounselingPackage: PackageResponse.Data?= null

    /**
     * Set when the voucher or rules screen returns wantBuy. onBackPressed then reports wantBuy to
     * the caller instead of a plain back.
     */
    private var isWantBuy = false

    override fun getLayout(): Int = R.layout.activity_counseling_package

    override fun onMain(savedInstanceState: Bundle?) {
        // Built first because saveFilterCounselingPackage, called below, already uses the
        // presenter.
        counselingPackagePresenter =
            CounselingPackagePresenter(
                this,
                this,
                this
            )

        // When the intent has no extras at all, every field stays null. When extras exist but lack
        // selectedDuration, getInt yields 0.
        try {
            selectedTypePackageCounseling = intent.extras?.getString("selectedTypePackageCounseling")
            selectedTopic = intent.extras?.getString("selectedTopic")
            selectedType = intent.extras?.getString("selectedType")
            selectedDuration = intent.extras?.getInt("selectedDuration", 0)
            selectedTier = intent.extras?.getString("selectedTier")
            tierField = intent.extras?.getParcelable("tierField")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Must run before setDetailPackage, since the header text reads the saved copies this
        // sets.
        saveFilterCounselingPackage()

        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        var titleName = ""

        // Any other package type leaves the title empty.
        if (selectedTypePackageCounseling == "plus") titleName = "Konseling Plus"
        else if (selectedTypePackageCounseling == "couple") titleName = "Konseling Pasangan"

        tv_title.text = titleName

        if (intent.hasExtra("source")) {
            Helper.sendAmplitude(applicationContext, "view_pricing", "source", "package_type", intent.getStringExtra("source")!!, "konseling")
        }

        // Runs before the presenter's answer arrives, so the header reflects the intent's filter
        // while the list is still empty.
        setDetailPackage()

        setOnClick()

        // Tab listeners only switch category on the already loaded response; they do not fetch
        // again.
        setTab()

        Helper.logFirebaseEvent(applicationContext, "click_buy_konseling", "Click Buy Konseling")
    }

    private fun setTab() {
        btn_tab_basic.setOnClickListener {
            setTabBasic()
        }

        btn_tab_premium.setOnClickListener {
            setTabPremium()
        }
    }

    /**
     * Switches to the basic category, hides the premium-only note, swaps the tab highlight and
     * rebuilds the list.
     */
    private fun setTabBasic() {
        Helper.sendAmplitude(this, "view_paket_basic")
        selectedCategory = "basic"

        tv_info_premium.visibility = View.GONE
        btn_tab_basic.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        btn_tab_premium.setTextColor(ContextCompat.getColor(this, R.color.yellow))
        btn_tab_basic.background = ContextCompat.getDrawable(this, R.drawable.bg_tab_premium_basic_selected)
        btn_tab_premium.background = null

        setListTab()
    }

    /**
     * Same as setTabBasic for the premium category, and it also shows the note on what premium
     * includes.
     */
    private fun setTabPremium() {
        Helper.sendAmplitude(this, "view_paket_premium")
        selectedCategory = "premium"

        tv_info_premium.visibility = View.VISIBLE
        tv_info_premium.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml("Termasuk <i>follow up</i> dari psikolog via chat serta full akses fitur <i>self-care</i>.", Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml("Termasuk <i>follow up</i> dari psikolog via chat serta full akses fitur <i>self-care</i>.")
        }
        btn_tab_basic.setTextColor(ContextCompat.getColor(this, R.color.yellow))
        btn_tab_premium.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        btn_tab_basic.background = null
        btn_tab_premium.background = ContextCompat.getDrawable(this, R.drawable.bg_tab_premium_basic_selected)

        setListTab()
    }

    /**
     * Shows the empty view when the response is missing or has no package in selectedCategory, and
     * clears the selection. Otherwise it shows that category's packages with the first one
     * preselected. Example: a response with two premium packages and one basic package shows two
     * rows on the premium tab and one row on the basic tab.
     */
    private fun setListTab() {
        if (dataCounselingPackage?.data?.filter { it.category == selectedCategory }.isNullOrEmpty()) {
            selectedCounselingPackage = null
            view_counseling_package_empty.visibility = View.VISIBLE
            rv_package_counseling.visibility = View.GONE

            // Tracked each time a tab turns out empty.
            Helper.sendAmplitude(this, "view_paket_tidak_tersedia")
        } else {
            view_counseling_package_empty.visibility = View.GONE
            rv_package_counseling.visibility = View.VISIBLE

            dataCounselingPackagePerCategory = dataCounselingPackage?.data?.filter { it.category == selectedCategory }?.toCollection(ArrayList())
            // Cannot fail here: the list was just checked non-empty and every element already
            // matches the category. The first package becomes the default selection on every tab
            // switch.
            selectedCounselingPackage = dataCounselingPackagePerCategory?.first { it.category == selectedCategory }
            // A fresh adapter is built per tab, so a previous tab's highlight does not carry over.
            counselingPackageAdapter = CounselingPackageAdapter(dataCounselingPackagePerCategory!!, applicationContext, this)
            // Tells the adapter which row to show as selected so it matches
            // selectedCounselingPackage.
            counselingPackageAdapter.setSelectedPackageCounseling(selectedCounselingPackage)
            Helper.setRecycleViewVertical(rv_package_counseling, applicationContext)
            rv_package_counseling.adapter = counselingPackageAdapter

            ns_paket.smoothScrollTo(0, rv_package_counseling.top)
        }

        // Runs in both branches so the next button's tint follows the selection just made or
        // cleared.
        setButtonNext()
    }

    /**
     * Builds the header from the committed filter only, so edits in an open sheet do not show
     * until they are chosen. A type other than call, text or video leaves the type part empty.
     */
    private fun setDetailPackage() {
        var textType = ""
        when (selectedTypeSaved) {
            "call" -> textType = " Layanan Call"
            "text" -> textType = " Layanan Chat"
            "video" -> textType = " Layanan Vidcall"
        }
        val textCounseling = "Pilihan paket berdasarkan filter <b><span style=\"color: rgb(51, 51, 51);\"> $textType</span></b> berdurasi <b><span style=\"color: rgb(51, 51, 51);\">$selectedDurationSaved menit</span></b>"

        tv_detail_package.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(textCounseling, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(textCounseling)
        }
    }

    /**
     * Copies the working filter into the saved copies, then requests packages. Each argument goes
     * through toString, so a null filter value is sent as the text null. The answer comes back via
     * setupCounselingPackage.
     */
    private fun saveFilterCounselingPackage(){
        selectedTypeSaved = selectedType
        selectedDurationSaved = selectedDuration

        counselingPackagePresenter.getCounselingPackage(selectedType.toString(), selectedTypePackageCounseling.toString(), selectedTier.toString(), selectedDuration.toString())
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_information.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_voucher.setOnClickListener(this)
        btn_filter.setOnClickListener(this)
    }

    /**
     * Only changes the look: btn_next stays clickable, and onClick checks the selection again.
     */
    private fun setButtonNext() {
        if (selectedCounselingPackage == null) {
            btn_next?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
        } else {
            btn_next?.backgroundTintList = null
        }
    }

    /**
     * Request code 9 is used for both the rules and voucher screens, and 77 for the psychologist
     * screen; onActivityResult branches on these codes.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_information -> {
                val intent = Intent(this, MoreRuleCounselingActivity::class.java)
                intent.putExtra("type", selectedTypePackageCounseling)
                startActivityForResult(intent, 9)
            }
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_filter -> {
                if (tierField != null) {
                    showBottomSheetFilter(tierField!!)
                }
            }
            R.id.btn_next -> {
                if(selectedCounselingPackage != null) {
                    val intent = Intent(applicationContext, CounselingPsychologistActivity::class.java)
                    intent.putExtra("selectedPackage", selectedCounselingPackage)
                    intent.putExtra("source", "pricing_konseling")
                    // Forwards the topic list this screen received from its own caller.
                    intent.putExtra("topicCounseling", this.intent.getParcelableArrayListExtra<CategoryCounselingResponse.Data>("topicCounseling") as ArrayList<CategoryCounselingResponse.Data>)
                    intent.putExtra("tierField", tierField)
                    intent.putExtra("packageCounseling", selectedCounselingPackage)
                    intent.putExtra("selectedTopic", selectedTopic)
                    intent.putExtra("selectedTier", selectedTier)
                    // The saved duration is sent, not the working copy, so an unconfirmed sheet
                    // edit is never forwarded.
                    intent.putExtra("selectedDuration", selectedDurationSaved)
                    intent.putExtra("selectedCategory", selectedCategory)
                    intent.putExtra("selectedTypePackageCounseling", selectedTypePackageCounseling)
                    startActivityForResult(intent, 77)
                }else{
                    Helper.showToast(this, "Pilih paket terlebih dahulu!")
                }
            }
            R.id.btn_voucher -> {
                val intent = Intent(applicationContext, VoucherActivity::class.java)
                intent.putExtra("source", "pricing_konseling")
                startActivityForResult(intent, 9)

                Helper.sendAmplitude(this, "click_punya_kode_voucher")
            }
        }
    }

    /**
     * Package list callback; it stores the tapped package so btn_next forwards it.
     */
    override fun onClickItem(view: View, packageCounseling: PackageResponse.Data) {
        selectedCounselingPackage = packageCounseling
    }

    /**
     * Pass-through of outcomes. From the psychologist screen (77), either wantHome or wantBuy
     * closes this screen with wantHome, plus wantInstant if present. From the rules or voucher
     * screen (9), wantHome closes at once, while wantBuy is only remembered for the next back
     * press.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 77 && resultCode == RESULT_OK && data != null && data.extras != null) {
            if (data.hasExtra("wantHome") || data.hasExtra("wantBuy")) {
                val intent = Intent()
                intent.putExtra("wantHome", true)
                if (data.hasExtra("wantInstant")) {
                    intent.putExtra("wantInstant", true)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        if (requestCode == 9 && resultCode == RESULT_OK && data != null && data.extras != null) {
            if (data.hasExtra("wantHome")) {
                val intent = Intent()
                intent.putExtra("wantHome", true)
                setResult(RESULT_OK, intent)
                finish()
            }
            if (data.hasExtra("wantBuy")) {
                isWantBuy = true
            }
        }
    }

    /**
     * Opens the filter sheet over the working copies. Dismissing it any way restores them from the
     * saved copies, so cancelled edits are dropped. Choosing commits first; after that, saved and
     * working copies are equal, so the dismiss restore keeps the new choice.
     */
    private fun showBottomSheetFilter(data: CounselingTierFieldResponse) {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        dialog.setOnDismissListener {
            selectedDuration = selectedDurationSaved
            selectedType = selectedTypeSaved
        }

        viewBottomSheet = layoutInflater.inflate(R.layout.bottom_sheet_counseling_filter_tier, null)
        dialog.setCancelable(true)

        val btnChoose = viewBottomSheet.findViewById<Button>(R.id.btn_choose)
        val llChat = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_chat)
        val llCall = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_call)
        val llVideo = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_video)

        // Draws the sheet for the current working type before any tap, including disabling types
        // with no durations.
        this.changeTypePackage(selectedType, data)

        btnChoose?.setOnClickListener {
            // The choose button's tint doubles as its validity flag: changeTypePackage and
            // onClickDuration clear it only when a type and duration are set.
            if (btnChoose.backgroundTintList == null) {
                dialog.dismiss()
                // Commits and refetches; setDetailPackage follows so the header shows the newly
                // saved filter.
                saveFilterCounselingPackage()
                setDetailPackage()
            }else{
                Helper.showToast(this, "Harus memilih tipe konseling dan durasi!")
            }
        }
        llChat?.setOnClickListener {
            this.changeTypePackage("text", data)
        }
        llCall?.setOnClickListener {
            this.changeTypePackage("call", data)
        }
        llVideo?.setOnClickListener {
            this.changeTypePackage("video", data)
        }

        dialog.setContentView(viewBottomSheet)
        dialog.show()
    }

    /**
     * Selects a service type in the sheet. It recolors the three options, loads that type's
     * durations into a wrapping row layout and re-evaluates the choose button. Views are looked up
     * on each call from viewBottomSheet, so showBottomSheetFilter must have inflated it first.
     */
    private fun changeTypePackage(selected: String?, data: CounselingTierFieldResponse) {
        val btnChoose = viewBottomSheet.findViewById<Button>(R.id.btn_choose)
        val llChat = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_chat)
        val llCall = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_call)
        val llVideo = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_video)
        val ivChat = viewBottomSheet.findViewById<ImageView>(R.id.iv_chat)
        val ivCall = viewBottomSheet.findViewById<ImageView>(R.id.iv_call)
        val ivVideo = viewBottomSheet.findViewById<ImageView>(R.id.iv_video)
        val tvChat = viewBottomSheet.findViewById<TextView>(R.id.tv_chat)
        val tvCall = viewBottomSheet.findViewById<TextView>(R.id.tv_call)
        val tvVideo = viewBottomSheet.findViewById<TextView>(R.id.tv_video)
        val rvDuration = viewBottomSheet.findViewById<RecyclerView>(R.id.rv_duration)

        // A new adapter per call; onClickDuration uses whichever one was created last.
        counselingTierFieldAdapter = CounselingTierFieldAdapter(this, this)

        // Durations differ per type, so switching type drops the duration. Example: working call
        // with 30, then tapping chat leaves the duration null and the choose button greyed until a
        // chat duration is tapped. Tapping the current type again keeps the duration.
        if (selectedType != selected) {
            selectedDuration = null
        }

        selectedType = selected

        // A null or unknown type matches no branch, so no option is highlighted and the duration
        // list keeps its previous content.
        when (selectedType) {
            "video" -> {
                llChat?.backgroundTintList = null
                llCall?.backgroundTintList = null
                llVideo?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorPrimary)
                ivChat?.setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                ivCall?.setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                ivVideo?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                tvChat?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                tvCall?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                tvVideo?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    tvChat?.setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                } else {
                    tvChat?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                }
                counselingTierFieldAdapter.setMModelList(data.data.video)
                val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
                rvDuration?.layoutManager = layoutManager
                rvDuration?.adapter = counselingTierFieldAdapter
                // Marks the working duration, if any, as selected in the newly loaded list.
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()
            }
            "text" -> {
                llChat?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorPrimary)
                llCall?.backgroundTintList = null
                llVideo?.backgroundTintList = null
                ivChat?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                ivCall?.setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                ivVideo?.setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                tvChat?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                tvCall?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                tvVideo?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    tvChat?.setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                    tvCall?.setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                } else {
                    tvChat?.setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                    tvCall?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }
                counselingTierFieldAdapter.setMModelList(data.data.text)
                val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
                rvDuration?.layoutManager = layoutManager
                rvDuration?.adapter = counselingTierFieldAdapter
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()
            }
            "call" -> {
                llChat?.backgroundTintList = null
                llCall?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorPrimary)
                llVideo?.backgroundTintList = null
                ivChat?.setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                ivCall?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                ivVideo?.setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                tvChat?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                tvCall?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                tvVideo?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    tvChat?.setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                    tvVideo?.setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                } else {
                    tvChat?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                    tvVideo?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }
                counselingTierFieldAdapter.setMModelList(data.data.call)
                val layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
                rvDuration?.layoutManager = layoutManager
                rvDuration?.adapter = counselingTierFieldAdapter
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()
            }
        }

        // Runs after the highlight so that types with no durations end up greyed even if just
        // highlighted.
        this.checkType()

        // A null selectedType passes the empty-string test, so only the duration decides in that
        // case.
        if (selectedType != "" && selectedDuration != null) {
            btnChoose?.backgroundTintList = null
        } else {
            btnChoose?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
        }
    }

    /**
     * Greys out and disables each service type whose duration list in tierField is empty, so its
     * click listener does not fire. A null tierField or a null list counts as not empty and leaves
     * the option enabled.
     */
    private fun checkType() {
        val llChat = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_chat)
        val llCall = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_call)
        val llVideo = viewBottomSheet.findViewById<LinearLayout>(R.id.ll_video)
        val ivChat = viewBottomSheet.findViewById<ImageView>(R.id.iv_chat)
        val ivCall = viewBottomSheet.findViewById<ImageView>(R.id.iv_call)
        val ivVideo = viewBottomSheet.findViewById<ImageView>(R.id.iv_video)
        val tvChat = viewBottomSheet.findViewById<TextView>(R.id.tv_chat)
        val tvCall = viewBottomSheet.findViewById<TextView>(R.id.tv_call)
        val tvVideo = viewBottomSheet.findViewById<TextView>(R.id.tv_video)

        if (tierField?.data?.text?.isEmpty() == true) {
            llChat?.isEnabled = false
            llChat?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
            ivChat?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            tvChat?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        } else {
            llChat?.isEnabled = true
        }

        if (tierField?.data?.call?.isEmpty() == true) {
            llCall?.isEnabled = false
            llCall?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
            ivCall?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            tvCall?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        } else {
            llCall?.isEnabled = true
        }

        if (tierField?.data?.video?.isEmpty() == true) {
            llVideo?.isEnabled = false
            llVideo?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
            ivVideo?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            tvVideo?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
        } else {
            llVideo?.isEnabled = true
        }
    }

    /**
     * btn_back also ends up here. With a remembered wantBuy, the screen returns that flag with
     * RESULT_OK instead of a normal back.
     */
    override fun onBackPressed() {
        if (isWantBuy) {
            val intent = Intent()
            intent.putExtra("wantBuy", true)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Presenter hook mapped onto BaseActivity's loading dialog.
     */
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
     * Presenter callback with the fetched packages, also run again after each filter commit. It
     * picks the tab by package type: plus opens premium, couple opens basic. For any other type
     * the list stays as it is until a tab is tapped.
     */
    override fun setupCounselingPackage(data: PackageResponse) {
        dataCounselingPackage = data
        if (selectedTypePackageCounseling == "plus") {
            setTabPremium()
        } else if (selectedTypePackageCounseling == "couple") {
            setTabBasic()
        }
    }

    /**
     * Duration tap from the sheet. It only changes the working copy, which becomes saved only when
     * the choose button is pressed.
     */
    override fun onClickDuration(v: View, data: Int, position: Int) {
        selectedDuration = data

        // Re-marks the adapter so only the tapped duration shows as selected.
        counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
        counselingTierFieldAdapter.notifyDataSetChanged()

        val btnChoose = viewBottomSheet.findViewById<Button>(R.id.btn_choose)
        if (selectedType != "" && selectedDuration != null) {
            btnChoose?.backgroundTintList = null
        } else {
            btnChoose?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
        }
    }
}
