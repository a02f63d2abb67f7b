/*
 * Runs a psychologist search screen: it reads the selected package type, date, topic and cluster
 * from the starting intent, and when the user presses the keyboard search action it asks
 * CounselingPsychologistSearchPresenter for matching schedules. The presenter reports back through
 * the View methods, and setupCounselingPsychologist either fills the list or shows the empty
 * panel. The three panels ll_search, ll_search_empty and rv_psychologist are switched as a group,
 * so each action hides them first and then reveals one. Tapping a result returns the
 * psychologist's name to the caller as the activity result and closes the screen.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.ui.counseling.adapter.CounselingPsychologistSearchAdapter
import nozero.apps1.utils.Helper
import nozero.apps1.utils.hideKeyboard

class CounselingPsychologistSearchActivity : BaseActivity(), View.OnClickListener, CounselingPsychologistSearchContract.View, CounselingPsychologistSearchAdapter.onClickListener {

    /**
     * Search filters copied from the intent in onMain; they stay fixed for the life of the screen
     * and are sent with every query.
     */
    private var selectedTypePackageCounseling: String? = null
    private var selectedDate: String? = null
    private var selectedTopic: String? = null
    private var selectedCluster: String? = null
    /**
     * Created in onMain before initUI, so it exists before the search listener can fire.
     */
    private lateinit var counselingPsychologistSearchPresenter: CounselingPsychologistSearchPresenter
    /**
     * Rebuilt on every non-empty result, replacing the adapter of the previous list.
     */
    private lateinit var counselingPsychologistSearchAdapter: CounselingPsychologistSearchAdapter

    override fun getLayout(): Int = R.layout.activity_counseling_psychologist_search

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this,resources.getColor(R.color.colorPrimary))
        counselingPsychologistSearchPresenter = CounselingPsychologistSearchPresenter(this,this, this)

        val bundle = intent.extras

        // The package type is read through the extras bundle and the rest straight from the
        // intent; both read the same extras.
        selectedTypePackageCounseling = bundle?.getString("selectedTypePackageCounseling")
        selectedDate = intent.getStringExtra("selectedDate")
        selectedTopic = intent.getStringExtra("selectedTopic")
        selectedCluster = intent.getStringExtra("selectedCluster")


        setOnClick()
        initUI()


    }

    private fun initUI() {

        // Handles only the IME search action; any other editor action returns false so the system
        // handles it.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(this@CounselingPsychologistSearchActivity)
                    // Hides all three panels first so only the one chosen below ends up visible;
                    // the results list stays hidden until setupCounselingPsychologist shows it.
                    findViewById<LinearLayout>(R.id.ll_search_empty).setVisibility(View.GONE)
                    findViewById<LinearLayout>(R.id.ll_search).setVisibility(View.GONE)
                    findViewById<RecyclerView>(R.id.rv_psychologist).setVisibility(View.GONE)
                    // An empty query sends no request and brings back the hint panel.
                    if (findViewById<EditText>(R.id.et_search).getText().length == 0) {
                        findViewById<ImageView>(R.id.iv_clear).setVisibility(View.GONE)
                        findViewById<LinearLayout>(R.id.ll_search).setVisibility(View.VISIBLE)

                    } else {
                        findViewById<ImageView>(R.id.iv_clear).setVisibility(View.VISIBLE)
                        // One or two characters also send no request; for example "ab", with
                        // length 2, keeps the hint panel and shows a toast asking for at least
                        // three characters. Returning true consumes the action.
                        if(findViewById<EditText>(R.id.et_search).getText().length < 3 && findViewById<EditText>(R.id.et_search).getText().length > 0){
                            findViewById<LinearLayout>(R.id.ll_search).setVisibility(View.VISIBLE)
                            findViewById<RecyclerView>(R.id.rv_psychologist).setVisibility(View.GONE)
                            Helper.showToast(this@CounselingPsychologistSearchActivity, "Minimal 3 karakter!")
                            return true
                        }

                        findViewById<LinearLayout>(R.id.ll_search).setVisibility(View.GONE)

                        val date = selectedDate.toString()
                        val cluster = selectedCluster.toString()
                        // the topic id is the part before the "***" separator
                        val topic = selectedTopic?.split("***")?.first()
                        // The query goes out as typed once it has three or more characters; the
                        // presenter shows progress and later calls setupCounselingPsychologist or
                        // an error dialog.
                        counselingPsychologistSearchPresenter.getCounselingPsychologist(date, cluster, topic.toString(),findViewById<EditText>(R.id.et_search).getText().toString(), selectedTypePackageCounseling.toString())

                    }
                    return true
                }
                return false
            }

        });

        // Keeps the clear icon in step with the text while typing; it never starts a search.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.length == 0) {
                    findViewById<ImageView>(R.id.iv_clear).setVisibility(View.GONE)
                } else {
                    findViewById<ImageView>(R.id.iv_clear).setVisibility(View.VISIBLE)
                }
            }
        })

    }

    private fun setOnClick(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener(this)
    }


    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_clear -> {
                // Clearing the text also fires the watcher above, which hides the clear icon, so
                // the screen returns to its hint state without a request.
                findViewById<EditText>(R.id.et_search).getText().clear()
                findViewById<LinearLayout>(R.id.ll_search_empty).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ll_search).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(R.id.rv_psychologist).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Maps the presenter's progress flag onto BaseActivity's showDialog and hideDialog.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show){
            showDialog()
        }else{
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupCounselingPsychologist(data: CounselingPsychologistResponse, date: String) {
        // Only a list that exists and is empty counts as empty; a null list fails the == true
        // test, takes the else branch and reaches the adapter as null.
        if (data.data?.data?.isEmpty() == true) {
            findViewById<LinearLayout>(R.id.ll_search_empty).setVisibility(View.VISIBLE)
        }else {
            findViewById<RecyclerView>(R.id.rv_psychologist).setVisibility(View.VISIBLE)

            counselingPsychologistSearchAdapter = CounselingPsychologistSearchAdapter(
                data.data?.data,
                applicationContext,
                this
            )
            // Sets the layout manager on each result before attaching the new adapter.
            Helper.setRecycleViewVertical(
                findViewById<RecyclerView>(R.id.rv_psychologist),
                applicationContext
            )
            findViewById<RecyclerView>(R.id.rv_psychologist).adapter =
                counselingPsychologistSearchAdapter
        }
    }

    override fun onClickItem(
        view: View,
        psychologist: CounselingPsychologistResponse.Data.DataSchedule.Psycholog
    ) {
        // Sends the chosen name back under "querySearch" with RESULT_OK, and finish returns
        // control to the screen that started this one.
        val data = Intent()
        data.putExtra("querySearch", psychologist.name)
        setResult(Activity.RESULT_OK, data)
        finish()
    }


}
