/*
 * Lets the user narrow a psychologist search by topic, session mode (chat, call or video),
 * psychologist tier, session duration, package category and a specific package, then returns those
 * picks to the calling screen as an activity result. The starting picks arrive as intent extras.
 * onMain restores them, then calls changeType, changeTier and changeCategory; each restyles its
 * toggle buttons, clears the picks that depend on it when its value changes, and ends in
 * checkButtonFilter. A tier change asks the presenter for per-mode duration lists, which come back
 * through setupTierField. The first load and each duration pick ask it for packages, which come
 * back through setupCounselingPackage and are narrowed to the chosen category by
 * setListPackagePerCategory.
 */
package nozero.apps1.ui.counseling

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CounselingTierFieldResponse
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.ui.counseling.adapter.CounselingPackageFilterAdapter
import nozero.apps1.ui.counseling.adapter.CounselingTierFieldAdapter
import nozero.apps1.ui.counseling.adapter.CounselingTopicFilterAdapter
import nozero.apps1.utils.Helper

/**
 * Implements the presenter's View contract and the click interfaces of the topic, duration and
 * package adapters, so every selection on the screen comes back into this one class.
 */
class CounselingPsychologistFilterActivity : BaseActivity(),
    CounselingPsychologistFilterContract.View, View.OnClickListener,
    CounselingTopicFilterAdapter.OnClick, CounselingTierFieldAdapter.OnClick,
    CounselingPackageFilterAdapter.OnClick {

    /**
     * Created inside setListPackagePerCategory only once packages for the chosen category exist,
     * so code that may run before that checks isInitialized first.
     */
    private lateinit var counselingPlusPackageFilterAdapter: CounselingPackageFilterAdapter
    /**
     * Rebuilt on every changeType call and bound to the duration list, so it is always initialized
     * once onMain has run changeType.
     */
    private lateinit var counselingTierFieldAdapter: CounselingTierFieldAdapter
    /**
     * Created in initRecyclerviewTopic, which runs from initUI, so it must not be touched before
     * initUI in onMain.
     */
    private lateinit var counselingTopicFilterAdapter: CounselingTopicFilterAdapter
    private lateinit var counselingPsychologistFilterPresenter: CounselingPsychologistFilterPresenter

    /**
     * Topic list passed in by the caller; its last entry is treated as the free-text "other" topic
     * throughout, so it must not be empty.
     */
    private lateinit var topicCounseling: ArrayList<CategoryCounselingResponse.Data>
    /**
     * Mode key, one of "text", "call" or "video"; defaults to call when the caller sends no
     * selectedType.
     */
    private var selectedType: String = "call"
    /**
     * Subset of dataCounselingPackage whose category equals selectedCategory; it backs the package
     * adapter.
     */
    private var dataCounselingPackagePerCategory: ArrayList<PackageResponse.Data>? = null
    /**
     * Last full package response from the presenter; null until the first response, and while it
     * stays null changeCategory skips the per-category filtering.
     */
    private var dataCounselingPackage: PackageResponse? = null
    /**
     * Package object returned to the caller under the selectedPackage key; it is kept in step with
     * selectedPackage by the package click and by the per-category filter.
     */
    private var packageCounseling: PackageResponse.Data? = null
    /**
     * Duration lists per mode (text, call, video); an empty list disables that mode's button in
     * checkType, and changeTier(null) empties all three.
     */
    private var tierField: CounselingTierFieldResponse? = null
    private var selectedCategory: String? = null
    /**
     * Chosen duration in minutes-per-session units as delivered by the tier adapter; any change of
     * mode or tier clears it.
     */
    private var selectedDuration: Int? = null
    /**
     * Snapshot taken each time packages are requested, together with selectedTypeSaved below.
     */
    private var selectedDurationSaved: Int? = null
    /**
     * Id of the chosen package; cleared whenever category, tier or mode changes, or when the id is
     * not in the filtered package list.
     */
    private var selectedPackage: Int? = null
    private var selectedTier: String? = null
    /**
     * Stored as "id" or "id***custom text"; every reader takes only the part before the first
     * "***" and parses it as an Int.
     */
    private var selectedTopic: String? = null
    /**
     * Package kind sent by the caller; "plus" forces the premium category and "couple" forces
     * basic whenever changeCategory(null) runs.
     */
    private var selectedTypePackageCounseling: String? = null
    private var selectedTypeSaved: String? = null

    /**
     * Override of the BaseActivity hook that supplies the layout resource for this screen.
     */
    override fun getLayout(): Int {
        return R.layout.activity_counseling_psychologist_filter
    }

    @SuppressLint("SetTextI18n")
    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        Helper.sendAmplitude(this, "view_cari_psikolog_lain")

        // presenter init
        counselingPsychologistFilterPresenter = CounselingPsychologistFilterPresenter(
            this,
            this, this
        )

//        getting data from previous activity
        val extras = intent.extras
        selectedTypePackageCounseling = extras?.getString("selectedTypePackageCounseling")
        // The topic list, tier fields and package are required extras: the !! and the two casts
        // throw if any of them is missing.
        topicCounseling = intent.getParcelableArrayListExtra("topicCounseling")!!
        tierField = intent.getParcelableExtra<Parcelable>("tierField") as CounselingTierFieldResponse
        packageCounseling = intent.getParcelableExtra<Parcelable>("packageCounseling") as PackageResponse.Data

//      get & setup topic counseling
        if (intent.hasExtra("selectedTopic")) {

            selectedTopic = intent.getStringExtra("selectedTopic")

            // Example: "12***stress kerja" splits into ["12", "stress kerja"]; if 12 is the last
            // topic's id, the custom field is shown with "stress kerja" and the counter reads
            // 12/30. A non-numeric first part would make toInt throw.
            val split_topic = selectedTopic?.split("***")
            val id_topic = split_topic?.get(0)?.toInt()

            if (id_topic == topicCounseling.last().id) {
                findViewById<LinearLayout>(R.id.ln_more_option).visibility = View.VISIBLE

                // A plain "12" with no separator gives a one-element split, so the field is shown
                // empty with a 0/30 counter.
                if (split_topic?.size!! > 1) {
                    findViewById<EditText>(R.id.et_more_option).setText(
                        split_topic[1]
                    )
                    findViewById<TextView>(R.id.tv_size_more_option).text =
                        "${split_topic[1].length}/30"
                } else {
                    findViewById<EditText>(R.id.et_more_option).setText(
                        ""
                    )
                    findViewById<TextView>(R.id.tv_size_more_option).text =
                        "0/30"
                }
            }
        }
//      get & setup tier
        if (intent.hasExtra("selectedTier")) {
            // getIntExtra's default of 0 is never used here because hasExtra has already been
            // checked; toString on a null extra would store the text "null".
            selectedTier = intent.getStringExtra("selectedTier").toString()
        }
//      get & setup durasi
        if (intent.hasExtra("selectedDuration")) {
            selectedDuration = intent.getIntExtra("selectedDuration", 0)
        }
//      get & setup type
        if (intent.hasExtra("selectedType")) {
            selectedType = intent.getStringExtra("selectedType").toString()
        }

//      get & setup package
        if (intent.hasExtra("selectedPackage")) {
            selectedPackage = intent.getIntExtra("selectedPackage", 0)
        }

//      get & setup category
        if (intent.hasExtra("selectedCategory")) {
            selectedCategory = intent.getStringExtra("selectedCategory").toString()
        }

        // Fetches packages for the restored mode, tier and duration before any click handler can
        // change them.
        saveFilterCounselingPackage()
        // selectedType already equals this argument, so changeType only rebuilds the duration
        // adapter and restyles, without clearing duration, package or category.
        changeType(selectedType)
        // Same reasoning: the restored tier matches the field, so no new tier-field request is
        // made here and only the styling is applied.
        changeTier(selectedTier)
        // A restored category matches the field, so the restored package is kept; with no
        // category, the plus or couple package kind sets a forced one.
        changeCategory(selectedCategory)

        // initUI must come after the restores above because it marks the restored topic in the
        // topic adapter.
        initUI()
        setOnClick()
    }

    /**
     * Single click handler registered in setOnClick for every button; mode, tier and category
     * buttons only forward to their change functions.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.ll_call -> {
                changeType("call")
            }
            R.id.ll_chat -> {
                // The chat button maps to the "text" key, which also picks tierField.data.text in
                // changeType.
                changeType("text")
            }
            R.id.ll_video -> {
                changeType("video")
            }
            R.id.tv_psychologist_junior -> {
                changeTier("junior")
            }
            R.id.tv_psychologist_senior -> {
                changeTier("senior")
            }

            R.id.tv_basic -> {
                changeCategory("basic")
            }

            R.id.tv_premium -> {
                changeCategory("premium")
            }
            // Reset: hides the custom topic field, package list and duration views, and clears
            // every pick except the mode. changeTier(null) also empties all three duration lists,
            // so checkType disables every mode button until a tier is picked again.
            R.id.tv_reset -> {
                findViewById<LinearLayout>(R.id.ln_more_option).visibility = View.GONE
                findViewById<EditText>(R.id.et_more_option).setText("")
                findViewById<TextView>(R.id.tv_size_more_option).text = "0/30"
                findViewById<RecyclerView>(R.id.rv_package_filter).visibility = View.GONE
                findViewById<LinearLayout>(R.id.view_counseling_package_empty).visibility =
                    View.VISIBLE
                selectedPackage = null
                findViewById<TextView>(R.id.tv_label_duration).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_duration_filter).visibility = View.GONE
                selectedTier = null
                changeTier(null)
                selectedCategory = null
                // changeCategory(null) may set selectedCategory back to premium or basic for plus
                // or couple package kinds, so the category is not always null after a reset.
                changeCategory(null)
                selectedTopic = null
                selectedDuration = null
                selectedPackage = null
                // The package adapter may not exist yet if no package response has been filtered,
                // hence the isInitialized checks here and below.
                if (::counselingPlusPackageFilterAdapter.isInitialized) counselingPlusPackageFilterAdapter.setSelectedPackage(selectedPackage)
                counselingTopicFilterAdapter.setSelectedTopic(null)
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()
                counselingTopicFilterAdapter.notifyDataSetChanged()
                if (::counselingPlusPackageFilterAdapter.isInitialized) counselingPlusPackageFilterAdapter.notifyDataSetChanged()
                // With topic, tier, duration and package all cleared, this always leaves the
                // search button disabled.
                checkButtonFilter()
            }
            R.id.btn_search -> {
                // Holds the topic value returned to the caller: the bare id for normal topics, or
                // "id***text" for the last, free-text topic.
                var topic_send = ""

                // Example: selectedTopic "12" with last topic id 12 and field text "stress kerja"
                // gives "12***stress kerja", and that text is also sent to the presenter as a
                // custom category.
                if ((selectedTopic?.split("***")
                        ?.first()?.toInt() == topicCounseling.last().id)
                ) {
                    topic_send = "${
                        selectedTopic?.split("***")?.first()?.toInt()
                    }***${
                        findViewById<EditText>(R.id.et_more_option
                        ).text
                    }"
                    counselingPsychologistFilterPresenter.postCounselingCategoryCustom(
                        findViewById<EditText>(R.id.et_more_option).text.toString()
                    )
                } else {
                    // With a null selectedTopic this template produces the text "null"; the search
                    // button is disabled in that state, so the branch is reached only with a topic
                    // set.
                    topic_send = "${
                        selectedTopic?.split("***")?.first()
                            ?.toInt()
                    }"
                }


                val returnIntent = Intent()
                returnIntent.putExtra("selectedTopic", topic_send)
                returnIntent.putExtra("selectedType", selectedType)
                // The package goes back as the full packageCounseling object rather than the id
                // held in selectedPackage.
                returnIntent.putExtra("selectedPackage", packageCounseling)
                returnIntent.putExtra("selectedTier", selectedTier)
                returnIntent.putExtra("selectedCategory", selectedCategory)
                returnIntent.putExtra("selectedDuration", selectedDuration)
                // tierField is returned too, so reopening the screen with this result can restore
                // the duration lists without a new request.
                returnIntent.putExtra("tierField", tierField)
                setResult(Activity.RESULT_OK, returnIntent)
                // finish() does not end this method, so the topic lookup and analytics call below
                // still run before the activity closes.
                finish()

                // Looks up the topic name by the parsed id; if nothing matches, name is null and
                // toString gives the text "null".
                val topic =
                    topicCounseling.find { it.id == selectedTopic?.split("***")?.first()?.toInt() }?.name.toString()

                // Sends the event with three property names and values in matching order; the
                // package value is always an empty string.
                Helper.sendAmplitude(this,
                    "pilih_psikolog_lain",
                    arrayListOf("topik","package_type","package"),
                    arrayListOf(topic,selectedType,""))

            }
        }
    }

    /**
     * Applies a category choice. The parameter shadows the field of the same name, so
     * this.selectedCategory is the stored value and the bare name is the argument.
     */
    private fun changeCategory(selectedCategory: String?) {
        // No category: both category buttons are disabled and greyed, so the user cannot choose
        // one until a duration pick passes the stored category back in.
        if (selectedCategory == null) {
            findViewById<TextView>(R.id.tv_basic).isEnabled = false
            findViewById<TextView>(R.id.tv_premium).isEnabled = false

            findViewById<TextView>(R.id.tv_basic).backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.disableColor)
            findViewById<TextView>(R.id.tv_premium).backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.disableColor)

            findViewById<TextView>(R.id.tv_basic).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            findViewById<TextView>(R.id.tv_premium).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<TextView>(R.id.tv_basic).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                findViewById<TextView>(R.id.tv_premium).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
            } else findViewById<TextView>(R.id.tv_basic).setTextAppearance(R.style.TextViewSmallOpenRegular).also {
                findViewById<TextView>(R.id.tv_premium).setTextAppearance(R.style.TextViewSmallOpenRegular)
            }

            // These branches write the field, not the parameter, so a plus or couple package kind
            // keeps a forced category even while the buttons look disabled.
            if (selectedTypePackageCounseling == "plus") {
                this.selectedCategory = "premium"
            } else if (selectedTypePackageCounseling == "couple") {
                this.selectedCategory = "basic"
            }

        } else {
//          check apakah kategori yang dipilih sama dengan kategori sebelumnya
            if (selectedCategory != this.selectedCategory) {
                this.selectedPackage = null
            }
            this.selectedCategory = selectedCategory
            findViewById<TextView>(R.id.tv_basic).isEnabled = true
            findViewById<TextView>(R.id.tv_premium).isEnabled = true
            if (this.selectedCategory == "basic") {
                findViewById<TextView>(R.id.tv_basic).backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)
                findViewById<TextView>(R.id.tv_premium).backgroundTintList = null

                findViewById<TextView>(R.id.tv_basic).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<TextView>(R.id.tv_premium).setTextColor(ContextCompat.getColor(this, R.color.textColor))

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    findViewById<TextView>(R.id.tv_basic).setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                    findViewById<TextView>(R.id.tv_premium).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                } else findViewById<TextView>(R.id.tv_basic).setTextAppearance(R.style.TextViewSmallOpenSemiBold).also {
                    findViewById<TextView>(R.id.tv_premium).setTextAppearance(R.style.TextViewSmallOpenRegular)
                }

            } else if (this.selectedCategory == "premium") {
                findViewById<TextView>(R.id.tv_basic).backgroundTintList = null
                findViewById<TextView>(R.id.tv_premium).backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)

                findViewById<TextView>(R.id.tv_basic).setTextColor(ContextCompat.getColor(this, R.color.textColor))
                findViewById<TextView>(R.id.tv_premium).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    findViewById<TextView>(R.id.tv_basic).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    findViewById<TextView>(R.id.tv_premium).setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                } else findViewById<TextView>(R.id.tv_basic).setTextAppearance(R.style.TextViewSmallOpenRegular).also {
                    findViewById<TextView>(R.id.tv_premium).setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                }
            }

