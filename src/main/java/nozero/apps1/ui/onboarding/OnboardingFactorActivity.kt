/*
 * Shows the available mood factors as toggleable pill buttons, records which ones the user picks,
 * saves them through the presenter and then routes onward. In onMain the presenter is asked for
 * two pages of factors. Each page arrives through setupFactorAll, which appends it to factorList,
 * restores earlier picks into factorArr and rebuilds every pill in pageFactor. The next button
 * posts the ids from factorArr through the presenter, and gotoStatistic then decides the next
 * screen from the launching intent's extras. onBackPressed stores the current picks in the
 * GlobalVar temp list, so the next time this screen opens it starts with them selected.
 */
package nozero.apps1.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.google.android.flexbox.FlexboxLayout
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale
import kotlinx.android.synthetic.main.activity_onboarding_factor.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.mood.Mood
import nozero.apps1.data.model.mood.MoodEntries
import nozero.apps1.data.model.mood.MoodFactor
import nozero.apps1.ui.mood.MoodTrackerActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Acts as the presenter's view, so the presenter drives it through callbacks such as
 * setupFactorAll, showProgressDialog and gotoStatistic.
 */
class OnboardingFactorActivity : BaseActivity(), View.OnClickListener, OnboardingMoodContract.View {

    private lateinit var onboardingPresenter: OnboardingMoodPresenter
    /**
     * Holds every factor from all pages received so far, in arrival order; pageFactor builds one
     * pill per entry.
     */
    private var factorList = ArrayList<MoodFactor.DataResult>()
    /**
     * Holds the currently selected factors in the order they were picked; it decides the next
     * button's background and the ids that are saved.
     */
    private var factorArr = ArrayList<MoodFactor.DataResult>()
    /**
     * Stays false when a "data" extra is present, meaning an existing mood entry is being edited;
     * gotoStatistic branches on this flag.
     */
    private var isNew: Boolean = false

    override fun getLayout() = R.layout.activity_onboarding_factor

