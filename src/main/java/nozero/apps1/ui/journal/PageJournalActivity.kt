/*
 * Shows a journal one detail page at a time and sends the reader's answer for each page to
 * PageJournalPresenter before it moves on. onMain reads the journal from the launching intent,
 * picks the start page and calls changePage. changePage rebuilds the shared views for one of four
 * reaction types: text, radio, checkbox or plain text. Answers collect in the parallel lists
 * listReaction and listOption, and the next button is enabled only when they form a complete
 * answer. The presenter calls back through the View methods to restore saved answers, advance the
 * page or open FinishJournalActivity, whose result is passed back to this screen's caller.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.journal.JournalReaction
import nozero.apps1.utils.Helper
import nozero.apps1.utils.showKeyboard

/**
 * Implements the View callbacks the presenter drives (progress, connection failure, next,
 * setupPage, setupAnswer) and handles its own button clicks through onClick.
 */
class PageJournalActivity : BaseActivity(), PageJournalContract.View, View.OnClickListener{

    /**
     * Read from the "journal" extra in onMain. It is nullable, but most methods use !! on it or
     * its details, so the activity needs a journal with details to run.
     */
    private var selectedJournal: JournalIndex.DataResult? = null
    /**
     * Assigned in onMain after setOnClick has attached the listeners. Click callbacks run on the
     * main thread only after onMain returns, so they see it set.
     */
    private lateinit var pagePresenter: PageJournalPresenter
    /**
     * The detail of the current page. changePage, postReaction and setupAnswer reassign it, and
     * checkRadioButton and checkCheckBox read its options to map answer texts to option ids.
     */
    private lateinit var selectedDetail: JournalIndex.DataResult.Detail
    /**
     * Answer texts for the current page, kept in parallel with listOption. changePage clears it,
     * the selection helpers refill it, and postReaction sends it.
     */
    val listReaction = ArrayList<String>()
    /**
     * Option ids that match listReaction entry for entry, with "" for text typed into a "more"
     * field. The next button is enabled only when both lists are non-empty and the same length.
     */
    val listOption = ArrayList<String>()
    /**
     * Zero-based index into selectedJournal.details. It is -1 until onMain sets it; the step-back
     * button decrements it and setupPage increments it.
     */
    private var page: Int = -1
    /**
     * The pixel size tv_text had the first time a described plain-text page was shown. It is
     * restored before each page's size is applied, so a size set for one page does not carry over
     * to the next.
     */
    private var defaultTextSize: Float? = null
    /**
     * The single watcher attached to the "more" checkbox's EditText. checkCheckBox removes it and
     * installs a fresh one with the current list index, so there is never more than one.
     */
    private var moreCbWatcher: TextWatcher? = null

    override fun getLayout(): Int = R.layout.activity_page_journal

