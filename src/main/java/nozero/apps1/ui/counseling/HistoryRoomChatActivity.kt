/*
 * Shows the paged history of counseling sessions with one partner, choosing the client or the
 * psychologist flow from the "is_member" preference. onMain reads partnerId and creates the
 * presenter. initUI then requests page 1, attaches the adapter and wires the click and scroll
 * listeners. Each page comes back through setupDataCounselingClient or
 * setupDataCounselingPsychologist, and those callbacks reopen paging through isLoad. Clicking a
 * session goes to the presenter's open-room methods, while getRoomInfoClient and
 * getRoomInfoPsychologist fetch the room info and start ChatCounselingActivity in history mode.
 */
package nozero.apps1.ui.counseling

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.remote.QiscusApi
import kotlinx.android.synthetic.main.activity_history_room_chat.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.counseling.adapter.PsychologistCounselingAdapter
import nozero.apps1.utils.Helper
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Works as the View of HistoryRoomChatContract, and page, isLoad and historyCounselingArr carry
 * paging state between the scroll listener and the setup callbacks.
 */
class HistoryRoomChatActivity : BaseActivity(), View.OnClickListener, HistoryRoomChatContract.View{

    override fun getLayout(): Int = R.layout.activity_history_room_chat
    /**
     * Must be assigned before initUI runs, because initUI immediately asks this presenter for page
     * 1.
     */
    private lateinit var historyRoomChatPresenter: HistoryRoomChatPresenter
    /**
     * Stays empty when the Intent has no "partnerId" extra and is passed unchanged to every page
     * request.
     */
    private var partnerId : String = ""
    private lateinit var roomChatCounselingAdapter : PsychologistCounselingAdapter
    /**
     * Used only by the psychologist flow, where it accumulates rows across pages so a repeated id
     * replaces its earlier row instead of duplicating it.
     */
    private var historyCounselingArr: ArrayList<UserPackage> = arrayListOf()
    /**
     * Gates the bottom-of-list request: the scroll listener sets it false before asking for the
     * next page, and the setup callbacks set it back to realPage != lastPage.
     */
    private var isLoad : Boolean = true
    /**
     * Holds -1 until initUI sets it to 1, and is incremented once per accepted scroll request.
     */
    private var page : Int = -1
    /**
     * Collects the room-info requests so onDestroy can drop them and no callback reaches a
     * destroyed activity.
     */
    private val roomInfoSubscriptions = CompositeSubscription()

    companion object {
        private var instance: HistoryRoomChatActivity? = null

        // Lazily creates and caches one instance through the constructor; onMain never assigns it,
        // so it is a different object from the one started by an Intent.
        fun getInstance(): HistoryRoomChatActivity {
            if (instance == null) instance =
                HistoryRoomChatActivity()
            return instance!!
        }
    }


    override fun onMain(savedInstanceState: Bundle?) {
        if (intent.hasExtra("partnerId")){
            // The string template turns a null extra value into the text "null" rather than
            // leaving partnerId empty.
            partnerId = "${intent.getStringExtra("partnerId")}"
        }

        // Created before initUI because initUI issues the first request through it.
        historyRoomChatPresenter = HistoryRoomChatPresenter(this,this)

        initUI()
        setOnClick()
    }

    private fun initUI(){
        // Cleared so the psychologist merge starts from an empty list.
        historyCounselingArr = arrayListOf()
        val layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
        )
        rv_history_counseling.layoutManager = layoutManager
        rv_history_counseling.itemAnimator = DefaultItemAnimator()
        // Lets the list scroll inside its parent without its own nested scrolling.
        rv_history_counseling.isNestedScrollingEnabled = false
        roomChatCounselingAdapter =
            PsychologistCounselingAdapter(this)
        // Both flags put the shared adapter into its finished-session, room-chat mode.
        roomChatCounselingAdapter.isDone = true
        roomChatCounselingAdapter.isRoomChat = true
        page = 1
        // The same preference picks the data source here, the click and scroll wiring below, and
        // the placeholder text.
        if (Prefs.getBoolean("is_member", false)){
            historyRoomChatPresenter.getDataCounselingClient(
                page ,
                partnerId
            )
        }else{
            historyRoomChatPresenter.getDataCounselingPsychologist(
                page ,
                partnerId
            )
        }



