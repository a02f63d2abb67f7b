/*
 * Shows a user's finished counseling packages for one selected day, with a horizontal strip of
 * that month's days and before/after buttons that move between months. The three date controls
 * (day strip, before button, after button) follow the same sequence. Each one sets selectedDate,
 * resets page to 1, empties the accumulated list and asks FinishCounselingPresenter for a page.
 * changeDate splits selectedDate into year, month and day strings, so selectedDate must be updated
 * before every request. The presenter answers through the view callbacks: setupKonselingSelesai
 * merges each page, and scrolling to the bottom requests the next page until isLoad turns false.
 * Tapping an item goes through the presenter, and getRoomInfo then loads the chat room and starts
 * ChatCounselingActivity.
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
import kotlinx.android.synthetic.main.activity_finish_counseling.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.counseling.adapter.FilterDayHistoryAdapter
import nozero.apps1.ui.counseling.adapter.PsychologistCounselingAdapter
import nozero.apps1.utils.Helper
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as the presenter's view, handles the back and month buttons, and receives day picks from
 * FilterDayHistoryAdapter.
 */
class FinishCounselingActivity : BaseActivity(), FinishCounselingContract.View, View.OnClickListener, FilterDayHistoryAdapter.OnClick {
    /**
     * Holds packages from every page loaded for the current date, keyed by id. clearDataHistory
     * replaces it with a new list whenever the date changes.
     */
    private var clientCounselingArr: ArrayList<UserPackage> = ArrayList()
    private lateinit var finishCounselingPresenter: FinishCounselingPresenter
    private lateinit var finishCounselingAdapter: PsychologistCounselingAdapter
    private var filterDayArr = ArrayList<Date>()
    private lateinit var filterDayHistoryAdapter: FilterDayHistoryAdapter
    /**
     * Assigned in init before any fetch. Every request derives its year, month and day from this
     * value.
     */
    private lateinit var selectedDate: Date
    /**
     * Stays -1 until init sets it to 1. Date changes reset it to 1, and each bottom-of-list scroll
     * adds one.
     */
    private var page = -1
    /**
     * Turns false when the last page has arrived, which stops the scroll listener from requesting
     * more.
     */
    private var isLoad = true
    /**
     * Collects the room-info requests so that onDestroy can unsubscribe any still running.
     */
    private val roomInfoSubscriptions = CompositeSubscription()

    override fun getLayout(): Int {
        return R.layout.activity_finish_counseling
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // The presenter must exist before init, because init issues the first fetch.
        finishCounselingPresenter = FinishCounselingPresenter(this, this)
        init()
    }

    private fun init() {
        clientCounselingArr = ArrayList()
        val mLayManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycle_konseling_selesai.layoutManager = mLayManager
        recycle_konseling_selesai.itemAnimator = DefaultItemAnimator()
        recycle_konseling_selesai.isNestedScrollingEnabled = false

        finishCounselingAdapter = PsychologistCounselingAdapter(this)
        finishCounselingAdapter.isDone = true

        selectedDate = Date()
        // Formats the month name in Indonesian, followed by the year, for the header.
        val simpleDateFormat = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
        val tanggal = simpleDateFormat.format(selectedDate)
        tvBulan.text = tanggal

        //start init recyclerview filter date
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        // Starts from day 1 and adds one day at a time until the month changes, so a 30-day month
        // yields 30 entries. Each entry keeps the current time of day, which lets indexOf below
        // find selectedDate exactly.
        calendar.set(Calendar.DATE, 1)
        val today = calendar.get(Calendar.MONTH)
        while (today == calendar.get(Calendar.MONTH)) {
            filterDayArr.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
        filterDayHistoryAdapter = FilterDayHistoryAdapter(filterDayArr, this)
        rv_filter_day.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_filter_day.adapter = filterDayHistoryAdapter
        filterDayHistoryAdapter.selectedDate = selectedDate
        // Scrolls to two positions before today, so the selected day is not pinned to the left
        // edge.
        rv_filter_day.scrollToPosition(filterDayArr.indexOf(selectedDate) - 2)
        filterDayHistoryAdapter.notifyDataSetChanged()
        //end recycle view

        btn_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.graycard)
        img_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.grayaf)

        page = 1
        val date = changeDate()
        // Passes year, 1-based month and day as zero-padded strings, all taken from changeDate.
        finishCounselingPresenter.getDataSesiSelesai(page, date[0], date[1], date[2])

