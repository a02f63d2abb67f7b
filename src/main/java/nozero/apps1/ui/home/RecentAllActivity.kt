/*
 * Lists the user's recent meditations in a two-column grid and loads them page by page through
 * RecentAllPresenter. onMain requests page 1, the scroll listener requests later pages at the
 * bottom of the list, and the presenter reports back through showProgressDialog,
 * showInternetDialog and setupRecent. isLoading blocks a second request until one of those
 * callbacks clears it, and isLoad stops paging once the last page arrives. Tapping an item returns
 * its ids to the caller and closes the screen.
 */
package nozero.apps1.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pixplicity.easyprefs.library.Prefs

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_list_new.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.data.model.meditation.MeditationRecentAll
import nozero.apps1.ui.home.adapter.RecentAllAdapter
import nozero.apps1.utils.Helper

class RecentAllActivity : BaseActivity(), View.OnClickListener, RecentAllContract.View, RecentAllAdapter.Onclick {

    override fun getLayout() = R.layout.activity_list_new

    private lateinit var recentPresenter: RecentAllPresenter

    private lateinit var recentAdapter: RecentAllAdapter
    private lateinit var recentList: ArrayList<MeditationRecent.DataRecent>
    private var page = 1
    private var isLoad = true
    /**
     * True from the moment a request is sent until a presenter callback clears it; the scroll
     * listener checks it to avoid overlapping requests.
     */
    private var isLoading = false

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        // The title depends on the stored is_member flag, which counts as false when it was never
        // saved.
        tv_title.text = if (Prefs.getBoolean("is_member", false)) "Lanjutkan Meditasimu" else "Lanjutkan Meditasi"

        recentList = arrayListOf()
        recentAdapter = RecentAllAdapter(recentList, this, "aktivitas")
        val gridLayoutManager = GridLayoutManager(applicationContext, 2)
        recycle_list.layoutManager = gridLayoutManager
        recycle_list.adapter = recentAdapter

        recycle_list.setPadding(
            resources.getDimension(R.dimen.margin_big).toInt(),
            resources.getDimension(R.dimen.margin_big).toInt(), 0, 0
        )

        recentPresenter = RecentAllPresenter(applicationContext, this, this)
        // Set before the listener below is attached, so page 1 finishes before any later page is
        // requested.
        isLoading = true
        recentPresenter.getRecent(page.toString())

        recycle_list.addOnScrollListener(object:RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // Bottom of the list reached while more pages remain, so the page number advances
                // and the next page is requested, unless a page request is still in flight.
                if (!recyclerView.canScrollVertically(1) && isLoad && !isLoading) {
                    isLoading = true
                    page++
                    recentPresenter.getRecent(page.toString())
                }
            }
        })
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show){
            progress_bar?.visibility = View.VISIBLE
        }else{
            progress_bar?.visibility = View.GONE
            isLoading = false
        }
    }

    override fun showInternetDialog() {
        isLoading = false
        showConnectionFailedDialog()
    }

    /**
     * Adds rows to the end of the shared list and scrolls to the old end plus one: with 6 rows
     * shown and 6 added, the target is 12 - 6 + 1 = 7. isLoad turns false only on a non-empty page
     * whose currentPage equals lastPage.
     */
    override fun setupRecent(data: MeditationRecentAll.DataAll) {
        isLoading = false
        if (data.data.rows.isNotEmpty()){
            recentList.addAll(data.data.rows)
            recentAdapter.notifyDataSetChanged()
            recycle_list.smoothScrollToPosition(recentList.size-data.data.rows.size+1)

            if (data.currentPage == data.lastPage){
                isLoad = false
            }
        }
        recentAdapter.notifyDataSetChanged()
    }

    override fun OnClick(recent: MeditationRecent.DataRecent, view: View, tipe: String) {
        if (Helper.isLog()) Log.e("tag", "======== noted: meditasiId ${recent.meditasiClass.id}======" +
                recent.meditasiClass.meditasiCategory?.id)
        // When the item has no category, the categoryId extra is an empty string rather than being
        // left out.
        val categoryId = if (recent.meditasiClass.meditasiCategory != null) "" +
                "${recent.meditasiClass.meditasiCategory.id}" else ""
        val resultIntent = Intent()
        resultIntent.putExtra("wantMeditasi", true)
        resultIntent.putExtra("meditasiId", "${recent.meditasiClass.id}")
        resultIntent.putExtra("categoryId", categoryId)
        resultIntent.putExtra("source", "recent_all")
        setResult(RESULT_OK, resultIntent)
        finish()
    }

}
