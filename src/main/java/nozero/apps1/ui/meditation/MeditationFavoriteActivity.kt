/*
 * Shows the user's favorite meditations in a two-column grid and opens a chosen one in
 * DetailMeditationActivity. When the launch extra "kategori" equals "Favorit", it asks the
 * presenter for page 1. Each time the presenter calls setupFavoriteMeditation, the page's entries
 * are appended to two parallel lists, one of meditations and one of their categories, and the next
 * page is requested until the last page is reached. A tapped item, or a meditation that the detail
 * screen asks to open when it returns, is launched for result with request code 1.
 */
package nozero.apps1.ui.meditation

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.response.FavoriteMeditationResponse
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.data.model.view.Kategori
import nozero.apps1.ui.meditation.adapter.MeditationFavoriteAdapter
import nozero.apps1.utils.Helper

class MeditationFavoriteActivity :
    BaseActivity(),
    MeditationFavoriteContract.View,
    View.OnClickListener,
    MeditationFavoriteAdapter.OnClick {

    private lateinit var meditationFavoritePresenter: MeditationFavoritePresenter
    private lateinit var meditationFavoriteAdapter: MeditationFavoriteAdapter
    /**
     * Parallel to categoryList, so index i in one matches index i in the other; nextActivity
     * relies on this to pair a meditation with its category.
     */
    private lateinit var meditationFavoriteList: ArrayList<DetailMeditation>
    private lateinit var categoryList: ArrayList<Kategori>
    /**
     * This is the page most recently requested; it starts at 1 and is increased before each
     * follow-up request.
     */
    private var loadPage = 1
    private lateinit var category: String

    override fun getLayout(): Int {
        return R.layout.activity_meditation_favorite
    }

    override fun onMain(savedInstanceState: Bundle?) {

        meditationFavoriteList = ArrayList()
        categoryList = ArrayList()
        meditationFavoritePresenter = MeditationFavoritePresenter(applicationContext, this, this)
        // The adapter is given this same list instance, so items appended later become visible
        // after notifyDataSetChanged.
        meditationFavoriteAdapter = MeditationFavoriteAdapter(meditationFavoriteList, this)

        val layoutManager = GridLayoutManager(applicationContext,2)
        findViewById<RecyclerView>(R.id.recycle_meditation_favorite).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycle_meditation_favorite).adapter = meditationFavoriteAdapter
        meditationFavoriteAdapter.notifyDataSetChanged()

        // With no extras nothing is loaded. A missing "kategori" makes the !! throw, and any value
        // other than "Favorit" leaves the grid empty.
        intent.extras?.let {
            category = it.getString("kategori")!!
            if (category == "Favorit") {
                meditationFavoritePresenter.getFavoriteMeditation(loadPage)
            }
        }
        setOnClick()
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> this.onBackPressed()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedMeditationDialog()
    }

    override fun setupFavoriteMeditation(
        list: List<FavoriteMeditationResponse.Pagination.Datum>,
        lastPage: Int,
    ) {
        findViewById<RecyclerView>(R.id.recycle_meditation_favorite).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.shimmer_meditation_favorite).visibility = View.GONE
        // Entries with a null class_ are skipped in both lists to keep them aligned. A non-null
        // class_ with a null category throws at the !! below.
        if (list.isNotEmpty()) {
            for (i in list.indices) {
                if (list[i].class_ != null) {
                    meditationFavoriteList.add(list[i].class_!!)
                    categoryList.add(list[i].category!!)
                }
            }
            meditationFavoriteAdapter.notifyDataSetChanged()
        }
        // Paging chains one response at a time. With lastPage 3, the responses for pages 1 and 2
        // request pages 2 and 3. After page 3 arrives, 3 < 3 is false and loading stops.
        if (loadPage < lastPage) {
            loadPage++
            if (Helper.isLog()) {
                Log.e("tag", "======= noted: page favorit $loadPage======$lastPage")
            }
            meditationFavoritePresenter.getFavoriteMeditation(loadPage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.extras != null) {
                        // The detail screen can return "wantMeditasi" with "id_meditasi" to ask
                        // for another meditation in this list to be opened.
                        if (data.hasExtra("wantMeditasi")) {
                            var index: Int? = -1
                            // This guard gives the search loop below an empty list rather than an
                            // uninitialized-property exception if onMain has not run.
                            if (!::meditationFavoriteList.isInitialized)
                                meditationFavoriteList = ArrayList()

                            // The loop does not break, so if ids repeat the last match wins. If no
                            // id matches, index stays -1 and nothing opens. A missing
                            // "id_meditasi" is read as 0.
                            for (i in meditationFavoriteList.indices) {
                                val id = meditationFavoriteList[i].id
                                if (id == data.extras!!.getInt("id_meditasi")) {
                                    index = i
                                }
                            }
                            index?.let {
                                if (it != -1) {
                                    nextActivity(it, meditationFavoriteList[it])
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClickMeditation(v: View, data: DetailMeditation, position: Int) {
        nextActivity(position, data)
    }

    /**
     * index must be valid in categoryList, which is filled in step with meditationFavoriteList.
     */
    private fun nextActivity(index: Int, data: DetailMeditation) {
        val detailKategori = Intent(applicationContext, DetailMeditationActivity::class.java)
        detailKategori.putExtra("kategori", categoryList[index].name)
        detailKategori.putExtra("id_kategori", categoryList[index].id)
        detailKategori.putExtra("id_meditasi", data.id)
        detailKategori.putExtra("cover_kategori", categoryList[index].link)
        detailKategori.putExtra("color_kategori", categoryList[index].color)
        detailKategori.putExtra("listMeditasi", meditationFavoriteList)
        detailKategori.putExtra("is_download", data.isDownloadable)
        detailKategori.putExtra("source", "meditasi_favorit")
        // A typeId of 1 gives "meditasi". Any other value, including null, gives "lelap".
        if (categoryList[index].typeId != null) {
            if (categoryList[index].typeId == 1) {
                detailKategori.putExtra("product_type", "meditasi")
            } else {
                detailKategori.putExtra("product_type", "lelap")
            }
        } else {
            detailKategori.putExtra("product_type", "lelap")
        }
        // Request code 1 matches the check in onActivityResult, so what the detail screen returns
        // is handled there.
        startActivityForResult(detailKategori, 1)
    }
}
