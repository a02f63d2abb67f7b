/*
 * Shows the user's finished counseling sessions one calendar month at a time, with buttons that
 * step the month back or forward, and opens a session's chat when one is tapped. The fragment
 * holds the selected month and a page number, and asks HistoryCounselingPresenter for a page using
 * a "yyyy-MM" key built by changeDate. The presenter answers through setupKonselingSelesai, which
 * filters, sorts and appends the rows to the adapter and re-opens paging. A tap goes to
 * presenter.counselingOpen; getRoomInfo, when called back, fetches the chat room from QiscusApi
 * and directToChat launches ChatCounselingActivity with the session's details as extras.
 */
package nozero.apps1.ui.counseling

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.remote.QiscusApi
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_history_counseling.*
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.counseling.adapter.PsychologistCounselingAdapter
import nozero.apps1.utils.Helper
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HistoryCounselingFragment : BaseFragment(), View.OnClickListener,
    HistoryCounselingContract.View {


    private lateinit var konselingSelesaiAdapter: PsychologistCounselingAdapter
    private lateinit var selesaiPresenter: HistoryCounselingPresenter
    private var klienKonselingArr = ArrayList<UserPackage>()
    /**
     * Paging gate: set false as soon as a further page is requested, and set true again only by
     * setupKonselingSelesai when the page just returned is not the last one, so scrolling at the
     * bottom sends at most one request at a time.
     */
    private var isLoad = true
    /**
     * Holds -1 until init sets it to 1; the scroll listener raises it by one and both month
     * buttons reset it to 1.
     */
    private var page = -1
    /**
     * Only the year and month of this date matter; changeDate turns it into the request key and
     * tvBulan shows it. It starts at the current month.
     */
    private var selectedMonth = Date()

    override fun getLayout(): Int {
        return R.layout.fragment_history_counseling
    }

    override fun onMain(view: View, savedInstanceState: Bundle?) {
        // The presenter must exist before init runs, because init sends the first page request.
        selesaiPresenter = HistoryCounselingPresenter(context, this)
        init()
        setOnClick()
    }

    private fun setOnClick() {
        btn_before.setOnClickListener(this)
        btn_after.setOnClickListener(this)
    }

    private fun init() {

        klienKonselingArr = ArrayList()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycle_konseling_selesai.layoutManager = layoutManager
        recycle_konseling_selesai.itemAnimator = DefaultItemAnimator()
        recycle_konseling_selesai.isNestedScrollingEnabled = false
        konselingSelesaiAdapter = PsychologistCounselingAdapter(requireContext())
        konselingSelesaiAdapter.isDone = true

        // Indonesian locale, so tvBulan shows the full Indonesian month name followed by the
        // four-digit year.
        val sdf = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
        val bulan = sdf.format(selectedMonth)

        tvBulan.text = bulan

        // The list opens on the current month, so the forward button starts with the grey tints;
        // the onClick branches swap them.
        btn_after.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.graycard
        )
        img_after.backgroundTintList = ContextCompat.getColorStateList(
            requireContext(),
            R.color.grayaf
        )

        page = 1
        // changeDate returns year then month, so this destructuring gives e.g. "2024" and "03",
        // which are sent as "2024-03".
        var (visibleTahun, visibleBulan) = changeDate()
        selesaiPresenter.getDataKonselingSelesai(page, "$visibleTahun-$visibleBulan")
        recycle_konseling_selesai.adapter = konselingSelesaiAdapter
        konselingSelesaiAdapter.setOnItemClickListener(object :
            PsychologistCounselingAdapter.OnItemClickListener {
            override fun onItemClickListener(
                position: Int,
                data: Any,
                user: User?,
                duration: Int,
                psi: String,
                psikologData: PsychologistProfile?,
                packageName: String?
            ) {}

            override fun onItemMemberListener(
                position: Int,
                data: Any,
                nama: String,
                image: String?,
                duration: Int,
                psi: String,
                psikologData: PsychologistProfile?
            ) {
                // Rows from this screen are treated as SessionHistory; a row without a chat room
                // id only gets a toast and no request is made.
                val history = data as SessionHistory
                if (history.qiscusRoomId == null) {
                    Helper.showToast(requireContext(), "Room konseling tidak ditemukan")
                    return
                }
                if (Helper.isLog()) {
                    Log.e("masuk sini", "masuk sini item click${history.qiscusRoomId}")
                }

                // The presenter decides how to open the room; getRoomInfo below is the View
                // callback that does the fetch.
                selesaiPresenter.counselingOpen(history, nama, image, duration, psi, psikologData)
            }
        })

        recycle_konseling_selesai.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once the list cannot scroll further down, i.e.
                // the last row is shown.
                if (!recyclerView.canScrollVertically(1)) {
                    if (isLoad) {
                        isLoad = false
                        // Page goes up before the request, e.g. from 1 to 2, and uses the same
                        // month key as the page before it.
                        page += 1
                        var (visibleTahun, visibleBulan) = changeDate()

                        selesaiPresenter.getDataKonselingSelesai(page, "$visibleTahun-$visibleBulan")
                    }
                }
            }
        })

    }


    override fun showProgressDialog(show: Boolean) {
        if (show) {
            progress_bar?.visibility = View.VISIBLE
        } else {
            progress_bar?.visibility = View.GONE
        }
    }

    override fun setupKonselingSelesai(
        list: ArrayList<UserPackage>,
        lastPage: Int,
        realPage: Int
    ) {

        // Only packageType "konseling", "call" or "video" is kept; every other type returned by
        // the presenter is dropped before display.
        val newList = ArrayList<UserPackage>()
        for (item in list) {
            if (item.packageType == "konseling" || item.packageType == "call" || item.packageType == "video") {
                newList.add(item)
            }
        }

        // The two sorts run in sequence and the second is stable, so the final order is newest
        // startSession first, with equal startSession values ordered by newest startDate.
        if (newList.size > 1) newList.sortByDescending { it.startDate }
        if (newList.size > 1) newList.sortByDescending { it.startSession }

        // Each page is appended to what the adapter already holds; the month buttons call
        // clearData first so months never mix.
        konselingSelesaiAdapter.addDataList(newList)
        konselingSelesaiAdapter.notifyDataSetChanged()

        // The empty view is decided by everything in the adapter, not just this page, so an empty
        // later page leaves earlier rows showing.
        if (konselingSelesaiAdapter.getData().size() > 0) {
            rv_no_data?.visibility = View.GONE
        } else {
            rv_no_data?.visibility = View.VISIBLE
        }
        // When realPage equals lastPage, isLoad stays false and further bottom scrolls request
        // nothing until a month change delivers a non-final page.
        isLoad = realPage != lastPage
    }

    /**
     * Toggles the empty view; the connection message goes into tv_error only when isInet is true
     * and the "is_member" preference is set.
     */
    override fun showPlaceholder(show: Boolean, isInet: Boolean) {
        try {
            if (show) {
                rv_no_data?.visibility = View.VISIBLE
            } else {
                rv_no_data?.visibility = View.GONE
            }
            if (isInet) {
                if (Prefs.getBoolean("is_member", false)) {
                    try {
                        tv_error.text = "Silahkan cek koneksi internet Anda"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike showProgressDialog, this uses progress_bar without a safe call, so it expects the
     * view to still exist.
     */
    override fun showProgressBar(show: Boolean) {
        if (show) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }


    /**
     * Needs a non-null room and session; both are force-unwrapped. The member loop leaves nothing
     * behind, so the opponent shown comes only from nama.
     */
    private fun directToChat(session: SessionHistory?, qiscusChatRoom: QiscusChatRoom?, nama: String, image: String?, duration: Int, psi: String, psikologData: PsychologistProfile?){
        val decrypt = Helper.getDecrypt("email")
        // Walks the members until one whose email differs from the current user's
        for (member in qiscusChatRoom!!.member) {
            if(decrypt != member.email){
                break
            }
        }

        // "extra_chat_status" is fixed to "history" and "selesai" to true; "extra_chat_time"
        // carries startDate only when the session status is "ongoing", otherwise an empty string.
        val intent = Intent(requireActivity(), ChatCounselingActivity::class.java).putExtra(
            "extra_chat_room",
            qiscusChatRoom
        ).putExtra(
            "extra_opponent_name",
            nama
        ).putExtra(
            "extra_chat_status", "history"
        ).putExtra(
            "extra_session_id",
            session!!.id
        ).putExtra(
            "extra_session_title",
            session.title
        ).putExtra(
            "extra_chat_time", if (session.status == "ongoing")
                session.startDate
            else
                ""
        ).putExtra(
            "extra_chat_image", image
        ).putExtra(
            "extra_chat_duration", duration
        ).putExtra(
            "extra_chat_tipe", session.packageType
        ).putExtra(
            "extra_chat_psikolog", psi
        ).putExtra("selesai",true
        )

        // The psychologist profile extra is added only when one was passed in, so the activity may
        // receive no "psikolog" extra.
        if (psikologData != null) intent.putExtra("psikolog", psikologData)

        // Started with request code 1 so a result can come back to this fragment.
        startActivityForResult(intent, 1)

    }


    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun getRoomInfo(session: SessionHistory, nama: String, image: String?, duration: Int, psi: String, psikologData: PsychologistProfile?) {

        // The room id is converted to Long and force-unwrapped; onItemMemberListener has already
        // stopped null ids before the presenter is asked.
        QiscusApi.getInstance()
            .getChatRoomInfo(session.qiscusRoomId?.toLong()!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ qiscusChatRoom ->
                if(Helper.isLog()) {
                    Log.e("tag", "sukses qiscuschatroom ")
                }
                showProgressDialog(false)
                // The fetch finishes on the main thread possibly after the fragment has left its
                // activity; isAdded prevents requireActivity from failing then.
                if (isAdded) directToChat(session, qiscusChatRoom, nama, image, duration, psi, psikologData)
            }, { throwable ->
                if(Helper.isLog()){
                    Log.e("tag", "============== noted: conseling open ${throwable.message}")
                }
                showProgressDialog(false)
                Log.e("tag", "============== noted: conseling open Gagal masuk room konseling ${throwable.message}")
                // context may be null after detach, so the toast is skipped in that case.
                context?.let { Helper.showToast(it, "Gagal masuk room konseling") }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_before -> {
                val currentDate = changeDate()

                // Steps back one month from the selected month
                val calendar: Calendar = Calendar.getInstance()
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                // Only true for month "02": year minus one with month index 12 rolls the lenient
                // Calendar forward to January of the shown year, so February becomes January.
                if (currentDate[1].toInt() - 1 == 1){
                    calendar.set(Calendar.MONTH, 12)
                    calendar.set(Calendar.YEAR, currentDate[0].toInt() - 1)
                }else{
                    // Calendar months are zero-based while changeDate gives 1-based ones, so "05"
                    // sets May and subtracting one gives April; "01" gives index 0 minus one,
                    // December of the year before.
                    calendar.set(Calendar.MONTH, currentDate[1].toInt() - 1)
                    calendar.set(Calendar.YEAR, currentDate[0].toInt())
                    calendar.add(Calendar.MONTH, -1)
                }



                // The adapter is emptied before the request so the new month's first page does not
                // land under the old month's rows.
                klienKonselingArr = ArrayList()
                konselingSelesaiAdapter.clearData()
                konselingSelesaiAdapter.notifyDataSetChanged()
                page = 1
                selectedMonth = calendar.time
                var (visibleTahun, visibleBulan) = changeDate()
                selesaiPresenter.getDataKonselingSelesai(page, "$visibleTahun-$visibleBulan")

                val sdf = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
                val bulan = sdf.format(selectedMonth)

                tvBulan.text = bulan

                if (Helper.isLog()) {
                    Log.e("tag", "====== noted: invalidate $bulan====${selectedMonth}====$currentDate")
                }

                // After stepping back the shown month is earlier than the current one, so the
                // forward button gets its active tints.
                btn_after.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.capsule
                )
                img_after.backgroundTintList = ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.colorPrimary
                )
            }

            R.id.btn_after -> {
                val date = Date()
                val currentDate = changeDate()

                val calendar: Calendar = Calendar.getInstance()
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                // The 1-based month is used as a zero-based index, which moves one month forward:
                // "03" sets index 3, April.
                calendar.set(Calendar.MONTH, currentDate[1].toInt())
                calendar.set(Calendar.YEAR, currentDate[0].toInt())
                // The new month is applied only when Helper.isAfterDate returns zero or less for
                // the candidate month against now; otherwise the click does nothing.
                val isCheck = Helper.isAfterDate(calendar.time, date)
                if (isCheck <= 0) {
                    klienKonselingArr = ArrayList()
                    konselingSelesaiAdapter.clearData()
                    konselingSelesaiAdapter.notifyDataSetChanged()
                    page = 1
                    selectedMonth = calendar.time
                    var (visibleTahun, visibleBulan) = changeDate()

                    selesaiPresenter.getDataKonselingSelesai(page, "$visibleTahun-$visibleBulan")
                    val sdf = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
                    val bulan = sdf.format(selectedMonth)

                    tvBulan.text = bulan

                    // Compares year and month only; reaching the current month greys the forward
                    // arrow again.
                    if (SimpleDateFormat("yyyy-MM").format(selectedMonth) == SimpleDateFormat("yyyy-MM").format(
                            date
                        )
                    ) {
                        btn_after.backgroundTintList = ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.capsule
                        )
                        img_after.backgroundTintList = ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.grayaf
                        )
                    } else {
                        btn_after.backgroundTintList = ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.capsule
                        )
                        img_after.backgroundTintList = ContextCompat.getColorStateList(
                            requireContext(),
                            R.color.colorPrimary
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns exactly two strings, the four-digit year and the zero-padded 1-based month, e.g.
     * ["2024", "03"]; callers index [0] and [1] or destructure in that order.
     */
    fun changeDate(): List<String> {
        val visible = SimpleDateFormat("yyyy-MM").format(selectedMonth)
        val parts = visible.split("-")
        return parts
    }





}
