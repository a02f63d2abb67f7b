/*
 * Lets the user search journals by keyword and shows the results in a vertical list, with an
 * empty-state view for both the initial prompt and the no-results case. The field's IME search
 * action swaps the list for a shimmer placeholder, hides the keyboard and passes the text to
 * SearchJournalPresenter, which replies through setupSearchJournal. The delete button clears the
 * field and restores the initial prompt, and tapping a result opens DetailJournalActivity.
 */
package nozero.apps1.ui.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_search_journal.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.adapter.SearchJournalAdapter
import nozero.apps1.utils.Helper

class SearchJournalActivity : BaseActivity(), View.OnClickListener, SearchJournalContract.View,
    SearchJournalAdapter.OnClickJournal {

    private lateinit var searchJournalPresenter: SearchJournalPresenter
    private lateinit var searchJournalAdapter: SearchJournalAdapter

    override fun getLayout(): Int {
        return R.layout.activity_search_journal
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // The activity serves as context, view and activity for the presenter.
        searchJournalPresenter = SearchJournalPresenter(this, this, this)

        setOnClick()
        setOnSearch()

        initUI()
    }

    private fun initUI() {
        // The prompt wording depends on the stored is_member flag; the same choice is made again
        // when the field is cleared.
        if (Prefs.getBoolean("is_member", false)) {
            tv_result.text = "Cari dan temukan topik journal sesuai kebutuhanmu!"
        } else {
            tv_result.text = "Cari dan temukan topik journal sesuai kebutuhan Anda!"
        }
    }

    private fun setOnSearch() {
        et_search_journal.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // The delete button is visible exactly while the field holds text.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    btn_delete.visibility = View.VISIBLE
                } else {
                    btn_delete.visibility = View.GONE
                }
            }

        })

        // Only the search action is handled, and returning true consumes it; any other action
        // returns false.
        et_search_journal.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                rv_search_journal.visibility = View.GONE
                shimmer_search_journal.visibility = View.VISIBLE

                view_search.visibility = View.GONE

                // The keyboard is hidden through the focused view's window token; with no focused
                // view this step is skipped.
                currentFocus?.let { view ->
                    val imm: InputMethodManager? =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                }

                // The text is sent as typed, with no trimming or empty check.
                searchJournalPresenter.getSearchJournal(et_search_journal.text.toString())

                true
            } else {
                false
            }
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_delete.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_delete -> {
                // Clearing the text also fires afterTextChanged, which hides this delete button.
                et_search_journal.setText("")

                view_search.visibility = View.VISIBLE
                rv_search_journal.visibility = View.GONE

                // Restores the prompt image and wording shown on first open, replacing any
                // not-found state.
                iv_result.setImageDrawable(resources.getDrawable(R.drawable.ic_search_journal))
                if (Prefs.getBoolean("is_member", false)) {
                    tv_result.text = "Cari dan temukan topik journal sesuai kebutuhanmu!"
                } else {
                    tv_result.text = "Cari dan temukan topik journal sesuai kebutuhan Anda!"
                }
            }
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupSearchJournal(data: MutableList<JournalIndex.DataResult>) {
        // The shimmer is hidden on both branches, which ends the loading state started by the
        // search action.
        shimmer_search_journal.visibility = View.GONE

        // An empty result reuses the empty-state view with the not-found image and a
        // member-dependent message.
        if (data.isEmpty()) {
            view_search.visibility = View.VISIBLE
            rv_search_journal.visibility = View.GONE

            iv_result.setImageDrawable(resources.getDrawable(R.drawable.ic_search_journal_not_found))
            if (Prefs.getBoolean("is_member", false)) {
                tv_result.text =
                    "Journal yang kamu cari tidak ditemukan. Pastikan ejaan sudah benar atau cari topik lainnya, ya!"
            } else {
                tv_result.text =
                    "Journal yang Anda cari tidak ditemukan. Pastikan ejaan sudah benar atau cari topik lainnya, ya!"
            }
        } else {
            rv_search_journal.visibility = View.VISIBLE
            // A fresh adapter is built for each result set and installed on the list.
            searchJournalAdapter =
                SearchJournalAdapter(data, this@SearchJournalActivity)
            Helper.setRecycleViewVertical(rv_search_journal, applicationContext)
            rv_search_journal.apply {
                this.adapter = searchJournalAdapter
            }
            searchJournalAdapter.notifyDataSetChanged()
        }
    }

    override fun onClickJournal(v: View, data: JournalIndex.DataResult, position: Int) {
        // Unlike the recent-journal screen, this starts the detail screen without a request code.
        startActivity(Intent(this, DetailJournalActivity::class.java).putExtra("journal", data))
    }

}
