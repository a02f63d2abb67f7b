/*
 * Runs a meditation search screen. Pressing the keyboard's search action hides the result list and
 * ln_search, shows the shimmer, closes the keyboard and passes the typed text to
 * SearchMeditationPresenter. The View callback setupSearchMeditation removes the shimmer and shows
 * either the not-found state or a fresh SearchMeditationAdapter. Tapping a result opens
 * DetailMeditationActivity with the category and item details as extras.
 */
package nozero.apps1.ui.meditation

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import kotlinx.android.synthetic.main.activity_search_meditation.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.meditation.SearchMeditation
import nozero.apps1.ui.meditation.adapter.SearchMeditationAdapter
import nozero.apps1.utils.Helper

class SearchMeditationActivity : BaseActivity(),View.OnClickListener, SearchMeditationContract.View,SearchMeditationAdapter.OnClick {

    private lateinit var searchMeditationAdapter: SearchMeditationAdapter

    private lateinit var searchMeditationPresenter: SearchMeditationPresenter
    override fun getLayout(): Int = R.layout.activity_search_meditation

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        // The activity is passed both as the contract view and as the activity argument;
        // applicationContext serves as the context.
        searchMeditationPresenter = SearchMeditationPresenter(applicationContext,this,this)
        edt_meditation.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                recycle_meditation.visibility = View.GONE
                shimmer_search_meditation.visibility = View.VISIBLE
                ln_search.visibility = View.GONE
                // The keyboard is hidden only when some view holds focus; with none, the search
                // still runs.
                val view: View? = this@SearchMeditationActivity.currentFocus
                view?.let { v ->
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                }

                searchMeditationPresenter.getSearchMeditation(edt_meditation.text.toString())
                // Returns true only for the search action; any other action returns false and
                // keeps its default handling.
                return@setOnEditorActionListener true
            }
            false
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_delete.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            btn_back.id -> {
                onBackPressed()
            }
            btn_delete.id -> {
                // Clears only the text; results already shown stay on screen.
                edt_meditation.setText("")
            }
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Every non-empty result set gets a new adapter, and the list setup runs again each time.
     */
    override fun setupSearchMeditation(list: List<SearchMeditation.DataResult>) {
        shimmer_search_meditation.visibility = View.GONE
        // An empty list shows ln_search with the not_found image and a fixed message in place of
        // the list.
        if(list.isEmpty()){
            ln_search.visibility = View.VISIBLE
            recycle_meditation.visibility = View.GONE
            img_hasil.setImageDrawable(resources.getDrawable(R.drawable.not_found))
            tv_hasil.setText("Konten yang kamu cari\ntidak ditemukan")
        }else{
            recycle_meditation.visibility = View.VISIBLE
            searchMeditationAdapter = SearchMeditationAdapter(list,this)
            Helper.setRecycleViewVertical(recycle_meditation,applicationContext)
            recycle_meditation.adapter = searchMeditationAdapter
            searchMeditationAdapter.notifyDataSetChanged()
        }
    }

    override fun onClickMeditation(v: View, data: SearchMeditation.DataResult,position:Int) {
        val intent = Intent(applicationContext, DetailMeditationActivity::class.java)
        intent.putExtra("kategori",data.category.name)
        intent.putExtra("id_kategori",data.category.id)
        intent.putExtra("id_meditasi",data.id)
        intent.putExtra("cover_kategori",data.category.link)
        intent.putExtra("color_kategori",data.category.color)
        intent.putExtra("is_download",data.isDownloadable)
        intent.putExtra("source", "meditasi_search")
        // Example: typeId 1 sends product_type "meditasi", typeId 2 sends "lelap", and a null
        // typeId sends no product_type and only logs.
        if (data.category.typeId != null) {
            intent.putExtra(
                "product_type",
                if (data.category.typeId == 1) "meditasi" else "lelap"
            )
        } else {
            if (Helper.isLog()) Log.e("tag", "======== noted category type id null")
        }

        // Started for a result with request code 1.
        startActivityForResult(intent,1)
    }
}
