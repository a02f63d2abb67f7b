/*
 * Shows one journal category. The category parcel in the launching intent supplies the title at
 * the top and the id sent to the presenter. The presenter returns the same journal list twice:
 * setRecommendationJournal keeps only the items flagged recommended and shows them in a swipeable
 * pager, and setRegularJournal lists every item in a two-column grid. Tapping either kind of item
 * opens DetailJournalActivity with request code 1, and a result carrying wantJournal triggers a
 * fresh fetch. An optional id extra opens the matching journal automatically once the list first
 * loads.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pixplicity.easyprefs.library.Prefs

import me.relex.circleindicator.CircleIndicator

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journal.JournalCategory
import nozero.apps1.data.model.journal.JournalIndex.DataResult
import nozero.apps1.ui.journal.adapter.JournalRecommendationAdapter
import nozero.apps1.ui.journal.adapter.JournalRegularAdapter
import nozero.apps1.utils.Helper

class DetailCategoryJournalActivity : BaseActivity(), View.OnClickListener, DetailCategoryJournalContract.View,
    JournalRecommendationAdapter.OnClickRecommendation, JournalRegularAdapter.OnClickRegular {

    private lateinit var detailCategoryJournalPresenter: DetailCategoryJournalPresenter
    private var selectedCategoryJournal: JournalCategory.Data.Category? = null
    private lateinit var journalRegularAdapter: JournalRegularAdapter
    /**
     * Journal id taken from the launching intent, to be opened on arrival. It is cleared after the
     * first regular list is handled so that later reloads do not reopen it.
     */
    private var selectedJournalId: String? = null

    override fun getLayout(): Int {
        return R.layout.activity_detail_category_journal
    }

    override fun onMain(savedInstanceState: Bundle?) {
        detailCategoryJournalPresenter = DetailCategoryJournalPresenter(this, this, this)
        // The intent must carry extras or this line throws. A missing category only skips the
        // fetch and leaves the title empty.
        selectedCategoryJournal = intent.extras!!.getParcelable("journal")
        selectedJournalId = intent.getStringExtra("id")
        if (selectedCategoryJournal != null) {
            if (selectedCategoryJournal!!.id != null) detailCategoryJournalPresenter.getDataDetailCategoryJournal(
                selectedCategoryJournal!!.id!!
            )
        }
        findViewById<TextView>(R.id.tv_title).text = selectedCategoryJournal?.title

        // With no category, the last argument becomes the text "null", because toString is called
        // on the null title.
        Helper.sendAmplitude(this,"view_detail_journal","judul_kategori",selectedCategoryJournal?.title.toString())

        setOnClick()
        initUI()
    }

    private fun initUI() {
        // The is_member flag only chooses between two phrasings of the same heading and
        // description.
        if (Prefs.getBoolean("is_member", false)) {
            findViewById<TextView>(R.id.tv_title_recommendation).text = "Rekomendasi Untukmu"
            findViewById<TextView>(R.id.tv_desc_topic).text = "Kumpulan konten dari topik journal pilihanmu!"
        } else {
            findViewById<TextView>(R.id.tv_title_recommendation).text = "Rekomendasi Untuk Anda"
            findViewById<TextView>(R.id.tv_desc_topic).text = "Kumpulan konten dari topik journal pilihan Anda!"
        }
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setRecommendationJournal(list: List<DataResult>) {
        findViewById<View>(R.id.shimmer_recommendation_journal).visibility = View.GONE

        val listRe = ArrayList<DataResult>()

        // Only items whose isRecommended is exactly true are kept, so both false and null drop
        // out. For example, three items flagged true, null and false yield a single page.
        list.forEach {
            if (it.isRecommended == true) {
                listRe.add(it)
            }
        }

        val mAdapter = JournalRecommendationAdapter(applicationContext, listRe, this)
        findViewById<ViewPager>(R.id.pager_recommendation_journal).adapter = mAdapter
        findViewById<CircleIndicator>(R.id.indicator_recommendation_journal)
            .setViewPager(findViewById<ViewPager>(R.id.pager_recommendation_journal))
    }

    override fun setRegularJournal(list: List<DataResult>) {
        findViewById<LinearLayout>(R.id.shimmer_journal_regular).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycle_journal).visibility = View.VISIBLE
        this.journalRegularAdapter = JournalRegularAdapter(list, this)
        val layoutManager = GridLayoutManager(applicationContext, 2)
        findViewById<RecyclerView>(R.id.recycle_journal).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycle_journal).adapter = journalRegularAdapter
        // When an id was passed in, every item with that id is opened as a detail screen.
        // Resetting the id afterwards stops the reload triggered by onActivityResult from opening
        // it again.
        if (selectedJournalId != null) {
            list.forEach {
                if (it.id == selectedJournalId) {
                    onClickJournal(it)
                }
            }
            selectedJournalId = null
        }
    }

    override fun onClickRecommendation(v: View, data: DataResult) {
        val intent = Intent(this, DetailJournalActivity::class.java)
        intent.putExtra("journal", data)
        startActivityForResult(intent, 1)
    }

    override fun onClickJournal(data: DataResult) {
        val intent = Intent(this, DetailJournalActivity::class.java)
        intent.putExtra("journal", data)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the code both click handlers use. The reload runs only when the
        // returned intent has a wantJournal extra, whatever its value.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.extras != null) {
                    if (data.hasExtra("wantJournal")){
                        if (selectedCategoryJournal != null) {
                            if (selectedCategoryJournal!!.id != null) detailCategoryJournalPresenter.getDataDetailCategoryJournal(
                                selectedCategoryJournal!!.id!!
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Back, whether from the button or the system, always finishes with RESULT_OK and wantJournal
     * set to true. This is the same signal this screen acts on when a detail screen returns.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("wantJournal", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