//          setup list package per category
            if (dataCounselingPackage != null) {
                setListPackagePerCategory()
            }
        }

//        pengecekan button dari activity
        checkButtonFilter()
    }

    /**
     * Applies a tier choice; null clears the tier styling and empties the duration lists, while a
     * new tier fetches its duration lists.
     */
    private fun changeTier(selectedTier: String?) {
        if (selectedTier == null) {
            findViewById<TextView>(R.id.tv_psychologist_junior).backgroundTintList = null
            findViewById<TextView>(R.id.tv_psychologist_senior).backgroundTintList = null

            findViewById<TextView>(R.id.tv_psychologist_junior).setTextColor(ContextCompat.getColor(this, R.color.textColor))
            findViewById<TextView>(R.id.tv_psychologist_senior).setTextColor(ContextCompat.getColor(this, R.color.textColor))
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<TextView>(R.id.tv_psychologist_junior).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                findViewById<TextView>(R.id.tv_psychologist_senior).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
            } else findViewById<TextView>(R.id.tv_psychologist_junior).setTextAppearance(R.style.TextViewSmallOpenRegular)
                .also {
                    findViewById<TextView>(R.id.tv_psychologist_senior).setTextAppearance(R.style.TextViewSmallOpenRegular)
                }

            // Emptying all three lists makes checkType below disable every mode button. These
            // lists are mutated in place on the object that may later be returned to the caller.
            tierField?.data?.text = ArrayList()
            tierField?.data?.call = ArrayList()
            tierField?.data?.video = ArrayList()

            checkType()
        } else {
//          check apakah tier yang dipilih sama dengan tier sebelumnya
            if (selectedTier != this.selectedTier) {
                // Requests the duration lists for this tier and package kind; the answer arrives
                // in setupTierField, which reapplies the current mode.
                counselingPsychologistFilterPresenter.getTierField(
                    selectedTier.toString(),
                    selectedTypePackageCounseling.toString()
                )
                // Assigned right after the request so a second tap on the same tier skips this
                // block and does not fetch again.
                this.selectedTier = selectedTier

                // Durations, packages and category all depend on the tier, so they are cleared and
                // the package list shows its empty state until new data arrives.
                this.selectedDuration = null
                findViewById<RecyclerView>(R.id.rv_package_filter).visibility = View.GONE
                findViewById<LinearLayout>(R.id.view_counseling_package_empty).visibility =
                    View.VISIBLE
                selectedPackage = null
                selectedCategory = null
                changeCategory(null)
            }

            if (this.selectedTier == "junior") {
                findViewById<TextView>(R.id.tv_psychologist_junior).backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)
                findViewById<TextView>(R.id.tv_psychologist_senior).backgroundTintList = null

                findViewById<TextView>(R.id.tv_psychologist_junior).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<TextView>(R.id.tv_psychologist_senior).setTextColor(ContextCompat.getColor(this, R.color.textColor))

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    findViewById<TextView>(R.id.tv_psychologist_junior).setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                    findViewById<TextView>(R.id.tv_psychologist_senior).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                } else findViewById<TextView>(R.id.tv_psychologist_junior).setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                    .also {
                        findViewById<TextView>(R.id.tv_psychologist_senior).setTextAppearance(R.style.TextViewSmallOpenRegular)
                    }
            } else if (this.selectedTier == "senior") {
                findViewById<TextView>(R.id.tv_psychologist_junior).backgroundTintList = null
                findViewById<TextView>(R.id.tv_psychologist_senior).backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)

                findViewById<TextView>(R.id.tv_psychologist_junior).setTextColor(ContextCompat.getColor(this, R.color.textColor))
                findViewById<TextView>(R.id.tv_psychologist_senior).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    findViewById<TextView>(R.id.tv_psychologist_junior).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    findViewById<TextView>(R.id.tv_psychologist_senior).setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                } else findViewById<TextView>(R.id.tv_psychologist_junior).setTextAppearance(R.style.TextViewSmallOpenRegular)
                    .also {
                        findViewById<TextView>(R.id.tv_psychologist_senior).setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                    }
            }
        }

