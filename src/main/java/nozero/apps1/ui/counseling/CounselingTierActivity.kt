/*
 * Lets the user pick a psychologist tier (senior or junior), then on Next asks the presenter for
 * that tier's session options. When `setupTierField` delivers them, a bottom sheet opens where the
 * user picks a session type (text, call or video) and a duration. The current choices live in the
 * activity's fields. Each type switch rebuilds the duration list and highlighting, types whose
 * option list is empty are greyed out, and a duration tap records the value and activates the
 * choose button. Choosing starts CounselingPackageActivity with every selection, and results from
 * it are passed up to this screen's caller as wantHome/wantBuy extras. The sheet view must be
 * inflated before any of the sheet helpers run.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_counseling_tier.*
import kotlinx.android.synthetic.main.bottom_sheet_counseling_filter_tier.view.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CounselingTierFieldResponse
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.ui.counseling.adapter.CounselingTierFieldAdapter
import nozero.apps1.utils.Helper

class CounselingTierActivity : BaseActivity(), CounselingTierContract.View, View.OnClickListener,
    CounselingTierFieldAdapter.OnClick {
    /**
     * Built in onMain; the presenter answers through the contract callbacks `showProgressDialog`,
     * `showInternetDialog` and `setupTierField`.
     */
    private lateinit var counselingTierPresenter: CounselingTierPresenter
    /**
     * Replaced by a new instance on every changeTypePackage call, so onClickDuration always
     * updates the list currently on the sheet.
     */
    private lateinit var counselingTierFieldAdapter: CounselingTierFieldAdapter

    /**
     * Assigned only in showBottomSheetFilter. changeTypePackage, checkType and onClickDuration
     * read it, so calling any of them before the first sheet is shown throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBottomSheet: View

    /**
     * Last presenter response. checkType reads its lists and it is forwarded to the package
     * screen. While it is null, checkType enables all three types.
     */
    private var tierField : CounselingTierFieldResponse? = null

    /**
     * Sent to getTierField on Next and forwarded to the package screen; changed only by the two
     * tier buttons.
     */
    private var selectedTier = "senior"
    /**
     * Kept between sheet openings, so each new sheet starts on the last type the user chose;
     * before any choice that is "call".
     */
    private var selectedType = "call"
    private var selectedTopic: String? = null
    /**
     * Reset to null on every type switch, so a duration picked under one type never carries over
     * to another.
     */
    private var selectedDuration: Int? = null
    /**
     * Selects the screen title, is passed to getTierField and is forwarded to both started
     * activities.
     */
    private var selectedTypePackageCounseling: String? = null
    /**
     * Set when the package screen returns wantBuy; onBackPressed then reports wantBuy to the
     * caller instead of a plain back.
     */
    private var isWantBuy: Boolean = false

    override fun getLayout(): Int = R.layout.activity_counseling_tier

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.sendAmplitude(this@CounselingTierActivity, "view_pengalaman psikolog")
        counselingTierPresenter = CounselingTierPresenter(this@CounselingTierActivity, this, this@CounselingTierActivity)
        // Both extras are optional; a missing one leaves its field null.
        try {
            selectedTopic = intent.extras?.getString("selectedTopic")
            selectedTypePackageCounseling = intent.extras?.getString("selectedTypePackageCounseling")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        // Only "plus" and "couple" give a title; any other value, including null, leaves the title
        // empty.
        val title = when (selectedTypePackageCounseling) {
            "plus" -> "Konseling Plus"
            "couple" -> "Konseling Pasangan"
            else -> ""
        }
        tv_title.text = title
        setOnClick()
    }

    /**
     * Builds a fresh dialog and view on each call, so viewBottomSheet always points at the newest
     * sheet and its listeners.
     */
    private fun showBottomSheetFilter(data: CounselingTierFieldResponse) {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        // btn_next is disabled while the tier request runs; it is re-enabled when the request
        // ends and again when this sheet is dismissed.
        dialog.setOnDismissListener {
            btn_next.isEnabled = true
        }
        viewBottomSheet = layoutInflater.inflate(R.layout.bottom_sheet_counseling_filter_tier, null)

        dialog.setCancelable(true)

        val btnChoose = viewBottomSheet.btn_choose
        val llChat = viewBottomSheet.ll_chat
        val llCall = viewBottomSheet.ll_call
        val llVideo = viewBottomSheet.ll_video

        // Reapplies the remembered type before the listeners are set. That resets selectedDuration
        // to null, so every new sheet opens with the choose button greyed.
        changeTypePackage(selectedType, data)

        btnChoose?.setOnClickListener {
            // The button's tint doubles as its enabled state: changeTypePackage and
            // onClickDuration set it to null only when a type and a duration are both chosen, and
            // to disableColor otherwise. Example: type "video" with no duration leaves the tint at
            // disableColor, so the toast is shown instead.
            if (btnChoose.backgroundTintList == null) {
                dialog.dismiss()

                val intent = Intent(this, CounselingPackageActivity::class.java)
                intent.putExtra("selectedTopic", selectedTopic)
                // The caller must have supplied a "topicCounseling" list extra; the non-null cast
                // throws if it is absent.
                intent.putExtra("topicCounseling",this.intent.getParcelableArrayListExtra<CategoryCounselingResponse.Data>("topicCounseling") as ArrayList<CategoryCounselingResponse.Data>)
                intent.putExtra("selectedTypePackageCounseling", selectedTypePackageCounseling)
                intent.putExtra("selectedType", selectedType)
                intent.putExtra("selectedDuration", selectedDuration)
                intent.putExtra("selectedTier", selectedTier)
                intent.putExtra("source", "menu_konseling")
                // Sends the whole response, so the next screen does not have to fetch the options
                // again.
                intent.putExtra("tierField", tierField)
                // Request code 9 is handled in onActivityResult. The information button uses the
                // same code, so its result takes the same path.
                startActivityForResult(intent, 9)
            } else {
                Helper.showToast(this@CounselingTierActivity, "Harus memilih tipe konseling dan durasi!")
            }
        }

        // checkType disables the button of a type with no options, and a disabled view does not
        // deliver taps, so no listener fires for that type.
        llChat?.setOnClickListener {
            changeTypePackage("text", data)
        }

        llCall?.setOnClickListener {
            changeTypePackage("call", data)
        }

        llVideo?.setOnClickListener {
            changeTypePackage("video", data)
        }

        dialog.setContentView(viewBottomSheet)
        dialog.show()

        Helper.sendAmplitude(this@CounselingTierActivity, "view_metode_durasi")
    }

    /**
     * Stores the type, highlights only that type's button, icon and label, and points the duration
     * list at that type's entries. It then lets checkType grey out empty types and refreshes the
     * choose button. A type other than "text", "call" or "video" matches no branch: only
     * selectedType changes, and selectedDuration is left as it was.
     */
    private fun changeTypePackage(type: String, data: CounselingTierFieldResponse) {
        selectedType = type

        val btnChoose = viewBottomSheet.btn_choose
        val llChat = viewBottomSheet.ll_chat
        val llCall = viewBottomSheet.ll_call
        val llVideo = viewBottomSheet.ll_video

        val ivChat = viewBottomSheet.iv_chat
        val ivCall = viewBottomSheet.iv_call
        val ivVideo = viewBottomSheet.iv_video

        val tvChat = viewBottomSheet.tv_chat
        val tvCall = viewBottomSheet.tv_call
        val tvVideo = viewBottomSheet.tv_video

        val rvDuration = viewBottomSheet.rv_duration
        // A new adapter per call drops any duration highlight from the previously shown list.
        counselingTierFieldAdapter = CounselingTierFieldAdapter(this@CounselingTierActivity, this)

        // The three branches differ only in which button is highlighted and which list feeds the
        // adapter.
        when (selectedType) {
            "text" -> {
                // Clears the duration before the list is rebuilt, so the choose button becomes
                // inactive until a new duration is tapped.
                selectedDuration = null

                llChat?.backgroundTintList =
                    ContextCompat.getColorStateList(
                        this@CounselingTierActivity,
                        R.color.colorPrimary
                    )
                llCall?.backgroundTintList = null
                llVideo?.backgroundTintList = null

                ivChat?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.colorWhite
                    )
                )
                ivCall?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                ivVideo?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )

                tvChat?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.colorWhite
                    )
                )
                tvCall?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                tvVideo?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )

                // Below API 23 only the deprecated overload that takes a Context exists; the
                // one-argument form is used from API 23 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    tvChat?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenSemiBold)
                    tvCall?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenRegular)
                } else {
                    tvChat?.setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                    tvCall?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }

                // Feeds the adapter the durations offered for text sessions.
                counselingTierFieldAdapter.setMModelList(data.data.text)

                // A row-direction flex layout with wrapping lays the duration items left to right
                // and continues on a new line when a row fills.
                rvDuration?.layoutManager = FlexboxLayoutManager(this@CounselingTierActivity, FlexDirection.ROW, FlexWrap.WRAP)
                rvDuration?.adapter = counselingTierFieldAdapter
                // selectedDuration is null here, so no duration item is shown as chosen.
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()
            }
            "call" -> {
                selectedDuration = null

                llChat?.backgroundTintList = null
                llCall?.backgroundTintList =
                    ContextCompat.getColorStateList(
                        this@CounselingTierActivity,
                        R.color.colorPrimary
                    )
                llVideo?.backgroundTintList = null

                ivChat?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                ivCall?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.colorWhite
                    )
                )
                ivVideo?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )

                tvChat?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                tvCall?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.colorWhite
                    )
                )
                tvVideo?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    tvChat?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenSemiBold)
                    tvVideo?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenRegular)
                } else {
                    tvChat?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                    tvVideo?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }

                // Feeds the adapter the durations offered for call sessions.
                counselingTierFieldAdapter.setMModelList(data.data.call)

                rvDuration?.layoutManager = FlexboxLayoutManager(this@CounselingTierActivity, FlexDirection.ROW, FlexWrap.WRAP)
                rvDuration?.adapter = counselingTierFieldAdapter
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()
            }
            "video" -> {
                selectedDuration = null

                llChat?.backgroundTintList = null
                llCall?.backgroundTintList = null
                llVideo?.backgroundTintList =
                    ContextCompat.getColorStateList(
                        this@CounselingTierActivity,
                        R.color.colorPrimary
                    )

                ivChat?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                ivCall?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                ivVideo?.setColorFilter(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.colorWhite
                    )
                )

                tvChat?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                tvCall?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.textColor
                    )
                )
                tvVideo?.setTextColor(
                    ContextCompat.getColor(
                        this@CounselingTierActivity,
                        R.color.colorWhite
                    )
                )

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    tvChat?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(this@CounselingTierActivity, R.style.TextViewSmallOpenSemiBold)
                } else {
                    tvChat?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvCall?.setTextAppearance(R.style.TextViewSmallOpenRegular)
                    tvVideo?.setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                }

                // Feeds the adapter the durations offered for video sessions.
                counselingTierFieldAdapter.setMModelList(data.data.video)

                rvDuration?.layoutManager = FlexboxLayoutManager(this@CounselingTierActivity, FlexDirection.ROW, FlexWrap.WRAP)
                rvDuration?.adapter = counselingTierFieldAdapter
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()
            }
        }

        // Runs after the highlighting so the grey style wins. Example: if "call" is selected but
        // its list is empty, the call button still ends up grey and disabled.
        checkType()

        // For the three known types selectedDuration was just cleared, so this always greys the
        // button; it is activated only in onClickDuration.
        if (selectedType != "" && selectedDuration != null) {
            btnChoose?.backgroundTintList = null
        } else {
            btnChoose?.backgroundTintList =
                ContextCompat.getColorStateList(this@CounselingTierActivity, R.color.disableColor)
        }
    }

    /**
     * For each type whose list in tierField is empty, disables its button and paints it grey with
     * a white icon and label. A type with options is re-enabled, but its colours are left as
     * changeTypePackage set them. A null tierField or null list counts as not empty, because
     * `?.isEmpty() == true` is false for null.
     */
    private fun checkType(){
        val llChat = viewBottomSheet.ll_chat
        val llCall = viewBottomSheet.ll_call
        val llVideo = viewBottomSheet.ll_video

        val ivChat = viewBottomSheet.iv_chat
        val ivCall = viewBottomSheet.iv_call
        val ivVideo = viewBottomSheet.iv_video

        val tvChat = viewBottomSheet.tv_chat
        val tvCall = viewBottomSheet.tv_call
        val tvVideo = viewBottomSheet.tv_video

        if (tierField?.data?.text?.isEmpty() == true) {
            llChat?.isEnabled = false

            llChat?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)

            ivChat?.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
            tvChat?.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
        } else {
            llChat?.isEnabled = true
        }

        if (tierField?.data?.call?.isEmpty() == true) {
            llCall?.isEnabled = false

            llCall?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)

            ivCall?.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
            tvCall?.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
        } else {
            llCall?.isEnabled = true
        }

        if (tierField?.data?.video?.isEmpty() == true) {
            llVideo?.isEnabled = false

            llVideo?.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)

            ivVideo?.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
            tvVideo?.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
        } else {
            llVideo?.isEnabled = true
        }
    }

    /**
     * Routes the five buttons of the main layout to onClick.
     */
    private fun setOnClick() {
        btn_information.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_back.setOnClickListener(this)

        choose_psychologist_senior.setOnClickListener(this)
        choose_psychologist_junior.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_information -> {
                val intent = Intent(this, MoreRuleCounselingActivity::class.java)
                intent.putExtra("type", selectedTypePackageCounseling)
                // Shares request code 9 with the package screen, so wantHome or wantBuy returned
                // here is handled the same way.
                startActivityForResult(intent, 9)
            }

            R.id.btn_back -> {
                // Goes through the override below, so a pending wantBuy is still reported to the
                // caller.
                onBackPressed()
            }

            R.id.btn_next -> {
                // Blocks repeated requests while one is running; showProgressDialog(false) and
                // showInternetDialog enable it again.
                btn_next.isEnabled = false
                // toString on a null type yields the text "null", so a missing extra still sends a
                // non-null string to the presenter.
                counselingTierPresenter.getTierField(selectedTier,selectedTypePackageCounseling.toString())
            }

            R.id.choose_psychologist_senior -> {
                // Only the stored tier and the highlight change; the options are fetched for this
                // tier when Next is pressed.
                Helper.sendAmplitude(this, "pilih_pengalaman_psikolog", "pengalaman_psikolog", "senior")
                selectedTier = "senior"
                choose_psychologist_senior.background =
                    resources.getDrawable(R.drawable.rounded_border_blue_white)
                choose_psychologist_junior.background =
                    resources.getDrawable(R.drawable.rounded_border_grey)
            }

            R.id.choose_psychologist_junior -> {
                Helper.sendAmplitude(this, "pilih_pengalaman_psikolog", "pengalaman_psikolog", "junior")
                selectedTier = "junior"
                choose_psychologist_junior.background =
                    resources.getDrawable(R.drawable.rounded_border_blue_white)
                choose_psychologist_senior.background =
                    resources.getDrawable(R.drawable.rounded_border_grey)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 77: a result carrying wantHome or wantBuy is turned into wantHome, with
        // wantInstant copied if present, and this screen closes.
        if (requestCode == 77 && resultCode == RESULT_OK) {
            if (data != null && data.extras != null) {
                if (data.hasExtra("wantHome") || data.hasExtra("wantBuy")) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("wantHome", true)
                    if (data.hasExtra("wantInstant")) returnIntent.putExtra("wantInstant", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }

        // Request 9: wantHome closes this screen and passes wantHome up. wantBuy only sets a flag,
        // so the screen stays open until the user goes back.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            if (data != null && data.extras != null) {
                if (data.hasExtra("wantHome")) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("wantHome", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
                if (data.hasExtra("wantBuy")) isWantBuy = true
            }
        }
    }

    /**
     * When the flag is set, back returns RESULT_OK with wantBuy to the caller instead of a
     * cancelled result.
     */
    override fun onBackPressed() {
        if (isWantBuy) {
            val returnIntent = Intent()
            returnIntent.putExtra("wantBuy", true)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } else super.onBackPressed()
    }

    override fun showProgressDialog(show: Boolean) {
        // Hiding means the request has ended, so Next is enabled again whether it succeeded or
        // not.
        if (show) showDialog() else {
            hideDialog()
            btn_next.isEnabled = true
        }
    }

    override fun showInternetDialog() {
        // A failed connection also ends the request, so Next is enabled again here.
        showConnectionFailedDialog()
        btn_next.isEnabled = true
    }

    /**
     * tierField is stored before the sheet opens because the checkType call inside it reads
     * tierField.
     */
    override fun setupTierField(data: CounselingTierFieldResponse) {
        tierField = data
        showBottomSheetFilter(data)
    }

    /**
     * Called by the adapter with the tapped duration value. It stores the value, marks it in the
     * current list and activates the choose button. Example: under "call", tapping a duration of
     * 60 sets selectedDuration to 60 and clears the button tint, so Choose then opens the package
     * screen.
     */
    override fun onClickDuration(v: View, data: Int, position: Int) {
        Helper.sendAmplitude(this, "pilih_metode_durasi", "metode", "durasi", selectedType, data.toString())

        selectedDuration = data
        counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
        counselingTierFieldAdapter.notifyDataSetChanged()

        val btnChoose = viewBottomSheet.btn_choose

        // selectedType is never blank after a type switch and selectedDuration was just given a
        // non-null value, so the null-tint branch is taken.
        if (selectedType != "" && selectedDuration != null) {
            btnChoose?.backgroundTintList = null
        } else {
            btnChoose?.backgroundTintList =
                ContextCompat.getColorStateList(this@CounselingTierActivity, R.color.disableColor)
        }
    }
}