        recycle_konseling_selesai.adapter = finishCounselingAdapter
        finishCounselingAdapter.setOnItemClickListener(object : PsychologistCounselingAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, data: Any, user: User?, duration: Int, psi: String, psikologData: PsychologistProfile?, packageName: String?) {
                // Assumes the adapter hands over a SessionHistory; any other type throws
                // ClassCastException.
                val sessionHistory = data as SessionHistory
                // Without a room id the item shows a toast and nothing is sent to the presenter.
                if (sessionHistory.qiscusRoomId == null) {
                    Helper.showToast(applicationContext, "Room konseling tidak ditemukan")
                    return
                }
                if (Helper.isLog()) Log.e("masuk sini", "masuk sini item click" + sessionHistory.qiscusRoomId)
                finishCounselingPresenter.counselingOpen(sessionHistory, user, duration, psi, psikologData)
            }

            override fun onItemMemberListener(position: Int, data: Any, nama: String, image: String?, duration: Int, psi: String, psikologData: PsychologistProfile?) {}
        })
        btn_back.setOnClickListener(this)
        recycle_konseling_selesai.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false only once the list can scroll no further down.
                if (!recyclerView.canScrollVertically(1)) {
                    //it has reached the bottom of the recyclerview
                    // The progress bar shows while a page request is pending, so no second one
                    // starts then.
                    if (!isLoad || progress_bar.visibility == View.VISIBLE) return
                    // The page number is advanced before the request, and the request's date comes
                    // from the current selectedDate.
                    page += 1
                    val date = changeDate()
                    finishCounselingPresenter.getDataSesiSelesai(page, date[0], date[1], date[2])
                }
            }
        })
        btn_before.setOnClickListener(this)
        btn_after.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Throws if the click arrives with a null view.
        val id = v!!.id
        if (id == R.id.btn_back) {
            onBackPressed()
        } else if (id == R.id.btn_before) {
            val date = changeDate()
            val today = Calendar.getInstance()
            if (date[1].toInt() - 1 == 1) {
                today.set(Calendar.MONTH, 12)
                today.set(Calendar.YEAR, date[0].toInt() - 1)
            } else {
                // Converts the 1-based month to Calendar's 0-based field, then steps back one
                // month. add clamps the day, so day 31 becomes day 30 when the earlier month has
                // 30 days.
                today.set(Calendar.MONTH, date[1].toInt() - 1)
                today.set(Calendar.YEAR, date[0].toInt())
                today.set(Calendar.DATE, date[2].toInt())
                today.add(Calendar.MONTH, -1)
            }
            // Resetting the list and page before the fetch prevents pages from the old month from
            // merging with the new one.
            clearDataHistory()
            finishCounselingAdapter.notifyDataSetChanged()
            page = 1
            selectedDate = today.time
            // Rebuilds the day strip for the month now selected, using the same day-1-to-month-end
            // loop as init.
            filterDayArr.clear()
            val calendar = Calendar.getInstance()
            calendar.time = selectedDate
            calendar.set(Calendar.DATE, 1)
            val month = calendar.get(Calendar.MONTH)
            while (month == calendar.get(Calendar.MONTH)) {
                filterDayArr.add(calendar.time)
                calendar.add(Calendar.DATE, 1)
            }
            filterDayHistoryAdapter.selectedDate = selectedDate
            filterDayHistoryAdapter.notifyDataSetChanged()
            val newDate = changeDate()
            finishCounselingPresenter.getDataSesiSelesai(page, newDate[0], newDate[1], newDate[2])
            val simpleDateFormat = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
            val tanggal = simpleDateFormat.format(selectedDate)
            tvBulan.text = tanggal
            if (Helper.isLog()) Log.e("tag", "====== noted: invalidate $tanggal====$selectedDate====$date")
            // Any earlier month can move forward, so the after button gets its active colours
            // back.
            btn_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.capsule)
            img_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorAccent)
        } else if (id == R.id.btn_after) {
            val todayDate = Date()
            val date = changeDate()
            val dateSekarang = Calendar.getInstance()
            // date[1] is 1-based, so it is turned into the 0-based MONTH and then moved one month
            // forward from the selected one; add pins the day to the target month's last day.
            dateSekarang.set(Calendar.YEAR, date[0].toInt())
            dateSekarang.set(Calendar.MONTH, date[1].toInt() - 1)
            dateSekarang.set(Calendar.DATE, date[2].toInt())
            dateSekarang.add(Calendar.MONTH, 1)
            // Compares months as year*12+month using the deprecated Date getters. Both sides share
            // the same base, so the move is allowed only when the target month is not later than
            // the current month.
            if (dateSekarang.time.year * 12 + dateSekarang.time.month <= todayDate.year * 12 + todayDate.month) {
                clearDataHistory()
                finishCounselingAdapter.notifyDataSetChanged()
                page = 1
                // Clamps to now when the moved day lies in the future. For example, if day 20 is
                // selected and today is day 10 of the next month, the selection becomes today
                // rather than day 20.
                selectedDate = if (dateSekarang.time >= todayDate) todayDate else dateSekarang.time
                val calendar = Calendar.getInstance()
                calendar.time = selectedDate
                calendar.set(Calendar.DATE, 1)
                val today = calendar.get(Calendar.MONTH)
                filterDayArr.clear()
                while (today == calendar.get(Calendar.MONTH)) {
                    filterDayArr.add(calendar.time)
                    calendar.add(Calendar.DATE, 1)
                }
                filterDayHistoryAdapter.selectedDate = selectedDate
                filterDayHistoryAdapter.notifyDataSetChanged()
                val newDate = changeDate()
                finishCounselingPresenter.getDataSesiSelesai(page, newDate[0], newDate[1], newDate[2])
                val simpleDateFormat = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
                val tanggal = simpleDateFormat.format(selectedDate)
                tvBulan.text = tanggal

                // Greys the after button again once the current month is reached, since moving
                // further is refused.
                if (selectedDate.month == todayDate.month && selectedDate.year == todayDate.year) {
                    btn_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.graycard)
                    img_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.grayaf)
                } else {
                    btn_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.capsule)
                    img_after.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.colorAccent)
                }
            }
        }
    }

    /**
     * Picks a day within the shown month. The list resets to page 1 and is fetched for that day,
     * and the strip only moves its highlight.
     */
    override fun onClickChoose(v: View, date: Date, position: Int) {
        clearDataHistory()
        page = 1
        selectedDate = date
        filterDayHistoryAdapter.selectedDate = selectedDate
        val newDate = changeDate()
        finishCounselingPresenter.getDataSesiSelesai(page, newDate[0], newDate[1], newDate[2])
        filterDayHistoryAdapter.notifyDataSetChanged()
    }

    /**
     * Any exception from showing or hiding the dialog is printed and swallowed instead of reaching
     * the caller.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) showDialog() else hideDialog()
        } catch (x: Exception) {
            x.printStackTrace()
        }

    }

    /**
     * This visibility is also read by the scroll listener as the "request pending" signal.
     */
    override fun showProgressBar(show: Boolean) {
        if (show) {
            progress_bar.visibility = View.VISIBLE
        } else {
            progress_bar.visibility = View.GONE
        }
    }

    /**
     * Merges one page into the accumulated list and refreshes the adapter, the header counts and
     * the paging flag.
     */
    override fun setupKonselingSelesai(list: ArrayList<UserPackage>, lastPage: Int, realPage: Int) {
        for (uDataApi in list) {
            // Only packages of type konseling, call or video are kept; all others are skipped.
            if (uDataApi.packageType != "konseling" && uDataApi.packageType != "call" && uDataApi.packageType != "video") continue
            // A package already present is replaced at its existing index, so a repeated id
            // updates in place instead of duplicating.
            val isExist = clientCounselingArr.any { it.id == uDataApi.id }
            if (isExist) {
                var found: UserPackage? = null;
                for (cPackage in clientCounselingArr) {
                    if (cPackage.id == uDataApi.id) {
                        found = cPackage;
                        break;
                    }
                }
                val ind = clientCounselingArr.indexOf(found)
                clientCounselingArr[ind] = uDataApi
            } else {
                clientCounselingArr.add(uDataApi)
            }
            // Stores the role id only while the stored value is still 0. It throws if the
            // package's user or roleId is null.
            if (Prefs.getInt("role_id", 0) == 0) Prefs.putInt("role_id", uDataApi.user?.roleId!!)
        }

        // For example, with lastPage 3, the response for page 3 sets isLoad false and paging
        // stops.
        isLoad = if (realPage == lastPage) {
            false
        } else {
            true
        }
        if (Helper.isLog()) Log.e("konselingSelesaiAdapter", "konselingSelesaiAdapter===" + clientCounselingArr.size)
        finishCounselingAdapter.addDataList(clientCounselingArr)
        finishCounselingAdapter.notifyDataSetChanged()

        // The header row appears only when the adapter holds data; clearDataHistory and the
        // placeholder hide it.
        if (finishCounselingAdapter.data.size() > 0)
            ln_top.visibility = View.VISIBLE

        tv_client.text = "${finishCounselingAdapter.data.size()} klien"

        // Counts closed sessions against all sessions across packages. For example, one package
        // with 3 sessions (2 closed) and another with 1 closed session gives "3/4".
        var counter = 0
        var sesiCounter = 0
        for (itm in clientCounselingArr) {
            if (itm.sessionHistory != null) {
                for (shd in itm.sessionHistory) {
                    if (shd.status == "closed") {
                        counter++
                    }
                }
                sesiCounter += itm.sessionHistory.size
            }
        }
        tv_total.text = "$counter/$sesiCounter total sesi terselesaikan"
    }

    override fun showPlaceholder(show: Boolean, isInet: Boolean) {
        try {
            if (show) {
                // With no data, the placeholder shows and the header row is hidden.
                rv_no_data?.visibility = View.VISIBLE
                ln_top.visibility = View.GONE
            } else
                rv_no_data?.visibility = View.GONE

            // The connection message is set only when isInet is true and the stored is_member flag
            // is true.
            if (isInet && Prefs.getBoolean("is_member", false)) {
                try {
                    tv_error.text = "Silahkan cek koneksi internet Anda"
                } catch (x: Exception) {
                    x.printStackTrace()
                }
            }
        } catch (x: Exception) {
            x.printStackTrace()
        }
    }

    /**
     * Opens the chat screen in history mode for the tapped session. It throws if the room, user or
     * session is null.
     */
    private fun directToChat(session: SessionHistory?, qiscusChatRoom: QiscusChatRoom?, user: User?, duration: Int, psi: String, psikologi: PsychologistProfile?) {
        val emailInLocal = Helper.getDecrypt("email")
        for (member in qiscusChatRoom!!.member) {
            if (emailInLocal != member.email) {
                break
            }
        }
        // A start time is passed only for ongoing sessions; every other status sends an empty
        // string.
        val intent = Intent(applicationContext, ChatCounselingActivity::class.java)
                .putExtra("extra_chat_room", qiscusChatRoom)
                .putExtra("extra_opponent_name", user!!.name)
                .putExtra("extra_chat_status", "history")
                .putExtra("extra_session_id", session!!.id)
                .putExtra("extra_session_title", session.title)
                .putExtra("extra_chat_time", if (session.status == "ongoing") session.startDate else "")
                .putExtra("extra_chat_image", user.link)
                .putExtra("extra_chat_duration", duration)
                .putExtra("extra_chat_tipe", session.packageType)
                .putExtra("extra_chat_psikolog", psi)
                .putExtra("selesai", true)
                .putExtra("user", user)
        // The psychologist profile is added only when one was supplied.
        if (psikologi != null) {
            intent.putExtra("psikolog", psikologi)
        }
        startActivityForResult(intent, 1)
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    fun changeDate(): List<String> {
        // Uses the default locale. Splitting on "-" gives year, zero-padded month (1-based) and
        // zero-padded day, e.g. "03" and "05" for the fifth day of the third month.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val string_date = sdf.format(selectedDate)
        return string_date.split("-")
    }

    override fun getRoomInfo(session: SessionHistory, user: User?, duration: Int, psi: String, psikologData: PsychologistProfile?) {
        // The room id is parsed with toLong before subscribing, so a null or non-numeric id throws
        // right away. The lookup runs on the IO scheduler and its result is delivered on the main
        // thread.
        roomInfoSubscriptions.add(QiscusApi.getInstance()
                .getChatRoomInfo(session.qiscusRoomId!!.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ __qiscus_chatRoom: QiscusChatRoom ->
                    if (Helper.isLog()) Log.e("tag", "sukses qiscuschatroom")
                    // The dialog is hidden on both success and failure before the screen navigates
                    // or shows the toast.
                    showProgressDialog(false)
                    directToChat(session, __qiscus_chatRoom, user, duration, psi, psikologData)
                }) { th: Throwable ->
                    if (Helper.isLog()) Log.e("Throwable2", "============== noted: conseling open " + th.message)
                    showProgressDialog(false)
                    Helper.showToast(applicationContext, "Gagal masuk room konseling")
                })
    }

    override fun onDestroy() {
        // Clearing the subscriptions first keeps a late room-info result from opening a chat after
        // this activity is gone.
        roomInfoSubscriptions.clear()
        super.onDestroy()
    }

    fun getQiscusRoomInfo(session: SessionHistory, user: User?, duration: Int, psi: String, psikologData: PsychologistProfile?) {
        // Public pass-through to getRoomInfo with the same arguments.
        getRoomInfo(session, user, duration, psi, psikologData)
    }

    private fun clearDataHistory() {
        ln_top.visibility = View.GONE
        // Assigns a new list instead of clearing the old one, so any list object handed to
        // addDataList earlier is not emptied here.
        clientCounselingArr = ArrayList()
        finishCounselingAdapter.clearData()
    }

    companion object {
        private lateinit var instance: FinishCounselingActivity

        /**
         * Creates an instance through the constructor on the first call and returns that same
         * object on every later call. Nothing in this class assigns the running activity to it.
         */
        fun getInstance(): FinishCounselingActivity {
            if (!::instance.isInitialized) {
                instance = FinishCounselingActivity()
            }
            return instance
        }
    }
}
