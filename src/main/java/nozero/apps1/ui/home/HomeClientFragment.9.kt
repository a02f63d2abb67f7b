package nozero.apps1.ui.home

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.pixplicity.easyprefs.library.Prefs
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.util.Calendar
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.getFullDateFromDate3
import nozero.apps1.utils.Helper.Companion.getHourFromDate
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.logFirebaseEvent
import nozero.apps1.utils.Helper.Companion.sendAmplitude

class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick, RecentAdapter.Onclick, DialogClickListener,
    DialogVoucherClickListener, TimeAdapter.Onclick, LatihanAdapter.Onclick,
    JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {

    private lateinit var homePresenter: HomePresenter
    private var isHaveRecentCounseling = false
    private var isHaveRecentJournal = false
    private var selectedCategoryJournalId: String? = null
    private var selectedJournalId: String? = null

    private lateinit var waktuAdapter: TimeAdapter
    private lateinit var waktuList: ArrayList<MeditationTime.DataRecent>
    private var stageJam: String = ""

    private fun showTooltipMood(
        page: Int,
        viewTooltip: List<Int>,
        tooltipText: List<String>
    ) {
        // page indexes both viewTooltip and tooltipText, so the two lists must be the same length
        // and page must be below that length.
        var tooltip = SimpleTooltip.Builder(requireActivity())
            .anchorView(requireActivity().findViewById(viewTooltip[page]))
            .text(tooltipText[page])
            .gravity(Gravity.BOTTOM)
            .animated(false)
            .build()
        tooltip.show()

        // Tapping the current anchor dismisses its tooltip and moves to the next page. This
        // replaces any click listener already set on that anchor view.
        requireActivity().findViewById<RelativeLayout>(viewTooltip[page]).setOnClickListener {
            if (tooltip.isShowing) {
                tooltip.dismiss()
            }
            var finalPage = page + 1
            // The chain ends after the last page, or when the next anchor is not found in the
            // activity.
            if (finalPage < viewTooltip.size) {
                val nextLayout = requireActivity().findViewById<RelativeLayout>(viewTooltip[finalPage])
                if (nextLayout != null) {
                    // Scroll so the next tooltip's anchor is in view before showing it
                    if (!isHaveRecentCounseling && !isHaveRecentJournal) {
                        when (finalPage) {
                            1 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, 0)
                            2 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, 0)
                            3 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, nextLayout.bottom)
                            4 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, nextLayout.bottom + R.dimen.margin_except2)
                            5 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, nextLayout.bottom + R.dimen.margin_small)
                        }
                    } else {
                        when (finalPage) {
                            1 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, 0)
                            2 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, 0)
                            3 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, nextLayout.bottom)
                            4 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, nextLayout.bottom)
                            5 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, nextLayout.bottom + R.dimen.margin_except2)
                            6 -> requireView().findViewById<NestedScrollView>(R.id.ns_home)
                                .smoothScrollTo(0, nextLayout.bottom + R.dimen.margin_small)
                            else -> {}
                        }
                    }
                    // The 500 ms delay lets the smooth scroll settle before the next tooltip is
                    // anchored.
                    Handler().postDelayed({
                        showTooltipMood(finalPage, viewTooltip, tooltipText)
                    }, 500L)
                }
            }
        }
    }

    fun gotoMeditasi(source: String) {
        if (GlobalVar.getInstance().isPremium) {
            sendEvent2(
                "click_extend",
                source,
                "meditasi"
            )
        } else {
            sendEvent2(
                "click_buy",
                source,
                "meditasi"
            )
        }

        val intent = Intent(activity, BuyMeditationActivity::class.java)
        intent.putExtra("source", source)
        // This starts from the activity, not the fragment, so result code 9 arrives in the
        // activity's onActivityResult.
        requireActivity().startActivityForResult(intent, 9)
    }

    fun gotoKonseling(source: String) {
        sendEvent2("click_buy", source, "konseling")
        MainActivity.getInstance().gotoCounselingFragment(null)
    }

    override fun setupCurrentCounseling(
        list: ArrayList<SessionHistory>,
        lastPage: Int,
        realPage: Int
    ) {
        if (isLog()) {
            Log.e(
                "tag",
                "============ noted: setupCurrentCounseling $lastPage" + "====="
                    .plus(realPage)
            )
        }
        if (list.isNotEmpty()) {
            for (i in list) {
                if (isLog()) {
                    Log.e(
                        "tag",
                        "============ noted: size list arr " + list.size + "=====" + i.status
                    )
                }
                // Every ongoing or starting session writes roomMember, so the last matching
                // session in the list wins.
                if (i.status == "ongoing" || i.status == "starting") {
                    val qiscusRoomId = i.qiscusRoomId
                    GlobalVar.getInstance().roomMember = qiscusRoomId?.toLong()
                }

            }
        }
        // Pages are fetched one after another until realPage reaches lastPage. For example,
        // lastPage 3 and realPage 1 fetches page 2. The badge refreshes only once paging stops, or
        // when an empty page or lastPage 0 arrives.
        if (realPage != lastPage && lastPage != 0 && list.isNotEmpty()) {
            homePresenter.getDataCurrentCounseling(realPage + 1)
        } else {
            MainActivity.getInstance().refreshBadge(true)
        }
    }


    private fun cekDataMeditasiTime() {
        val c: Calendar = Calendar.getInstance()
        // The greeting uses the first word of the decrypted "user" value, or an empty string when
        // it is null.
        val names = (if (Helper.getDecrypt(
                "user"
            ) == null
        ) "" else Helper.getDecrypt(
            "user"
        )!!.split(" ")[0])
        requireView().findViewById<TextView>(R.id.tv_greeting).text =
            "Hai, $names"

        val resultTime = getHourFromDate(c.time)!!

        val jam = resultTime.split(":")

        if (isLog()) {
            Log.e("jam", "====== jam $jam")
        }

        stageJam = ""
        // The hour buckets are 5–8, 9–14 and 15–19, and everything else (20–4) falls to "malam".
        if (jam[0].toInt() in 5..8) {
            stageJam = "pagi"
            requireView().findViewById<TextView>(R.id.tv_header_time).text = "Meditasi Pagi Hari"
        } else if (jam[0].toInt() in 9..14) {
            stageJam = "siang"
            requireView().findViewById<TextView>(R.id.tv_header_time).text = "Meditasi Rehat Siang"
        } else if (jam[0].toInt() in 15..19) {
            stageJam = "sore"
            requireView().findViewById<TextView>(R.id.tv_header_time).text = "Meditasi Sore Hari "
        } else {
            stageJam = "malam"
            requireView().findViewById<TextView>(R.id.tv_header_time).text =
                "Meditasi Hening Malam"
        }

        // The hour is sent without a leading zero: "07" becomes "7".
        homePresenter.getRecomTime("" + jam[0].toInt())

        val sleepDate: String = Prefs.getString("sleep_date", "")

        // The sleep diary shows at most once per calendar date, and only between hours 4 and 19.
        if (sleepDate != getFullDateFromDate3(c.time)) {
            if (jam[0].toInt() in 4..19) {
                // tampilkan dialog notification
                Prefs.putString(
                    "sleep_date",
                    getFullDateFromDate3(c.time)
                )
                // The date is saved before the dialog opens, so closing it without answering still
                // counts as shown for today.
                showSleepDiary()
            }
        }

    }

    private fun showSleepDiary() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so only the close icon, No or Yes can dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_sleep_diary)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnYes: Button = dialog.findViewById(R.id.btn_yes)
        val btnNo: Button = dialog.findViewById(R.id.btn_no)
        val ivClose: ImageView = dialog.findViewById(R.id.iv_close)

        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        btnYes.setOnClickListener {
            dialog.dismiss()
            val bundle = Bundle()
            bundle.putString("categoryId", "37702423-e12f-4a79-a246-582d4c177579")
            bundle.putString("id", "61eba86f-58b1-40ab-a91b-e8f75df5f305")
            MainActivity.getInstance().gotoJournalFragment(bundle)
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun setupRekomTime(
        data: List<MeditationTime.DataRecent>,
        time: String
    ) {
        // Clearing first means an empty result leaves no stale items behind. timeMeditasi is
        // stored even when data is empty.
        waktuList.clear()
        GlobalVar.getInstance().timeMeditasi = time

        if (isLog()) {
            Log.e(
                "tag",
                "============= noted: setuprekomtime $time" + "===" + data.size
            )
        }
        if (data.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.shimmer_time).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.rv_time).visibility = View.VISIBLE
            waktuList.addAll(data)
            waktuAdapter.notifyDataSetChanged()
        } else {
            requireView().findViewById<LinearLayout>(R.id.rv_time).visibility = View.GONE
        }
        // The scroll listener is attached only when there are more than two items.
        if (waktuList.size > 2) {
            setRecyclerViewScrollListener4()
        }
    }

    override fun OnClick(recent: MeditationTime.DataRecent, view: View) {
        // The event name is lowercased with spaces turned into underscores, for example "Click
        // Meditasi pagi" becomes "click_meditasi_pagi".
        logFirebaseEvent(
            requireContext(),
            "Click Meditasi $stageJam".lowercase(Locale.getDefault()).replace(" ", "_"),
            "Click Meditasi $stageJam"
        )
        sendAmplitude(
            requireContext(), "click_meditasi_waktu", "waktu", stageJam
        )
        val bundle = Bundle()
        bundle.putString("meditasiId", "" + recent.meditationClass.id)
        bundle.putString("categoryId", "" + recent.meditationClass.categoryId)
        bundle.putString("source", "meditasi_waktu")
        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    override fun setupJurnal(list: List<JournalIndex.DataResult>) {
        if (!list.isNullOrEmpty()) {
            // Entries are walked in status order. A later matching entry overwrites the title,
            // progress and selected ids of an earlier one.
            for (data in list.sortedBy { it.status }) {
                if (data.totalHistory != null) {
                    // A journal counts as in progress when it has history, status "p", and
                    // totalHistory is partway through a pass of totalPages. totalPages must be
                    // non-null and non-zero here, or the remainder throws.
                    if (data.totalHistory!! > 0 && (data.totalHistory!! % data.totalPages!! > 0 && data.status == "p")) {
                        requireView().findViewById<RelativeLayout>(R.id.layout_recent).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ln_lanjutkan_journal).visibility =
                            View.VISIBLE
                        isHaveRecentJournal = true

                        requireView().findViewById<TextView>(R.id.tv_next_journal).text =
                            data.title
                        // Progress is the remainder within the current pass. For example,
                        // totalHistory 7 and totalPages 5 shows "2/5".
                        requireView().findViewById<TextView>(R.id.tv_next_journal_progress).text =
                            (data.totalHistory?.rem(data.totalPages!!)).toString() + "/" + data.totalPages
                        requireView().findViewById<LinearProgressIndicator>(R.id.indicator_next_journal).progress =
                            (data.totalHistory?.rem(data.totalPages!!))!!
                        requireView().findViewById<LinearProgressIndicator>(R.id.indicator_next_journal).max =
                            data.totalPages!!
                        selectedJournalId = data.id
                        selectedCategoryJournalId = data.categoryId
                    } else {
                        // isHaveRecentJournal ends up reflecting only the last entry with a
                        // non-null totalHistory. This branch does not hide the layout.
                        isHaveRecentJournal = false
                    }
                }
            }

        }
    }

    private fun detectScroll() {
        if (requireView().findViewById<NestedScrollView>(R.id.ns_home) != null) {
            requireView().findViewById<NestedScrollView>(R.id.ns_home)
                .setOnScrollChangeListener(
                    { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                        if (isHaveRecentCounseling || isHaveRecentJournal) {
                            // The header box hides past 50 px of scroll only when a recent
                            // counseling or journal section exists.
                            if (scrollY > 50) {
                                requireView().findViewById<LinearLayout>(R.id.layout_header_box).visibility =
                                    View.GONE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.layout_header_box).visibility =
                                    View.VISIBLE
                            }
                        }

                        // A new delayed check is posted on every scroll event. Each one re-shows
                        // the header box if rv_mood's first fully visible item is past position 0.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val mLinearLayoutManager: LinearLayoutManager =
                                requireView().findViewById<RecyclerView>(R.id.rv_mood)
                                    .layoutManager as LinearLayoutManager
                            val posCurrentVisible: Int = mLinearLayoutManager
                                .findFirstCompletelyVisibleItemPosition()
                            if (isLog())
                                Log.e(
                                    "pos",
                                    "=================== pos $posCurrentVisible"
                                )
                            if (posCurrentVisible > 0) {
                                requireView().findViewById<LinearLayout>(R.id.layout_header_box).visibility =
                                    View.VISIBLE
                            }
                        }, 700)

                        // Past 300 px the toolbar switches to bg_toolbar, and at or below that it
                        // returns to top_round.
                        if (scrollY > 300) {
                            requireView().findViewById<RelativeLayout>(R.id.rl_toolbar_scroll).background =
                                ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.bg_toolbar,
                                    null
                                )
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.rl_toolbar_scroll).setBackgroundResource(
                                R.drawable.top_round
                            )
                        }
                    }
                )
        }

    }


}
