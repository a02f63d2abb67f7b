/*
 * Shows a psychologist's list of client counseling packages, loads it page by page through the
 * presenter, and opens a chat room when an active session is tapped or when a room id arrives in
 * the fragment arguments. The presenter calls back into setupCounselingClient once per page, and
 * the clients are merged into psychologistClientArr until the last page. After that the adapter is
 * filled and, if any package is not instant, a strip of start dates is built that narrows the
 * list. setChatRoomBadge later overlays unread counts and last-message times from chat rooms onto
 * the same cached clients. Opening a session fetches room info asynchronously and then checks that
 * this psychologist is still a room member before starting the chat screen.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.remote.QiscusApi

import java.text.ParseException
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.counseling.adapter.FilterDayCounselingAdapter
import nozero.apps1.ui.counseling.adapter.PsychologistCounselingAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.setting.NotificationActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class PsychologistFragment : BaseFragment(), PsychologistContract.View, View.OnClickListener,
    FilterDayCounselingAdapter.OnClick {

    /**
     * Built in onMain, but getDataClient also creates it when it is called before onMain has run.
     */
    private lateinit var psychologistPresenter: PsychologistPresenter
    /**
     * Merged cache of clients from every page fetched so far; entries are keyed by UserPackage.id,
     * so a repeated id replaces the earlier entry instead of adding another.
     */
    private var psychologistClientArr = ArrayList<UserPackage>()
    lateinit var psychologistCounselingAdapter: PsychologistCounselingAdapter
    private lateinit var filterDayCounselingAdapter: FilterDayCounselingAdapter
    /**
     * Package name from the last tapped item, forwarded as the package_name extra when the chat
     * screen is started.
     */
    private var tempPackageName = ""

    /**
     * Room id taken from the arguments; once its session is opened after a full load, it is reset
     * to 0 so later reloads don't open it again.
     */
    var chatId: Long = 0

    /**
     * Distinct start dates for the day strip, rebuilt by setFilterDay; clients without a date are
     * listed under the sentinel "0000-00-00".
     */
    private var dayFilterArray = mutableListOf<String>()
    /**
     * Date chosen on the day strip; empty until setFilterDay first picks one, and kept across
     * reloads while some client still has that date.
     */
    private var selectedDayFilter = ""
    /**
     * Holds the room-info requests so onDestroy can unsubscribe them and their callbacks no longer
     * touch a destroyed fragment.
     */
    private val roomInfoSubscriptions = CompositeSubscription()

    override fun getLayout(): Int {
        return R.layout.fragment_counseling_psychologist
    }

    override fun onMain(view: View, savedInstanceState: Bundle?) {
        // Sets the sort choice to 0 on first use, so filter_chat always holds one of the values 0
        // to 3 that onFilterPressed maps to its radio buttons.
        if (Prefs.getInt("filter_chat", -1) == -1) {
            Prefs.putInt("filter_chat", 0)
        }

        arguments?.let {
            chatId = it.getLong("extra_room_id")
        }

        MainActivity.getInstance().updateStatusBar(this)

        // The presenter must exist before init and getDataClient run, because both route their
        // work through it.
        psychologistPresenter = PsychologistPresenter(context, this, activity as Activity)

        init()

        initTooltipNotif()

        requireView().findViewById<RelativeLayout>(R.id.btn_refresh).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_filter).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.view_history)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_profile)
            .setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.close_notif)
            .setOnClickListener(this)

        // Loads page 1; the following pages are requested from setupCounselingClient.
        getDataClient(false)
        MainActivity.getInstance().refreshBadge(false)

        (activity as MainActivity).setFragmentRefreshListener(object :
            MainActivity.FragmentRefreshListener {
            // Reloads only if the fragment currently in the rv_content container is this class, so
            // a refresh fired while another screen is shown does nothing here.
            override fun onRefresh() {
                val fragment =
                    requireActivity().supportFragmentManager.findFragmentById(R.id.rv_content)
                if (fragment is PsychologistFragment) {
                    if (Helper.isLog()) Log.e("tag", "======\u0020refreshchat\u0020onactivity\u0020wantback")
                    getDataClient(false)
                }
            }
        })
    }

    private fun init() {
        psychologistCounselingAdapter = PsychologistCounselingAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recycle_konseling_berlangsung).adapter =
            psychologistCounselingAdapter

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycle_konseling_berlangsung)
        Helper.setRecycleViewVertical(recyclerView, requireContext())
        psychologistCounselingAdapter.setOnItemClickListener(object : PsychologistCounselingAdapter.OnItemClickListener {
            override fun onItemClickListener(
                position: Int,
                data: Any,
                user: User?,
                duration: Int,
                psi: String,
                psikologData: PsychologistProfile?,
                packageName: String?
            ) {
                // Kept for directToChat, which runs later after the room-info request returns.
                tempPackageName = packageName.toString()
                val session = data as SessionHistory
                // Only sessions in ongoing, starting or closed state open a room; any other status
                // shows a waiting toast.
                if (session.status == "ongoing" || session.status == "starting" || session.status == "closed") {
                    psychologistPresenter.counselingOpen(session, user, duration, psi)
                } else {
                    Helper.showToast(requireContext(), "Masih menunggu member")
                }
            }

            override fun onItemMemberListener(
                position: Int,
                data: Any,
                nama: String,
                image: String?,
                duration: Int,
                psi: String,
                psikologData: PsychologistProfile?
            ) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_filter -> {
                onFilterPressed()
            }

            R.id.btn_refresh -> {
                if (Helper.isLog()) Log.e("tag","========\u0020refreshchat\u0020tombol\u0020refresh")
                getDataClient(true)
            }

            R.id.view_history -> {
                Helper.sendAmplitude(requireContext(),"view_history_konseling","role", "psikolog")
                Helper.logFirebaseEvent(requireContext(), "click_riwayat_konseling", "Click Riwayat Konseling")
                val intent = Intent(activity, FinishCounselingActivity::class.java)
                // Launched from the activity, so the result goes to the activity's
                // onActivityResult rather than to this fragment.
                requireActivity().startActivityForResult(intent, 9)
            }

            R.id.btn_profile -> {
                val intent = Intent(activity, ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }

            R.id.close_notif -> {
                Prefs.putBoolean("tooltip_notif_hide", true)
                requireView().findViewById<LinearLayout>(R.id.ln_notif).visibility = View.GONE
            }
        }
    }

    fun getDataClient(isRefresh: Boolean) {
        // Guards the case where the host activity calls this before onMain has built the
        // presenter.
        if (!this::psychologistPresenter.isInitialized) {
            psychologistPresenter = PsychologistPresenter(context, this, activity as Activity)
        }
        // The adapter is lateinit, so clearing it before init has run throws; the exception is
        // caught and the load still starts.
        try {
            psychologistCounselingAdapter.clearData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (Helper.isLog()) Log.e("onresume", "======= noted: onresume 1")
        // Always starts at page 1, which makes setupCounselingClient reset its cache and the room
        // id list.
        psychologistPresenter.getDataCounselingClient(1, isRefresh)
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    override fun showProgressBar(show: Boolean) {
        // requireView throws once the view is gone; the catch keeps a late presenter callback from
        // crashing.
        try {
            val isProgress = requireView().findViewById<ProgressBar>(R.id.progress_bar_loading) != null
            if (isProgress) {
                if (show) {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar_loading).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar_loading).visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showPlaceholder(show: Boolean, isInet: Boolean) {
        try {
            if (show) {
                // An empty state also drops the cached clients, so the day strip below is hidden.
                psychologistClientArr.clear()
                requireView().findViewById<RelativeLayout>(R.id.rv_no_data).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rv_no_data).visibility = View.GONE
            }
            // isInet selects the connectivity message; otherwise the strip's visibility follows
            // whether any clients are cached.
            if (isInet) {
                requireView().findViewById<TextView>(R.id.tv_error).text =
                    "Silahkan cek koneksi internet Anda"
            } else {
                if (psychologistClientArr.isEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.rv_filter_day).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rv_filter_day).visibility =
                        View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tv_error).text =
                    "Anda sedang tidak memiliki sesi konseling aktif. Seluruh sesi konseling aktif dengan klien akan ditampilkan di halaman ini."
            }
        } catch (e: Exception) {
        }
    }

    @Throws(ParseException::class)
    override fun setupCounselingClient(list: List<UserPackage>, lastPage: Int, realPage: Int, isRefresh: Boolean) {
        // Page 1 or an empty cache starts over: the cache, the adapter and the global room id list
        // are all reset before this page is merged.
        if (psychologistClientArr.isEmpty() || realPage == 1) {
            // only for first page and first time
            psychologistClientArr = ArrayList()
            psychologistCounselingAdapter.clearData()
            GlobalVar.getInstance().roomClient = ArrayList()
        }

        for (up in list) {
            val cache = psychologistClientArr.find { it.id == up.id }
            if (cache != null) {
                // client sudah tercache
                val idx = psychologistClientArr.indexOf(cache)
                psychologistClientArr[idx] = up
            } else {
                // tambah client
                psychologistClientArr.add(up)
            }
            // role id untuk jaga" jika ada role id yang tidak terbaca
            if (Prefs.getInt("role_id", 0) == 0) {
                Prefs.putInt("role_id", up.user!!.roleId)
            }

            // Collects the chat room ids of ongoing or starting sessions into the global
            // roomClient list, skipping ids already in it, so each room appears once across all
            // pages.
            if (up.sessionHistory != null) {
                for (itDetail in up.sessionHistory!!) {
                    if (itDetail.status == "ongoing" || itDetail.status == "starting") {
                        var sama = false
                        for (l in GlobalVar.getInstance().roomClient) {
                            if (l == itDetail.qiscusRoomId?.toLong()) {
                                sama = true
                            }
                        }
                        if (!sama && itDetail.qiscusRoomId != null) {
                            GlobalVar.getInstance().roomClient.add(itDetail.qiscusRoomId?.toLong()!!)
                        }
                    }
                }
            }
        }

        // Pages are chained: with lastPage 3, page 1 asks for page 2, page 2 asks for page 3, and
        // page 3 runs the else branch. An empty page also stops the chain early.
        if (realPage != lastPage && list.isNotEmpty()) {
            // repeat gets client data for all
            psychologistPresenter.getDataCounselingClient(realPage + 1, isRefresh)
        } else {
            dayFilterArray.clear()
            // gabung disini
            psychologistCounselingAdapter.clearData()
            psychologistCounselingAdapter.addDataList(psychologistClientArr)

            // Opens the room passed in the arguments once all pages are merged, but only if its
            // session is ongoing or starting.
            for (up in psychologistClientArr) {
                for (h in up.sessionHistory!!) {
                    if (h.qiscusRoomId != null && h.qiscusRoomId!!.toLong() == chatId) {
                        if (h.status == "ongoing" || h.status == "starting") {
                            psychologistPresenter.counselingOpen(
                                h,
                                up.user,
                                up.`package`?.duration!!,
                                up.`package`?.psychologType.toString()
                            )
                            chatId = 0
                        }
                    }
                }
            }

            if (isRefresh) MainActivity.getInstance().refreshBadge(false)

            psychologistCounselingAdapter.notifyDataSetChanged()
            psychologistCounselingAdapter.updateData(psychologistClientArr)

            // filter per tanggal
            val filterInstant = psychologistClientArr.any { it.`package`?.isInstant == false }
            if (filterInstant) {
                // fitur filter
                setFilterDay()
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_filter_day).visibility = View.GONE
            }
        }
    }

    @Throws(ParseException::class)
    private fun setFilterDay() {
        requireView().findViewById<RecyclerView>(R.id.rv_filter_day).visibility = View.VISIBLE

        // ============================ filter day part
        for (up in psychologistClientArr) {
            // Every session is checked, so a client with several active sessions keeps the start
            // date of the last one in its list.
            for (h in up.sessionHistory!!) {
                if (h.status == "starting" || h.status == "open" || h.status == "ongoing") {
                    if (h.startDate != null) {
                        up.dateFilter = Helper.formatDate5(h.startDate.toString())
                    }
                }
            }
        }
        dayFilterArray.clear()
        // One entry per client, so the list is never empty here: setFilterDay only runs when at
        // least one client exists, and that keeps first() below from failing.
        for (up in psychologistClientArr) {
            if (up.dateFilter != null && up.dateFilter != "") {
                dayFilterArray.add(up.dateFilter.toString())
            } else {
                dayFilterArray.add("0000-00-00")
            }
        }

        // Removes duplicates while keeping the first occurrence of each date.
        val seen = HashSet<String>()
        val list = ArrayList<String>()
        for (stringItem in dayFilterArray) {
            if (seen.add(stringItem)) {
                list.add(stringItem)
            }
        }
        dayFilterArray = list.toMutableList()

        // mengurutkan date
        dayFilterArray = dayFilterArray.sortedBy { it }.toMutableList()

        filterDayCounselingAdapter = FilterDayCounselingAdapter(dayFilterArray, this)
        requireView().findViewById<RecyclerView>(R.id.rv_filter_day).layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_filter_day).adapter =
            filterDayCounselingAdapter

        // Picks the first date on the first build or when there is only one date; later checks
        // fall back to it when the previous choice no longer matches any client.
        if (selectedDayFilter == "") selectedDayFilter = dayFilterArray.first()
        if (dayFilterArray.size == 1) selectedDayFilter = dayFilterArray.first()

        val exist = psychologistClientArr.any { it.dateFilter == selectedDayFilter }
        if (!exist) selectedDayFilter = dayFilterArray.first()
        filterDayCounselingAdapter.selectedDate = selectedDayFilter

        if (selectedDayFilter != "") {
            // auto scroll pada date
            filterDayCounselingAdapter.selectedDate = selectedDayFilter
            requireView().findViewById<RecyclerView>(R.id.rv_filter_day).scrollToPosition(
                dayFilterArray.indexOf(selectedDayFilter)
            )
        }

        // set data pada filter date pertama
        val arrListClient = ArrayList(psychologistClientArr.filter {
            if (selectedDayFilter == "0000-00-00") it.dateFilter == null
            else it.dateFilter.toString() == selectedDayFilter
        })
        psychologistCounselingAdapter.updateData(arrListClient)

        filterDayCounselingAdapter.notifyDataSetChanged()
    }

    private fun directToChat(
        session: SessionHistory?,
        qiscusChatRoom: QiscusChatRoom?,
        user: User?,
        duration: Int,
        psi: String
    ) {
        // Membership is decided by comparing the decrypted stored email with the room members'
        // emails; if the room has been handed to another psychologist, a toast is shown instead of
        // the chat.
        val emailPsikolog = Helper.getDecrypt("email")
        val isMember = qiscusChatRoom!!.member.any { emailPsikolog == it.email }
        if (isMember) {
            // apabila psikolog masih room terkini

            val emailOpponent = qiscusChatRoom.member.firstOrNull { emailPsikolog != it.email }?.email ?: ""
            val time = ""

            val activity = requireActivity()
            val intent = Intent(activity, ChatCounselingActivity::class.java)
                .putExtra("extra_chat_room", qiscusChatRoom)
                .putExtra("extra_opponent_name", user!!.name)
                .putExtra("extra_chat_status", session!!.status)
                .putExtra("extra_session_id", session.id)
                .putExtra("extra_session_title", session.title)
                .putExtra(
                    "extra_chat_time",
                    if (session.status == "ongoing") {
                        session.actualStartedAt
                    } else {
                        time
                    }
                )
                .putExtra("extra_chat_image", user.link)
                .putExtra("extra_chat_duration", duration)
                .putExtra("extra_chat_tipe", session.packageType)
                .putExtra("extra_chat_psikolog", psi)
                .putExtra("user", user)
                .putExtra("package_name", tempPackageName)
                .putExtra("extra_opponent_email", emailOpponent)
            // Started from the activity, so the chat screen's result is delivered to the activity.
            activity.startActivityForResult(intent, 2)
            println("sessionid=" + session.id)
        } else {
            // apabila psikolog sudah bukan sebagai psikolog chat terkini

            Helper.showToast(requireContext(), "Room\u0020chat\u0020telah\u0020dipindahkan\u0020ke\u0020psikolog\u0020lain")
        }
    }

    /**
     * Overlays chat-room state onto the cached clients and then redraws; if the global update flag
     * is set, a full reload from page 1 is started first and the flag is cleared.
     */
    fun setChatRoomBadge(qiscusChatRoom: List<QiscusChatRoom>) {
        if (GlobalVar.getInstance().isUpdateCounseling) {
            getDataClient(true)
            GlobalVar.getInstance().isUpdateCounseling = false
        }
        if (psychologistClientArr.isNotEmpty()) {
            for (up in psychologistClientArr) {
                // Each client's room id, unread count and last time are cleared first, so values
                // from earlier calls don't remain when a room is missing from the new list.
                up.qiscusRoomId = null
                up.unreadCount = 0
                up.latestDate = null
                for (itDetail in up.sessionHistory!!) {
                    // For closed sessions only the last message time is copied, so messages that
                    // arrive after the session ended still update the client's time.
                    if (itDetail.status == "closed") {
                        if (Helper.isLog()) Log.e("tag","========= noted: adapter session closed ${itDetail.title?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}====${up.user?.name}")
                        for (itList in qiscusChatRoom) {
                            if (itDetail.qiscusRoomId != null && itDetail.qiscusRoomId!!.toLong() == itList.id) {
                                // khusus client (untuk terima pesan setelah konseling berakhir dengan client)
                                up.latestDate = itList.lastComment.time
                            }
                        }
                    }
                    // For ongoing or starting sessions, the room id, unread count and last message
                    // time are all taken from the matching room; a later matching session
                    // overwrites an earlier one.
                    if (itDetail.status == "ongoing" || itDetail.status == "starting") {
                        if (Helper.isLog()) Log.e("tag","========= noted: adapter session ${itDetail.title?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }}====${up.user?.name}")
                        for (itList in qiscusChatRoom) {
                            if (itDetail.qiscusRoomId != null && itDetail.qiscusRoomId!!.toLong() == itList.id) {
                                up.qiscusRoomId = itDetail.qiscusRoomId!!.toLong()
                                up.unreadCount = itList.unreadCount
                                up.latestDate = itList.lastComment.time
                            }
                        }
                    }
                }
            }
        }
        psychologistCounselingAdapter.notifyDataSetChanged()

        // Re-applies the selected day so the adapter shows the same subset as before the badge
        // update.
        val filterInstant = psychologistClientArr.any { it.`package`?.isInstant == false }
        if (filterInstant) {
            // set data pada filter date pertama
            val arrListClient = ArrayList(psychologistClientArr.filter {
                if (selectedDayFilter == "0000-00-00") it.dateFilter == null
                else it.dateFilter.toString() == selectedDayFilter
            })
            psychologistCounselingAdapter.updateData(arrListClient)
        }
    }

    fun getQiscusRoomInfo(
        session: SessionHistory,
        user: User?,
        duration: Int,
        psi: String
    ) {
        getRoomInfo(session, user, duration, psi)
    }

    /**
     * Fetches room info on the io scheduler and handles the result on the main thread; both
     * branches hide the progress dialog, then either open the chat or show a failure toast.
     */
    override fun getRoomInfo(
        session: SessionHistory,
        user: User?,
        duration: Int,
        psi: String
    ) {
        // The session's room id is force-unwrapped, so this must only be called for sessions that
        // have one.
        roomInfoSubscriptions.add(QiscusApi.getInstance().getChatRoomInfo(session.qiscusRoomId!!.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    showProgressDialog(false)
                    directToChat(session, it, user, duration, psi)
                },
                {
                    showProgressDialog(false)
                    context?.let { it1 -> Helper.showToast(it1, "Gagal\u0020masuk\u0020room\u0020konseling") }
                }
            ))
    }

    override fun onDestroy() {
        // clear unsubscribes pending room-info requests, so their callbacks can't call
        // requireActivity on a destroyed fragment.
        roomInfoSubscriptions.clear()
        super.onDestroy()
    }

    private fun onFilterPressed() {
        val dialogEr = Dialog(requireContext())
        dialogEr.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Not cancelable, so the dialog closes only through the back or next buttons.
        dialogEr.setCancelable(false)
        dialogEr.setContentView(R.layout.custom_filter)
        dialogEr.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val back = dialogEr.findViewById<LinearLayout>(R.id.btn_back)
        val next = dialogEr.findViewById<Button>(R.id.btn_next)

        val rgFilter = dialogEr.findViewById<RadioGroup>(R.id.rg_filter)
        val rbNewest = dialogEr.findViewById<RadioButton>(R.id.rb_filter_newest)
        val rbDate = dialogEr.findViewById<RadioButton>(R.id.rb_filter_date)
        val rbName = dialogEr.findViewById<RadioButton>(R.id.rb_filter_name)
        val rbOngoing = dialogEr.findViewById<RadioButton>(R.id.rb_filter_ongoing)

        // Preselects the radio button for the stored choice; this happens before the change
        // listener is attached, so it does not fire the listener.
        val radioSelected = Prefs.getInt("filter_chat",0)
        when (radioSelected) {
            0 -> rbNewest.isChecked = true
            1 -> rbDate.isChecked = true
            2 -> rbName.isChecked = true
            3 -> rbOngoing.isChecked = true
        }

        back.setOnClickListener {
            dialogEr.dismiss()
        }
        // Updated only by the change listener below; any unmatched id keeps the previous value.
        var sortInt = 0
        rgFilter.setOnCheckedChangeListener { _, checkedId ->
            sortInt = when (checkedId) {
                R.id.rb_filter_newest -> {
                    0
                }
                R.id.rb_filter_date -> {
                    1
                }
                R.id.rb_filter_name -> {
                    2
                }
                R.id.rb_filter_ongoing -> {
                    3
                }
                else -> sortInt
            }
            next.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
            next.isEnabled = true
        }
        next.setOnClickListener {
            dialogEr.dismiss()

            // Stores the choice under filter_chat, then pushes the day-filtered list to the
            // adapter again through updateData.
            Prefs.putInt("filter_chat",sortInt)
            // Creates the adapter if init has not run yet, so updateData below has an adapter to
            // work on.
            if (!this::psychologistCounselingAdapter.isInitialized) {
                psychologistCounselingAdapter = PsychologistCounselingAdapter(requireContext())
            }
            if (psychologistClientArr.isEmpty()) {
                psychologistClientArr = ArrayList()
            }

            // filter tanggal
            val arrListClient = ArrayList(psychologistClientArr.filter {
                if (selectedDayFilter == "0000-00-00") it.dateFilter == null
                else it.dateFilter.toString() == selectedDayFilter
            })
            psychologistCounselingAdapter.updateData(arrListClient)
        }

        dialogEr.show()
    }

    /**
     * Called by the day strip's adapter when a date chip is tapped; it stores the date so later
     * reloads and badge updates keep it.
     */
    override fun onClickChoose(v: View, selectedDate: String, position: Int) {
        selectedDayFilter = selectedDate
        filterDayCounselingAdapter.selectedDate = selectedDayFilter
        val arrListClient = ArrayList(psychologistClientArr.filter {
            if (selectedDayFilter == "0000-00-00") it.dateFilter == null
            else it.dateFilter.toString() == selectedDayFilter
        })
        psychologistCounselingAdapter.updateData(arrListClient)

        filterDayCounselingAdapter.notifyDataSetChanged()
    }
    /**
     * Builds the notification tip text with a tappable link that opens the notification settings
     * screen, and hides the whole tip once the user has closed it.
     */
    private fun initTooltipNotif() {
        val desc = "Dapatkan informasi terbaru Kalma langsung dari WhatsApp atau Email Anda. Aktifkan"
        val spannable: Spannable = SpannableString(desc)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(requireContext(),NotificationActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorPrimary)
                ds.isUnderlineText = true
            }
        }
        // The span runs from offset 73 to the end, which covers only the last word of desc; if the
        // text changes, the offset has to change with it.
        spannable.setSpan(clickableSpan, 73, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for the TextView to pass taps to the ClickableSpan.
        requireView().findViewById<TextView>(R.id.tv_notif_desc).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.tv_notif_desc).text = spannable
        // Closing the tip sets tooltip_notif_hide in onClick, so it stays hidden on later visits.
        if (Prefs.getBoolean("tooltip_notif_hide",false)) {
            requireView().findViewById<LinearLayout>(R.id.ln_notif).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ln_notif).visibility = View.VISIBLE
        }
    }
}
