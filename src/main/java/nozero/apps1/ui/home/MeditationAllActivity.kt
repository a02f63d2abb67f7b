/*
 * Shows a two-column grid of meditations in one of two modes picked by the isMeditationTime extra:
 * a fixed list handed over in the launching intent, or exercises fetched page by page through
 * LatihanAllPresenter. In paged mode onMain asks for page 1 and a scroll listener asks for later
 * pages. The presenter answers through showProgressDialog, showInternetDialog and
 * setupDataLatihan, and each of these clears isRequesting so that the next request can go out.
 * Picking an exercise returns its ids to the caller, while picking a timed item opens the
 * meditation screen through MainActivity.
 */
package nozero.apps1.ui.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_list_new.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.meditation.MeditationLatihan
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.ui.home.adapter.LatihanAllAdapter
import nozero.apps1.ui.home.adapter.TimeAllAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.utils.Helper

class MeditationAllActivity : BaseActivity(), View.OnClickListener, LatihanAllContract.View, LatihanAllAdapter.Onclick, TimeAllAdapter.Onclick {

    override fun getLayout() = R.layout.activity_list_new

    private lateinit var latihanPresenter: LatihanAllPresenter

    private lateinit var latihanAdapter: LatihanAllAdapter
    private lateinit var latihanList: ArrayList<MeditationLatihan.MeditationRows>
    /**
     * Page number sent to the presenter as a string; it starts at 1 and grows by one for each
     * request made from the scroll listener.
     */
    private var page = 1
    /**
     * Stays true until a response reports currentPage equal to lastPage; after that, scrolling
     * requests nothing more.
     */
    private var isLoad = true
    /**
     * Set before each request and cleared by any presenter callback, so only one page request runs
     * at a time.
     */
    private var isRequesting = false
    private var isMeditationTime = false

    private lateinit var waktuAdapter: TimeAllAdapter
    private lateinit var waktuList: ArrayList<MeditationTime.DataRecent>

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        if (intent.hasExtra("isMeditationTime")){
            isMeditationTime = intent.getBooleanExtra("isMeditationTime", false)
        }
        if (intent.hasExtra("title")){
            tv_title.text = intent.getStringExtra("title")
        }

        //set title

        if (isMeditationTime){
            val waktu = intent.getStringExtra("time")
            // Any time value other than pagi, siang or sore, including a missing one, gives the
            // night title; this replaces a title set from the title extra above.
            tv_title.text = when(waktu){
                "pagi"-> {
                    "Meditasi Pagi Hari"
                }
                "siang"-> {
                    "Meditasi Rehat Siang"
                }
                "sore"-> {
                    "Meditasi Sore Hari "
                }
                else-> {
                    "Meditasi Hening Malam"
                }
            }
            // In this mode the intent must carry timeList, because the non-null assertion throws
            // when the extra is absent; no presenter is created, so nothing is fetched.
            waktuList = intent.getParcelableArrayListExtra("timeList")!!
            waktuAdapter = TimeAllAdapter(waktuList, this)

            Helper.setRecycleViewGrid(recycle_list, 2,this)

            recycle_list.adapter = waktuAdapter

            recycle_list.setPadding(resources.getDimension(R.dimen.margin_normal).toInt(),
                resources.getDimension(R.dimen.margin_big).toInt(), 0, 0)
        }else{
            latihanList = arrayListOf()
            latihanAdapter = LatihanAllAdapter(latihanList, this)
            val gridLayoutManager = GridLayoutManager(applicationContext, 2)
            recycle_list.layoutManager = gridLayoutManager
            recycle_list.adapter = latihanAdapter

            recycle_list.setPadding(resources.getDimension(R.dimen.margin_normal).toInt(),
                resources.getDimension(R.dimen.margin_big).toInt(), 0, 0)

            latihanPresenter = LatihanAllPresenter(applicationContext, this, this)
            // Marked before the listener below is attached, so no scroll can request page 2 before
            // page 1 has answered.
            isRequesting = true
            latihanPresenter.getLatihan(page.toString())

            recycle_list.addOnScrollListener(object:RecyclerView.OnScrollListener() {
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(1) is false once the list sits at its bottom edge. Each
                    // scroll event there while isLoad holds and no request is pending moves to the
                    // next page number.
                    if (!recyclerView.canScrollVertically(1) && isLoad && !isRequesting) {
                        isRequesting = true
                        page++
                        latihanPresenter.getLatihan(page.toString())
                    }
                }
            })

        }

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
            isRequesting = false
            progress_bar?.visibility = View.GONE
        }
    }

    override fun showInternetDialog() {
        isRequesting = false
        showConnectionFailedDialog()
    }

    /**
     * Appends the page's rows to the shared list and scrolls to the old end plus one: with 10 rows
     * shown and 10 new ones the size becomes 20, and the target is 20 - 10 + 1 = 11. An empty page
     * changes nothing and leaves isLoad set, so reaching the bottom again asks for the next page
     * number.
     */
    override fun setupDataLatihan(data: MeditationLatihan.DataLatihan) {
        isRequesting = false
        if (data.data.rows.isNotEmpty()){
            latihanList.addAll(data.data.rows)
            latihanAdapter.notifyDataSetChanged()
            recycle_list.smoothScrollToPosition(latihanList.size-data.data.rows.size+1)

            if (data.currentPage == data.lastPage){
                isLoad = false
            }
        }
        latihanAdapter.notifyDataSetChanged()
    }

    /**
     * Hands the chosen exercise back to the caller as a RESULT_OK result, with its id and category
     * id as strings, then closes this screen.
     */
    override fun OnClick(latihan: MeditationLatihan.MeditationRows, view: View) {
        if (Helper.isLog()) Log.e("tag", "======== noted: meditasiId ${latihan.id}======" +
                latihan.category.id)
        val resultIntent = Intent()
        resultIntent.putExtra("wantMeditasi", true)
        resultIntent.putExtra("meditasiId", "${latihan.id}")
        resultIntent.putExtra("categoryId", "${latihan.category.id}")
        resultIntent.putExtra("source", "latihan_all")
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun OnClick(recent: MeditationTime.DataRecent, view: View) {

        // With time pagi the event name becomes click_meditasi_pagi after lowercasing and
        // replacing spaces; if the time extra is missing, both events carry the text null.
        val judul = "Click Meditasi ${intent.getStringExtra("time")}"

        Helper.logFirebaseEvent(
            this,
            judul.lowercase(Locale.getDefault()).replace(" ","_"),
            judul
        )

        Helper.sendAmplitude(
            this,
            "click_meditasi_waktu",
            "waktu",
            intent.getStringExtra("time").toString()
        )

        // Unlike the exercise click, this opens the meditation screen directly through the
        // MainActivity instance and does not finish this activity.
        val bundle = Bundle()
        bundle.putString("meditasiId", "${recent.`class`.id}")
        bundle.putString("categoryId", "${recent.`class`.categoryId}")
        bundle.putString("source", "meditasi_waktu")
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

}
