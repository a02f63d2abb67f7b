/*
 * Shows the journal screen: a list of journal topic categories, a daily-journal progress card and
 * a horizontal row of unfinished recent journals. onMain reads the fragment arguments, creates the
 * JournalPresenter and asks it for categories and journals; the presenter answers through the
 * JournalContract.View callbacks here, which fill the views or show the refresh panel on failure.
 * Child screens are opened with request code 1, and a RESULT_OK reply carrying "wantJournal"
 * reloads both lists. A "categoryId" argument opens that category's detail once, after the first
 * category list arrives. A one-time two-step tooltip tour runs when the "tooltip_journal"
 * preference is set.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.pixplicity.easyprefs.library.Prefs

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_journal.*

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.journal.JournalCategory
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.adapter.JournalCategoryAdapter
import nozero.apps1.ui.journal.adapter.RecentJournalAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.utils.Helper

class JournalFragment : BaseFragment(), View.OnClickListener, JournalContract.View,
    JournalCategoryAdapter.OnClickJournalCategory,
    RecentJournalAdapter.OnclickJournal {

    /**
     * Comes from the "categoryId" argument; setupCategoryJournal uses it to open the matching
     * category and then sets it back to null, so later reloads don't open the detail screen again.
     */
    private var selectedJournalCategoryId: String? = null
    /**
     * Comes from the "id" argument and is passed as the "id" extra of the category detail screen;
     * an empty string is sent when it is null.
     */
    private var selectedJournalId: String? = null
    private lateinit var journalCategoryAdapter: JournalCategoryAdapter
    private lateinit var journalPresenter: JournalPresenter
    private lateinit var recentJournalAdapter: RecentJournalAdapter
    /**
     * Backing list of the category adapter; setupCategoryJournal clears and refills it on every
     * load, so it never keeps items from an earlier response.
     */
    private val journalList: ArrayList<JournalCategory.Data.Category> = ArrayList()
    /**
     * Sent as the "source" property of the "view_kategori_journal" Amplitude event.
     */
    private var source = "menu_journal" // Default value

    override fun getLayout(): Int {
        return R.layout.fragment_journal
    }

    override fun onMain(view: View, savedInstanceState: Bundle?) {
        // Get intent extras
        arguments?.let {
            selectedJournalCategoryId = it.getString("categoryId")
            selectedJournalId = it.getString("id")
            if (it.containsKey("source")) {
                // Only replaces the default when the key is present; if the stored value is null,
                // getString with a default still yields "menu_journal".
                source = it.getString("source", "menu_journal")
            }
        }

        // Throws if MainActivity has no current instance, so this fragment must be hosted after
        // MainActivity has set it.
        MainActivity.getInstance()!!.updateStatusBar(this)

        setOnClick()
        journalPresenter = JournalPresenter(requireContext(), this, requireActivity())

        (activity as MainActivity).setFragmentRefreshListener(object :
            MainActivity.FragmentRefreshListener {
                override fun onRefresh() {
                    // Refresh only reloads when the fragment in the R.id.rv_content container is a
                    // JournalFragment, so a refresh does nothing while another screen is shown
                    // there.
                    val fragmentInstance =
                        requireActivity().supportFragmentManager.findFragmentById(
                            R.id.rv_content
                        )
                    if (fragmentInstance is JournalFragment) {
                        journalPresenter.getDataCategoryJournal()
                        journalPresenter.getDataJournal()
                    }
                }
            })

        // Debug-only dump of every tooltip preference flag; it has no effect on behaviour.
        if (Helper.isLog()) {
            Log.e(
                "tag",
                "======== value journal " + Prefs.getBoolean(
                    "tooltip_home",
                    false
                ) + "===" + Prefs.getBoolean("tooltip_meditasi", false) + "==" +
                        "=" + Prefs.getBoolean(
                    "tooltip_konseling",
                    false
                ) + "===" + Prefs.getBoolean("tooltip_profile", false) + "===" +
                        Prefs.getBoolean("tooltip_reward", false) + "===" + Prefs.getBoolean(
                    "tooltip_journal",
                    false
                ) + "===" + Prefs.getBoolean(
                    "tooltip_journey",
                    false
                )
            )
        }

        MainActivity.getInstance()!!.refreshBadge(false)

        // Both requests run on every open; their results arrive later through
        // setupCategoryJournal, setupProgressJournal, setupRemoveProgressJournal and setupJournal.
        journalPresenter.getDataCategoryJournal()
        journalPresenter.getDataJournal()

        Helper.logFirebaseEvent(
            requireContext(),
            "main_menu_journal",
            "Main Menu Journal"
        )
        Amplitude.getInstance().logEvent("view_menu_journal", null)

        Helper.sendAmplitude(requireContext(), "view_kategori_journal", "source", source)

        // Set up UI elements
        initUI()
    }

    /**
     * Picks the wording of the three headers from the "is_member" preference; if it was never
     * stored, the non-member texts are used.
     */
    private fun initUI() {
        // Setup UI elements based on user status
        if (Prefs.getBoolean("is_member", false)) {
            tv_desc_history_journal.text = "Daftar journal yang telah selesai kamu tulis"
            tv_desc_topic_journal.text = "Pilih salah satu topik dan mulai menulis Journalmu"
            tv_title_recent_journal.text = "Lanjutkan Journalmu"
        } else {
            tv_desc_history_journal.text = "Daftar journal yang telah selesai Anda tulis"
            tv_desc_topic_journal.text = "Pilih salah satu topik dan mulai menulis Journal Anda"
            tv_title_recent_journal.text = "Lanjutkan Journal"

        }
    }

    private fun setOnClick() {
        btn_refresh.setOnClickListener(this)
        iv_profile.setOnClickListener(this)
        iv_search.setOnClickListener(this)
        btn_history.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // History is not opened directly; the presenter first fetches the access key and
            // setupHistory decides which screen to open.
            R.id.btn_history -> journalPresenter.getDataAccessKey()
            R.id.btn_refresh -> {
                journalPresenter.getDataCategoryJournal()
                journalPresenter.getDataJournal()
            }

            R.id.iv_profile -> {
                // Launched through the activity, so the result for code 99 goes to the activity's
                // onActivityResult rather than straight to this fragment.
                requireActivity().startActivityForResult(
                    Intent(
                        activity,
                        ProfileActivity::class.java
                    ), 99
                )
            }

            R.id.iv_search -> {
                requireActivity().startActivityForResult(
                    Intent(
                        activity,
                        SearchJournalActivity::class.java
                    ), 1
                )
            }
        }
    }

    override fun showProgressDialog(loading: Boolean) {
        if (loading) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    /**
     * Hides the content and shows the refresh panel with a load-failure message; view-access
     * exceptions are printed and swallowed so a late callback can't crash the app.
     */
    override fun showInternetDialog() {
        try {
            ln_refresh.visibility = View.VISIBLE
            ns_journal.visibility = View.GONE
            tv_gagal.text = "Gagal memuat data dari server,\ncoba muat ulang"
            recycle_journal.visibility = View.GONE
            tv_title_topic_journal.visibility = View.GONE

            view_daily_journal.visibility = View.GONE
            divider_daily_journal.visibility = View.GONE
            btn_history.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setupCategoryJournal(data: List<JournalCategory.Data.Category>) {
        // The list is cleared even when data is empty, so the empty branch leaves no stale
        // categories behind.
        journalList.clear()
        if (shimmer_category_journal.visibility == View.VISIBLE) {
            shimmer_category_journal.visibility = View.GONE
        }
        if (data.isNotEmpty()) {
            recycle_journal.visibility = View.VISIBLE
            tv_title_topic_journal.visibility = View.VISIBLE
            btn_history.visibility = View.VISIBLE


            ln_refresh.visibility = View.GONE
            ns_journal.visibility = View.VISIBLE

            journalList.addAll(data)
            // set content
            journalCategoryAdapter = JournalCategoryAdapter(journalList, this)
            Helper.setRecycleViewVertical(recycle_journal, context)
            recycle_journal.adapter = journalCategoryAdapter
            journalCategoryAdapter.notifyDataSetChanged()

            // Deep-link handling: every category whose id matches starts goToDetailJournal, and
            // the id is cleared even when nothing matched.
            if (this.selectedJournalCategoryId != null) {
                for (item in journalList) {
                    if (item.id == this.selectedJournalCategoryId) {
                        goToDetailJournal(item, selectedJournalId ?: "")
                    }
                }
                this.selectedJournalCategoryId = null
            }
        } else {
            recycle_journal.visibility = View.GONE
            tv_title_topic_journal.visibility = View.GONE
            btn_history.visibility = View.GONE


            ln_refresh.visibility = View.VISIBLE
            ns_journal.visibility = View.GONE

            // An empty list reuses the refresh panel to show a not-found message instead of an
            // empty section.
            tv_gagal.text = "Journal tidak ditemukan"
        }

        // Runs after both branches, so the tour can start even when no categories were found.
        showTooltip()
    }

    override fun setupProgressJournal(progress: JournalCategory.Data) {
        view_daily_journal.visibility = View.VISIBLE
        divider_daily_journal.visibility = View.VISIBLE
        tv_title_daily_journal.text = progress.progress?.title
        tv_pages_daily_journal.text = progress.progress?.totalPages.toString() + " Halaman"

        // Zero or null totalHistory hides the progress line; otherwise it reads e.g. "Progress 3 /
        // 10" for totalHistory 3 and totalPages 10.
        if (progress.progress?.totalHistory == 0) {
            tv_progress_daily_journal.visibility = View.GONE
        } else {
            if (progress.progress?.totalHistory == null) {
                tv_progress_daily_journal.visibility = View.GONE
            } else {
                if (progress.progress?.totalHistory != null) {
                    tv_progress_daily_journal.visibility = View.VISIBLE
                    tv_progress_daily_journal.text =
                        "Progress " + progress.progress?.totalHistory + " / " + progress.progress?.totalPages
                }
            }
        }
        Glide.with(requireContext()).load(progress.progress?.bannerLink)
            .into(iv_daily_journal)

        view_daily_journal.setOnClickListener({
            // Started from the fragment itself, so the code 1 result reaches onActivityResult
            // here.
            startActivityForResult(
                Intent(context, DetailJournalActivity::class.java)
                    .putExtra("journal", progress.progress as Parcelable?), 1
            )
        })
    }

    override fun setupRemoveProgressJournal() {
        view_daily_journal.visibility = View.GONE
        divider_daily_journal.visibility = View.GONE
    }

    /**
     * The event name is built from the label: "Click History Journal" becomes
     * "click_history_journal".
     */
    override fun setupHistory(data: AccessKey) {

        Helper.logFirebaseEvent(
            requireContext(),
            "Click History Journal".lowercase(Locale.getDefault())
                .replace(" ", "_"),
            "Click History Journal"
        )

        // An active access key routes through the PIN screen; otherwise the history screen opens
        // directly and an extra Amplitude event is sent.
        if (data.data?.isActive == true) {
            requireActivity().startActivityForResult(
                Intent(context, InputPinJournalActivity::class.java)
                    .putExtra("dataPin", data.data as Parcelable?), 1
            )
        } else {
            Helper.sendAmplitude(requireContext(), "click_history_journal")
            requireActivity().startActivityForResult(
                Intent(context, HistoryJournalActivity::class.java)
                    .putExtra("dataPin", data.data as Parcelable?), 1
            )
        }
    }

    /**
     * Holds the in-progress journals shown in the recent row; rebuilt on every setupJournal call.
     */
    private val listRecentJournal: ArrayList<JournalIndex.DataResult> = ArrayList()
    override fun setupJournal(data: List<JournalIndex.DataResult>) {
        listRecentJournal.clear()
        if (data.isNotEmpty()) {
            // Items are sorted by title, then kept only when totalHistory > 0, totalHistory %
            // totalPages > 0 and status is "p". For totalPages 10: totalHistory 3 is kept, 10 is
            // dropped (remainder 0), 13 is kept (remainder 3). Items reaching the modulo need a
            // non-null, non-zero totalPages, or the call throws.
            data.sortedBy { it.title }.forEach { it ->
                if (it.totalHistory != null && it.totalHistory > 0) {
                    if (it.totalHistory % it.totalPages!! > 0 && it.status == "p") {
                        listRecentJournal.add(it)
                    }
                }
            }
        }

        // Shimmer and section are switched only when something survived the filter; in the empty
        // branch only the section is hidden and the shimmer is left as it was.
        if (listRecentJournal.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.shimmer_recent_journal).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.view_recent_journal).visibility = View.VISIBLE

            //atur recyclye
            recentJournalAdapter = RecentJournalAdapter(listRecentJournal, this)
            // Horizontal scrolling with nested scrolling off, so the row scrolls on its own inside
            // the outer scroll view.
            requireView().findViewById<RecyclerView>(R.id.rv_recent_journal).apply {
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                itemAnimator = DefaultItemAnimator()
                isNestedScrollingEnabled = false
                adapter = recentJournalAdapter
            }
            recentJournalAdapter.notifyDataSetChanged()

            // Opens the full recent list without waiting for a result, so returning from it does
            // not reload this screen.
            requireView().findViewById<TextView>(R.id.btn_all_recent_journal).setOnClickListener {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        RecentJournalAllActivity::class.java
                    )
                )
            }


        } else {
            requireView().findViewById<LinearLayout>(R.id.view_recent_journal).visibility = View.GONE
        }
    }

    //item
    override fun onClickJournalCategory(
        view: View, dataJournalCategory: JournalCategory.Data.Category,
        position: Int
    ) {
        // A manual tap passes an empty id, unlike the deep-link path, which forwards
        // selectedJournalId.
        goToDetailJournal(dataJournalCategory, "")
    }

    private fun goToDetailJournal(
        dataJournalCategory: JournalCategory.Data.Category,
        name: String
    ) {
        // For a title "Self Love" the Firebase event becomes "click_journal_self_love"; a null
        // title gives "click_journal_null".
        val click = "Click Journal " + dataJournalCategory.title
        Helper.logFirebaseEvent(
            requireContext(),
            click.lowercase(Locale.getDefault()).replace(" ", "_"),
            click
        )
        Helper.sendAmplitude(
            requireContext(), "click_journal",
            "judul_kategori", dataJournalCategory.title.toString()
        )

        // The category is sent as a Parcelable under "journal" with request code 1; launched
        // through the activity, so the result goes to the activity's onActivityResult.
        requireActivity().startActivityForResult(
            Intent(context, DetailCategoryJournalActivity::class.java)
                .putExtra("journal", dataJournalCategory as Parcelable)
                .putExtra(
                    "id", name
                ), 1
        )
    }


    /**
     * The "tooltip_journal" flag is set to false before the tour starts, so the tour shows at most
     * once even if it then fails; it is skipped without a context or when the host activity is
     * finishing.
     */
    private fun showTooltip() {
        try {
            if (context == null) throw NullPointerException()
            if ((requireContext() as Activity).isFinishing) return
            if (Prefs.getBoolean("tooltip_journal", false)) {
                Prefs.putBoolean("tooltip_journal", false)
                showTooltipPage(0)
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Anchor ids for the tour steps, indexed by step; tooltipText must keep the same length and
     * order.
     */
    private val viewTooltip = arrayOf(
        R.id.view_topic_journal,
        R.id.btn_history
    )

    private val tooltipText = arrayOf(
        "Pilih salah satu topik Journal sesuai kebutuhan kamu di sini",
        "Journal yang sudah kamu selesaikan bisa kamu lihat di sini"
    )

    private fun showTooltipPage(pos: Int) {
        try {
            var anchorView: View? = null
            // Step 0 anchors to the topic section and opens above it (Gravity.TOP); step 1 anchors
            // to the history button and opens below it.
            anchorView = if (pos == 0) {
                requireActivity().findViewById(viewTooltip[pos])
            } else {
                requireActivity().findViewById(viewTooltip[pos])
            }
            val gravity = if (pos == 0) {
                Gravity.TOP
            } else {
                Gravity.BOTTOM
            }
            if (context == null) throw NullPointerException()
            if ((requireContext() as Activity).isFinishing) return
            // A missing anchor ends the tour silently, and the later steps are not shown either.
            if (anchorView == null) return
            val tooltip: SimpleTooltip = SimpleTooltip.Builder(activity)
                .anchorView(anchorView)
                .text(tooltipText[pos])
                .backgroundColor(resources.getColor(R.color.colorWhite))
                .arrowColor(resources.getColor(R.color.colorWhite))
                .textColor(resources.getColor(R.color.textColor))
                .gravity(gravity)
                .contentView(
                    R.layout.tooltip_custom_new,
                    R.id.tv_tooltip
                )
                .highlightShape(1)
                .animated(true)
                .transparentOverlay(false)
                .dismissOnOutsideTouch(false)
                .dismissOnInsideTouch(false)
                .focusable(true)
                .build()
            val button = tooltip.findViewById<Button>(R.id.btn_tooltip)
            // The existing layout params object is changed in place to make the button full width.
            val params: ViewGroup.LayoutParams = button.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Only the last step (pos 1 with two anchors) gets the closing label; earlier steps
            // keep the layout's default text.
            if (pos == viewTooltip.size - 1) {
                button.text = "Oke, paham"
            }
            tooltip.findViewById<View>(R.id.btn_tooltip)
                .setOnClickListener {
                    if (tooltip.isShowing) tooltip.dismiss()
                    val nextPos = pos + 1
                    // Each tap dismisses the current tooltip and opens the next one; after step 1,
                    // nextPos 2 is not below 2, so the tour ends.
                    if (nextPos < viewTooltip.size) showTooltipPage(nextPos)
                }
            tooltip.show()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for code 1 with RESULT_OK and a "wantJournal" extra; every other result is
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.extras != null) {
                    if (data.hasExtra("wantJournal")) {
                        // A result can arrive before onMain has created the presenter, so it is
                        // created here first to avoid an uninitialized lateinit access.
                        if (!::journalPresenter.isInitialized) {
                            journalPresenter =
                                JournalPresenter(requireContext(), this, requireActivity())
                        }
                        journalPresenter.getDataCategoryJournal()
                        journalPresenter.getDataJournal()
                    }
                }
            }
        }
    }

    /**
     * Tap handler from the recent adapter; opening from the fragment sends the code 1 result back
     * to onActivityResult here.
     */
    override fun OnClick(data: JournalIndex.DataResult, view: View) {
        startActivityForResult(
            Intent(getContext(), DetailJournalActivity::class.java)
                .putExtra("journal", data as Parcelable), 1
        )
    }

}