//        pengecekan button berdasarkan halaman
        checkButtonFilter()
    }

    /**
     * Applies a mode choice, binds that mode's duration list to the duration RecyclerView, and
     * then disables modes that have no durations.
     */
    private fun changeType(type: String) {
        // A fresh adapter on every call, so the new mode's list and the current duration mark
        // start from a clean adapter.
        counselingTierFieldAdapter = CounselingTierFieldAdapter(this, this)

//        check jika memilih tipe yg sama
        if (selectedType != type) {
            this.selectedDuration = null
            findViewById<RecyclerView>(R.id.rv_package_filter).visibility = View.GONE
            findViewById<LinearLayout>(R.id.view_counseling_package_empty).visibility =
                View.VISIBLE
            selectedPackage = null
            selectedCategory = null
            changeCategory(null)
        }

        selectedType = type
        when (selectedType) {
            "text" -> {
                findViewById<LinearLayout>(R.id.ll_chat).backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)
                findViewById<LinearLayout>(R.id.ll_call).backgroundTintList = null
                findViewById<LinearLayout>(R.id.ll_video).backgroundTintList = null

                findViewById<ImageView>(R.id.iv_chat).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<ImageView>(R.id.iv_call).setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                findViewById<ImageView>(R.id.iv_video).setColorFilter(ContextCompat.getColor(this, R.color.textColor))

                findViewById<TextView>(R.id.tv_chat).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<TextView>(R.id.tv_call).setTextColor(ContextCompat.getColor(this, R.color.textColor))
                findViewById<TextView>(R.id.tv_video).setTextColor(ContextCompat.getColor(this, R.color.textColor))

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    findViewById<TextView>(R.id.tv_chat).setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                    findViewById<TextView>(R.id.tv_call).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    findViewById<TextView>(R.id.tv_video).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                } else findViewById<TextView>(R.id.tv_chat).setTextAppearance(R.style.TextViewSmallOpenSemiBold).also {
                    findViewById<TextView>(R.id.tv_call).setTextAppearance(R.style.TextViewSmallOpenRegular)
                }.also {
                    findViewById<TextView>(R.id.tv_video).setTextAppearance(R.style.TextViewSmallOpenRegular)
                }
                // A null list (no tier data yet) is passed on as is; whatever the adapter does
                // with it decides what the duration list shows.
                counselingTierFieldAdapter.setMModelList(tierField?.data?.text)

                findViewById<RecyclerView>(R.id.rv_duration_filter)?.layoutManager =
                    FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
                findViewById<RecyclerView>(R.id.rv_duration_filter)?.adapter = counselingTierFieldAdapter
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()

            }
            "call" -> {
                findViewById<LinearLayout>(R.id.ll_chat).backgroundTintList = null
                findViewById<LinearLayout>(R.id.ll_call).backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)
                findViewById<LinearLayout>(R.id.ll_video).backgroundTintList = null

                findViewById<ImageView>(R.id.iv_chat).setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                findViewById<ImageView>(R.id.iv_call).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<ImageView>(R.id.iv_video).setColorFilter(ContextCompat.getColor(this, R.color.textColor))

                findViewById<TextView>(R.id.tv_chat).setTextColor(ContextCompat.getColor(this, R.color.textColor))
                findViewById<TextView>(R.id.tv_call).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                findViewById<TextView>(R.id.tv_video).setTextColor(ContextCompat.getColor(this, R.color.textColor))

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    findViewById<TextView>(R.id.tv_chat).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    findViewById<TextView>(R.id.tv_call).setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                    findViewById<TextView>(R.id.tv_video).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                } else findViewById<TextView>(R.id.tv_chat).setTextAppearance(R.style.TextViewSmallOpenRegular).also {
                    findViewById<TextView>(R.id.tv_call).setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                }.also {
                    findViewById<TextView>(R.id.tv_video).setTextAppearance(R.style.TextViewSmallOpenRegular)
                }
                counselingTierFieldAdapter.setMModelList(tierField?.data?.call)

                findViewById<RecyclerView>(R.id.rv_duration_filter)?.layoutManager =
                    FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
                findViewById<RecyclerView>(R.id.rv_duration_filter)?.adapter = counselingTierFieldAdapter
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()

            }
            "video" -> {
                findViewById<LinearLayout>(R.id.ll_chat).backgroundTintList = null
                findViewById<LinearLayout>(R.id.ll_call).backgroundTintList = null
                findViewById<LinearLayout>(R.id.ll_video).backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.colorPrimary)

                findViewById<ImageView>(R.id.iv_chat).setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                findViewById<ImageView>(R.id.iv_call).setColorFilter(ContextCompat.getColor(this, R.color.textColor))
                findViewById<ImageView>(R.id.iv_video).setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))

                findViewById<TextView>(R.id.tv_chat).setTextColor(ContextCompat.getColor(this, R.color.textColor))
                findViewById<TextView>(R.id.tv_call).setTextColor(ContextCompat.getColor(this, R.color.textColor))
                findViewById<TextView>(R.id.tv_video).setTextColor(ContextCompat.getColor(this, R.color.colorWhite))

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    findViewById<TextView>(R.id.tv_chat).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    findViewById<TextView>(R.id.tv_call).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
                    findViewById<TextView>(R.id.tv_video).setTextAppearance(this, R.style.TextViewSmallOpenSemiBold)
                } else findViewById<TextView>(R.id.tv_chat).setTextAppearance(R.style.TextViewSmallOpenRegular).also {
                    findViewById<TextView>(R.id.tv_call).setTextAppearance(R.style.TextViewSmallOpenRegular)
                }.also {
                    findViewById<TextView>(R.id.tv_video).setTextAppearance(R.style.TextViewSmallOpenSemiBold)
                }
                counselingTierFieldAdapter.setMModelList(tierField?.data?.video)

                findViewById<RecyclerView>(R.id.rv_duration_filter)?.layoutManager =
                    FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
                findViewById<RecyclerView>(R.id.rv_duration_filter)?.adapter = counselingTierFieldAdapter
                counselingTierFieldAdapter.setSelectedDuration(selectedDuration)
                counselingTierFieldAdapter.notifyDataSetChanged()

            }
        }

        // Runs after the selected styling above, so a mode with an empty duration list ends up
        // greyed and disabled even if it was just chosen.
        checkType()

