/*
 * Runs a paged questionnaire, one question per page, from the parcelable `assessment_question`
 * extra. It keeps the pending answer for the current page in `submitAnswerPerPage` and copies it
 * onto the question when the page is confirmed. `movePage` resets that pending answer, then shows
 * the card for the question's `inputType` through `initAnswer` and restores any earlier answer
 * through `fillAnswer`. It then logs a view event by category and sets the chevrons through
 * `setupNavPage`. Answers arrive from button handlers, text watchers, the date picker, adapter
 * callbacks and the country and city dialogs. After the last page every stored answer is posted
 * through the presenter, and the presenter's callbacks fill the lists and open the result screen.
 */
package nozero.apps1.ui.assessment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_question_assessment.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.assessment.AssessmentQuestionModel
import nozero.apps1.data.model.assessment.AssessmentQuestionModel.Data.Question.SubmitAnswer
import nozero.apps1.data.model.assessment.AssessmentSubmitPayloadModel
import nozero.apps1.data.model.assessment.HistoryAssessmentSession
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.ui.onboarding.adapter.KotaAdapter
import nozero.apps1.ui.onboarding.adapter.NegaraAdapter
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.saveEncrypt
import nozero.apps1.utils.Helper.Companion.setRecycleViewVertical
import nozero.apps1.utils.Helper.Companion.showToast
import nozero.apps1.utils.Helper.Companion.toSpanned

/**
 * Acts as the click target for its own views, for both answer adapters, for the presenter contract
 * and for the country and city adapters. Every callback writes into the shared `pageQuestion` and
 * `submitAnswerPerPage` state.
 */