        rv_history_counseling.adapter = roomChatCounselingAdapter
        if (Prefs.getBoolean("is_member", false)) {
            roomChatCounselingAdapter.setOnItemClickListener(object :
                PsychologistCounselingAdapter.OnItemClickListener {
                override fun onItemMemberListener(
                    position: Int,
                    data: Any,
                    nama: String,
                    image: String?,
                    duration: Int,
                    psi: String,
                    psikologData: PsychologistProfile?
                ) {
                    // The adapter is expected to pass a SessionHistory, and any other type makes
                    // this cast throw ClassCastException.
                    val session = data as SessionHistory
                    // Checked here because getRoomInfoClient later applies !! to qiscusRoomId, so
                    // a null id must never reach it.
                    if (session.qiscusRoomId == null) {
                        Helper.showToast(applicationContext, "Room konseling tidak ditemukan")
                    } else {
                        if (Helper.isLog())  Log.e("masuk sini","masuk sini item click"+session.qiscusRoomId)
                        historyRoomChatPresenter.clientOpenRoom(session,nama, image, duration, psi, psikologData)
                    }
                }

                override fun onItemClickListener(
                    position: Int,
                    data: Any,
                    user: User?,
                    duration: Int,
                    psi: String,
                    psikologData: PsychologistProfile?,
                    packageName: String?
                ) {
                }

            })
            rv_history_counseling.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // canScrollVertically(1) is false once the list is at its bottom. For example,
                    // page 1 of 3 sets isLoad true; reaching the bottom requests page 2 and holds
                    // isLoad false until the callback, so repeated scroll events send no
                    // duplicates.
                    if (!recyclerView.canScrollVertically(1) && isLoad) {
                        page++
                        isLoad = false
                        historyRoomChatPresenter.getDataCounselingClient(
                            page,
                            partnerId
                        )
                    }
                }
            })
        } else {
            roomChatCounselingAdapter.setOnItemClickListener(object :
                PsychologistCounselingAdapter.OnItemClickListener {
                override fun onItemClickListener(
                    position: Int,
                    data: Any,
                    user: User?,
                    duration: Int,
                    psi: String,
                    psikologData: PsychologistProfile?,
                    packageName: String?
                ) {
                    val session = data as SessionHistory
                    // Same guard as the client flow, protecting the !! on qiscusRoomId in
                    // getRoomInfoPsychologist.
                    if (session.qiscusRoomId == null) {
                        Helper.showToast(applicationContext, "Room konseling tidak ditemukan")
                    } else {
                        if (Helper.isLog())  Log.e("masuk sini","masuk sini item click"+session.qiscusRoomId)
                        historyRoomChatPresenter.psychologistOpenRoom(session, user, duration, psi, psikologData)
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
            rv_history_counseling.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Same paging rule as the client listener, but it requests psychologist data.
                    if (!recyclerView.canScrollVertically(1) && isLoad) {
                        page++
                        isLoad = false
                        historyRoomChatPresenter.getDataCounselingPsychologist(
                            page,
                            partnerId
                        )
                    }
                }
            })
        }
    }

    private fun setOnClick(){
        btn_back.setOnClickListener(this)
    }

    override fun onDestroy() {
        // Clears the pending room-info subscriptions before the activity is torn down.
        roomInfoSubscriptions.clear()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btn_back -> {
                onBackPressed()

            }
        }
    }

    override fun showProgressBar(show: Boolean) {
        if (show) {
            // Safe calls skip the update when the view is not available.
            progress_bar?.visibility = View.VISIBLE
        } else {
            progress_bar?.visibility = View.GONE
        }
    }

    /**
     * The isInet text is applied after the show branch, so for a member with show=true and
     * isInet=true the connection message replaces the empty-history message. Non-members keep the
     * empty-history text.
     */
    override fun showPlaceholder(show: Boolean, isInet: Boolean) {
        try {

            if (show) {
                rv_no_data?.visibility = View.VISIBLE
                if (Prefs.getBoolean("is_member", false)) {
                    tv_error.text =
                        "Kamu belum memiliki riwayat konseling dengan konselor/psikolog ini"
                } else {
                    tv_error.text = "Anda belum memiliki riwayat konseling dengan klien ini"
                }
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

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupDataCounselingPsychologist(
        list: ArrayList<UserPackage>,
        lastPage: Int,
        realPage: Int

    ) {
        // Only "konseling", "call" and "video" packages are kept. An entry whose id is already
        // present replaces that row in place, otherwise it is appended, so page order is
        // preserved.
        list.forEach {map-> if (map.packageType.equals("konseling") || map.packageType.equals("call") || map.packageType.equals("video")){
            // Replace an entry with the same id, otherwise append it
            if (historyCounselingArr.any { map.id == it.id }){
                // Finds the index of the first row with the same id.
                historyCounselingArr.set(historyCounselingArr.indexOf(historyCounselingArr.first { map.id == it.id }),map)
            }else{
                historyCounselingArr.add(map)
            }

            // Stores role_id from the first kept entry only while the stored value is 0; !! throws
            // if that entry has no user or roleId.
            if (Prefs.getInt("role_id", 0) == 0) Prefs.putInt(
                "role_id",
                map.user?.roleId!!
            )
        }

        }

        // For example, realPage 2 and lastPage 2 gives false, which stops further scroll requests.
        isLoad = realPage != lastPage
        // The whole accumulated list, not just this page, is handed to the adapter on every call.
        roomChatCounselingAdapter.addDataList(historyCounselingArr)
        roomChatCounselingAdapter.notifyDataSetChanged()
    }

    override fun setupDataCounselingClient(
        list: ArrayList<UserPackage>,
        lastPage: Int,
        realPage: Int
    ) {

        // Unlike the psychologist flow, this keeps only the current page's matching rows and does
        // no merge by id.
        var temp : ArrayList<UserPackage> = arrayListOf()

        for (map in list){
            if (map.packageType.equals("konseling") || map.packageType.equals("call") || map.packageType.equals("video")){
                temp.add(map)
            }
        }

        if (temp.size>1){
            // Sorts newest updatedAt first within this page only; a single row needs no sort.
            temp.sortByDescending { it.updatedAt }
        }


        roomChatCounselingAdapter.addDataList(temp)
        roomChatCounselingAdapter.notifyDataSetChanged()
        isLoad = realPage != lastPage
    }

    override fun getRoomInfoPsychologist(
        session : SessionHistory,user: User?, duration: Int, psi: String,  psychologistData: PsychologistProfile?
    ) {
        // subscribeOn(io) runs the room lookup off the main thread and observeOn(mainThread)
        // brings the result back for UI work. The subscription is added to roomInfoSubscriptions
        // so onDestroy can cancel it.
        roomInfoSubscriptions.add(QiscusApi.getInstance().getChatRoomInfo(session.qiscusRoomId!!.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (Helper.isLog())  Log.e("tag","sukses qiscuschatroom")
                            // The progress bar is hidden on both success and failure, and failure
                            // shows a toast instead of navigating.
                            showProgressBar(false)

                            directToChatPsychologist(
                                session,
                                it,
                                user,
                                duration,
                                    psi,
                                    psychologistData
                            )
                        },
                        {
                            if (Helper.isLog())  Log.e("Throwable2", "============== noted: conseling open " + it.message)
                            showProgressBar(false)
                            Helper.showToast(applicationContext, "Gagal masuk room konseling")
                        }
                ))
    }

    private fun directToChatPsychologist(
        session: SessionHistory?,
        qiscusChatRoom: QiscusChatRoom,
        user: User?,
        duration: Int,
        psi : String,
        psikologData: PsychologistProfile?
    ) {

        val senderEmail = Helper.getDecrypt("email")
        var memberEmail ="unknown"
        // Leaves memberEmail as the email of the member just before the sender's own entry, or
        // "unknown" when the list is empty or the sender comes first. If the sender is not found,
        // it is the last member's email.
        for (member in qiscusChatRoom.member){
            if (senderEmail == member.email){
                break
            }
            memberEmail = member.email
        }

            // Uses request code 1. user!! throws when no user came with the click, and user.link
            // then serves as the chat image.
            startActivityForResult(
                Intent(applicationContext, ChatCounselingActivity::class.java)
                    .putExtra("extra_chat_room", qiscusChatRoom)
                    .putExtra("extra_opponent_name", user!!.name)
                    .putExtra("extra_chat_status", "history")
                    .putExtra("extra_session_id", session?.id)
                    .putExtra("extra_session_title", session?.title)
                    .putExtra("extra_chat_time",
                        if (session?.status.equals("ongoing")) session?.startDate else "")
                    .putExtra("extra_chat_image",user.link)
                    .putExtra("extra_chat_duration",duration)
                    .putExtra("extra_chat_tipe",session?.packageType)
                    .putExtra("extra_chat_psikolog",psi)
                    .putExtra("selesai", true)
                    .putExtra("user", user)
                    .apply {
                        // "psikolog" is added only when profile data exists, so the receiver must
                        // handle it being absent.
                        if (psikologData!=null){
                            putExtra("psikolog",psikologData)
                        }
                    }
                ,1
            )
    }

    /**
     * Public entry that only delegates to getRoomInfoClient with the same arguments.
     */
    fun getQiscusRoomInfo(
        session: SessionHistory, name: String, image: String?, duration: Int, psi: String,  psychologistData: PsychologistProfile?
    ){
        getRoomInfoClient(session,name,image, duration, psi,  psychologistData)
    }

    override fun getRoomInfoClient(
        session: SessionHistory,nama: String, image: String?, duration: Int, psi: String,  psychologistData: PsychologistProfile?
    ) {
        // Same request, threading and cleanup as getRoomInfoPsychologist, but success leads to the
        // client chat screen.
        roomInfoSubscriptions.add(QiscusApi.getInstance().getChatRoomInfo(session.qiscusRoomId!!.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (Helper.isLog())  Log.e("tag","sukses qiscuschatroom roomchat")
                            showProgressBar(false)

                            directToChatClient(
                                session,
                                it,
                                nama,
                                image,
                                duration,
                                psi,
                                psychologistData
                            )
                        },
                        {
                            if (Helper.isLog())  Log.e("Throwable2", "============== noted: conseling open " + it.message)
                            showProgressBar(false)
                            Helper.showToast(applicationContext, "Gagal masuk room konseling")
                        }
                ))
    }

    /**
     * Mirrors directToChatPsychologist, except the opponent name and image come straight from the
     * arguments and no "user" extra is sent.
     */
    private fun directToChatClient(
        session: SessionHistory?,
        qiscusChatRoom: QiscusChatRoom,
        nama: String,
        image: String?,
        duration: Int,
        psi: String,
        psychologistData: PsychologistProfile?
    ) {

        val senderEmail = Helper.getDecrypt("email")
        var memberEmail ="unknown"
        for (member in qiscusChatRoom.member){
            if (senderEmail == member.email){
                break
            }
            memberEmail = member.email
        }
        // Uses request code 1 and the same extra keys as the psychologist path, so
        // ChatCounselingActivity reads both flows the same way.
        startActivityForResult(
            Intent(applicationContext, ChatCounselingActivity::class.java)
                .putExtra("extra_chat_room", qiscusChatRoom)
                .putExtra("extra_opponent_name", nama)
                .putExtra("extra_chat_status", "history")
                .putExtra("extra_session_id", session?.id)
                .putExtra("extra_session_title", session?.title)
                .putExtra(
                    "extra_chat_time",
                    if (session?.status.equals("ongoing")) session?.startDate else ""
                )
                .putExtra("extra_chat_image",image)
                .putExtra("extra_chat_duration",duration)
                .putExtra("extra_chat_tipe",session?.packageType)
                .putExtra("extra_chat_psikolog",psi)
                .putExtra("selesai", true)
                .apply {
                    if (psychologistData!=null){
                        putExtra("psikolog",psychologistData)
                    }
                }

            ,1
        )
    }
}