//        pengecekan button berdasarkan halaman
        checkButtonFilter()
    }

    /**
     * Disables and greys each mode whose duration list is empty and re-enables the others. A null
     * list counts as not empty, because isEmpty() == true is false for null, so that mode stays
     * enabled.
     */
    private fun checkType() {
        if (tierField?.data?.text?.isEmpty() == true) {
            findViewById<LinearLayout>(R.id.ll_chat)?.isEnabled = false
            findViewById<LinearLayout>(R.id.ll_chat)?.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.disableColor)
            findViewById<ImageView>(R.id.iv_chat)?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            findViewById<TextView>(R.id.tv_chat)?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<TextView>(R.id.tv_chat).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
            } else findViewById<TextView>(R.id.tv_chat).setTextAppearance(R.style.TextViewSmallOpenRegular)
        } else findViewById<LinearLayout>(R.id.ll_chat)?.isEnabled = true

        if (tierField?.data?.call?.isEmpty() == true) {
            findViewById<LinearLayout>(R.id.ll_call)?.isEnabled = false
            findViewById<LinearLayout>(R.id.ll_call)?.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.disableColor)
            findViewById<ImageView>(R.id.iv_call)?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            findViewById<TextView>(R.id.tv_call)?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<TextView>(R.id.tv_call).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
            } else findViewById<TextView>(R.id.tv_call).setTextAppearance(R.style.TextViewSmallOpenRegular)
        } else findViewById<LinearLayout>(R.id.ll_call)?.isEnabled = true

        if (tierField?.data?.video?.isEmpty() == true) {
            findViewById<LinearLayout>(R.id.ll_video)?.isEnabled = false
            findViewById<LinearLayout>(R.id.ll_video)?.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.disableColor)
            findViewById<ImageView>(R.id.iv_video)?.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite))
            findViewById<TextView>(R.id.tv_video)?.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<TextView>(R.id.tv_video).setTextAppearance(this, R.style.TextViewSmallOpenRegular)
            } else findViewById<TextView>(R.id.tv_video).setTextAppearance(R.style.TextViewSmallOpenRegular)
        } else findViewById<LinearLayout>(R.id.ll_video)?.isEnabled = true
    }

    /**
     * Registers this activity as the click listener for every button handled in onClick; it runs
     * once from onMain, after the first styling pass.
     */
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_call).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_chat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_video).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_psychologist_junior).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_psychologist_senior).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_basic).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_premium).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<Button>(R.id.btn_search).setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    private fun initUI() {
        initRecyclerviewTopic()
        checkButtonFilter()

        findViewById<EditText>(R.id.et_more_option).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Counter shows the current length over 30, e.g. typing "sedih" shows 5/30.
                findViewById<TextView>(R.id.tv_size_more_option).text =
                    "${s.length}/30"
                // Fewer than 5 characters disables search right away. At 5 or more the full check
                // runs, so the other picks must still be complete.
                if (s.length < 5) {
                    findViewById<Button>(R.id.btn_search).isEnabled = false
                    findViewById<Button>(R.id.btn_search).backgroundTintList = ContextCompat.getColorStateList(
                        this@CounselingPsychologistFilterActivity, R.color.disableColor
                    )
                } else {
                    checkButtonFilter()
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Starts disabled and enables the search button only when topic, tier, duration and package
     * are all non-null. For the last, free-text topic, the custom field must also hold at least 5
     * characters. Example: all four set, topic is the last one, and the field holds "ok" (2
     * characters), so the button stays disabled.
     */
    private fun checkButtonFilter() {
        findViewById<Button>(R.id.btn_search).isEnabled = false
        findViewById<Button>(R.id.btn_search).backgroundTintList =
            ContextCompat.getColorStateList(this, R.color.disableColor)
        if (selectedTopic != null && selectedTier != null && selectedDuration != null && selectedPackage != null) {
            findViewById<Button>(R.id.btn_search).isEnabled = true
            findViewById<Button>(R.id.btn_search).backgroundTintList = null
            if (selectedTopic?.split("***")
                    ?.first()?.toInt() == topicCounseling.last().id
            ) {
                if (findViewById<EditText>(R.id.et_more_option).text.length < 5) {
                    findViewById<Button>(R.id.btn_search).isEnabled = false
                    findViewById<Button>(R.id.btn_search).backgroundTintList =
                        ContextCompat.getColorStateList(this, R.color.disableColor)
                } else {
                    findViewById<Button>(R.id.btn_search).isEnabled = true
                    findViewById<Button>(R.id.btn_search).backgroundTintList = null
                }
            }
        }
    }

    /**
     * Binds the topic chips in a wrapping flex row and, when a topic was passed in, marks its
     * parsed id as selected before the first draw.
     */
    private fun initRecyclerviewTopic() {
        counselingTopicFilterAdapter = CounselingTopicFilterAdapter(topicCounseling, this)
        findViewById<RecyclerView>(R.id.rv_topic_filter).layoutManager =
            FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        findViewById<RecyclerView>(R.id.rv_topic_filter).adapter = counselingTopicFilterAdapter
        if (intent.hasExtra("selectedTopic")) {
            counselingTopicFilterAdapter.setSelectedTopic(
                selectedTopic?.split("***")
                    ?.first()?.toInt()
            )
            checkButtonFilter()
        }
        counselingTopicFilterAdapter.notifyDataSetChanged()
    }

    /**
     * Contract callback from the presenter: true calls showDialog and false calls hideDialog.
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
     * Receives the duration lists requested by changeTier; it clears the duration, shows the
     * duration section and reruns changeType with the current mode, which rebinds the right list
     * and disables empty modes.
     */
    override fun setupTierField(data: CounselingTierFieldResponse) {
        this.selectedDuration = null
        tierField = data
        findViewById<TextView>(R.id.tv_label_duration).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv_duration_filter).visibility = View.VISIBLE
        changeType(selectedType)
    }

    /**
     * Narrows the stored packages to selectedCategory. If none match, the package is cleared and
     * the empty view shown. Otherwise the adapter is rebuilt and the previous package stays
     * selected only if its id is still in the subset. Example: selectedPackage 7 with filtered ids
     * 3 and 5 leaves find with no match, so the package becomes null.
     */
    private fun setListPackagePerCategory() {
        if (dataCounselingPackage?.data?.filter { category -> category.category == this.selectedCategory }
                ?.isEmpty() == true) {
            packageCounseling = null
            selectedPackage = null
            findViewById<LinearLayout>(R.id.view_counseling_package_empty).visibility =
                View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_package_filter).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.view_counseling_package_empty).visibility =
                View.GONE
            findViewById<RecyclerView>(R.id.rv_package_filter).visibility = View.VISIBLE

            this.dataCounselingPackagePerCategory =
                dataCounselingPackage?.data?.filter { category -> category.category == this.selectedCategory } as ArrayList<PackageResponse.Data>
            packageCounseling = dataCounselingPackagePerCategory?.find { it.id == selectedPackage }
            selectedPackage = packageCounseling?.id
            counselingPlusPackageFilterAdapter = CounselingPackageFilterAdapter(
                dataCounselingPackagePerCategory!!,
                this
            )
            counselingPlusPackageFilterAdapter.setSelectedPackage(selectedPackage)
            Helper.setRecycleViewVertical(findViewById<RecyclerView>(R.id.rv_package_filter), applicationContext)
            findViewById<RecyclerView>(R.id.rv_package_filter).adapter = counselingPlusPackageFilterAdapter
            counselingPlusPackageFilterAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setupCounselingPackage(data: PackageResponse) {
        // Made visible first; setListPackagePerCategory then hides the list again and shows the
        // empty view if the category has no packages.
        findViewById<RecyclerView>(R.id.rv_package_filter).visibility = View.VISIBLE

        this.dataCounselingPackage = data
        setListPackagePerCategory()
        checkButtonFilter()
    }

    /**
     * Duration click: marks it in the adapter and asks for packages matching the new duration.
     * changeCategory(selectedCategory) re-filters whatever packages are already stored, and
     * setupCounselingPackage filters again when the new response is delivered.
     */
    override fun onClickDuration(v: View, data: Int, position: Int) {
        selectedDuration = data
        counselingTierFieldAdapter.setSelectedDuration(data)
        counselingTierFieldAdapter.notifyDataSetChanged()
        checkButtonFilter()
        saveFilterCounselingPackage()
        changeCategory(selectedCategory)
    }

    /**
     * Topic click: stores the bare id with no custom text, so any earlier "***" suffix is dropped
     * and the field is cleared when another topic is picked.
     */
    override fun onClickChoose(v: View, data: CategoryCounselingResponse.Data) {
        this.selectedTopic = data.id.toString()
        this.counselingTopicFilterAdapter.setSelectedTopic(selectedTopic?.toInt())

        // Choosing the last topic only reveals the custom field; its text is not cleared, so
        // earlier input stays until a different topic is chosen.
        if (selectedTopic?.toInt() == topicCounseling.last().id) {
            findViewById<LinearLayout>(R.id.ln_more_option).visibility = View.VISIBLE
        } else {
            findViewById<EditText>(R.id.et_more_option).setText("")
            findViewById<TextView>(R.id.tv_size_more_option).text = "0/30"
            findViewById<LinearLayout>(R.id.ln_more_option).visibility = View.GONE
        }
        counselingTopicFilterAdapter.notifyDataSetChanged()

        checkButtonFilter()
    }

    /**
     * Package click: keeps the object for the result and the id for the adapter highlight and the
     * search-button check.
     */
    override fun onClickChoosePackage(v: View, data: PackageResponse.Data) {
        packageCounseling = data
        selectedPackage = data.id
        counselingPlusPackageFilterAdapter.setSelectedPackage(selectedPackage)
        counselingPlusPackageFilterAdapter.notifyDataSetChanged()
        checkButtonFilter()
    }

    /**
     * Package details tap: builds a bottom sheet with the package name, label, price and a list of
     * description rows; it changes no selection.
     */
    override fun onClickChooseDetailPackage(v: View, data: PackageResponse.Data) {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        val view: View =
            layoutInflater.inflate(R.layout.bottom_sheet_counseling_package_filter, null)

        dialog.setCancelable(true)
        val tvTitle = view.findViewById<TextView>(R.id.tv_package_name)
        val tvPrice = view.findViewById<TextView>(R.id.tv_price)
        val tvSub = view.findViewById<TextView>(R.id.tv_price_session)
        val tvType = view.findViewById<TextView>(R.id.tv_type)

        tvTitle.text = data.name

        // Known type keys get a fixed label; any other value, including null, hides the label.
        when (data.type) {
            "first-time" -> tvType.text = "For First Timer"
            "recommended" -> tvType.text = "Recommended"
            "best-value" -> tvType.text = "Best Value"
            "best-seller" -> tvType.text = "Best Seller"
            else -> {
                tvType.visibility = View.GONE
            }
        }

        tvPrice.text = Helper.getFormatPrice(data.priceTotal)
        // Suffix built from the session count, e.g. totalSession 4 gives "/4x Sesi".
        tvSub.text = "/${data.totalSession}x Sesi"

        val lnDiskon = view.findViewById<LinearLayout>(R.id.ln_discount)
        val tvPrice2 = view.findViewById<TextView>(R.id.tv_price2)
        val tvDiskon = view.findViewById<TextView>(R.id.tv_discount)

        lnDiskon.visibility = View.GONE

        // A positive priceCut shows the original price struck through plus a discount. Values
        // above 100 are shown as an amount and the rest as a percent. Example: 25 shows "- 25%",
        // while 15000 goes through getFormatPrice.
        if (data.priceCut != null && data.priceCut > 0) {
            lnDiskon.visibility = View.VISIBLE
            tvPrice2.text = Helper.getFormatPrice(data.initialPrice)
            tvPrice2.paintFlags = tvPrice2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            if (data.priceCut > 100) {
                tvDiskon.text = "- ${Helper.getFormatPrice(data.priceCut)}"
            } else {
                tvDiskon.text = "- ${data.priceCut}%"
            }
            tvDiskon.setTextColor(resources.getColor(R.color.colorAccentLight))
            // The gradient runs across the measured width of the discount text, from
            // colorAccentLight to colorAccent, and CLAMP keeps the end colours beyond that span.
            val linearGradient = LinearGradient(
                0f,
                0f,
                tvDiskon.paint.measureText(tvDiskon.text.toString()),
                tvDiskon.textSize,
                intArrayOf(
                    resources.getColor(R.color.colorAccentLight),
                    resources.getColor(R.color.colorAccent)
                ),
                floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
            )
            tvDiskon.paint.shader = linearGradient
        }

        val lnDescription = view.findViewById<LinearLayout>(R.id.ln_description)
        // The sheet layout is inflated fresh each time, and the container is emptied before rows
        // are added.
        lnDescription.removeAllViews()

        val layoutInflater = LayoutInflater.from(this)
        var mView = layoutInflater.inflate(R.layout.item_pricing_desc, null)
        var tvContent = mView.findViewById<TextView>(R.id.tv_description)
        // Maps the mode key to the word shown in the first row; an unknown mode leaves that word
        // empty.
        val type = when (data.counselingType) {
            "text" -> "chat"
            "call" -> "call"
            "video" -> "vidcall"
            else -> ""
        }
        val desc = "<b>${data.totalSession} sesi</b> konseling melalui <i>${type}</i>"
        tvContent.text = Html.fromHtml(desc)
        lnDescription.addView(mView)

        mView = layoutInflater.inflate(R.layout.item_pricing_desc, null)
        tvContent = mView.findViewById(R.id.tv_description)
        val descDuration = "Durasi <b>${data.duration} menit/sesi</b>"
        tvContent.text = Html.fromHtml(descDuration)
        lnDescription.addView(mView)

        mView = layoutInflater.inflate(R.layout.item_pricing_desc, null)
        tvContent = mView.findViewById(R.id.tv_description)
        // The experience wording follows the package's cluster tier; any other tier, or a null
        // cluster, leaves the bold part empty.
        val expDesc = "Konseling bersama psikolog dengan <b>${
            when (data.cluster?.tier) {
                "junior" -> {
                    "pengalaman di bawah 4 tahun"
                }
                "senior" -> {
                    "pengalaman di atas 4 tahun"
                }
                else -> ""
            }
        }</b>"
        tvContent.text = Html.fromHtml(expDesc)
        lnDescription.addView(mView)

        mView = layoutInflater.inflate(R.layout.item_pricing_desc, null)
        tvContent = mView.findViewById(R.id.tv_description)

        // Integer division picks the largest unit that fits. Example: 400 days gives 400/365 = 1
        // Tahun, 60 days gives 60/30 = 2 Bulan, 14 days gives 14/7 = 2 Minggu, and 5 days gives 5
        // Hari. expiredDays must be non-null or the !! throws.
        val expirationDate = if (data.expiredDays!! / 365 > 0) {
            "Masa aktif paket berlaku <b>${data.expiredDays!! / 365} Tahun"
        } else if (data.expiredDays!! / 30 > 0) {
            "Masa aktif paket berlaku <b>${data.expiredDays!! / 30} Bulan"
        } else if (data.expiredDays!! / 7 > 0) {
            "Masa aktif paket berlaku <b>${data.expiredDays!! / 7} Minggu"
        } else {
            "Masa aktif paket berlaku <b>${data.expiredDays} Hari"
        }

        // Each branch above opens a bold tag, and it is closed here, so the unit is bold along
        // with the number.
        tvContent.text = Html.fromHtml("$expirationDate</b>")
        lnDescription.addView(mView)

        if (data.category == "premium") {
            mView = layoutInflater.inflate(R.layout.item_pricing_desc, null)
            tvContent = mView.findViewById(R.id.tv_description)
            tvContent.text =
                Html.fromHtml("<b>+ 1 bulan akses premium</b> ke layanan <i>self-care</i> Mindara")
            lnDescription.addView(mView)

            // Premium packages get an extra row, and a follow-up row only when there is more than
            // one session; totalSession must be non-null here.
            if (data.totalSession!! > 1) {
                mView = layoutInflater.inflate(R.layout.item_pricing_desc, null)
                tvContent = mView.findViewById(R.id.tv_description)
                tvContent.text =
                    Html.fromHtml("<i><b>Free follow-up</b></i> dari Psikolog setelah sesi konseling selesai")
                lnDescription.addView(mView)
            }
        }

        // Packages flagged as allowing a psychologist change get a tappable row that opens a web
        // page in a full dialog.
        if (data.changablePsycholog == true) {
            mView = layoutInflater.inflate(R.layout.item_pricing_desc, null)
            tvContent = mView.findViewById(R.id.tv_description)

            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Helper.logFirebaseEvent(
                        this@CounselingPsychologistFilterActivity,
                        "click_ask_ganti",
                        "Click Ask Ganti"
                    )
                    // The dialog cannot be cancelled by tapping outside or going back; the back
                    // button inside the layout is the only way to dismiss it.
                    val dialog = Dialog(this@CounselingPsychologistFilterActivity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.custom_dialog_webview)
                    val window: Window = dialog.window!!
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val myWebView: WebView = dialog.findViewById(R.id.webview)
                    myWebView.settings.javaScriptEnabled = true
                    myWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
                    myWebView.loadUrl("https://counseling-app.example/gantipsikolog.html")
                    dialog.findViewById<ImageView>(R.id.backButton)
                        .setOnClickListener { dialog.dismiss() }
                    dialog.show()
                }

                // Draws the link bold, in the pricing blue and without the default underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.typeface = Typeface.DEFAULT_BOLD
                    ds.color =
                        this@CounselingPsychologistFilterActivity.resources.getColor(R.color.blue_pricing_dark)
                    ds.isUnderlineText = false
                }
            }
            val spanTxt = SpannableString("Garansi ganti psikolog")
            // 22 is the full length of "Garansi ganti psikolog", so the whole row is clickable.
            spanTxt.setSpan(clickableSpan, 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvContent.text = spanTxt
            // LinkMovementMethod is what delivers taps on the TextView to the ClickableSpan;
            // without it, onClick would never fire.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            lnDescription.addView(mView)
        }

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Records the current mode and duration, then asks for packages. Each argument is passed
     * through toString, so a null package kind, tier or duration is sent as the text "null".
     */
    private fun saveFilterCounselingPackage() {
        this.selectedTypeSaved = selectedType
        this.selectedDurationSaved = selectedDuration

        counselingPsychologistFilterPresenter.getCounselingPackage(
            selectedType,
            selectedTypePackageCounseling.toString(),
            selectedTier.toString(),
            selectedDuration.toString()
        )
    }

}