    /**
     * Sets up the toolbar, progress bar and status bar in the journal's color, then works out the
     * start page from the saved history and shows it.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        selectedJournal = intent.extras?.getParcelable<JournalIndex.DataResult>("journal")
        setOnClick()
        pagePresenter = PageJournalPresenter(applicationContext, this, this)
        findViewById<TextView>(R.id.tv_title).text = selectedJournal?.title
        // Color.parseColor needs a color string such as #RRGGBB or a known color name; any other
        // value throws, so the journal's color must be set and valid.
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(Color.parseColor(selectedJournal?.color))
        findViewById<LinearProgressIndicator>(R.id.progress_bar).setIndicatorColor(Color.parseColor(selectedJournal?.color))
        Helper.setStatusBar(this, Color.parseColor(selectedJournal?.color))
        // The bar's max is the number of detail pages. This !! throws if the journal or its
        // details are missing.
        findViewById<LinearProgressIndicator>(R.id.progress_bar).max = selectedJournal?.details?.size!!
        findViewById<LinearProgressIndicator>(R.id.progress_bar).progressTintList = ColorStateList.valueOf(Color.parseColor(selectedJournal?.color))

        page = 0

        // Resumes partway through when history exists: page = totalHistory % totalPages when the
        // remainder is non-zero. For example, 7 % 5 = 2 opens the third page, while 10 % 5 = 0
        // keeps page 0. totalPages must be non-zero for the modulo.
        if (selectedJournal?.totalHistory != null) {
            if (selectedJournal?.totalHistory!! > 0) {
                if (selectedJournal?.totalHistory!! % selectedJournal?.totalPages!! > 0) {
                    page = selectedJournal?.totalHistory!! % selectedJournal?.totalPages!!
                }
            }
        }

        // An index at or beyond the number of details is replaced by the count minus the index.
        // When the two are equal, this restarts at page 0.
        if (page >= selectedJournal?.details!!.size ) {
            page = selectedJournal?.details!!.size - page
        }

        changePage(page)
    }

    /**
     * Builds a new bottom sheet on each tap that shows the banner, title, page count, goal and
     * motivation. Each view is looked up nullable and filled through ?.let, so a view the layout
     * lacks is skipped.
     */
    private fun showBottomSheetJournalInfo() {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        val view: View = layoutInflater.inflate(R.layout.bottom_sheet_info_journal, null)
        dialog.setCancelable(true)

        val ivInfo: ImageView? = view.findViewById(R.id.iv_info)
        val tvInfoTitle: TextView? = view.findViewById(R.id.tv_info_title)
        val tvPage: TextView? = view.findViewById(R.id.tv_page)
        val tvInfoGoal: TextView? = view.findViewById(R.id.tv_info_goal)
        val tvInfoMotivation: TextView? = view.findViewById(R.id.tv_info_motivation)

        ivInfo?.let { Glide.with(applicationContext).load(selectedJournal?.bannerLink).into(it) }
        tvInfoTitle?.let { it.text = selectedJournal?.title }
        // The page count comes from totalPages, not from the number of details.
        tvPage?.let { it.text = "Journal \u2022 ${selectedJournal?.totalPages} Halaman" }
        tvInfoGoal?.let { it.text = selectedJournal?.goal }
        tvInfoMotivation?.let { it.text = selectedJournal?.motivation }

        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Sends the back, info, step-back and step-next taps to onClick.
     */
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this@PageJournalActivity)
        findViewById<ImageView>(R.id.btn_info).setOnClickListener(this@PageJournalActivity)
        findViewById<Button>(R.id.btn_step_back).setOnClickListener(this@PageJournalActivity)
        findViewById<Button>(R.id.btn_step_next).setOnClickListener(this@PageJournalActivity)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_info -> showBottomSheetJournalInfo()
            // Pre-decrements page, then redraws. At page 0 the tap does nothing. Going back posts
            // nothing.
            R.id.btn_step_back -> if (page > 0) changePage(--page)
            // Only posts the current answer. postReaction does not change page; the move forward
            // happens in setupPage or next, which are View callbacks.
            R.id.btn_step_next -> postReaction(page)
        }
    }

    /**
     * Redraws the screen for one detail. It logs analytics, sets the buttons and progress, asks
     * the presenter for saved reactions, resets the answer lists, then shows and fills the views
     * for the detail's reactionType.
     */
    private fun changePage(selectedPage: Int) {
        // The Firebase name is the one-based label lowercased with spaces replaced by underscores.
        // For example, title "Daily Mood" at selectedPage 0 gives label "Page Journal Daily Mood
        // 1" and key "page_journal_daily_mood_1".
        val eventName = "Page Journal ${selectedJournal?.title} ${selectedPage + 1}"
        Helper.logFirebaseEvent(applicationContext, eventName.lowercase(Locale.getDefault()).replace(" ", "_"), eventName)

        // Unlike the Firebase label, the screen number sent here is the zero-based page index.
        selectedJournal?.title?.let {
            sendEvent2(
                "view_detail_journal",
                it.lowercase(Locale.getDefault()).replace(" ", "_"),
                "$selectedPage"
            )
        }

        // The back button is hidden only on the first page. The next button is not touched in that
        // branch, so on page 0 it keeps its current visibility.
        if (selectedPage == 0) {
            findViewById<Button>(R.id.btn_step_back).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btn_step_back).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_step_next).visibility = View.VISIBLE
        }

        // The last index (size - 1) gets the finishing label and every other page gets the
        // continue label. If details is null, the comparison is with null and never matches.
        if (selectedPage == selectedJournal?.details?.size?.minus(1)) {
            findViewById<Button>(R.id.btn_step_next).text = "Selesai"
        } else {
            findViewById<Button>(R.id.btn_step_next).text = "Selanjutnya"
        }

        // Progress and label both use the zero-based index. The first of 5 pages shows "0/5" and
        // the last shows "4/5".
        findViewById<LinearProgressIndicator>(R.id.progress_bar).progress = selectedPage
        findViewById<TextView>(R.id.tv_pb).text = "$selectedPage/${selectedJournal?.details?.size}"

        // get throws if selectedPage is outside details, and !! throws if there is no journal.
        selectedDetail = selectedJournal?.details?.get(selectedPage)!!

        // Asks for answers already saved for this detail. setupAnswer is the View callback that
        // takes JournalReaction data and fills the widgets this method builds below.
        pagePresenter.getJournalReactions(
            selectedDetail.journalId.toString(),
            selectedDetail.id.toString()
        )

        // Clears answers left from the previous page. This is done before the widgets are rebuilt,
        // because building them can fire listeners that refill these lists.
        listReaction.clear()
        listOption.clear()

        // A reactionType other than "t", "r", "c" or null matches no branch, so the views keep
        // whatever state the previous page left.
        when(selectedDetail.reactionType) {
            "t" -> {
                // The next button stays disabled until the watcher added by checkInputText sees
                // non-empty text.
                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(
                    R.drawable.bg_button_disable
                )
                // edt_input is shared by every text page, so it is emptied before this page's
                // prompt, example and image are shown.
                findViewById<EditText>(R.id.edt_input).setText("")
                findViewById<ConstraintLayout>(R.id.view_content_text).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.view_content_input).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.view_content_choose).visibility = View.GONE

                if (selectedDetail.description == null) {
                    findViewById<TextView>(R.id.tv_input).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_input).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_input).text = selectedDetail.description
                }

                // The example text view is hidden for both null and empty notes. The description
                // check above only tests for null.
                if (selectedDetail.notes == null || selectedDetail.notes == "") {
                    findViewById<TextView>(R.id.tv_contoh).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_contoh).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_contoh).text = selectedDetail.notes
                }

                if (selectedDetail.linkImage == null) {
                    findViewById<ImageView>(R.id.img_input).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.img_input).visibility = View.VISIBLE
                    Glide.with(applicationContext)
                        .load(selectedDetail.linkImage)
                        .into(findViewById<ImageView>(R.id.img_input))
                }

                // The typed text is not copied into listReaction here; postReaction reads
                // edt_input when the answer is sent.
                checkInputText()
            }
            "r" -> {
                // The next button starts disabled and is enabled only by checkRadioButton or
                // setupAnswer once a choice exists.
                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(
                    R.drawable.bg_button_disable
                )
                findViewById<ConstraintLayout>(R.id.view_content_text).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.view_content_input).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.view_content_choose).visibility = View.VISIBLE
                // view_content_choose is shared by radio and checkbox pages. Here rg_choose is
                // shown and the checkbox container ln_box is hidden.
                findViewById<RadioGroup>(R.id.rg_choose).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ln_box).visibility = View.GONE

                if (selectedDetail.description == null) {
                    findViewById<TextView>(R.id.tv_choose).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_choose).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_choose).text = selectedDetail.description
                }

                // With null or empty options the group is hidden, no choice can be made, and the
                // next button stays disabled.
                if (selectedDetail.options == null) {
                    findViewById<RadioGroup>(R.id.rg_choose).visibility = View.GONE
                } else {
                    if (selectedDetail.options != null && selectedDetail.options!!.isEmpty()) {
                        findViewById<RadioGroup>(R.id.rg_choose).visibility = View.GONE
                    } else {
                        // The group is reused between pages, so earlier buttons and the previous
                        // "more" row are removed before rebuilding.
                        findViewById<RadioGroup>(R.id.rg_choose).removeAllViews()

                        // One params object, with a top margin of margin_small, is shared by every
                        // option button.
                        val mParams: LinearLayout.LayoutParams = RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT
                        )
                        mParams.setMargins(0, resources.getDimension(R.dimen.margin_small).toInt(), 0, 0)

                        // Each option becomes a RadioButton with a generated id. RadioGroup tracks
                        // its checked child by id, so unique ids keep the options mutually
                        // exclusive.
                        for (i in 0 until selectedDetail.options!!.size) {
                            val radioButton = RadioButton(applicationContext)
                            radioButton.layoutParams = mParams
                            radioButton.id = View.generateViewId()
                            radioButton.text = selectedDetail.options!![i].option
                            radioButton.gravity = Gravity.TOP
                            radioButton.setTextAppearance(applicationContext,R.style.TextViewMediumOpenRegular)
                            radioButton.setTextColor(ContextCompat.getColorStateList(this, R.color.radio_text_selected))
                            radioButton.setButtonDrawable(resources.getDrawable(R.drawable.custom_radio_button_journal))
                            radioButton.compoundDrawablePadding = 10
                            radioButton.setPadding(resources.getDimension(R.dimen.margin_very_small).toInt(),0,0,0)
                            findViewById<RadioGroup>(R.id.rg_choose).addView(radioButton)
                        }

                        // The "more" row is inflated from custom_more_radio_button and added as
                        // the group's last child. Its RadioButton sits inside the row, not
                        // directly in the group, so the group does not manage it. Exclusion is
                        // done by hand: the handlers below clear the group, and the group's
                        // listener unchecks moreRB. checkRadioButton finds the row because its
                        // root is a RelativeLayout.
                        val viewRB = LayoutInflater.from(this)
                            .inflate(R.layout.custom_more_radio_button, null)
                        val moreRB = viewRB.findViewById<RadioButton>(R.id.rb_more_rb)
                        val moreET = viewRB.findViewById<EditText>(R.id.et_more_rb)

                        moreRB.setPadding(0,0,0,0)
                        moreRB.setButtonDrawable(resources.getDrawable(R.drawable.custom_radio_button_journal))

                        findViewById<RadioGroup>(R.id.rg_choose).addView(viewRB)

                        // The row, its radio button, its text field and gaining focus all run the
                        // same steps: clear the group, check moreRB, focus the field, show the
                        // keyboard and rebuild the answer with cleared lists.
                        viewRB.setOnClickListener {
                            findViewById<RadioGroup>(R.id.rg_choose).clearCheck()
                            moreRB.isChecked = true
                            moreET.requestFocus()
                            showKeyboard(this@PageJournalActivity, moreET)
                            checkRadioButton(true)
                        }

                        moreRB.setOnClickListener {
                            findViewById<RadioGroup>(R.id.rg_choose).clearCheck()
                            moreRB.isChecked = true
                            moreET.requestFocus()
                            showKeyboard(this@PageJournalActivity, moreET)
                            checkRadioButton(true)
                        }

                        moreET.setOnClickListener {
                            findViewById<RadioGroup>(R.id.rg_choose).clearCheck()
                            moreRB.isChecked = true
                            moreET.requestFocus()
                            showKeyboard(this@PageJournalActivity, moreET)
                            checkRadioButton(true)
                        }

                        moreET.setOnFocusChangeListener { view, _ ->
                            if (view.isFocused) {
                                findViewById<RadioGroup>(R.id.rg_choose).clearCheck()
                                moreRB.isChecked = true
                                moreET.requestFocus()
                                showKeyboard(this@PageJournalActivity, moreET)
                                checkRadioButton(true)
                            }
                        }

                        // Runs on every change in the group. After clearCheck the checked id is
                        // -1, so clearing the group from the "more" handlers does not uncheck
                        // moreRB. Choosing a real option gives an id other than -1, which unchecks
                        // "more", drops its focus and recomputes the answer without clearing the
                        // lists first.
                        findViewById<RadioGroup>(R.id.rg_choose).setOnCheckedChangeListener { _, _ ->
                            if (findViewById<RadioGroup>(R.id.rg_choose).checkedRadioButtonId != -1) {
                                moreRB.isChecked = false
                                moreET.clearFocus()
                                checkRadioButton(false)
                            }
                        }
                    }
                }
            }
            "c" -> {
                // The next button starts disabled until checkCheckBox or a restored answer
                // produces a complete answer.
                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(
                    R.drawable.bg_button_disable
                )
                findViewById<ConstraintLayout>(R.id.view_content_text).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.view_content_input).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.view_content_choose).visibility = View.VISIBLE
                // The same choose container as radio pages, but the radio group is hidden and
                // ln_box holds the checkboxes.
                findViewById<RadioGroup>(R.id.rg_choose).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ln_box).visibility = View.VISIBLE

                if (selectedDetail.description == null) {
                    findViewById<TextView>(R.id.tv_choose).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_choose).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_choose).text = selectedDetail.description
                }

                if (selectedDetail.options == null) {
                    findViewById<LinearLayout>(R.id.ln_box).visibility = View.GONE
                } else {
                    if (selectedDetail.options != null && selectedDetail.options!!.isEmpty()) {
                        findViewById<LinearLayout>(R.id.ln_box).visibility = View.GONE
                    } else {
                        // ln_box is reused between pages, so its earlier checkboxes and "more" row
                        // are removed first.
                        findViewById<LinearLayout>(R.id.ln_box).removeAllViews()

                        val mParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        mParams.setMargins(0, resources.getDimension(R.dimen.margin_small).toInt(), 0, 0)

                        // Each option becomes a CheckBox. Any number can be checked at once, and
                        // the "more" box can be checked together with them.
                        for (i in 0 until selectedDetail.options!!.size) {
                            val checkBox = CheckBox(applicationContext)
                            checkBox.text = selectedDetail.options!![i].option
                            checkBox.layoutParams = mParams
                            checkBox.buttonTintList = ColorStateList.valueOf(resources.getColor(R.color.neutral_level4))
                            checkBox.background = null
                            checkBox.setTextColor(resources.getColor(R.color.neutral_level2))
                            checkBox.setTextAppearance(applicationContext,R.style.TextViewMediumOpenRegular)
                            checkBox.setPadding(0, resources.getDimension(R.dimen.margin_very_small).toInt(),0,0)
                            checkBox.gravity = Gravity.TOP
                            // Both branches recompute the whole answer through checkCheckBox. They
                            // then tint the box primary_main when checked and neutral_level4 when
                            // not; the text color is the same in both.
                            checkBox.setOnCheckedChangeListener { button, isCheck ->
                                if (isCheck) {
                                    checkCheckBox()
                                    checkBox.buttonTintList = ColorStateList.valueOf(
                                        resources.getColor(R.color.primary_main)
                                    )
                                    button.setTextColor(resources.getColor(R.color.neutral_level2))
                                }

                                if (!isCheck) {
                                    checkCheckBox()
                                    checkBox.buttonTintList = ColorStateList.valueOf(
                                        resources.getColor(R.color.neutral_level4)
                                    )
                                    button.setTextColor(resources.getColor(R.color.neutral_level2))
                                }
                            }

                            findViewById<LinearLayout>(R.id.ln_box).addView(checkBox)
                        }

                        // The "more" row from custom_more_check_box is added last. checkCheckBox
                        // recognises it by its RelativeLayout root and reads cb_more_cb and
                        // et_more_cb inside it.
                        val viewCB = LayoutInflater.from(this)
                            .inflate(R.layout.custom_more_check_box, null)
                        val moreCB = viewCB.findViewById<CheckBox>(R.id.cb_more_cb)
                        moreCB.buttonTintList = ColorStateList.valueOf(resources.getColor(R.color.neutral_level4))
                        moreCB.background = null
                        moreCB.setTextColor(resources.getColor(R.color.neutral_level2))
                        moreCB.setTextAppearance(applicationContext,R.style.TextViewMediumOpenRegular)
                        // Styled and handled like the option boxes. Checking or unchecking it
                        // rebuilds the answer, which also replaces the watcher on its text field.
                        moreCB.setOnCheckedChangeListener { button, isCheck ->
                            if (isCheck) {
                                checkCheckBox()
                                moreCB.buttonTintList = ColorStateList.valueOf(
                                    resources.getColor(R.color.primary_main)
                                )
                                button.setTextColor(resources.getColor(R.color.neutral_level2))
                            }

                            if (!isCheck) {
                                checkCheckBox()
                                moreCB.buttonTintList = ColorStateList.valueOf(
                                    resources.getColor(R.color.neutral_level4)
                                )
                                button.setTextColor(resources.getColor(R.color.neutral_level2))
                            }
                        }

                        findViewById<LinearLayout>(R.id.ln_box).addView(viewCB)
                    }
                }
            }
            // A page with no reaction type needs no answer, so the next button is enabled right
            // away.
            null -> {
                findViewById<Button>(R.id.btn_step_next).isEnabled = true
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(
                    R.drawable.bg_button_secondary
                )
                findViewById<ConstraintLayout>(R.id.view_content_text).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.view_content_input).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.view_content_choose).visibility = View.GONE

                if (selectedDetail.description == null) {
                    findViewById<TextView>(R.id.tv_text).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_text).text = selectedDetail.description
                    // tv_text is reused across pages, so gravity, alignment and size are reset each
                    // time. Sizes
                    // "s", "m" and "l" are 18, 20 and 24 sp and centred, and any other
                    // descriptionType falls back to 14 sp.
                    findViewById<TextView>(R.id.tv_text).gravity = Gravity.LEFT
                    findViewById<TextView>(R.id.tv_text).textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                    // getTextSize returns pixels, so the saved default is restored with
                    // COMPLEX_UNIT_PX. The textSize assignments below use sp.
                    if (defaultTextSize == null) {
                        defaultTextSize = findViewById<TextView>(R.id.tv_text).textSize
                    }
                    findViewById<TextView>(R.id.tv_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize!!)
                    // With a null descriptionType only the restored default size and left gravity
                    // apply.
                    if (selectedDetail.descriptionType != null) {
                        when (selectedDetail.descriptionType) {
                            "s"      -> {
                                findViewById<TextView>(R.id.tv_text).textSize = 18f
                                findViewById<TextView>(R.id.tv_text).textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            "m"      -> {
                                findViewById<TextView>(R.id.tv_text).textSize = 20f
                                findViewById<TextView>(R.id.tv_text).textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            "l"      -> {
                                findViewById<TextView>(R.id.tv_text).textSize = 24f
                                findViewById<TextView>(R.id.tv_text).textAlignment = View.TEXT_ALIGNMENT_CENTER
                            }
                            else     -> findViewById<TextView>(R.id.tv_text).textSize = 14f
                        }
                    }
                }

                if (selectedDetail.linkImage == null) {
                    //default love image will be shown if the reaction type is null
                    if (selectedDetail.reactionType == null || selectedDetail.descriptionType == "m" ) {
                        findViewById<ConstraintLayout>(R.id.view_image_text).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_love).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.img_text).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.view_image_text).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_text).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_love).visibility = View.GONE
                    }
                } else {
                    // When linkImage is set, the image goes into img_text and the img_love
                    // placeholder is hidden.
                    findViewById<ConstraintLayout>(R.id.view_image_text).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_text).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_love).visibility = View.GONE
                    Glide.with(applicationContext)
                        .load(selectedDetail.linkImage)
                        .into(findViewById<ImageView>(R.id.img_text))
                }
            }
        }
    }

    /**
     * Adds a watcher to edt_input that enables the next button for non-empty text and disables it
     * when the field is empty. It runs each time a text page is built.
     */
    private fun checkInputText() {
        findViewById<EditText>(R.id.edt_input).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    findViewById<Button>(R.id.btn_step_next).isEnabled = true
                    findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_secondary)

                } else {
                    findViewById<Button>(R.id.btn_step_next).isEnabled = false
                    findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
    }

    /**
     * Rebuilds listReaction and listOption from the radio group and updates the next button.
     * isClear is true from the "more" handlers and setupAnswer, and false from the group's change
     * listener. For example, with options A (id "7") and B (id "9") and B checked, the lists
     * become ["B"] and ["9"] and the button is enabled.
     */
    private fun checkRadioButton(isClear: Boolean) {
        if (isClear) {
            listReaction.clear()
            listOption.clear()
        }

        for (i in 0 until findViewById<RadioGroup>(R.id.rg_choose).childCount) {
            val radioButtonView = findViewById<RadioGroup>(R.id.rg_choose).getChildAt(i)

            // An option's id is found by matching the button text to option texts. With duplicate
            // texts the last match wins. If nothing matches, optionId stays null and the lists
            // keep their previous contents.
            if (radioButtonView is RadioButton) {
                val radioButton = radioButtonView as RadioButton
                if (radioButton.isChecked) {
                    var optionId: String? = null
                    for (op in selectedDetail.options!!) {
                        if (op.option == radioButton.text.toString()) {
                            optionId = op.id
                        }
                    }

                    if (optionId != null) {
                        listReaction.clear()
                        listReaction.add(radioButton.text.toString())
                        listOption.clear()
                        listOption.add(optionId)
                    }
                }
            } else if (radioButtonView is RelativeLayout) {
                val radioButton = radioButtonView
                val moreRB = radioButton.findViewById<RadioButton>(R.id.rb_more_rb)
                val moreET = radioButton.findViewById<EditText>(R.id.et_more_rb)

                if (moreRB.isChecked) {
                    if (moreET.text.isNotEmpty()) {
                        listReaction.clear()
                        listReaction.add(moreET.text.toString())
                        listOption.clear()
                        listOption.add("")
                    }

                    // Keeps the lists in step with typing: non-empty text replaces the answer with
                    // [text] and [""], and empty text clears both lists, which disables the next
                    // button. A new watcher is added each time this runs while "more" is checked.
                    moreET.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                           if (s != null && s.isNotEmpty()) {
                               listReaction.clear()
                               listReaction.add(s.toString())
                               listOption.clear()
                               listOption.add("")
                           } else {
                               listReaction.clear()
                               listOption.clear()
                           }

                            if (listReaction.size == 0) {
                                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
                            } else {
                                if (listReaction.size == listOption.size) {
                                    findViewById<Button>(R.id.btn_step_next).isEnabled = true
                                    findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_secondary)
                                } else {
                                    findViewById<Button>(R.id.btn_step_next).isEnabled = false
                                    findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
                                }
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {}
                    })
                }
            }
        }

        // Every path in this method adds entries in pairs, so the sizes match whenever the lists
        // are non-empty. Empty lists disable the button.
        if (listReaction.size == 0) {
            findViewById<Button>(R.id.btn_step_next).isEnabled = false
            findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
        } else {
            if (listReaction.size == listOption.size) {
                findViewById<Button>(R.id.btn_step_next).isEnabled = true
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_secondary)
            } else {
                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
            }
        }
    }

    /**
     * Rebuilds the answer from every checked box in child order, then sets the next button. For
     * example, with A (id "3") and the "more" box checked and "walk" typed, the lists become
     * ["A","walk"] and ["3",""] and the button is enabled. A checked box whose text matches no
     * option adds a reaction but no id; the sizes then differ and the button stays disabled.
     */
    private fun checkCheckBox() {
        listReaction.clear()
        listOption.clear()

        var requiredMore = false
        for (i in 0 until findViewById<LinearLayout>(R.id.ln_box).childCount) {
            val checkBoxView = findViewById<LinearLayout>(R.id.ln_box).getChildAt(i)
            if (checkBoxView is CheckBox) {
                val checkBox = checkBoxView as CheckBox
                if (checkBox.isChecked) {
                    listReaction.add(checkBox.text.toString())
                    var optionId: String? = null
                    for (op in selectedDetail.options!!) {
                        if (op.option == checkBox.text.toString()) {
                            optionId = op.id
                        }
                    }

                    if (optionId != null) {
                        listOption.add(optionId)
                    }
                }
            } else if (checkBoxView is RelativeLayout) {
                val checkBox = checkBoxView
                val moreCB = checkBox.findViewById<CheckBox>(R.id.cb_more_cb)
                val moreET = checkBox.findViewById<EditText>(R.id.et_more_cb)
                // The old watcher holds an index from an earlier rebuild, so it is detached before
                // a new one may be installed.
                moreCbWatcher?.let { moreET.removeTextChangedListener(it) }
                moreCbWatcher = null

                if (moreCB.isChecked) {
                    listReaction.add(moreET.text.toString())
                    listOption.add("")

                    // A checked "more" box with an empty field blocks the next button whatever
                    // else is checked.
                    requiredMore = moreET.text.isEmpty()
                    // The position of the "more" entry, found by its "" id. The row is the last
                    // child, so this is normally the last position.
                    val index = listOption.indexOf("")

                    moreCbWatcher = object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                        // Non-empty text removes the value stored at index and appends the new
                        // text. For example, ["A","w"] becomes ["A","wa"] when the user types "a".
                        // Empty text keeps the lists but sets requiredMore, which disables the
                        // button.
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            if (s != null && s.isNotEmpty()) {
                                listReaction.remove(listReaction[index])
                                listReaction.add(s.toString())

                                requiredMore = false

                            } else {
                                requiredMore = true
                            }

                            if (requiredMore) {
                                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
                            } else if (listReaction.size == 0) {
                                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
                            } else {
                                if (listReaction.size == listOption.size) {
                                    findViewById<Button>(R.id.btn_step_next).isEnabled = true
                                    findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_secondary)
                                } else {
                                    findViewById<Button>(R.id.btn_step_next).isEnabled = false
                                    findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
                                }
                            }
                        }

                        override fun afterTextChanged(s: Editable?) {}
                    }
                    moreET.addTextChangedListener(moreCbWatcher)
                }
            }
        }

        // Final state: disabled when "more" needs text, disabled when nothing is checked, and
        // otherwise enabled only if every reaction has an id.
        if (requiredMore) {
            findViewById<Button>(R.id.btn_step_next).isEnabled = false
            findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
        } else if (listReaction.size == 0) {
            findViewById<Button>(R.id.btn_step_next).isEnabled = false
            findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
        } else {
            if (listReaction.size == listOption.size) {
                findViewById<Button>(R.id.btn_step_next).isEnabled = true
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_secondary)
            } else {
                findViewById<Button>(R.id.btn_step_next).isEnabled = false
                findViewById<Button>(R.id.btn_step_next).setBackgroundResource(R.drawable.bg_button_disable)
            }
        }
    }

    /**
     * Sends the current page's answer. finish is true on the last index; with 4 details, page 3
     * gives true. Any reactionType outside "t", "c", "r" and null sends nothing.
     */
    private fun postReaction(selectedPage: Int) {
        selectedDetail = selectedJournal?.details?.get(selectedPage)!!
        val totalTitle = selectedJournal?.details?.size
        val finish = selectedPage == totalTitle!! - 1

        when(selectedDetail.reactionType) {
            "t" -> {
                // Text pages send the field's current text as the only reaction. listOption is
                // left as changePage cleared it, so it is empty.
                listReaction.clear()
                listReaction.add(findViewById<EditText>(R.id.edt_input).text.toString())
                pagePresenter.postHistory(
                    selectedDetail.journalId.toString(),
                    selectedDetail.id.toString(),
                    listReaction,
                    listOption,
                    finish
                )
            }
            "c", "r" -> pagePresenter.postHistory(
                selectedDetail.journalId.toString(),
                selectedDetail.id.toString(),
                listReaction,
                listOption,
                finish
            )
            // Plain pages send the lists as changePage left them, both empty. The next button
            // stays disabled until changePage builds another page and sets it again.
            null -> {
                pagePresenter.postHistory(
                    selectedDetail.journalId.toString(),
                    selectedDetail.id.toString(),
                    listReaction,
                    listOption,
                    finish
                )
                findViewById<Button>(R.id.btn_step_next).isEnabled = false
            }
        }
    }

    /**
     * Replaces the default back action with a confirmation dialog that cannot be cancelled by
     * outside taps. The btn_back tap also ends up here.
     */
    override fun onBackPressed() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_horizontal)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // These casts throw if custom_dialog_yes_no_horizontal lacks any of the four ids.
        val btYes = dialog.findViewById<View>(R.id.btn_yes) as Button
        val btNo = dialog.findViewById<View>(R.id.btn_no) as Button
        val tvTitle = dialog.findViewById<View>(R.id.tv_title) as TextView
        val tvDesc = dialog.findViewById<View>(R.id.tv_desc) as TextView

        tvTitle.text = "Keluar dari Journal?"
        // The description uses one of two phrasings, depending on the "is_member" preference,
        // which defaults to false.
        if (Prefs.getBoolean("is_member", false)) {
            tvDesc.text = "Kamu tetap bisa melanjutkan journal yang kamu isi nanti"
        } else {
            tvDesc.text = "Anda tetap bisa melanjutkan journal yang Anda isi nanti"
        }
        btYes.text = "Ya, Keluar"
        btNo.text = "Lanjut Journal"

        btNo.setOnClickListener { dialog.dismiss() }
        // Leaving reports RESULT_OK with wantJournal = true to the caller. Because super is not
        // called, this button is the only way out through back.
        btYes.setOnClickListener {
            dialog.dismiss()

            val intent = Intent().apply {
                putExtra("wantJournal", true)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        dialog.show()
    }

    /**
     * Opens FinishJournalActivity with request code 1. It first sends journey analytics and calls
     * postJourney when the launching intent has a "store" extra.
     */
    private fun goToFinish() {
        if (intent.hasExtra("store")) {
            // A missing "journey_name" becomes the text "null" through toString. Bundle.getInt
            // gives 0 for a missing "journey_day", so day is null only when there are no extras at
            // all.
            val nameJourney = intent.extras?.getString("journey_name").toString()
            val dayJourney = intent.extras?.getInt("journey_day")
            val journeyActivity = selectedJournal?.title?.lowercase(Locale.getDefault())?.replace(" ", "_")
            sendEvent("activity_journey_store", nameJourney, dayJourney, journeyActivity)
            pagePresenter.postJourney(intent.extras?.getString("store").toString())
        }

        val intent = Intent(applicationContext, FinishJournalActivity::class.java)
        intent.putExtra("journal", selectedJournal)

        // The local intent above shadows the activity's intent, so getIntent() is used here to
        // read the launching extras.
        if (getIntent().hasExtra("store")) {
            intent.putExtra("journey", true)
        }

        if (getIntent().hasExtra("source")) {
            intent.putExtra("source", getIntent().getStringExtra("source"))
        }

        // The result comes back in onActivityResult under request code 1.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the finish screen's choice to this screen's caller and closes. If both extras
        // are present, the wantJourney result is set last and replaces the other. Any other result
        // leaves this activity open on its last page.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.extras != null) {
                    if (data.hasExtra("wantJournal")) {
                        val intent = Intent().apply {
                            putExtra("wantJournal", true)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    if (data.hasExtra("wantJourney")) {
                        val intent = Intent().apply {
                            putExtra("wantJourney", true)
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the shared progress dialog from BaseActivity.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog()
        else hideDialog()
    }

    /**
     * Shows the connection-failed dialog from BaseActivity.
     */
    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /** The presenter marked the journal finished: open the finish screen. */
    override fun next() {
        goToFinish()
    }

    /**
     * Called after an answer is handled. It moves to the next page, or opens the finish screen on
     * the last one. With 4 details, page 2 goes to changePage(3) and page 3 calls goToFinish.
     */
    override fun setupPage() {
        if (page < selectedJournal?.details!!.size - 1) {
            changePage(++page)
        } else {
            goToFinish()
        }
    }

    /**
     * Restores saved answers into the widgets changePage built. Only the first entry of
     * data.details is read, and selectedDetail is re-read from page so it matches the screen.
     */
    override fun setupAnswer(data: JournalReaction.Data) {
        if (data.details != null && data.details!!.isNotEmpty()) {
            selectedDetail = selectedJournal?.details?.get(page)!!

            when(selectedDetail.reactionType) {
                "t" -> { //input text page
                    // Setting the text fires the watchers from checkInputText, which enable the
                    // next button when the text is non-empty.
                    findViewById<EditText>(R.id.edt_input).setText(
                        data.details!![0].reactions?.get(0)?.reaction
                    )
                }
                "c" -> { //check box option page
                    // A box is checked when its text equals a saved reaction that has an option
                    // id. Setting isChecked runs its listener, so checkCheckBox rebuilds the
                    // lists.
                    for (i in 0 until findViewById<LinearLayout>(R.id.ln_box).childCount) {
                        val checkBoxView = findViewById<LinearLayout>(R.id.ln_box).getChildAt(i)
                        if (checkBoxView is CheckBox) {
                            for (reactions in data.details!![0].reactions!!) {
                                val checkBox = checkBoxView as CheckBox
                                if (checkBox.text.toString() == reactions.reaction) {
                                    if (reactions.journalOptionId != null) {
                                        checkBox.isChecked = true
                                    }
                                }
                            }
                        } else if (checkBoxView is RelativeLayout) {
                            val checkBox = checkBoxView
                            val moreCB = checkBox.findViewById<CheckBox>(R.id.cb_more_cb)
                            val moreET = checkBox.findViewById<EditText>(R.id.et_more_cb)

                            for (reactions in data.details!![0].reactions!!) {
                                // A saved reaction without an option id is free text for the
                                // "more" box. Checking the box first triggers a rebuild that flags
                                // the empty field. setText then fires the new watcher, which fills
                                // in the answer.
                                if (reactions.reaction != null && reactions.journalOptionId == null) {
                                    moreCB.isChecked = true
                                    moreET.setText(reactions.reaction)
                                }
                            }
                        }
                    }
                }
                "r" -> { // radio button option page
                    for (i in 0 until findViewById<RadioGroup>(R.id.rg_choose).childCount) {
                        val radioButtonView = findViewById<RadioGroup>(R.id.rg_choose).getChildAt(i)

                        if (radioButtonView is RadioButton) {
                            for (reactions in data.details!![0].reactions!!) {
                                val radioButton = radioButtonView as RadioButton
                                // Checking a matching button fires the group listener, so
                                // checkRadioButton(false) fills the lists. The button is also
                                // enabled directly.
                                if (radioButton.text.toString() == reactions.reaction) {
                                    if (reactions.journalOptionId != null) {
                                        radioButton.isChecked = true
                                        findViewById<Button>(R.id.btn_step_next).isEnabled = true
                                        findViewById<Button>(R.id.btn_step_next).setBackgroundResource(
                                            R.drawable.bg_button_secondary
                                        )
                                    }
                                }
                            }
                        } else if (radioButtonView is RelativeLayout) {
                            val radioButton = radioButtonView
                            val moreRB = radioButton.findViewById<RadioButton>(R.id.rb_more_rb)
                            val moreET = radioButton.findViewById<EditText>(R.id.et_more_rb)

                            for (reactions in data.details!![0].reactions!!) {
                                // A reaction without an option id restores the "more" choice: the
                                // field is filled, the lists are rebuilt with clearing, and next
                                // is enabled.
                                if (reactions.reaction != null && reactions.journalOptionId == null) {
                                    moreRB.isChecked = true
                                    moreET.setText(reactions.reaction)
                                    checkRadioButton(true)
                                    findViewById<Button>(R.id.btn_step_next).isEnabled = true
                                    findViewById<Button>(R.id.btn_step_next).setBackgroundResource(
                                        R.drawable.bg_button_secondary
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds parallel name and value lists for Helper.sendAmplitude. topic_name and the fixed
     * content_type always come first, and day and journey_activity are added only when non-null.
     * For example, journey "Calm", day 2 and activity "daily_mood" give names [topic_name,
     * content_type, day, journey_activity] and values [Calm, psychoedu, 2, daily_mood].
     */
    private fun sendEvent(event: String, journeyName: String, day: Int?, journeyActivity: String?) {
        val eventName = arrayListOf<String>()
        eventName.add("topic_name")
        eventName.add("content_type")

        val eventValue = arrayListOf<String>()
        eventValue.add(journeyName)
        eventValue.add("psychoedu")

        if (day != null) {
            eventName.add("day")
            eventValue.add("$day")
        }

        if (journeyActivity != null) {
            eventName.add("journey_activity")
            eventValue.add(journeyActivity)
        }

        Helper.sendAmplitude(applicationContext, event, eventName, eventValue)
    }

    /**
     * Sends the journal topic and the zero-based screen number as parallel name and value lists.
     * source is added only when the launching intent has that extra; a null string value there is
     * sent as the text "null".
     */
    private fun sendEvent2(event: String, topicName: String, page: String) {
        val eventName = arrayListOf<String>()
        eventName.add("topic_name")
        eventName.add("screen_number")

        val eventValue = arrayListOf<String>()
        eventValue.add(topicName)
        eventValue.add(page)

        if (intent.hasExtra("source")) {
            eventName.add("source")
            eventValue.add(intent.getStringExtra("source").toString())
        }

        Helper.sendAmplitude(applicationContext, event, eventName, eventValue)

    }
}
