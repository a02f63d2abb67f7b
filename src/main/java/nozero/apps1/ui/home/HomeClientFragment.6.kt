package nozero.apps1.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.pixplicity.easyprefs.library.Prefs
import java.util.Calendar
import java.util.Date
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.OnboardingMeditation
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.Helper

// Home screen fragment; among other things it handles rating prompts, opening the store,
// list clicks and the scroll listeners of the recent and recommended lists.
class HomeClientFragment : BaseFragment(), HomeContract.View,
    View.OnClickListener, RekomAdapter.Onclick,
    RecentAdapter.Onclick, DialogClickListener, DialogVoucherClickListener,
    TimeAdapter.Onclick, LatihanAdapter.Onclick,
    JournalAdapter.Onclick, CounselingPagerAdapter.OnClick  {

    override fun getRatingValue(data: String) {
        if (Helper.isLog()) {
            Log.e(
                "tag",
                "======== getRatingValue $data========" + Prefs.getBoolean(
                    "is_show_rating",
                    false
                )
            )
        }
        // The rating arrives as text, where "null" means the user never rated. A rating of 4 or
        // more never prompts again.
        if (data == "null") {
            cekShowRating(0)
        } else {
            if (data.toInt() < 4) {
                cekShowRating(data.toInt())
            }
        }
    }

    private fun cekShowRating(kondisi: Int) {

        val dateRating = Prefs.getString("last_rating_show", "")
        if (Helper.isLog()) {
            Log.e("tag", "======== dateRating $dateRating")
        }
        if (dateRating != "") {
            // Show again once 3 (no rating) or 6 days have passed since the last prompt
            val c = Calendar.getInstance()
            c.time = Date()
            if (kondisi == 0) {
                c.add(Calendar.DATE, -3)
            } else {
                c.add(Calendar.DATE, -6)
            }
            if (Helper.isLog()) {
                Log.e(
                    "tag",
                    "======== " + " final dateRating $dateRating========" + Helper.getFullDateFromDate3(
                        c.time
                    )
                )
            }
            // Matches only when the stored date equals exactly 3 or 6 days ago; e.g. last shown on
            // the 10th with no rating, the prompt returns on the 13th only.
            if (dateRating == Helper.getFullDateFromDate3(c.time)) {
                showRating()
            }
        } else {
            // No stored date means the prompt was never shown, so it appears at once.
            showRating()
        }

    }

    private fun showRating() {

        // Stores today before the dialog opens, so the next check counts days from this prompt.
        Prefs.putString("last_rating_show", Helper.getFullDateFromDate3(Date()))
        Prefs.putBoolean("is_show_rating", false)
        //alert rate
        showRatingDialog()

    }



    private fun launchMarket() {
        // The market scheme throws when no store app can handle it, so the web store link is used
        // instead.
        try {
            val uri: Uri = Uri.parse("market://details?id=$appPackageName")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
            // Started through the activity, so request code 9 comes back to the activity's result
            // handler, not this fragment's.
            requireActivity().startActivityForResult(myAppLinkToMarket, 9)
        } catch (e: Exception) {
            val uri: Uri =
                Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
            val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
            requireActivity().startActivityForResult(myAppLinkToMarket, 9)
        }
    }

    override fun OnClick(rekom: OnboardingMeditation, view: View, source: String) {
        // Event name is the label lowercased with spaces as underscores, e.g. "Pilihan Terbaik
        // Tidur" gives "pilihan_terbaik_tidur".
        var label = "Pilihan Terbaik " + rekom.title
        Helper.logFirebaseEvent(
            requireContext(),
            label.lowercase(Locale.getDefault()).replace(" ", "_"),
            label
        )
        val bundle = Bundle()
        // class2 must be non-null here. The category comes from categoryId, else from kategori,
        // which must then be non-null.
        bundle.putString("meditasiId", "" + rekom.class2!!.id)
        val catId = if (rekom.class2!!.categoryId != null) {
            rekom.class2!!.categoryId
        } else {
            rekom.class2!!.kategori!!.id
        }
        bundle.putString("categoryId", "" + catId)
        bundle.putString("source", source)
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    override fun showInternetDialog() {
        this@HomeClientFragment.showConnectionFailedDialog()
    }

    override fun setupRecent(data: List<MeditationRecent.DataRecent>) {
        // Cleared first so a repeated call replaces the list rather than appending to it.
        recentList.clear()
        if (data.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.shimmer_aktivitas).visibility =
                View.GONE
            recentList.addAll(data)
            recentAdapter.notifyDataSetChanged()
            view!!.findViewById<LinearLayout>(R.id.ln_terakhir).visibility = View.VISIBLE
            for (rekom in recentList) {
                // Keeps the first recent entry with more than one session. It is only set while
                // null, so a later call never replaces it.
                if (rekom.meditasiClass.sessionTotal.toInt() > 1) {
                    if (seriesMeditation == null) {
                        seriesMeditation = rekom
                    }
                }
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.ln_terakhir).visibility = View.GONE
        }

        // The scroll events are only wired up when more than two recent items exist.
        if (recentList.size > 2) {
            setRecyclerViewScrollListener()
        }
    }

    override fun OnClick(recent: MeditationRecent.DataRecent, view: View, tipe: String) {
        // Any type other than "seri" counts as a recent activity.
        val source = if (tipe == "seri") "meditasi_seri" else "aktivitas_terakhir"
        var label = source + " " + recent.meditasiClass.title
        Helper.logFirebaseEvent(
            requireContext(),
            label.lowercase(Locale.getDefault()).replace(" ", "_"),
            label
        )

        if (tipe == "seri") {
            Helper.sendAmplitude(
                requireContext(), "click_meditasi_seri", "title",
                recent.meditasiClass.title.lowercase(Locale.getDefault()).replace(" ", "_")
            )
        } else {
            Helper.sendAmplitude(
                requireContext(), "click_meditasi_terakhir", "title",
                recent.meditasiClass.title.lowercase(Locale.getDefault()).replace(" ", "_")
            )
        }
        // Sends "0" as the category when the meditation has none.
        val catId = if (recent.meditasiClass.meditasiCategory != null) {
            "" + recent.meditasiClass.meditasiCategory!!.id
        } else {
            "0"
        }
        val bundle = Bundle()
        bundle.putString("meditasiId", "" + recent.meditasiClass.id)
        bundle.putString("categoryId", catId)
        bundle.putString("source", source)
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    private lateinit var recentAdapter: RecentAdapter
    private lateinit var recentList: ArrayList<MeditationRecent.DataRecent>
    private var seriesMeditation: MeditationRecent.DataRecent? = null

    private lateinit var listener: InstallStateUpdatedListener
    private var appPackageName = "nozero.apps1"

    private fun setRecyclerViewScrollListener() {
        var scroling = false

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastVisibleItemPosition = getLastVisibleItemPosition()
                // totalItemCount is null without a layout manager, which never equals the
                // position, so no end event fires then.
                if (totalItemCount == lastVisibleItemPosition + 1) {
                    Helper.logFirebaseEvent(
                        requireContext(),
                        "end_scroll_aktivasi_terakhir", "End Scroll Aktivasi Terakhir"
                    )
                    // Removing the listener makes the end event fire at most once; the begin flag
                    // lives in this listener, so begin also fires once.
                    view!!.findViewById<RecyclerView>(R.id.rv_aktivitas)
                        ?.removeOnScrollListener(scrollListener)
                }

                // The end check runs first, so reaching the end in the first scroll logs end
                // before begin.
                if (!scroling) {

                    Helper.logFirebaseEvent(
                        requireContext(),
                        "begin_scroll_aktivasi_terakhir",
                        "Begin Scroll Aktivasi Terakhir"
                    )
                    scroling = true
                }

            }
        }
        view!!.findViewById<RecyclerView>(R.id.rv_aktivitas)
            .addOnScrollListener(scrollListener)
    }

    private fun setRecyclerViewScrollListener2() {
        var scroling = false
        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any exception from the body, e.g. requireContext once detached, is discarded
                // here.
                try{
                    val totalItemCount = recyclerView.layoutManager?.itemCount
                    val lastVisibleItemPosition2 = getLastVisibleItemPosition2()
                    if (totalItemCount == lastVisibleItemPosition2 + 1) {
                        Helper.logFirebaseEvent(
                            requireContext(),
                            "end_scroll_pilihan_terbaik", "End Scroll Pilihan Terbaik"
                        )
                        view!!.findViewById<RecyclerView>(R.id.recycle_rekom)
                            ?.removeOnScrollListener(scrollListener2)
                    }

                    if (!scroling) {

                        Helper.logFirebaseEvent(
                            requireContext(),
                            "begin_scroll_pilihan_terbaik",
                            "Begin Scroll Pilihan Terbaik"
                        )
                        scroling = true
                    }
                }catch (e: java.lang.Exception){

                }

            }
        }
        view!!.findViewById<RecyclerView>(R.id.recycle_rekom)
            .addOnScrollListener(scrollListener2)
    }

    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private lateinit var scrollListener2: RecyclerView.OnScrollListener

}
