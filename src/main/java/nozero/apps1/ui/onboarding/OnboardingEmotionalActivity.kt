/*
 * Lets the user pick one or more emotions from moods loaded in two pages, then forwards the picks
 * to OnboardingFactorActivity and passes that screen's result back to the caller. onMain asks the
 * presenter for pages 1 and 2, and each page arrives through setupMoodAll. That callback appends
 * the page to emotionalList, preselects ids from an incoming "data" entry, and rebuilds every pill
 * with pageMood. The selected ids live in emotionalArr, which pill clicks, the Next button and the
 * background of btn_next all read. Which request code is used, and how results are relayed,
 * depends on the extras "data", "home", "journey" and "mood".
 */
package nozero.apps1.ui.onboarding

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import com.google.android.flexbox.FlexboxLayout
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale
import kotlinx.android.synthetic.main.activity_onboarding_emotional.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.mood.Mood
import nozero.apps1.data.model.mood.MoodEntries
import nozero.apps1.data.model.mood.MoodFactor
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class OnboardingEmotionalActivity : BaseActivity(), View.OnClickListener, OnboardingMoodContract.View {

    override fun getLayout(): Int {
        return R.layout.activity_onboarding_emotional
    }

    /**
     * Every mood received so far, across both pages, in arrival order; pageMood renders from this
     * whole list.
     */
    private val emotionalList: MutableList<Mood> = ArrayList()
    /**
     * Ids of the selected moods in the order they were picked; an id is added only if it is
     * absent, and removed on deselect.
     */
    private val emotionalArr: MutableList<Int> = ArrayList()

    private lateinit var onboardingPresenter: OnboardingMoodPresenter

    /**
     * Both pages are requested here, and setupMoodAll receives each one; the shown code does not
     * fix which page answers first.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))

        onboardingPresenter = OnboardingMoodPresenter(applicationContext, this, this)
        onboardingPresenter.getMoodPage(1)
        onboardingPresenter.getMoodPage(2)

        // A plain entry with none of the four extras logs "view_emotion"; any of them logs the
        // other event, and the step indicator is hidden only when "home" or "mood" is true.
        if (!intent.hasExtra("data") && !intent.hasExtra("home") && !intent.hasExtra("journey") && !intent.hasExtra("mood")
        ) {
            Helper.sendAmplitude(applicationContext, "view_emotion")
        } else {
            Helper.sendAmplitude(applicationContext, "onboard_pilih_emosi")

            if (intent.getBooleanExtra("home", false) || intent.getBooleanExtra("mood", false)) {
                iv_indicator.visibility = View.GONE
            }
        }

        initUI()
    }

    private fun initUI() {
        // The stored "is_member" flag picks which of two header phrasings is shown.
        if (Prefs.getBoolean("is_member", false)) {
            tv_header.text = "Apa saja emosi yang sedang kamu rasakan sekarang?"
        } else {
            tv_header.text = "Apa saja emosi yang sedang Anda rasakan sekarang?"
        }
    }

    private fun setOnClick() {
        btn_next.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            // With nothing selected the tap does nothing; the disabled background is only visual.
            R.id.btn_next -> if (emotionalArr.size != 0) {
                val emotionalString = ArrayList<String>()
                // Maps ids to names in selection order, e.g. emotionalArr [3, 1] with moods 1, 2,
                // 3 gives [name of 3, name of 1].
                for (i in emotionalArr.indices) {
                    for (j in emotionalList.indices) {
                        if (emotionalArr[i] == emotionalList[j].id) {
                            emotionalString.add(emotionalList[j].name)
                        }
                    }
                }

                // Copied into an ArrayList so that putExtra accepts it as a Serializable list.
                val result = ArrayList<Int>()
                result.addAll(emotionalArr)

                val intent = Intent(applicationContext, OnboardingFactorActivity::class.java)
                intent.putExtra("emoticon", this.intent.getStringExtra("emoticon"))
                intent.putExtra("list_emosi", result)
                intent.putExtra("string_emosi", emotionalString)


                if (this.intent.hasExtra("mood")) {
                    intent.putExtra("mood", true)
                }
                if (this.intent.hasExtra("data")) {
                    // hasExtra("data") being true means extras exist, so the non-null assertion
                    // holds here.
                    intent.putExtra("data", this.intent.extras!!.getParcelable<Parcelable>("data"))
                }
                if (this.intent.hasExtra("home")) {
                    intent.putExtra("home", true)
                }
                if (this.intent.hasExtra("journey")) {
                    intent.putExtra("journey", true)
                }

                if (this.intent.hasExtra("idDetail")) {
                    intent.putExtra("idDetail", this.intent.getStringExtra("idDetail"))
                }

                if (this.intent.hasExtra("source")) {
                    intent.putExtra("source", this.intent.getStringExtra("source"))
                }

                // Same test as in onMain: a plain entry uses request code 1, any entry from data,
                // home, journey or mood uses 99, and onActivityResult treats each code
                // differently.
                if (!this.intent.hasExtra("data") && !this.intent.hasExtra("home") && !this.intent.hasExtra(
                        "journey"
                    ) && !this.intent.hasExtra("mood")
                ) {
                    startActivityForResult(intent, 1)
                } else {
                    startActivityForResult(intent, 99)
                }
            }
        }
    }

    private fun cekMood() {
        if (emotionalArr.size == 0) {
            btn_next.background = resources.getDrawable(R.drawable.bg_button_disable)
        } else {
            btn_next.background = resources.getDrawable(R.drawable.bg_button_secondary)
        }
    }

    /**
     * Finishes only when the child returns RESULT_OK with extras; otherwise this screen stays
     * open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 1, only the "wantMain" flag is passed up.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.extras != null) {
            if (data.hasExtra("wantMain")) {
                val intent = Intent()
                intent.putExtra("wantMain", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // For request 99, each flag present rebuilds the result; setResult replaces any earlier
        // result, so if several flags are set the last matching branch decides what the caller
        // gets.
        if (requestCode == 99 && resultCode == RESULT_OK && data != null && data.extras != null) {
            if (data.hasExtra("wantMood")) {
                val intent = Intent()
                intent.putExtra("wantMood", true)
                // Category and source are copied only when a meditation id came back; otherwise
                // they are left out.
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
            if (data.hasExtra("wantRefresh")) {
                val intent = Intent()
                intent.putExtra("wantRefresh", true)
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

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    /**
     * An empty page changes nothing and triggers no redraw.
     */
    override fun setupMoodAll(list: List<Mood>, page: Int) {
        if (list.isNotEmpty()) {
            for (mood in list) {
                emotionalList.add(mood)
            }

            // Requires the intent to carry extras. When present, "data" must be a
            // MoodEntries.Data. Each page callback only matches the moods that page delivered.
            if (intent.extras!!.getParcelable<Parcelable>("data") != null) {
                val data =
                    intent.extras!!.getParcelable<Parcelable>("data") as MoodEntries.Data
                val mod: List<MoodEntries.MoodDetails> = data.details
                for (datamod in mod) {
                    for (moodDtl in list) {
                        // set add to mood arr
                        val id = moodDtl.id
                        val moodId = datamod.moodId
                        if (moodId != null) {
                            if (id == moodId) {
                                emotionalArr.add(moodId)
                            }
                        }
                    }
                }

                // Refreshes btn_next after preselection, since no click has happened yet.
                cekMood()
            }

            // Redraws all pages received so far, not just this one.
            pageMood()
        }
    }

    /**
     * Removing all views first is required because each page callback redraws the whole of
     * emotionalList; without it, page 1's pills would appear twice after page 2 arrives.
     */
    private fun pageMood() {
        fl_layout_positive.removeAllViews()
        fl_layout_negative.removeAllViews()
        fl_layout_negative.visibility = View.VISIBLE

        for (moodDtl in emotionalList) {
            val radioButton = RadioButton(applicationContext)
            radioButton.text = moodDtl.name
            radioButton.setButtonDrawable(resources.getDrawable(R.color.transparent))
            radioButton.background = resources.getDrawable(R.drawable.bg_radio_emotional)
            radioButton.setTextColor(resources.getColor(R.color.neutral_level3))

            if (Build.VERSION.SDK_INT < 23) {
                radioButton.setTextAppearance(applicationContext, R.style.TextViewVerySmallOpenSemiBold)
            } else {
                radioButton.setTextAppearance(R.style.TextViewVerySmallOpenSemiBold)
            }

            val buttonLp =
                FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
            buttonLp.setMargins(
                0,
                0,
                resources.getDimension(R.dimen.margin_very_small).toInt(),
                resources.getDimension(R.dimen.margin_very_small).toInt()
            )

            radioButton.layoutParams = buttonLp

            radioButton.setPadding(
                resources.getDimension((R.dimen.margin_small)).toInt(),
                resources.getDimension((R.dimen.margin_small)).toInt(),
                resources.getDimension((R.dimen.margin_small)).toInt(),
                resources.getDimension((R.dimen.margin_small)).toInt()
            )


            // isSelected tracks selection because a RadioButton's own toggle can only check, not
            // uncheck; the framework toggles it before this listener runs, and this listener then
            // sets isChecked explicitly in both directions.
            radioButton.setOnClickListener(View.OnClickListener {
                if (!radioButton.isSelected) {
                    // The contains check stops a re-click of a preselected pill from adding a
                    // duplicate id or logging the event twice.
                    if (!emotionalArr.contains(moodDtl.id)) {
                        emotionalArr.add(moodDtl.id)

                        // The emotion name is sent lowercased with spaces turned into underscores,
                        // plus the "source" extra when present.
                        if (intent.hasExtra("source")) {
                            Helper.sendAmplitude(
                                applicationContext, "click_emoticon_pills", "emoticon", "source",
                                moodDtl.name.lowercase(Locale.getDefault()).replace(" ", "_"),
                                "${this@OnboardingEmotionalActivity.intent.getStringExtra("source")}"
                            )


                        } else {
                            Helper.sendAmplitude(
                                applicationContext, "click_emoticon_pills", "emoticon",
                                moodDtl.name.lowercase(Locale.getDefault()).replace(" ", "_")
                            )
                        }


                    }
                    radioButton.isChecked = true
                    radioButton.isSelected = true
                } else {
                    emotionalArr.remove(moodDtl.id)
                    radioButton.isChecked = false
                    radioButton.isSelected = false

                }

                // Same background rule as cekMood.
                if (emotionalArr.size == 0) {
                    btn_next.background = resources.getDrawable(R.drawable.bg_button_disable)
                } else {
                    btn_next.background = resources.getDrawable(R.drawable.bg_button_secondary)
                }
            })

            // All restyling on selection happens here, so any code path that changes isChecked
            // also updates the look.
            radioButton.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                if (isChecked) {
                    radioButton.setTextColor(resources.getColor(R.color.colorWhite))
                    radioButton.background = resources.getDrawable(R.drawable.bg_button_primary)
                } else {
                    radioButton.setTextColor(resources.getColor(R.color.neutral_level3))
                    radioButton.background = resources.getDrawable(R.drawable.bg_button_outline)
                }
            }

            // The tag is the mood id offset by 1000, e.g. id 5 gives tag 1005.
            radioButton.tag = moodDtl.id + 1000

            if (moodDtl.positive) {
                fl_layout_positive.addView(radioButton)
            } else {
                fl_layout_negative.addView(radioButton)
            }

            // Runs after both listeners are attached, so a preselected or previously picked pill
            // goes through the click path and comes back checked and styled after each redraw.
            if (emotionalArr.contains(moodDtl.id)) {
                radioButton.performClick()
            }
        }
    }

    override fun setupFactorAll(list: List<MoodFactor.DataResult>, page: Int) {

    }

    override fun gotoStatistic() {

    }

    /**
     * Clears the temporary factor list in GlobalVar before leaving.
     */
    override fun onBackPressed() {
        GlobalVar.getInstance().setFaktorTemp(ArrayList())
        super.onBackPressed()
    }

    /**
     * Sets the enabled state on the view and, recursively, on every child at any depth.
     */
    private fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (idx in 0 until view.childCount) {
                enableDisableView(view.getChildAt(idx), enabled)
            }
        }
    }
}