    override fun onMain(savedInstanceState: Bundle?) {

        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))

        /** new or old user onboarding */
        if (!intent.hasExtra("data")) {
            isNew = true
        }

        setOnClick()

        onboardingPresenter = OnboardingMoodPresenter(applicationContext, this, this)
        // The two requests are not chained, so each response appends to factorList on its own.
        // Page 2's pills follow page 1's only if page 2's response arrives second.
        onboardingPresenter.getFactorPage(1)
        onboardingPresenter.getFactorPage(2)

        if (intent.hasExtra("data") || intent.hasExtra("home") || intent.hasExtra("journey") || intent.hasExtra("mood")) {
            Helper.sendAmplitude(applicationContext, "onboard_pilih_factor")
            // The progress indicator is hidden only when "home" or "mood" is true, not merely
            // present.
            if (intent.getBooleanExtra("home", false) || intent.getBooleanExtra("mood", false)) {
                iv_indicator.visibility = View.GONE
            }
        } else {
            Helper.sendAmplitude(applicationContext, "view_factor")
        }

        initUI()
    }

    private fun initUI() {
        // The header wording depends on the "is_member" preference, which defaults to false.
        if (Prefs.getBoolean("is_member", false)) {
            tv_header.text = "Menurut kamu, emosi tersebut datang dari mana?"
        } else {
            tv_header.text = "Menurut Anda, emosi tersebut datang dari mana?"
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_next.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()

            R.id.btn_next -> {
                // The disabled background is only a look, so this size check is what actually
                // blocks saving with nothing selected.
                if (factorArr.size != 0) {

                    val factorIdList = arrayListOf<Int>()
                    for (i in 0 until factorArr.size) {
                        // A factor named "Lainnya" can be selected but its id is never sent. If it
                        // is the only pick, an empty id list is posted.
                        if (factorArr[i].name != "Lainnya") {
                            factorIdList.add(factorArr[i].id)
                        }
                    }

                    // Keeps the first occurrence of each id in order, e.g. ids [3, 7, 3] are sent
                    // as [3, 7].
                    val uniqueFactorId = arrayListOf<Int>()
                    factorIdList.forEach { element ->
                        if (!uniqueFactorId.contains(element)) {
                            uniqueFactorId.add(element)
                        }
                    }

                    val desc = intent.getStringExtra("emoticon").toString()
                    val listEmosi = intent.getIntegerArrayListExtra("list_emosi")

                    // The !! throws if the launching intent carries no "list_emosi" extra, so
                    // every caller must supply it.
                    onboardingPresenter.postSave(desc, listEmosi!!, uniqueFactorId)
                }
            }
        }
    }

    /**
     * Repeats the background rule used in the pill click listener; it is called after selections
     * are restored from data rather than from clicks.
     */
    private fun cekMood() {
        if (factorArr.size == 0) {
            btn_next.background = resources.getDrawable(R.drawable.bg_button_disable)
        } else {
            btn_next.background = resources.getDrawable(R.drawable.bg_button_secondary)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 1 is the OnboardingProcessActivity started in gotoStatistic; its "wantMain" flag
        // is passed back to this screen's own caller.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null && data.hasExtra("wantMain")) {
                val intent = Intent()
                intent.putExtra("wantMain", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // Request 99 is MoodTrackerActivity. If several flags arrive together, every matching
        // block calls setResult and the last one wins, because finish does not stop the code after
        // it.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                if (data.hasExtra("wantMood")) {
                    val intent = Intent()
                    intent.putExtra("wantMood", true)
                    if (data.hasExtra("meditasiId")) {
                        intent.putExtra("meditasiId", data.getStringExtra("meditasiId"))
                        intent.putExtra("categoryId", data.getStringExtra("categoryId"))
                        intent.putExtra("source", data.getStringExtra("source"))
                    }
                    setResult(RESULT_OK, intent)
                    finish()
                }

                if (data.hasExtra("wantJourney")) {
                    val intent = Intent()
                    intent.putExtra("wantJourney", true)
                    intent.putExtra("wantShowDone", true)
                    setResult(RESULT_OK, intent)
                    finish()
                }

                if (data.hasExtra("wantJournal")) {
                    val intent = Intent()
                    intent.putExtra("wantJournal", true)
                    intent.putExtra("id", data.getStringExtra("id"))
                    intent.putExtra("categoryId", data.getStringExtra("categoryId"))
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show)
            showDialog()
        else
            hideDialog()
    }

    /**
     * Mood lists are not shown on this screen, so the callback does nothing.
     */
    override fun setupMoodAll(list: List<Mood>, page: Int) {

    }

    override fun setupFactorAll(list: List<MoodFactor.DataResult>, page: Int) {
        // A null or empty page changes nothing, and the pills are not rebuilt.
        if (!list.isNullOrEmpty()) {
            list.forEach { data ->
                factorList.add(data)
            }

            // cek ada faktor sementara yang tersimpan
            if (GlobalVar.getInstance().getFaktorTemp().size > 0) {
                val tempList = GlobalVar.getInstance().getFaktorTemp()

                factorList.forEach { faktor1 ->
                    tempList.forEach { faktor2 ->
                        if (faktor1.id == faktor2.id) {
                            var faktorTagar1: MoodFactor.DataResult? = faktor1
                            // Clears the candidate when its id is already selected; this check
                            // keeps repeated page callbacks from adding duplicates.
                            for (faktor3 in factorArr) {
                                if (faktor3.id == faktor1.id) {
                                    faktorTagar1 = null
                                }
                            }
                            if (faktorTagar1 != null) {
                                factorArr.add(faktorTagar1)
                                if (Helper.isLog()) {
                                    Log.e("tag", "========= noted: faktor temp ${faktorTagar1.name}")
                                }
                            }
                        }
                    }
                }
                cekMood()
            } else {
                // tandai faktor dari data mood yang dikirim
                if (intent.extras!!.getParcelable<Parcelable>("data") != null) {
                    val mood = intent.extras!!.getParcelable<Parcelable>("data") as MoodEntries.Data?
                    mood!!.factors.forEach { data ->
                        factorList.forEach { factor ->
                            if (factor.id == data.factorId && !factorArr.contains(factor)) {
                                factorArr.add(factor)
                            }
                        }
                    }
                    cekMood()
                }
            }
            // Runs for every non-empty page, so the whole pill list is rebuilt from factorList
            // each time.
            pageFactor()
        }
    }

    private fun pageFactor() {
        // Clearing first keeps the earlier page's pills from appearing twice when the list is
        // rebuilt.
        fl_layout_factor.removeAllViews()
        for (factor in factorList) {
            val radioButton = RadioButton(applicationContext)
            radioButton.text = factor.name
            radioButton.buttonDrawable = resources.getDrawable(R.color.transparent)
            radioButton.background = resources.getDrawable(R.drawable.bg_radio_emotional)
            radioButton.setTextColor(resources.getColor(R.color.neutral_level3))

            if (Build.VERSION.SDK_INT < 23) {
                radioButton.setTextAppearance(applicationContext, R.style.TextViewVerySmallOpenSemiBold)
            } else {
                radioButton.setTextAppearance(R.style.TextViewVerySmallOpenSemiBold)
            }

            val params = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(
                0,
                0,
                resources.getDimension(R.dimen.margin_very_small).toInt(),
                resources.getDimension(R.dimen.margin_very_small).toInt())
            radioButton.layoutParams = params
            radioButton.setPadding(
                resources.getDimension(R.dimen.margin_small).toInt(),
                resources.getDimension(R.dimen.margin_small).toInt(),
                resources.getDimension(R.dimen.margin_small).toInt(),
                resources.getDimension(R.dimen.margin_small).toInt()
            )

            radioButton.setOnClickListener {
                // isSelected is the toggle state this listener tracks, and isChecked is set
                // alongside it only so the checked-change listener restyles the pill.
                if (!radioButton.isSelected) {
                    // When an already-picked factor is clicked during a rebuild, this check skips
                    // both the duplicate add and the analytics event.
                    if (!factorArr.contains(factor)) {
                        factorArr.add(factor)

                        if (intent.hasExtra("source")) {
                            // The factor value is the name lowercased with spaces turned into
                            // underscores, e.g. "Work Life" becomes "work_life".
                            Helper.sendAmplitude(applicationContext, "click_factor_pills", "factor", "source", factor.name.toString().lowercase(Locale.getDefault()).replace(" ", "_"), intent.getStringExtra("source").toString())
                        } else {
                            Helper.sendAmplitude(applicationContext, "click_factor_pills", "factor", factor.name.toString().lowercase(Locale.getDefault()).replace(" ", "_"))
                        }
                    }
                    radioButton.isChecked = true
                    radioButton.isSelected = true
                } else {
                    // remove relies on equality and drops the first matching entry.
                    factorArr.remove(factor)
                    radioButton.isChecked = false
                    radioButton.isSelected = false
                }

                if (factorArr.size == 0) {
                    btn_next.background = resources.getDrawable(R.drawable.bg_button_disable)
                } else {
                    btn_next.background = resources.getDrawable(R.drawable.bg_button_secondary)
                }
            }
            // A pill keeps the bg_radio_emotional background until its first checked-state change;
            // after that it switches between the primary and outline styles.
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    radioButton.setTextColor(resources.getColor(R.color.colorWhite))
                    radioButton.background = resources.getDrawable(R.drawable.bg_button_primary)
                } else {
                    radioButton.setTextColor(resources.getColor(R.color.neutral_level3))
                    radioButton.background = resources.getDrawable(R.drawable.bg_button_outline)
                }
            }
            // The tag is the factor id plus 1000, e.g. id 5 gets tag 1005.
            radioButton.tag = factor.id + 1000
            fl_layout_factor.addView(radioButton)

            if (factorArr.contains(factor)) {
                // Restores the selected look on a fresh pill by going through the same click
                // listener; because the factor is already in factorArr, only the checked and
                // selected flags change.
                radioButton.performClick()
            }
        }
    }

    /**
     * Routes after a save. For a new entry opened from "home", "journey" or "mood", it goes to
     * MoodTrackerActivity with request 99. For any other new entry, it goes to
     * OnboardingProcessActivity with request 1. When editing, it returns "wantRefresh" to the
     * caller.
     */
    override fun gotoStatistic() {
        if (isNew) {
            if (intent.hasExtra("home") || intent.hasExtra("journey") || intent.hasExtra("mood")) {
                if (intent.hasExtra("idDetail")) {
                    val id = intent.extras!!.getString("idDetail")
                    // The !! throws if "idDetail" is present but holds no String.
                    onboardingPresenter.postJourney(id!!)
                }

                Helper.sendAmplitude(applicationContext, "view_entries", "source", "view_factor")
                Helper.sendAmplitude(applicationContext, "success_save_mood")

                if (Helper.isLog()) {
                    Log.e("tag", "================== noted: send event success_save_mood")
                }

                Prefs.putBoolean("is_show_rating", true)

                val intent = Intent(applicationContext, MoodTrackerActivity::class.java)
                // this.intent is the activity's launching intent, because the local val named
                // intent shadows it.
                if (this.intent.hasExtra("journey")) {
                    intent.putExtra("journey", true)
                }

                startActivityForResult(intent, 99)
            } else {
                val factorListString = arrayListOf<String>()
                for (i in 0 until factorArr.size) {
                    factorListString.add(factorArr[i].name)
                }

                val intent = Intent(applicationContext, OnboardingProcessActivity::class.java)
                intent.putExtra("emoticon", this.intent.getStringExtra("emoticon"))
                // The factor names are sent in selection order, and unlike the saved ids they
                // include "Lainnya".
                intent.putExtra("string_emosi", this.intent.getStringArrayListExtra("string_emosi"))
                intent.putExtra("string_faktor", factorListString)
                startActivityForResult(intent, 1)
            }
        } else {
            val intent = Intent()
            intent.putExtra("wantRefresh", true)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onBackPressed() {
        // Replaces the global temp list and fills it with a snapshot of the current picks, so
        // setupFactorAll can restore them when the screen is opened again.
        GlobalVar.getInstance().setFaktorTemp(arrayListOf<MoodFactor.DataResult>())
        val tempList = arrayListOf<MoodFactor.DataResult>()
        tempList.addAll(factorArr)

        tempList.forEach { it ->
            if (Helper.isLog()) {
                Log.e("tag", "========= noted: faktor temp save ${it.name}")
            }
        }
        GlobalVar.getInstance().getFaktorTemp().addAll(tempList)
        super.onBackPressed()
    }

    /**
     * Sets the enabled state on the view and then, recursively and depth-first, on every
     * descendant when it is a ViewGroup.
     */
    fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (idx in 0 until view.childCount) {
                enableDisableView(view.getChildAt(idx), enabled)
            }
        }
    }
}