class QuestionAssessmentActivity : BaseActivity(), View.OnClickListener, QuestionMultipleAssessmentAdapter.OnClick,
    QuestionMultipleCounselingAssessmentAdapter.OnClick, QuestionAssessmentContract.View, NegaraAdapter.Onclick,
    KotaAdapter.OnclickKota {

    /**
     * Rebuilt on every tap of `et_country`. `OnClick` dismisses it, so it must have been shown
     * before a country row can be picked.
     */
    private lateinit var dialogCountry: Dialog
    private lateinit var lnNotCity: LinearLayout
    private lateinit var lnNotCountry: LinearLayout
    /**
     * Like `rvCountry`, `lnInit`, `lnNotCity` and `lnNotCountry`, this is only assigned when its
     * dialog is built. Presenter callbacks that touch it before then reach an uninitialized
     * lateinit.
     */
    private lateinit var rvCity: RecyclerView
    private lateinit var rvCountry: RecyclerView
    private lateinit var lnInit: LinearLayout
    private lateinit var dialogCity: Dialog
    /**
     * `getStringExtra` returns `String?`, and `toString()` on null gives the text "null`, so an
     * absent extra is logged as that word.
     */
    private lateinit var source: String
    /**
     * Recreated whenever a `multiple` or `multitext` page is shown or restored, or the free-text
     * option is tapped. It always receives the current `submitAnswerPerPage`.
     */
    private lateinit var questionMultipleAssessmentAdapter: QuestionMultipleAssessmentAdapter
    private lateinit var questionMultipleCounselingAssessmentAdapter: QuestionMultipleCounselingAssessmentAdapter
    private lateinit var linearLayoutManagerCity: LinearLayoutManager
    /**
     * Assigned only when a counseling category is tapped. It is read when the final page posts the
     * answers, to tag the `done_test` event.
     */
    private lateinit var topicCounseling: String
    /**
     * Kept as a field so that `setupCity` can detach it once a page of cities comes back empty,
     * which stops further paging.
     */
    private lateinit var scrollListenerCity: RecyclerView.OnScrollListener
    /**
     * Raw code string of the picked country. It is split on ";;;": index 0 is shown to the user
     * and used in answers, and index 2 is sent to the city lookup.
     */
    var selectedCountry = ""
    /**
     * Unfiltered country list, filled once by the first non-search `setupCountry` call. A
     * non-empty list lets a later `region` page skip the fetch.
     */
    private val countryList = ArrayList<String>()
    /**
     * Reset to 1 before every country search. When it is 1, `setupCountry` clears `searchList`
     * before adding results.
     */
    var searchPage = 1
    private val searchList = ArrayList<String>()
    /**
     * Page number for the city lookup. It is reset to 1 on a new search and incremented by the
     * scroll listener.
     */
    var cityPage = 1
    /**
     * Keeps the scroll listener from requesting the next city page while one is in flight.
     * `setupCity` and `errorCity` clear it.
     */
    private var isLoadingCity = false
    /**
     * Accumulates city pages across scrolls. It is cleared on each new search or on error, and
     * handed to each new `KotaAdapter`.
     */
    private val cityList = ArrayList<String>()
    private var countryAdapter: NegaraAdapter? = null
    private var cityAdapter: KotaAdapter? = null
    lateinit var questionAssessmentPresenter: QuestionAssessmentPresenter

    private val layoutRes: Int = R.layout.activity_question_assessment
    /**
     * Zero-based index into `questions` for the page on screen. Navigation and every answer
     * callback read it.
     */
    private var pageQuestion = 0
    var questionAssessment: AssessmentQuestionModel.Data? = null
    /**
     * Pending answer for the current page. The right chevron refuses to advance while its
     * `answerText` is null or empty.
     */
    var submitAnswerPerPage: AssessmentQuestionModel.Data.Question.SubmitAnswer? = null

    /**
     * Needs `linearLayoutManagerCity`, which only `showDialogCity` assigns, so only the city
     * scroll listener calls it.
     */
    private fun getLastVisibleItemPositionCity(): Int {
        return linearLayoutManagerCity.findLastVisibleItemPosition()
    }

    override fun getLayout(): Int = layoutRes

    /**
     * The presenter must exist before `movePage`, because `initAnswer` calls it for `csltopic` and
     * `region` pages.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        questionAssessmentPresenter = QuestionAssessmentPresenter(this, this, this)

        questionAssessment = intent.extras?.getParcelable("assessment_question")
        source = intent.getStringExtra("source").toString()

        // Shows page 0, since `pageQuestion` starts at 0.
        movePage(pageQuestion)

        // Months in `DatePicker` are zero-based, so month 0 opens the picker on 1 January 1990.
        // The date card reads the picker only when Save is tapped.
        date_picker_assessment.init(1990, 0, 1, null)

        setOnClick()
    }

    private fun setOnClick() {
        iv_close.setOnClickListener(this)
        iv_chevron_left.setOnClickListener(this)
        iv_chevron_right.setOnClickListener(this)
        et_country.setOnClickListener(this)
        et_city.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                onBackPressed()
            }
            // Going back only re-renders the earlier page from its stored `submitAnswers`. The
            // pending answer of the page being left is dropped by `movePage`.
            R.id.iv_chevron_left -> {

                if (pageQuestion > 0) {
                    pageQuestion--
                    movePage(pageQuestion)
                    // Runs after the decrement, so the logged position is that of the page being
                    // moved to.
                    Helper.sendAmplitude(
                        this,
                        "click_previous_question",
                        "page",
                        questionAssessment?.questions?.get(pageQuestion)?.position.toString()
                    )
                }
            }
            // Used for pages that need explicit confirmation, namely text, date, region and the
            // text variants. Tap-to-answer pages advance from their own handlers instead.
            R.id.iv_chevron_right -> {
                if (pageQuestion <= questionAssessment?.total!!) {
                    // Picking Indonesia without a city leaves `answerText` null, so this toast
                    // appears until a city is chosen.
                    if (submitAnswerPerPage?.answerText.isNullOrEmpty()) {
                        showToast(this, "Harus di isi atau dipilih!")
                    } else {
                        submitAnswer(pageQuestion, submitAnswerPerPage)
                    }
                }
            }
            R.id.et_country -> {
                showDialogCountry()
            }
            R.id.et_city -> {
                showDialogCity()
            }
        }
    }

    /**
     * Does not call `super`, so Back never closes the screen directly. The activity only finishes
     * through the dialog's cancel button, which reports `wantBack`.
     */
    override fun onBackPressed() {

        Helper.sendAmplitude(
            this, "click_close_question", "page",
            questionAssessment?.questions?.get(pageQuestion)?.position.toString()
        )

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so the user must press one of the two buttons to leave the dialog.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnNext: Button = dialog.findViewById(R.id.btn_next)
        val btnCancel: Button = dialog.findViewById(R.id.btn_cancel)
        val tvDetail: TextView = dialog.findViewById(R.id.tv_detail)
        val tvTitle: TextView = dialog.findViewById(R.id.tv_title)

        tvTitle.visibility = View.VISIBLE
        btnNext.text = "Lanjut Tes"
        btnCancel.text = "Keluar"
        tvTitle.text = "Kamu yakin ingin keluar dari tes kesehatan mental ini?"
        tvDetail.text =
            toSpanned("Jika keluar, kamu akan melewatkan rekomendasi layanan terbaik dari Kalmora untukmu")

        btnNext.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        btnNext.setTextColor(resources.getColor(R.color.colorWhite))

        btnCancel.background = resources.getDrawable(R.drawable.rounded_orange)
        btnCancel.setTextColor(resources.getColor(R.color.colorAccentLight))

        // Only closes the dialog and logs an event, leaving the questionnaire on the same page.
        btnNext.setOnClickListener {
            dialog.dismiss()
            Helper.sendAmplitude(this, "click_continue_test")

        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
            Helper.sendAmplitude(
                this, "stop_test", "page",
                questionAssessment?.questions?.get(pageQuestion)?.position.toString()
            )

            // The caller receives RESULT_OK with `wantBack=true` rather than RESULT_CANCELED, and
            // can tell an abandoned test apart by that extra.
            val intent = Intent()
            intent.putExtra("wantBack", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        dialog.show()
    }

    /**
     * Order matters: the pending answer is cleared first, so `initAnswer` builds adapters with
     * nothing selected. The saved answer is then restored, and the chevrons are set last from the
     * card visibility that the earlier steps produced.
     */
    private fun movePage(pageCurrent: Int) {
        // Without this reset, the answer typed on the previous page would be carried over and
        // could be submitted for this question.
        submitAnswerPerPage = null
        setupProgress(pageCurrent)
        initAnswer(pageCurrent)

        // Only a saved non-empty `answerText` counts as answered. For example, an Indonesia pick
        // saved with a null text is not restored.
        if (!questionAssessment?.questions?.get(pageCurrent)?.submitAnswers?.answerText.isNullOrEmpty()) {
            submitAnswerPerPage = questionAssessment?.questions?.get(pageCurrent)?.submitAnswers
            fillAnswer(pageCurrent)
        }

        // Categories other than these four send no view event. Each event carries the question's
        // position and the launch `source`.
        when (questionAssessment?.questions?.get(pageCurrent)?.category) {
            "view_ekspektasi_konseling" -> {
                Helper.sendAmplitude(
                    this, "view_ekspektasi_konseling", "page",
                    "source", questionAssessment?.questions?.get(pageCurrent)?.position.toString(), source
                )
            }
            "bio" -> {
                Helper.sendAmplitude(
                    this, "view_biografi", "page",
                    "source", questionAssessment?.questions?.get(pageCurrent)?.position.toString(), source
                )

            }
            "ghq12" -> {
                Helper.sendAmplitude(
                    this, "view_ghq_12", "page",
                    "source", questionAssessment?.questions?.get(pageCurrent)?.position.toString(), source
                )
            }
            "trackrecord" -> {
                Helper.sendAmplitude(
                    this, "view_rekam_jejak", "page",
                    "source", questionAssessment?.questions?.get(pageCurrent)?.position.toString(), source
                )
            }
        }

        //sembunyiin chevron kanan;
        setupNavPage(pageCurrent)
    }

    /**
     * Repaints the widgets from the question's stored `submitAnswers`. The `date`, `region` and
     * `csltopic` types have no branch here, so their widgets keep whatever they showed.
     */
    private fun fillAnswer(pageCurrent: Int) {
        when (questionAssessment?.questions?.get(pageCurrent)?.inputType) {
            "text" -> {
                et_answer_text.setText(questionAssessment?.questions?.get(pageCurrent)?.submitAnswers?.answerText)
            }
            "yesno" -> {
                // Compared in lower case, so "Ya" and "YA" both highlight the yes button. Any
                // other text leaves both buttons in the unselected state set by `initAnswer`.
                when (questionAssessment?.questions?.get(pageCurrent)?.submitAnswers?.answerText?.lowercase()) {
                    "ya" -> {
                        btn_yesno_yes.background =
                            resources.getDrawable(R.drawable.bg_assessment_choice_selected)
                        btn_yesno_no.background =
                            resources.getDrawable(R.drawable.bg_assessment_choice_unselected)
                    }
                    "tidak" -> {
                        btn_yesno_no.background =
                            resources.getDrawable(R.drawable.bg_assessment_choice_selected)
                        btn_yesno_yes.background =
                            resources.getDrawable(R.drawable.bg_assessment_choice_unselected)
                    }
                }
            }
            "yesnotext" -> {
                // Any stored text other than "tidak" is treated as the yes branch, and that text
                // is refilled into the free-text field together with its label.
                if (questionAssessment?.questions?.get(pageCurrent)?.submitAnswers?.answerText?.lowercase() == "tidak") {
                    btn_yesno_no.background =
                        resources.getDrawable(R.drawable.bg_assessment_choice_selected)
                    btn_yesno_yes.background =
                        resources.getDrawable(R.drawable.bg_assessment_choice_unselected)
                } else {
                    btn_yesno_yes.background =
                        resources.getDrawable(R.drawable.bg_assessment_choice_selected)
                    btn_yesno_no.background =
                        resources.getDrawable(R.drawable.bg_assessment_choice_unselected)
                    tv_alias_yesnotext.visibility = View.VISIBLE
                    et_answer_yesnotext.visibility = View.VISIBLE
                    tv_alias_yesnotext.text =
                        questionAssessment?.questions?.get(pageCurrent)?.inputLabel
                    et_answer_yesnotext.setText(questionAssessment?.questions?.get(pageCurrent)?.submitAnswers?.answerText)
                }
            }
            "multiple" -> {
                // Rebuilt so that the restored answer, now in `submitAnswerPerPage`, is passed to
                // the adapter. The list is read with `pageQuestion`, which equals `pageCurrent`
                // whenever `movePage` runs.
                questionMultipleAssessmentAdapter = QuestionMultipleAssessmentAdapter(
                    questionAssessment?.questions!![pageQuestion].answers!!,
                    this, submitAnswerPerPage
                )
                rv_multiple.setRecycleViewVertical(applicationContext)
                rv_multiple.adapter = questionMultipleAssessmentAdapter
                questionMultipleAssessmentAdapter.notifyDataSetChanged()
            }
            "multitext" -> {
                questionMultipleAssessmentAdapter = QuestionMultipleAssessmentAdapter(
                    questionAssessment?.questions!![pageQuestion].answers!!,
                    this, submitAnswerPerPage
                )
                rv_multiple.setRecycleViewVertical(applicationContext)
                rv_multiple.adapter = questionMultipleAssessmentAdapter
                questionMultipleAssessmentAdapter.notifyDataSetChanged()

                // The free-text option is the last entry of `answers`, matched by position. For
                // example, with options at positions 1–4 and a saved position of 4, the field is
                // shown and refilled; a saved position of 2 hides and empties it.
                if (submitAnswerPerPage?.position != null &&
                    submitAnswerPerPage?.position == questionAssessment?.questions?.get(pageCurrent)?.answers?.last()?.position
                ) {
                    et_answer_multitext.visibility = View.VISIBLE
                    et_answer_multitext.setText(questionAssessment?.questions?.get(pageCurrent)?.submitAnswers?.answerText)
                } else {
                    et_answer_multitext.setText("")
                    et_answer_multitext.visibility = View.GONE
                }

            }

        }
    }

    /**
     * Each branch makes exactly one card visible and hides the others. It also wires fresh
     * handlers that capture `pageCurrent`, which `setupNavPage` later inspects.
     */
    private fun initAnswer(pageCurrent: Int) {
        // The question dump is written to Logcat only when `Helper.isLog()` allows it.
        if (Helper.isLog())
            Log.e("tag", "====== noted: question ${questionAssessment?.questions?.get(pageCurrent)}")

        when (questionAssessment?.questions?.get(pageCurrent)?.inputType) {
            "csltopic" -> {
                // The categories load asynchronously, and `setupCounselingCategory` later shows
                // the multiple card. Until then every card is hidden, so `setupNavPage` hides the
                // right chevron.
                questionAssessmentPresenter.getCounselingCategory()

                card_assessment_multiple.visibility = View.GONE
                et_answer_multitext.visibility = View.GONE
                card_assessment_yesno.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_date.visibility = View.GONE
                card_assessment_region.visibility = View.GONE
                setupNavPage(pageCurrent)

            }
            "yesno" -> {

                card_assessment_yesno.visibility = View.VISIBLE
                card_assessment_multiple.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_date.visibility = View.GONE
                card_assessment_region.visibility = View.GONE

                tv_title_yesno.text = questionAssessment?.questions?.get(pageQuestion)?.question
                tv_alias_yesnotext.visibility = View.GONE
                et_answer_yesnotext.visibility = View.GONE

                btn_yesno_yes.background =
                    resources.getDrawable(R.drawable.bg_assessment_choice_unselected)
                btn_yesno_no.background =
                    resources.getDrawable(R.drawable.bg_assessment_choice_unselected)

                btn_yesno_yes.setOnClickListener {
                    // Takes the first answer whose text is "ya" in any case. The tap submits it
                    // and advances at once, with no right-chevron step.
                    val index = questionAssessment?.questions!![pageCurrent].answers?.filter {
                        it.answer?.lowercase() == "ya"
                    }
                    submitAnswer(
                        pageCurrent, SubmitAnswer(
                            index?.get(0)?.id, index?.get(0)?.answer, index?.get(0)?.questionId,
                            questionAssessment?.questions!![pageCurrent].identifier, index?.get(0)?.position
                        ).also {
                            // Mirrors the submitted answer into the pending field, so the page
                            // state matches what was stored.
                            submitAnswerPerPage = it
                        }
                    )
                }
                btn_yesno_no.setOnClickListener {
                    val index = questionAssessment?.questions!![pageCurrent].answers?.filter {
                        it.answer?.lowercase() == "tidak"
                    }
                    submitAnswer(
                        pageCurrent, SubmitAnswer(
                            index?.get(0)?.id, index?.get(0)?.answer, index?.get(0)?.questionId,
                            questionAssessment?.questions!![pageCurrent].identifier, index?.get(0)?.position
                        ).also {
                            submitAnswerPerPage = it
                        }
                    )
                }
            }
            "date" -> {
                card_assessment_date.visibility = View.VISIBLE
                card_assessment_multiple.visibility = View.GONE
                card_assessment_yesno.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_region.visibility = View.GONE

                // The answer field opens the picker panel. Cancel closes it without touching the
                // answer.
                et_answer_date.setOnClickListener {
                    rv_date_assessment.visibility = View.VISIBLE
                }
                btn_assessment_date_cancel.setOnClickListener {
                    rv_date_assessment.visibility = View.GONE
                }
                btn_assessment_date_save.setOnClickListener {

                    rv_date_assessment.visibility = View.GONE
                    // The display text uses the zero-based picker month as an index into
                    // `array_bulan`. For example, day 5, month 2, year 1990 shows "5 <entry 2>
                    // 1990".
                    et_answer_date.setText(
                        date_picker_assessment.dayOfMonth.toString() + " "
                                + resources.getStringArray(R.array.array_bulan)[date_picker_assessment.month] +
                                " " +
                                date_picker_assessment.year
                    )

                    val calendar = Calendar.getInstance()

                    calendar.set(
                        date_picker_assessment.year, date_picker_assessment.month,
                        date_picker_assessment.dayOfMonth
                    )
                    // `SimpleDateFormat` months are one-based, so the same pick is stored as
                    // "1990-03-05". The answer has no answer id and only becomes final when the
                    // right chevron is tapped.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val strDate: String = sdf.format(calendar.time)

                    submitAnswerPerPage = SubmitAnswer(
                        null,
                        strDate,
                        questionAssessment?.questions?.get(pageCurrent)?.id,
                        questionAssessment?.questions!![pageCurrent].identifier,
                        null
                    )
                }
            }
            "text" -> {
                card_assessment_text.visibility = View.VISIBLE
                card_assessment_multiple.visibility = View.GONE
                card_assessment_yesno.visibility = View.GONE
                card_assessment_date.visibility = View.GONE
                card_assessment_region.visibility = View.GONE

                // Cleared so a new text page starts empty. A saved answer is then written back by
                // `fillAnswer`.
                et_answer_text.setText("")
                tv_title_text.text = questionAssessment?.questions?.get(pageQuestion)?.question
                et_answer_text.hint = questionAssessment?.questions?.get(pageQuestion)?.inputPlaceholder

                et_answer_text.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Every edit replaces the pending answer with the field's full current
                        // text. The answer carries the question's id and identifier and no answer
                        // id.
                        submitAnswerPerPage = SubmitAnswer(
                            null,
                            et_answer_text.text.toString(),
                            questionAssessment?.questions?.get(pageCurrent)?.id,
                            questionAssessment?.questions!![pageCurrent].identifier,
                            null
                        )
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })

            }

            "yesnotext" -> {

                card_assessment_yesno.visibility = View.VISIBLE
                card_assessment_multiple.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_date.visibility = View.GONE
                card_assessment_region.visibility = View.GONE

                tv_title_yesno.text = questionAssessment?.questions?.get(pageQuestion)?.question

                btn_yesno_yes.background =
                    resources.getDrawable(R.drawable.bg_assessment_choice_unselected)
                btn_yesno_no.background =
                    resources.getDrawable(R.drawable.bg_assessment_choice_unselected)


                // The free-text field stays hidden until "yes" is tapped. Emptying it now keeps
                // text from an earlier `yesnotext` page from showing.
                tv_alias_yesnotext.visibility = View.GONE
                et_answer_yesnotext.visibility = View.GONE
                et_answer_yesnotext.setText("")


                btn_yesno_yes.setOnClickListener {
                    tv_alias_yesnotext.visibility = View.VISIBLE
                    et_answer_yesnotext.visibility = View.VISIBLE

                    btn_yesno_yes.background =
                        resources.getDrawable(R.drawable.bg_assessment_choice_selected)
                    btn_yesno_no.background =
                        resources.getDrawable(R.drawable.bg_assessment_choice_unselected)

                    tv_alias_yesnotext.text =
                        questionAssessment?.questions?.get(pageCurrent)?.inputLabel
                    et_answer_yesnotext.hint =
                        questionAssessment?.questions?.get(pageCurrent)?.inputPlaceholder

                    // A watcher is added on each yes tap. The page check keeps watchers from
                    // earlier pages from overwriting the pending answer of the page now on screen.
                    et_answer_yesnotext.addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            if (pageCurrent == pageQuestion) submitAnswerPerPage = SubmitAnswer(
                                null,
                                et_answer_yesnotext.text.toString(),
                                questionAssessment?.questions!![pageCurrent].id,
                                questionAssessment?.questions!![pageCurrent].identifier,
                                null
                            )
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                    })
                    // Called after the text field becomes visible, so the right chevron appears
                    // and the typed text can be confirmed.
                    setupNavPage(pageCurrent)

                }

                // "No" needs no text. It submits the "tidak" option and advances immediately, like
                // the plain yes/no card.
                btn_yesno_no.setOnClickListener {
                    tv_alias_yesnotext.visibility = View.GONE
                    et_answer_yesnotext.visibility = View.GONE
                    val index = questionAssessment?.questions!![pageCurrent].answers?.filter {
                        it.answer?.lowercase() == "tidak"
                    }
                    submitAnswer(
                        pageCurrent, SubmitAnswer(
                            index?.get(0)?.id,
                            index?.get(0)?.answer,
                            index?.get(0)?.questionId,
                            questionAssessment?.questions!![pageCurrent].identifier,
                            index?.get(0)?.position
                        ).also {
                            submitAnswerPerPage = it
                        }
                    )
                    setupNavPage(pageCurrent)
                }

            }
            "multiple" -> {

                card_assessment_multiple.visibility = View.VISIBLE
                card_assessment_yesno.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_date.visibility = View.GONE
                card_assessment_region.visibility = View.GONE

                // Hides any free-text field left over from a `multitext` page, because the same
                // view is shared by both types.
                et_answer_multitext.setText("")
                et_answer_multitext.visibility = View.GONE

                tv_title_multiple.text = questionAssessment?.questions?.get(pageQuestion)?.question
                // Built after `movePage` nulled the pending answer, so nothing starts selected. A
                // tap goes to `onClickAnswer`, which submits and advances.
                questionMultipleAssessmentAdapter = QuestionMultipleAssessmentAdapter(
                    questionAssessment?.questions!![pageQuestion].answers!!,
                    this, submitAnswerPerPage
                )
                rv_multiple.setRecycleViewVertical(applicationContext)
                rv_multiple.adapter = questionMultipleAssessmentAdapter
                questionMultipleAssessmentAdapter.notifyDataSetChanged()

            }
            "multitext" -> {

                card_assessment_multiple.visibility = View.VISIBLE
                // Questions whose text contains "gender" limit the free text to 20 characters.
                // Other questions get an empty filter array, which removes any limit set before.
                et_answer_multitext.filters =
                    if (questionAssessment?.questions?.get(pageQuestion)?.question?.contains("gender") == true)
                        arrayOf<InputFilter>(InputFilter.LengthFilter(20)) else arrayOf<InputFilter>()
                card_assessment_yesno.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_date.visibility = View.GONE
                card_assessment_region.visibility = View.GONE

                tv_title_multiple.text = questionAssessment?.questions?.get(pageQuestion)?.question
                questionMultipleAssessmentAdapter = QuestionMultipleAssessmentAdapter(
                    questionAssessment?.questions!![pageQuestion].answers!!,
                    this, submitAnswerPerPage
                )
                rv_multiple.setRecycleViewVertical(applicationContext)
                rv_multiple.adapter = questionMultipleAssessmentAdapter
                questionMultipleAssessmentAdapter.notifyDataSetChanged()

            }
            "region" -> {

                card_assessment_yesno.visibility = View.GONE
                card_assessment_multiple.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_date.visibility = View.GONE

                // The country list is fetched only once. A later `region` page reuses it, and the
                // card is shown right away instead of after `setupCountry`.
                if (countryList.isNotEmpty()) {
                    card_assessment_region.visibility = View.VISIBLE
                } else {
                    // The adapter is only created here. `showDialogCountry` relies on it, which
                    // holds because `et_country` sits on the region card.
                    countryAdapter = NegaraAdapter(applicationContext, this)
                    questionAssessmentPresenter.getCountry(null)
                }

            }
            else -> {

                card_assessment_multiple.visibility = View.GONE
                card_assessment_yesno.visibility = View.GONE
                card_assessment_text.visibility = View.GONE
                card_assessment_date.visibility = View.GONE
                card_assessment_region.visibility = View.GONE
            }

        }

    }

    private fun setupProgress(pageCurrent: Int) {
        // Max is `total - 1` so that the last page index fills the bar. For example, with `total`
        // 20, page 19 shows full and page 0 shows empty.
        progress_question.max = questionAssessment?.total!! - 1
        progress_question.progress = pageCurrent
    }

    /**
     * Left chevron: hidden only on page 0. Right chevron: shown only for cards whose answer needs
     * explicit confirmation, with the text field visible for the yes/no and multiple kinds.
     */
    private fun setupNavPage(pageCurrent: Int) {

        if (pageCurrent == 0) {
            iv_chevron_left.visibility = View.GONE
        } else {
            iv_chevron_left.visibility = View.VISIBLE

        }

        //sembunyiin navigation kanan;
        if ((card_assessment_yesno.isVisible && et_answer_yesnotext.isVisible) or card_assessment_text.isVisible
            or card_assessment_date.isVisible or (card_assessment_multiple.isVisible && et_answer_multitext.isVisible)
            or card_assessment_region.isVisible
        ) {
            iv_chevron_right.visibility = View.VISIBLE
        } else {
            iv_chevron_right.visibility = View.GONE
        }
    }

    /**
     * Stores the answer on its question, then either moves to the next page or, on the last page,
     * posts every question's stored answer. Page limits come from `total`, not from the size of
     * `questions`.
     */
    private fun submitAnswer(
        pageCurrent: Int,
        submitAnswer: AssessmentQuestionModel.Data.Question.SubmitAnswer?
    ) {
        questionAssessment?.questions?.get(pageCurrent)?.submitAnswers = submitAnswer
        // For example, with `total` 10, pages 0–8 move forward and page 9 triggers the submission.
        if (pageQuestion < questionAssessment?.total!! - 1) {
            pageQuestion += 1
            movePage(pageQuestion)
        } else if (pageQuestion == questionAssessment?.total!! - 1) {

            val payload = arrayListOf<AssessmentSubmitPayloadModel.SubmitAnswer>()

            // One payload entry is added per question in list order. An unanswered question still
            // adds an entry, with all four fields null.
            for (i in questionAssessment!!.questions!!) {
                payload.add(
                    AssessmentSubmitPayloadModel.SubmitAnswer(
                        questionAnswerId = i.submitAnswers?.answerId,
                        questionAnswerText = i.submitAnswers?.answerText,
                        questionId = i.submitAnswers?.questionId,
                        questionIdentifier = i.submitAnswers?.questionIdentifier,
                    )
                )
            }
            val data = AssessmentSubmitPayloadModel(payload)
            Helper.sendAmplitude(
                this,
                "done_test", "topic", topicCounseling
            )
            // The presenter reports success through `setupSubmitAssessment`.
            questionAssessmentPresenter.postSubmitAssessment(data)

        }

    }

    override fun showProgressDialog(show: Boolean) {
        if (show)
            showDialog()
        else
            hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Presenter callback for a `csltopic` page. A category tap goes to `onClickAnswerCounseling`,
     * which submits and advances.
     */
    override fun setupCounselingCategory(data: MutableList<CategoryCounselingResponse.Data>) {

        card_assessment_multiple.visibility = View.VISIBLE

        tv_title_multiple.text = questionAssessment?.questions?.get(pageQuestion)?.question
        questionMultipleCounselingAssessmentAdapter = QuestionMultipleCounselingAssessmentAdapter(
            data,
            this, submitAnswerPerPage
        )
        rv_multiple.setRecycleViewVertical(applicationContext)
        rv_multiple.adapter = questionMultipleCounselingAssessmentAdapter
        questionMultipleCounselingAssessmentAdapter.notifyDataSetChanged()

    }

    /**
     * Runs after a successful post. Before opening the result screen, it saves selected answers
     * encrypted, each chosen by input type and a word in the question text.
     */
    override fun setupSubmitAssessment(data: HistoryAssessmentSession) {
        for (i in questionAssessment!!.questions!!) {
            if (i.inputType == "region")
                // The `!!` on `submitAnswers` means these questions must have been answered by
                // now.
                saveEncrypt("address", i.submitAnswers!!.answerText)
            if (i.inputType == "date" && i.question!!.contains("lahir"))
                saveEncrypt("born_day", i.submitAnswers!!.answerText)
            if (i.inputType == "multitext" && i.question!!.contains("gender"))
                saveEncrypt("gender", i.submitAnswers!!.answerText)
        }

        val intent = Intent(this@QuestionAssessmentActivity, WaitingAssessmentActivity::class.java)
        intent.putExtra("result_assessment", data)
        intent.putExtra("source_result", "halaman terakhir pertanyaan tes")
        // Request code 1 ties the result to `onActivityResult`, which relays the user's choice to
        // this screen's caller.
        startActivityForResult(intent, 1)

    }

    /**
     * The card is shown and the chevrons updated before the list work, so those steps happen even
     * when the dialog views do not exist yet.
     */
    override fun setupCountry(list: ArrayList<String>, isSearch: Boolean) {

        card_assessment_region.visibility = View.VISIBLE

        //sembunyiin navigation kanan;
        setupNavPage(pageQuestion)


        try {
            // A search on page 1 replaces earlier search results. Later pages, and the plain list,
            // are appended.
            if (isSearch) {
                if (searchPage == 1)
                    searchList.clear()
            }
            for (i in list) {
                if (isSearch)
                    searchList.add(i)
                else
                    countryList.add(i)
            }

            // The adapter is pointed at whichever list was just filled. The plain and search lists
            // are kept separate, so clearing a search does not cost the full list.
            countryAdapter?.let {
                it.items = if (isSearch) searchList else countryList
                it.notifyDataSetChanged()
            }

            // `rvCountry` and `lnNotCountry` exist only once the dialog has been built. On the
            // first load from a `region` page, the access is caught below after the adapter has
            // already been updated.
            val size = if (isSearch) searchList.size else countryList.size
            if (size == 0) {
                rvCountry.visibility = View.GONE
                lnNotCountry.visibility = View.VISIBLE
            } else {
                rvCountry.visibility = View.VISIBLE
                lnNotCountry.visibility = View.GONE
            }

        } catch (e: IndexOutOfBoundsException) {
        } catch (e: UninitializedPropertyAccessException) {
        }
    }

    override fun setupCity(arr: ArrayList<String>) {
        // Cleared first so the scroll listener can request another page even when the list work
        // below fails.
        isLoadingCity = false
        try {
            for (i in arr) {
                cityList.add(i)
            }
            cityAdapter?.let {
                it.items = cityList
                it.notifyDataSetChanged()
            }
            // Hides the initial placeholder once any reply arrives, whether or not it holds
            // cities.
            lnInit.visibility = View.GONE
            if (cityList.size == 0) {
                rvCity.visibility = View.GONE
                lnNotCity.visibility = View.VISIBLE
            } else {
                rvCity.visibility = View.VISIBLE
                lnNotCity.visibility = View.GONE
            }
            // An empty page means no more results, so the scroll listener is detached. A new
            // dialog attaches a new one.
            if (arr.size == 0) {
                rvCity.removeOnScrollListener(scrollListenerCity)
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Leaves the dialog in its not-found state and clears the loading flag, so scrolling can
     * retry.
     */
    override fun errorCity() {
        cityList.clear()
        isLoadingCity = false
        rvCity.visibility = View.GONE
        lnNotCity.visibility = View.VISIBLE
    }

    /**
     * Relays choices from the result screen, started with request code 1, as RESULT_OK extras to
     * this screen's caller, and finishes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (data?.extras != null) {
                    if (data.hasExtra("wantHome")) {
                        val intent = Intent()
                        intent.putExtra("wantHome", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                    if (data.hasExtra("wantUlang")) {
                        val intent = Intent()
                        intent.putExtra("wantUlang", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * The answer text joins id and name with ";". For example, id 3 and name "X" become "3;X". The
     * name is also kept for the `done_test` event.
     */
    override fun onClickAnswerCounseling(v: View, data: CategoryCounselingResponse.Data, position: Int) {
        submitAnswerPerPage = SubmitAnswer(
            null,
            "${data.id};" +
                    "${data.name}",
            questionAssessment?.questions!![pageQuestion].id,
            questionAssessment?.questions!![pageQuestion].identifier,
            null
        )
        topicCounseling = data.name.toString()
        submitAnswer(pageQuestion, submitAnswerPerPage)
    }

    /**
     * Taps on `multitext` options go through `checkMultiText`. For any other type the tapped
     * option is submitted and the page advances at once.
     */
    override fun onClickAnswer(
        v: View,
        data: AssessmentQuestionModel.Data.Question.Answer,
        position: Int
    ) {
        if (questionAssessment?.questions?.get(pageQuestion)?.inputType == "multitext") {
            checkMultiText(data)
        } else {
            submitAnswerPerPage = SubmitAnswer(
                data.id,
                data.answer,
                data.questionId,
                questionAssessment?.questions!![pageQuestion].identifier,
                data.position
            )
            submitAnswer(pageQuestion, submitAnswerPerPage)

        }

    }

    /**
     * Only the option last by position opens the free-text field, and the page then waits for the
     * right chevron. Any other option is submitted immediately.
     */
    private fun checkMultiText(data: AssessmentQuestionModel.Data.Question.Answer) {
        //check last data == et_multitext;
        if (data.position != null &&
            data.position == questionAssessment?.questions?.get(pageQuestion)?.answers?.last()?.position
        ) {
            // Starts with whatever is already in the field. The watcher below keeps the pending
            // answer in step with later edits.
            submitAnswerPerPage = SubmitAnswer(
                data.id,
                et_answer_multitext.text.toString(),
                data.questionId,
                questionAssessment?.questions!![pageQuestion].identifier,
                data.position
            )
            et_answer_multitext.visibility = View.VISIBLE

            if (isLog())
                Log.e("tag", "====== gender vsiible ${questionAssessment?.questions?.get(pageQuestion)?.question}")

            if (questionAssessment?.questions?.get(pageQuestion)?.question?.contains("gender") == true) {
                if (isLog())
                    Log.e("tag", "====== gender gender ")
                et_answer_multitext.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
            }

            et_answer_multitext.hint = questionAssessment?.questions?.get(pageQuestion)?.inputPlaceholder

            // Rebuilt with the new pending answer, so the adapter receives the tapped free-text
            // option.
            questionMultipleAssessmentAdapter = QuestionMultipleAssessmentAdapter(
                questionAssessment?.questions!![pageQuestion].answers!!,
                this, submitAnswerPerPage
            )
            rv_multiple.setRecycleViewVertical(applicationContext)
            rv_multiple.adapter = questionMultipleAssessmentAdapter
            questionMultipleAssessmentAdapter.notifyDataSetChanged()

            // Captures the page index. A watcher left from an earlier page then stops writing once
            // `pageQuestion` moves on.
            val watcherPage = pageQuestion
            et_answer_multitext.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (watcherPage == pageQuestion) submitAnswerPerPage = SubmitAnswer(
                        data.id,
                        et_answer_multitext.text.toString(),
                        data.questionId,
                        questionAssessment?.questions!![pageQuestion].identifier,
                        data.position
                    )
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })


        } else {
            submitAnswerPerPage = SubmitAnswer(
                data.id,
                data.answer,
                data.questionId,
                questionAssessment?.questions!![pageQuestion].identifier,
                data.position
            )
            et_answer_multitext.visibility = View.GONE
            submitAnswer(pageQuestion, submitAnswerPerPage)

        }
        // Runs after the field's visibility has changed, so the right chevron appears exactly when
        // free text is expected.
        setupNavPage(pageQuestion)

    }

    /**
     * Builds a new dialog on each tap, but reuses `countryAdapter` and `countryList`, so items
     * loaded earlier appear immediately.
     */
    private fun showDialogCountry() {
        dialogCountry = Dialog(this)
        dialogCountry.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCountry.setCancelable(false)
        dialogCountry.setContentView(R.layout.custom_kode_negara)
        dialogCountry.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val edtCari = dialogCountry.findViewById<EditText>(R.id.edt_search)
        edtCari.imeOptions = EditorInfo.IME_ACTION_GO
        rvCountry = dialogCountry.findViewById(R.id.recycle_kode_negara)
        lnNotCountry = dialogCountry.findViewById(R.id.ln_not_found)
        dialogCountry.findViewById<Button>(R.id.btn_next).visibility = View.GONE
        dialogCountry.findViewById<TextView>(R.id.tv_header).text = "Pilih Negara"
        rvCountry.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)

        try {
            countryAdapter!!.items = countryList
            countryAdapter!!.setType("negara")
            // `indexOf` returns -1 when nothing is picked yet. The scroll goes one row above the
            // selection; for example, a selection at index 5 scrolls to 4.
            countryAdapter!!.selectedIndex = countryList.indexOf(selectedCountry)
            rvCountry.adapter = countryAdapter
            countryAdapter!!.notifyDataSetChanged()
            rvCountry.scrollToPosition(countryList.indexOf(selectedCountry) - 1)
        } catch (e: IndexOutOfBoundsException) {
        }

        val deleteButton =
            dialogCountry.findViewById<LinearLayout>(R.id.btn_delete)
        deleteButton.setOnClickListener { edtCari.setText("") }
        edtCari.addTextChangedListener(object : TextWatcher {
            // Each keystroke cancels the timer and schedules a new one. Only a 500 ms pause in
            // typing triggers a search.
            private var timer = Timer()
            private val DELAY: Long = 500 // milliseconds

            init {
                // Cancelling on dismiss keeps a scheduled search from firing after the dialog is
                // gone.
                dialogCountry.setOnDismissListener { timer.cancel() }
            }

            override fun afterTextChanged(s: Editable) {
                timer.cancel()
                timer = Timer()
                // search once typing has paused for DELAY
                timer.schedule(
                    object : TimerTask() {
                        override fun run() {
                            // `TimerTask` runs on the timer's own thread, so the search is posted
                            // to the UI thread before touching views and state.
                            runOnUiThread {
                                if (edtCari.text.toString().trim().length > 2) {
                                    searchPage = 1
                                    questionAssessmentPresenter.getCountry(edtCari.text.toString().trim())
                                }
                            }
                        }
                    },
                    DELAY
                )
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edtCari.text.toString().trim().isEmpty()) {
                    deleteButton.visibility = View.INVISIBLE
                } else {
                    deleteButton.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })

        // The keyboard action searches at once and skips the debounce. A query of two or fewer
        // characters after trimming only shows a toast.
        edtCari.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {

                if (edtCari.text.toString().trim().length > 2) {
                    searchPage = 1
                    questionAssessmentPresenter.getCountry(edtCari.text.toString().trim())
                } else {
                    showToast(applicationContext, "Minimal 3 huruf")
                }
                return@OnEditorActionListener true
            }
            false
        })

        dialogCountry.findViewById<ImageButton>(R.id.btn_back).setOnClickListener { dialogCountry.dismiss() }
        dialogCountry.show()

    }

    /**
     * Creates a new `KotaAdapter` on each tap but hands it the existing `cityList`. Earlier
     * results therefore reappear until a new search clears them.
     */
    private fun showDialogCity() {
        dialogCity = Dialog(this)
        dialogCity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogCity.setCancelable(false)
        dialogCity.setContentView(R.layout.custom_kota)
        dialogCity.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val edtCari = dialogCity.findViewById<EditText>(R.id.edt_search)
        edtCari.imeOptions = EditorInfo.IME_ACTION_GO
        rvCity = dialogCity.findViewById(R.id.recycle_kota)
        lnNotCity = dialogCity.findViewById(R.id.ln_not_found)
        lnInit = dialogCity.findViewById(R.id.ln_init)
        cityAdapter = KotaAdapter(applicationContext, this)
        isLoadingCity = false
        cityAdapter!!.setItems(cityList)
        linearLayoutManagerCity = LinearLayoutManager(applicationContext)
        linearLayoutManagerCity!!.orientation = RecyclerView.VERTICAL
        rvCity.setLayoutManager(linearLayoutManagerCity)
        rvCity.adapter = cityAdapter
        val deleteButton =
            dialogCity.findViewById<LinearLayout>(R.id.btn_delete)
        deleteButton.setOnClickListener { edtCari.setText("") }
        edtCari.addTextChangedListener(object : TextWatcher {
            private var timer = Timer()
            private val DELAY: Long = 500 // milliseconds

            init {
                dialogCity.setOnDismissListener { timer.cancel() }
            }

            override fun afterTextChanged(s: Editable) {
                timer.cancel()
                timer = Timer()
                // search once typing has paused for DELAY
                timer.schedule(
                    object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                if (edtCari.text.toString().trim().length > 2) {
                                    cityList.clear()
                                    cityPage = 1
                                    // The lookup uses the third ";;;"-separated field of the
                                    // picked country. For example, "A;;;B;;;C" passes "C".
                                    val country = selectedCountry.split(";;;").toTypedArray()
                                    questionAssessmentPresenter.getCity(
                                        edtCari.text.toString().trim(),
                                        cityPage,
                                        country[2]
                                    )
                                }
                            }
                        }
                    },
                    DELAY
                )
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edtCari.text.toString().trim().isEmpty()) {
                    deleteButton.visibility = View.INVISIBLE
                } else {
                    deleteButton.visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })
        edtCari.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (edtCari.text.toString().trim().length > 2) {
                    cityList.clear()
                    cityPage = 1
                    val country = selectedCountry.split(";;;").toTypedArray()
                    questionAssessmentPresenter.getCity(
                        edtCari.text.toString().trim(),
                        cityPage,
                        country[2]
                    )
                } else {
                    showToast(applicationContext, "Minimal 3 huruf")
                }
                return@OnEditorActionListener true
            }
            false
        })

        // The search button follows the same rule as the keyboard action: more than two trimmed
        // characters, reset to page 1, and clear old results.
        dialogCity.findViewById<LinearLayout>(R.id.btn_cari).setOnClickListener {
            if (edtCari.text.toString().trim().length > 2) {
                cityList.clear()
                cityPage = 1
                val country = selectedCountry.split(";;;").toTypedArray()
                questionAssessmentPresenter.getCity(edtCari.text.toString().trim(), cityPage, country[2])
            } else
                showToast(applicationContext, "Minimal 3 huruf")

        }

        dialogCity.findViewById<ImageButton>(R.id.btn_back).setOnClickListener { dialogCity.dismiss() }

        // Fires when scrolling stops. If the last visible row is the last item and no request is
        // pending, the next page is fetched.
        scrollListenerCity = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                val totalItemCount = layoutManager?.itemCount
                // Adds 1 to turn an index into a count. For example, with 20 items and row 19
                // visible, 20 == 20 requests page 2. A null item count never matches.
                val lastVisibleItem = getLastVisibleItemPositionCity() + 1
                if (totalItemCount == lastVisibleItem && !isLoadingCity) {
                    isLoadingCity = true
                    cityPage++
                    val country = selectedCountry.split(";;;").toTypedArray()
                    questionAssessmentPresenter.getCity(edtCari.text.toString().trim(), cityPage, country[2])
                }
            }
        }
        rvCity.addOnScrollListener(scrollListenerCity)

        dialogCity.show()
    }

    /**
     * Only rows of type "negara" are handled. The city section is hidden first, so switching away
     * from Indonesia hides it again.
     */
    override fun OnClick(kode: String, type: String, view: View, position: Int) {
        if (type == "negara") {
            dialogCountry.dismiss()
            selectedCountry = kode
            val country = kode.split(";;;").toTypedArray()
            et_country.setText(country[0])
            ln_city.visibility = View.GONE
            if (country[0] == "Indonesia") {
                // For Indonesia the pending answer has a null text, so the right chevron refuses
                // to advance until a city is picked.
                submitAnswerPerPage = SubmitAnswer(
                    null, null, questionAssessment?.questions!![pageQuestion].id,
                    questionAssessment?.questions!![pageQuestion].identifier, null
                )
                ln_city.visibility = View.VISIBLE
            } else {
                submitAnswerPerPage = SubmitAnswer(
                    null,
                    country[0],
                    questionAssessment?.questions!![pageQuestion].id,
                    questionAssessment?.questions!![pageQuestion].identifier,
                    null
                )

            }


        }
    }

    /**
     * Stores the answer as "country;city", using index 0 of the picked country. For example, a
     * country shown as "A" and city "K" give "A;K".
     */
    override fun OnclickKota(kota: String, view: View) {
        dialogCity.dismiss()
        val country = selectedCountry.split(";;;").toTypedArray()
        et_city.setText(kota)
        submitAnswerPerPage = SubmitAnswer(
            null,
            "${country[0]};$kota",
            questionAssessment?.questions!![pageQuestion].id,
            questionAssessment?.questions!![pageQuestion].identifier,
            null
        )
    }

}
