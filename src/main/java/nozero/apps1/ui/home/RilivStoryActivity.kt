/*
 * Shows a vertical list of stories for one category passed in the launching intent. On start it
 * builds an adapter over a shared list, labels the adapter from the intent's category code and
 * asks RilivStoryPresenter to load that category. The presenter then calls back into
 * showProgressDialog, showInternetDialog and setupStory, and setupStory appends the results to the
 * shared list.
 */
package nozero.apps1.ui.home

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.story.Story
import nozero.apps1.ui.home.adapter.StoryNewAdapter
import nozero.apps1.utils.Helper

class RilivStoryActivity : BaseActivity(), View.OnClickListener, RilivStoryContract.View {

    /**
     * Shared with storyAdapter. setupStory fills this list in place, so the adapter sees the new
     * rows without being rebuilt.
     */
    private lateinit var storyList: ArrayList<Story>
    private lateinit var storyAdapter: StoryNewAdapter
    private lateinit var storyPresenter: RilivStoryPresenter


    override fun getLayout(): Int {
        return R.layout.activity_story
    }

    override fun onMain(savedInstanceState: Bundle?) {
        storyList = ArrayList()
        storyAdapter = StoryNewAdapter(storyList, this)
        Helper.setRecycleViewVertical(findViewById(R.id.rv_meditasi), applicationContext)
        val recyclerView: RecyclerView = findViewById(R.id.rv_meditasi)
        recyclerView.adapter = storyAdapter

        //Presenter init
        storyPresenter = RilivStoryPresenter(applicationContext, this, this)
        //intent value
        val bundle: Bundle = intent.extras!!
        // A code such as "co" both selects the adapter label and is sent unchanged to the
        // presenter. A code not listed below leaves storyAdapter.tipe as it was.
        val tipe: String = bundle.getString("category")!!
        when(tipe){
            "tu" -> {
                storyAdapter.tipe = "Tutorial"
            }
            "co" -> {
                storyAdapter.tipe = "Konseling"
            }
            "ad" -> {
                storyAdapter.tipe = "Manfaat"
            }
            "ti" -> {
                storyAdapter.tipe = "Tips"
            }
        }

        // The presenter is asked to load only when a category extra is present; otherwise a short
        // toast is shown.
        if (intent.hasExtra("category")){
            storyPresenter.getStory(tipe)
        }else{
            Helper.showToast(this, "Gagal ")
        }

        if (intent.hasExtra("title")){
            val tvTitle:TextView = findViewById(R.id.tv_title)
            tvTitle.text = intent.extras!!.getString("title")
        }

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    /**
     * Exceptions thrown while showing or hiding the dialog are printed and not rethrown.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * An empty result leaves the list and adapter untouched. Otherwise rows are appended rather
     * than replaced, and the whole adapter is refreshed.
     */
    override fun setupStory(list: List<Story>) {
        if (list.isNotEmpty()){
            storyList.addAll(list)
            storyAdapter.notifyDataSetChanged()
        }
    }
}
