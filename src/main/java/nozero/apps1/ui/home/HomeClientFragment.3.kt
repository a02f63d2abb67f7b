package nozero.apps1.ui.home

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.OnboardingMeditation
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.MeditationLatihan2
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.data.model.story.Story
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.StoryAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.Helper

/**
 * Home screen fragment. It serves as the single click handler for its buttons and as the callback
 * target for each adapter and dialog listed here.
 */
class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick, RecentAdapter.Onclick, DialogClickListener, DialogVoucherClickListener,
    TimeAdapter.Onclick, LatihanAdapter.Onclick, JournalAdapter.Onclick,
    CounselingPagerAdapter.OnClick {

    private lateinit var rekomList: ArrayList<OnboardingMeditation>
    private lateinit var lelapList: ArrayList<OnboardingMeditation>
    private lateinit var recentList: ArrayList<MeditationRecent.DataRecent>
    private lateinit var waktuList: ArrayList<MeditationTime.DataRecent>
    private lateinit var latihanList: ArrayList<MeditationLatihan2.MeditationRows>
    private lateinit var journalList: ArrayList<JournalIndex.DataResult>
    private lateinit var storyList: ArrayList<Story>

    private lateinit var storyAdapter: StoryAdapter
    private lateinit var rekomAdapter: RekomAdapter
    private lateinit var lelapAdapter: RekomAdapter
    private lateinit var recentAdapter: RecentAdapter
    private lateinit var waktuAdapter: TimeAdapter
    private lateinit var latihanAdapter: LatihanAdapter
    private lateinit var journalAdapter: JournalAdapter

    private lateinit var horizontalLayoutManager: LinearLayoutManager
    private lateinit var horizontalLayoutManager2: LinearLayoutManager
    private lateinit var horizontalLayoutManager3: LinearLayoutManager
    private lateinit var lelapLayoutManager: LinearLayoutManager
    private lateinit var journalLayoutManager: LinearLayoutManager

    /**
     * Empty until assigned elsewhere in the fragment.
     */
    private var paymentStatus = ""
    private var voucherType = ""
    private lateinit var appUpdateManager: AppUpdateManager
    private val saveSortParam:String = "date-down"

    private lateinit var listener: InstallStateUpdatedListener

    /**
     * appUpdateManager is lateinit and may never have been assigned. Reading it unassigned throws,
     * so the unregister runs only once it is set.
     */
    override fun onDestroy() {
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.unregisterListener(listener)
        }
        super.onDestroy()
    }

    /* present app updating for complete update */
    private fun showInfoUpdateSuccess() {
        // Any failure while building or showing the Snackbar is printed and dropped, so it never
        // reaches the caller.
        try {
            // The fragment may be detached when this runs. requireActivity() would throw then, so
            // the Snackbar is built only while an activity is attached.
            if (activity != null) {
                Snackbar.make(
                    requireActivity().findViewById(android.R.id.content),
                    "Restart to update",
                    Snackbar.LENGTH_INDEFINITE
                ).setAction("Restart") {
                    // completeUpdate() applies the downloaded update. The listener is unregistered
                    // after that call, inside the same tap.
                    appUpdateManager.completeUpdate()
                    this.appUpdateManager.unregisterListener(listener)
                }.show()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun setOnClick() {
        // Requires the fragment view to exist. Before the view is created or after it is
        // destroyed, view is null and this cast throws.
        val v: View = view as View
        // Each id must exist in the inflated layout. A missing one makes findViewById return null,
        // and setOnClickListener then throws.
        v.findViewById<LinearLayout>(R.id.btn_voucher).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.btn_referral).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_very_sad).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_sad).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_neutral).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_happy).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.mood_very_happy).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_view_all_story).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_buy_meditasi1).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_promo).setOnClickListener(this)

        v.findViewById<LinearLayout>(R.id.mood_result).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_lanjutkan_konseling).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_profile).setOnClickListener(this)
        v.findViewById<LinearLayout>(R.id.ln_lanjutkan_journal).setOnClickListener(this)
        v.findViewById<CardView>(R.id.card_bubble).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_aktivitas).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_latihan).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_lanjut_payment).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_extend).setOnClickListener(this)
        v.findViewById<Button>(R.id.btn_start_assessment).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_time).setOnClickListener(this)
        v.findViewById<TextView>(R.id.btn_all_rekomendasi).setOnClickListener(this)
    }

    private fun init() {
        // Every list is created here before its adapter, because each adapter is given one of
        // these list objects.
        storyList = ArrayList()
        rekomList = ArrayList()
        recentList = ArrayList()
        waktuList = ArrayList()
        latihanList = ArrayList()
        lelapList = ArrayList()
        journalList = ArrayList()

        storyAdapter = StoryAdapter(storyList, context)
        // Stories are laid out as a grid with 2 columns.
        Helper.setRecycleViewGrid(requireView().findViewById(R.id.recycle_story), 2, context)
        requireView().findViewById<RecyclerView>(R.id.recycle_story).adapter = storyAdapter

        rekomAdapter = RekomAdapter(rekomList, false, context, this)
        // rekomAdapter and lelapAdapter share one class. The boolean and this source tag are what
        // set the two lists apart.
        rekomAdapter.setSource("pilihan_terbaik")
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.recycle_rekom), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_rekom).adapter = rekomAdapter
        // Assigned after the helper call, so this horizontal manager is the one in effect for
        // recycle_rekom. The same order holds for the lelap, journal and aktivitas lists.
        horizontalLayoutManager2 = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_rekom).layoutManager = horizontalLayoutManager2

        lelapAdapter = RekomAdapter(lelapList, true, context, this)
        lelapAdapter.setSource("rekomendasi_lelap")
        Helper.setRecycleViewHorizontal3(requireView().findViewById(R.id.recycle_lelap), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_lelap).adapter = lelapAdapter
        lelapLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_lelap).layoutManager = lelapLayoutManager

        journalAdapter = JournalAdapter(journalList, context, this)
        Helper.setRecycleViewHorizontal3(requireView().findViewById(R.id.recycle_journal), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_journal).adapter = journalAdapter
        journalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_journal).layoutManager = journalLayoutManager

        recentAdapter = RecentAdapter(recentList, this, "aktivitas")
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.rv_aktivitas), context)
        requireView().findViewById<RecyclerView>(R.id.rv_aktivitas).adapter = recentAdapter
        horizontalLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_aktivitas).layoutManager = horizontalLayoutManager

        // For recycle_time the layout manager is set before the helper call, the reverse of the
        // other lists. Anything the helper applies to this list comes last.
        horizontalLayoutManager3 = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_time).layoutManager = horizontalLayoutManager3

        waktuAdapter = TimeAdapter(waktuList, this)
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.recycle_time), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_time).adapter = waktuAdapter
        // The recent section starts hidden.
        requireView().findViewById<RelativeLayout>(R.id.layout_recent).visibility = View.GONE

        latihanAdapter = LatihanAdapter(latihanList, this)
        Helper.setRecycleViewHorizontal2(requireView().findViewById(R.id.rv_latihan), context)
        requireView().findViewById<RecyclerView>(R.id.rv_latihan).adapter = latihanAdapter
    }

    /**
     * Exceptions from showing or hiding the dialog are printed and dropped, so a failed toggle
     * never propagates to the presenter.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
