/*
 * Runs a counseling chat screen on a Qiscus chat room and links the chat SDK with the app's own
 * counseling REST endpoints. Comments are read from the local data store and the Qiscus server,
 * merged, sorted newest first and passed to the view. Outgoing messages are shown at once, saved
 * locally, sent, and their Rx subscriptions are kept in pendingTask until success or failure sets
 * their stored state. SDK EventBus events and QiscusChatRoomEventHandler callbacks are filtered by
 * the current room and forwarded to the view on the UI thread. The constructor registers on
 * EventBus and resolves room; detachView sets room to null, so calls that use room!! must come
 * before it.
 */
package nozero.apps1.ui.counseling

import android.content.Context
import android.util.Log

import androidx.core.util.Pair

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.QiscusCore
import com.qiscus.sdk.chat.core.data.local.QiscusCacheManager
import com.qiscus.sdk.chat.core.data.model.QiscusAccount
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.data.model.QiscusRoomMember
import com.qiscus.sdk.chat.core.data.remote.QiscusApi
import com.qiscus.sdk.chat.core.data.remote.QiscusPusherApi
import com.qiscus.sdk.chat.core.data.remote.QiscusResendCommentHelper
import com.qiscus.sdk.chat.core.event.QiscusClearCommentsEvent
import com.qiscus.sdk.chat.core.event.QiscusCommentDeletedEvent
import com.qiscus.sdk.chat.core.event.QiscusCommentReceivedEvent
import com.qiscus.sdk.chat.core.event.QiscusCommentResendEvent
import com.qiscus.sdk.chat.core.event.QiscusMqttStatusEvent
import com.qiscus.sdk.chat.core.presenter.QiscusChatRoomEventHandler
import com.qiscus.sdk.chat.core.util.QiscusAndroidUtil

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.api.ClientInterface
import nozero.apps1.data.model.assessment.HistoryAssessmentSession
import nozero.apps1.data.model.counseling.ChatAttachmentResponse
import nozero.apps1.data.model.counseling.TemplateChatResponse
import nozero.apps1.data.model.response.DetailSessionResponse
import nozero.apps1.utils.Helper

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Presenter for one chat room; it is both the view's action listener and the state listener of its
 * own QiscusChatRoomEventHandler, which receives typing and delivered/read changes.
 */
class ChatCounselingPresenter(mContext: Context?, mView: ChatCounselingContract.View, mRoom: QiscusChatRoom) : QiscusPresenter<ChatCounselingContract.View?>(mView), ChatCounselingContract.UserActionListener, QiscusChatRoomEventHandler.StateListener {
    /**
     * Orders comments newest first by comparing rhs.time to lhs.time; times 10 and 20 sort as 20,
     * 10. A comment with a null time throws here.
     */
    private val commentComparator = { lhs: QiscusComment, rhs: QiscusComment -> rhs.time!!.compareTo(lhs.time) }
    /**
     * Client from ApiUrl.getApi, used for session detail, assessment history, templates and
     * uploads; the start and end calls build a separate getApi2 client each time.
     */
    var apiClient: ClientInterface
    /**
     * Nullable because detachView clears it; event handlers and loaders dereference it with !!, so
     * they assume the presenter is still attached.
     */
    private var room: QiscusChatRoom?
    private val context: Context?
    private var qiscusAccount: QiscusAccount
    /**
     * Maps each comment in flight to its send subscription so cancelPendingComment can stop the
     * request; success and failure both remove the entry.
     */
    private var pendingTask: MutableMap<QiscusComment, Subscription>?
    private var roomEventHandler: QiscusChatRoomEventHandler?
    override fun loadComments(count: Int) {
        // Two sources feed the view: the local store and the server. Each emits a (room, comments)
        // pair, so view.initRoomData can run twice, first with whichever source answers first. The
        // null filter drops the null that getInitRoomData emits after a server error, so local
        // data still reaches the view.
        Observable
                .merge<Pair<QiscusChatRoom, List<QiscusComment>>>(getInitRoomData(), getLocalComments(count)
                        .map { qiscusComments: List<QiscusComment>? -> Pair.create(room, qiscusComments) })
                .filter { qiscusChatRoomQiscusCommentPair -> qiscusChatRoomQiscusCommentPair != null }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<Pair<QiscusChatRoom, List<QiscusComment>>>())
                .subscribe({ pair ->
                    if (this.view != null) {
                        // Replaces room with the instance that came with the comments, so later
                        // calls see the room's current members and id.
                        this.room = pair.first
                        view.initRoomData(pair.first!!, pair.second!!)
                    }
                }) { throwable: Throwable ->
                    throwable.printStackTrace()
                    if (view != null) {
                        view.onLoadCommentsError(throwable)
                    }
                }
    }

    /**
     * Fetches the room and its messages from the server, syncs the event handler and the store,
     * and never ends in an error: onErrorReturn turns a failure into a single null item after the
     * view has been told.
     */
    override fun getInitRoomData(): Observable<Pair<QiscusChatRoom, List<QiscusComment>>> {
        if (Helper.isLog()) {
            Log.e("getInitRoomData", "getInitRoomData")
        }
        val observableRoom = QiscusApi.getInstance().getChatRoomWithMessages(room!!.id)
        return observableRoom
                .doOnError { throwable: Throwable ->
                    throwable.printStackTrace()
                    // doOnError runs on the io thread, so the view callback is moved to the UI
                    // thread.
                    QiscusAndroidUtil.runOnUIThread {
                        if (view != null) {
                            view.onLoadCommentsError(throwable)
                        }
                    }
                }
                .doOnNext { roomPair: Pair<QiscusChatRoom, List<QiscusComment>?> ->
                    roomEventHandler!!.setChatRoom(roomPair.first)
                    // Sorts the server list in place, newest first, which is the order
                    // commentComparator gives the local list.
                    Collections.sort(roomPair.second, Comparator { comment1: QiscusComment, comment2: QiscusComment -> comment2.time.compareTo(comment1.time) })
                    QiscusCore.getDataStore().addOrUpdate(roomPair.first)
                }
                .doOnNext { roomWithComment: Pair<QiscusChatRoom, List<QiscusComment>?> ->
                    for (comment in roomWithComment.second!!) {
                        // Every server comment is written to the store, so a later
                        // getLocalComments or loadOlderCommentThan can serve it without a network
                        // call.
                        QiscusCore.getDataStore().addOrUpdate(comment)
                    }
                }
                .subscribeOn(Schedulers.io())
                .onErrorReturn { null }
    }

    /**
     * Reads twice the requested amount from the store, sorts it newest first and keeps the first
     * count. With count 20, up to 40 rows are read and the 20 newest are returned; a store holding
     * 7 gives all 7.
     */
    private fun getLocalComments(count: Int): Observable<List<QiscusComment>> {
        if (Helper.isLog()) {
            Log.e("getLocalComments", "getLocalComments")
        }
        val localComments = QiscusCore.getDataStore()
                .getObservableComments(room!!.id, count * 2)
                .flatMap { comments: List<QiscusComment> -> Observable.from<QiscusComment>(comments) }
        return localComments
                .toSortedList(commentComparator)
                .map { comments: List<QiscusComment> -> if (comments.size > count) comments.subList(0, count) else comments }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Sets up view, API client and room before any load call. context must not be null, because
     * getApi receives context!!.
     */
    init {
        view = mView
        context = mContext
        apiClient = ApiUrl.getApi(context!!)
        // Registers only once, so a second presenter on the same instance does not cause a
        // duplicate-registration error from EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            if (Helper.isLog()) {
                Log.e("tag", "======= noted: isregistered presenter")
            }
            EventBus.getDefault().register(this)
        } else {
            if (Helper.isLog()) {
                Log.e("tag", "======= noted: isregistered already presenter")
            }
        }
        room = mRoom
        // A room passed in without members is reloaded from the store, because updateRepliedSender
        // looks up reply senders in room.member.
        if (mRoom.member.isEmpty()) {
            room = QiscusCore.getDataStore().getChatRoom(room!!.id)
        }
        qiscusAccount = QiscusCore.getQiscusAccount()
        pendingTask = Collections.synchronizedMap(HashMap<QiscusComment, Subscription>())
        // Created after room is resolved, so the handler watches the same room instance the
        // presenter uses.
        roomEventHandler = QiscusChatRoomEventHandler(room, this)
    }

    /**
     * Loads the comments that come after the given one from the server.
     *
     * @param qiscusComment A reference comment data to recall an order list
     */
    override fun loadCommentsAfter(qiscusComment: QiscusComment) {
        // Fetches up to 20 comments after the given id and stamps each with this room's id.
        // Sorting newest first and then reversing hands the view the oldest first; ids 21, 22, 23
        // arrive as 21, 22, 23.
        val nextComment = QiscusApi.getInstance().getNextMessagesById(room!!.id, 20, qiscusComment.id)
                .doOnNext { commentNext: QiscusComment -> commentNext.roomId = room!!.id }
        nextComment.toSortedList(commentComparator)
                .doOnNext { it.reverse() }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<List<QiscusComment>>())
                .subscribe({ comments: List<QiscusComment> ->
                    if (view != null) {
                        view.onLoadMore(comments)
                    }
                }) { obj: Throwable -> obj.printStackTrace() }
    }

    /**
     * Sticky, so an event posted before registration is still delivered once registered; comments
     * for other rooms are ignored.
     */
    @Subscribe(sticky = true)
    fun onCommentReceivedEvent(event: QiscusCommentReceivedEvent) {
        if (event.qiscusComment.roomId == room!!.id) {
            onGotNewComment(event.qiscusComment)
        }
    }

    /**
     * Handles a comment that arrived in real time. The sender's own messages are confirmed in the
     * store with commentSuccess; other people's go to the room event handler. Any exception there
     * is only printed, so the view still gets the comment.
     */
    private fun onGotNewComment(qiscusComment: QiscusComment) {
        if (Helper.isLog()) {
            Log.e("tag", "====== room id onGotNewComment ${qiscusComment.roomId}====${room!!.id}======${qiscusComment.state.toString()}======${qiscusComment.message}");
        }
        try {
            if (qiscusComment.senderEmail.equals(qiscusAccount.email, ignoreCase = true)) {
                // commentSuccess reads and writes the data store, so it runs on a background
                // thread.
                QiscusAndroidUtil.runOnBackgroundThread {
                    commentSuccess(qiscusComment)
                }
            } else {
                roomEventHandler!!.onGotComment(qiscusComment)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (qiscusComment.roomId == room!!.id) {
            QiscusAndroidUtil.runOnBackgroundThread {
                if (!qiscusComment.senderEmail.equals(qiscusAccount.email, ignoreCase = true)) {
                    // A read receipt goes out only for other people's comments and only when the
                    // first value of the cache manager's last chat activity pair is true.
                    if (QiscusCacheManager.getInstance().lastChatActivity.first!!) {
                        QiscusPusherApi.getInstance().markAsRead(room!!.id, qiscusComment.id)
                    }
                }
            }
            // Called for every comment in this room, including the user's own, after the store
            // update has been scheduled.
            view.onNewComment(qiscusComment)
        }
    }

    /**
     * A null room means the presenter is detached or the room could not be resolved, so the send
     * is refused with a user-facing error message.
     */
    override fun sendComment(comment: String) {
        if (room == null) {
            view.showError("Gagal mengirim pesan.")
            return
        }
        // generateMessage builds a local comment with a unique id; the server id is assigned only
        // after sending.
        val qiscusComment = QiscusComment.generateMessage(room!!.id, comment)
        sendCommentQiscus(qiscusComment)
    }

    /**
     * Sends a comment that points at an already uploaded file; the file URL comes from the caller,
     * e.g. after uploadAttachmentChat.
     */
    override fun sendCommentAttachment(caption: String, fileName: String?, fileUrl: String?) {
        if (room == null) {
            view.showError("Gagal mengirim pesan.")
            return
        }
        val qiscusComment = QiscusComment.generateFileAttachmentMessage(room!!.id, fileUrl, caption, fileName)
        sendCommentQiscus(qiscusComment)
    }

    /**
     * Builds a reply that embeds the quoted comment, then uses the common send path.
     */
    override fun sendReply(comment: String, qiscusReply: QiscusComment) {
        if (room == null) {
            view.showError("Gagal mengirim pesan.")
            return
        }
        val qiscusComment = QiscusComment.generateReplyMessage(room!!.id, comment, qiscusReply)
        sendCommentQiscus(qiscusComment)
    }

    /**
     * This method cares the actual transmission to backend.
     */
    private fun sendCommentQiscus(qiscusComment: QiscusComment) {
        view.onSendingComment(qiscusComment)
        val commentSend = QiscusApi.getInstance().sendMessage(qiscusComment)
                .doOnSubscribe {
                    QiscusCore.getDataStore().addOrUpdate(qiscusComment)
                    if (Helper.isLog()) {
                        Log.e("tag", "====== noted: comment addupdate " + qiscusComment.uniqueId)
                    }
                }
                .doOnNext { qiscusComment1: QiscusComment -> commentSuccess(qiscusComment1) }
                .doOnError { throwable: Throwable -> commentFail(throwable, qiscusComment) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<QiscusComment>())
                .subscribe({ qiscusComment1: QiscusComment ->
                    if (Helper.isLog()) {
                        Log.e("tag", "====== noted: comment send sukses")
                    }
                    if (room != null && qiscusComment1.roomId == room!!.id) {
                        view.onSuccessSendComment(qiscusComment1)
                    }
                }) { throwable: Throwable ->
                    if (Helper.isLog()) {
                        Log.e("tag", "====== noted: comment send fail " + qiscusComment.roomId + "===" + room?.id)
                    }
                    throwable.printStackTrace()
                    if (room != null && qiscusComment.roomId == room!!.id) {
                        view.onFailedSendComment(qiscusComment)
                    }
                }
        // The subscription is stored under the comment so it can be cancelled; the map is
        // synchronized because success and failure remove entries from another thread.
        pendingTask?.put(qiscusComment, commentSend)
    }

    /**
     * Sets the stored state to on-server without moving it backwards: if the stored copy already
     * has a greater state, that state is kept. Example: a stored state above STATE_ON_QISCUS stays
     * after a late send confirmation.
     */
    private fun commentSuccess(qiscusComment: QiscusComment) {
        pendingTask?.remove(qiscusComment)
        // mark as sent, unless the stored copy already has a later state
        qiscusComment.state = QiscusComment.STATE_ON_QISCUS
        val localComment = QiscusCore.getDataStore().getComment(qiscusComment.uniqueId)
        if (localComment != null) {
            if (localComment.state > qiscusComment.state) {
                qiscusComment.state = localComment.state
            }
        }
        // Saves under uniqueId, which replaces the pending copy written before sending.
        QiscusCore.getDataStore().addOrUpdate(qiscusComment)
        if (Helper.isLog()) {
            Log.e("tag", "======== noted: commentsuccess qiscus state " + qiscusComment.message + "===" + qiscusComment.state);
        }
    }

    /**
     * Decides between retryable and failed after a send error. A comment no longer in the store,
     * for example one deleted while sending, is left out. A stored copy with a state above
     * STATE_SENDING already reached the server, so it is not downgraded.
     */
    private fun commentFail(throwable: Throwable, qiscusComment: QiscusComment) {
        if (Helper.isLog()) {
            Log.e("tag", "======== noted: commentfail masuk sini " + QiscusCore.getDataStore().getComment(qiscusComment.uniqueId + "===" + qiscusComment.uniqueId) + "===" + QiscusCore.getDataStore().isContains(qiscusComment))
        }
        pendingTask?.remove(qiscusComment)

        if (!QiscusCore.getDataStore().isContains(qiscusComment)) return
        if (Helper.isLog()) {
            Log.e("tag", "======== noted: commentfail ilangkah??")
        }
        // 0: pending, -1: failed
        var state = QiscusComment.STATE_PENDING
        if (mustFailed(throwable, qiscusComment)) {
            state = QiscusComment.STATE_FAILED
            // Clears the downloading flag on a failed comment, so the view does not keep showing
            // it as loading.
            qiscusComment.isDownloading = false
        }
        if (Helper.isLog()) {
            Log.e("tag", "======== noted: commentfail state " + state + "===" + QiscusCore.getDataStore().getComment(qiscusComment.uniqueId));
        }
        val localComment = QiscusCore.getDataStore().getComment(qiscusComment.uniqueId)
        // Guards against an out-of-order failure after success; a stored state above STATE_SENDING
        // returns early and nothing is overwritten.
        if (localComment != null && localComment.state > QiscusComment.STATE_SENDING) return
        qiscusComment.state = state
        QiscusCore.getDataStore().addOrUpdate(qiscusComment)
        if (Helper.isLog()) {
            Log.e("tag", "======== noted: commentfail qiscus state " + qiscusComment.message + "===" + qiscusComment.state);
        }
    }

    /**
     * Sticky, so the last connection status is delivered right after registration; the view gets
     * true only for CONNECTED.
     */
    @Subscribe(sticky = true)
    fun onMqttEvent(event: QiscusMqttStatusEvent) {
        if (Helper.isLog()) {
            Log.e("tag", "============ noted: hmmm onMqttEvent " + event)
        }
        view.onRealtimeStatusChanged(event == QiscusMqttStatusEvent.CONNECTED)
    }

    /**
     * A resend of a comment in this room only refreshes that comment in the view; sending is done
     * elsewhere.
     */
    @Subscribe(sticky = true)
    fun handleRetryCommentEvent(event: QiscusCommentResendEvent) {
        if (event.qiscusComment.roomId == room!!.id) {
            QiscusAndroidUtil.runOnUIThread {
                if (view != null) {
                    view.refreshComment(event.qiscusComment)
                }
            }
        }
    }

    /**
     * A hard delete removes the comment from the view; otherwise the comment is refreshed so it
     * shows its deleted form.
     */
    @Subscribe(sticky = true)
    fun handleDeleteCommentEvent(event: QiscusCommentDeletedEvent) {
        if (event.qiscusComment.roomId == room!!.id) {
            QiscusAndroidUtil.runOnUIThread {
                if (view != null) {
                    if (event.isHardDelete) {
                        view.onCommentDeleted(event.qiscusComment)
                    } else {
                        view.refreshComment(event.qiscusComment)
                    }
                }
            }
        }
    }

    /**
     * Passes the clear timestamp on so the view drops every comment before it.
     */
    @Subscribe(sticky = true)
    fun handleClearCommentsEvent(event: QiscusClearCommentsEvent) {
        if (event.roomId == room!!.id) {
            QiscusAndroidUtil.runOnUIThread {
                if (view != null) {
                    view.clearCommentsBefore(event.timestamp)
                }
            }
        }
    }

    /**
     * Loads up to 20 comments older than the given one from local storage,
     * falling back to the server when the local comments are not a complete chain.
     */
    override fun loadOlderCommentThan(qiscusComment: QiscusComment) {
        if (room == null) return
        if (Helper.isLog()) {
            Log.e("loadOlderCommentThan", "loadOlderCommentThan ${qiscusComment.message}");
        }
        // The loading indicator is hidden in both outcomes below; the early null-room return never
        // shows it.
        view.showLoadMoreLoading()
        val loadedComment = QiscusCore.getDataStore().getObservableOlderCommentsThan(qiscusComment, room!!.id, 40)
                .flatMap { comments: List<QiscusComment> -> Observable.from<QiscusComment>(comments) }
                .filter { comment: QiscusComment -> qiscusComment.id == -1L || comment.id < qiscusComment.id }
        loadedComment.toSortedList(commentComparator)
                .map { comments: List<QiscusComment> -> if (comments.size >= 20) comments.subList(0, 20) else comments }
                .doOnNext { loadedComments: List<QiscusComment> -> updateRepliedSender(loadedComments) }
                .flatMap { comments: List<QiscusComment> ->
                    if (isValidOlderComments(comments, qiscusComment)) {
                        // A valid local page is re-emitted as a sorted list so both branches give
                        // the same type.
                        return@flatMap Observable.from<QiscusComment>(comments).toSortedList(commentComparator)
                    } else {
                        // The server page replaces the local one, but local comments in a state at
                        // or below STATE_SENDING (pending, failed or sending) are appended because
                        // the server does not have them yet.
                        return@flatMap getCommentsFromNetwork(qiscusComment.id).map { serverComments: List<QiscusComment> ->
                            val deduped: MutableList<QiscusComment> = ArrayList<QiscusComment>()
                            deduped.addAll(serverComments)
                            for (item in comments) {
                                if (item.state <= QiscusComment.STATE_SENDING) {
                                    deduped.add(item)
                                }
                            }
                            deduped
                        }
                    }
                }
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<List<QiscusComment>>())
                .subscribe({ comments: List<QiscusComment> ->
                    if (view != null) {
                        view.onLoadMore(comments)
                        view.hideLoadMoreLoading()
                    }
                }) { throwable: Throwable ->
                    throwable.printStackTrace()
                    if (view != null) {
                        view.onLoadCommentsError(throwable)
                        view.hideLoadMoreLoading()
                    }
                }
    }

    /**
     * Fills in the sender name of replied comments, matching their sender email
     * against the room members.
     */
    fun updateRepliedSender(comments: List<QiscusComment>) {
        if (Helper.isLog()) {
            Log.e("updateRepliedSender", "updateRepliedSender ${comments.size}");
        }
        for (comment in comments) {
            if (comment.type == QiscusComment.Type.REPLY) {
                comment.replyTo?.let { replyTo ->
                    for (member in room!!.member) {
                        if (replyTo.senderEmail == member.email) {
                            replyTo.sender = member.username
                            comment.replyTo = replyTo
                            break
                        }
                    }
                }

            }
        }
    }

    /**
     * Checks that a local page can stand in for the server page. The list is newest first and each
     * comment's commentBeforeId must equal the next comment's id. Example: reference with
     * commentBeforeId 9 and list ids 9, 8, 7 whose commentBeforeIds are 8, 7, 6 is valid; ids 9, 7
     * with 9 pointing to 8 is not.
     */
    private fun isValidOlderComments(qiscusComments: List<QiscusComment>, lastQiscusComment: QiscusComment): Boolean {
        if (Helper.isLog()) {
            Log.e("isValidOlderComments", "isValidOlderComments ${qiscusComments.size}");
        }
        if (qiscusComments.isEmpty()) {
            // An empty page always goes to the network, as the end of the local data is unknown.
            return false
        }
        var last = false
        val comments = cleanFailedComments(qiscusComments)
        // If every comment is still unsent (id -1), nothing can be checked: the loop below does
        // not run and true is returned.
        if (comments.isEmpty()) {
            last = true
        }
        // A reference not yet on the server has no commentBeforeId to match, so the adjacency
        // check alone decides.
        if (lastQiscusComment.id == -1L) {
            last = true
        }
        // A single comment counts only as the room's first comment (commentBeforeId 0) sitting
        // right before the reference; anything else is fetched from the server.
        if (comments.size == 1) {
            return comments[0].commentBeforeId == 0L && (lastQiscusComment.commentBeforeId == comments[0].id)
        }
        val max = comments.size - 1
        // Goes over indices 0 to size-2, checking each link to the next comment and looking among
        // these for the reference's predecessor.
        for (i in 0 until max) {
            if (!last) {
                if (comments[i].id == lastQiscusComment.commentBeforeId) {
                    last = true
                }
            }
            if (comments[i].commentBeforeId != comments[i + 1].id) {
                return false
            }
        }
        return last
    }

    /**
     * Drops comments whose id is -1, which the server has not numbered, because they cannot take
     * part in the id chain.
     */
    private fun cleanFailedComments(qiscusComments: List<QiscusComment>): List<QiscusComment> {
        if (Helper.isLog()) {
            Log.e("cleanFailedComments", "cleanFailedComments ${qiscusComments.size}");
        }
        val result: MutableList<QiscusComment> = ArrayList()
        for (item in qiscusComments) {
            if (item.id != -1L) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Fetches up to 20 comments older than the given id, stores each and tags it with this room's
     * id, then sorts them newest first; runs on io.
     */
    fun getCommentsFromNetwork(lastCommentId: Long): Observable<List<QiscusComment>> {
        if (Helper.isLog()) {
            Log.e("getCommentsFromNetwork", "getCommentsFromNetwork $lastCommentId");
        }
        return QiscusApi.getInstance()
                .getPreviousMessagesById(room!!.id, 20, lastCommentId)
                .doOnNext { commentPref: QiscusComment ->
                    QiscusCore.getDataStore().addOrUpdate(commentPref)
                    commentPref.roomId = room!!.id
                }
                .toSortedList(commentComparator)
                .subscribeOn(Schedulers.io())
    }

    /**
     * This method only cares about to stop the http-call to qiscus server.
     * Wont cares about anything else such as to delete a comment.
     */
    fun cancelPendingComment(qiscusComment: QiscusComment) {
        if (Helper.isLog()) {
            Log.e("cancelPendingComment", "cancelPendingComment " + qiscusComment.message)
        }
        if ((pendingTask)!!.containsKey(qiscusComment)) {
            val task = (pendingTask)!!.get(qiscusComment)
            if (!task!!.isUnsubscribed) {
                task.unsubscribe()
            }
            pendingTask!!.remove(qiscusComment)
        }
    }

    /**
     * Deletes the comment locally and on the server.
     */
    fun deleteComment(qiscusComment: QiscusComment) {
        // Both the presenter's own send and the SDK resend helper are stopped first, so a delete
        // cannot be undone by a late send.
        cancelPendingComment(qiscusComment)
        QiscusResendCommentHelper.cancelPendingComment(qiscusComment)
        // Deleted from the store on a background thread while the view is updated at once, without
        // waiting for the server.
        QiscusAndroidUtil.runOnBackgroundThread {
            QiscusCore.getDataStore().delete(qiscusComment)
        }
        //update view
        if (view != null) {
            view.dismissLoading()
            view.onCommentDeleted(qiscusComment)
        }
        // Wraps the single uniqueId in a list because deleteMessages takes a list of ids.
        Observable.from(arrayOf(qiscusComment))
                .map { obj: QiscusComment -> obj.uniqueId }
                .toList()
                .flatMap { uniqueId: List<String> -> QiscusApi.getInstance().deleteMessages(uniqueId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<List<QiscusCommentDeletedEvent>>())
                .subscribe({ qiscusCommentDeletedEvents: List<QiscusCommentDeletedEvent?>? ->
                    if (view != null) {
                        // On success the view is told again; on failure only the loading indicator
                        // is hidden, and the local delete is not undone.
                        view.dismissLoading()
                        view.onCommentDeleted(qiscusComment)
                    }
                }) { throwable: Throwable -> if (view != null) view.dismissLoading() }

    }

    /**
     * Order matters: the handler stops first, clearUnreadCount still needs room, and room is
     * cleared before unregistering from EventBus.
     */
    override fun detachView() {
        if (Helper.isLog()) {
            Log.e("detachView", "detachView ");
        }
        roomEventHandler!!.detach()
        clearUnreadCount()
        room = null
        EventBus.getDefault().unregister(this)
        if (Helper.isLog()) {
            Log.e("tag", "======= noted: isregistered presenter unregistered")
        }
    }

    /**
     * Zeroes the unread count and drops the last comment on the room object, then saves it so room
     * lists show it as read.
     */
    override fun clearUnreadCount() {
        if (Helper.isLog()) {
            Log.e("clearUnreadCount", "clearUnreadCount ");
        }
        room!!.unreadCount = 0
        room!!.lastComment = null
        QiscusCore.getDataStore().addOrUpdate(room)
    }

    /**
     * Only logs; the room name in the view is not updated.
     */
    override fun onChatRoomNameChanged(name: String?) {
        if (Helper.isLog()) {
            Log.e("onChatRoomNameChanged", "onChatRoomNameChanged ");
        }
    }

    /**
     * Member changes are not acted on, so room.member keeps what was loaded earlier.
     */
    override fun onChatRoomMemberAdded(member: QiscusRoomMember?) {
    }

    override fun onChatRoomMemberRemoved(member: QiscusRoomMember?) {
    }

    /**
     * Handler callbacks are not on the UI thread, so the typing state is posted there.
     */
    override fun onUserTypng(email: String, typing: Boolean) {
        QiscusAndroidUtil.runOnUIThread {
            if (view != null) {
                view.onUserTyping(email, typing)
            }
        }
    }

    /**
     * Forwards the newest delivered comment id so the view can update delivery marks.
     */
    override fun onChangeLastDelivered(lastDeliveredCommentId: Long) {
        if (Helper.isLog()) {
            Log.e("onChangeLastDelivered", "onChangeLastDelivered ");
        }
        QiscusAndroidUtil.runOnUIThread {
            if (view != null) {
                view.updateLastDeliveredComment(lastDeliveredCommentId)
            }
        }
    }

    /**
     * Forwards the newest read comment id on the UI thread.
     */
    override fun onChangeLastRead(lastReadCommentId: Long) {
        if (Helper.isLog()) {
            Log.e("onChangeLastRead", "onChangeLastRead ");
        }
        QiscusAndroidUtil.runOnUIThread {
            if (view != null) {
                view.updateLastReadComment(lastReadCommentId)
            }
        }
    }

    /**
     * Decides whether a send error is final. HTTP 400 and above, JSON errors and any attachment
     * comment fail; other errors stay pending. Example: HTTP 500 fails, a timeout stays pending.
     */
    private fun mustFailed(throwable: Throwable, qiscusComment: QiscusComment): Boolean {
        if (Helper.isLog()) {
            Log.e("mustFailed", "mustFailed ${qiscusComment.message}");
        }
        return throwable is HttpException && throwable.code() >= 400 || throwable is JSONException || qiscusComment.isAttachment
    }

    /**
     * Loads the counseling session detail and passes it to the view. A null sessionId is sent as
     * the text "null". Parse errors are caught and only logged when logging is on; network
     * failures are ignored.
     */
    override fun loadSessionDetail(sessionId: Int?) {
        apiClient.getUserPackageSessionId(Prefs.getString("token", ""), sessionId.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            println("SESSIONCHAT=" + response.code() + " mess" + response.message())
                            if (response.code() == 200) {
                                val gson = Gson()
                                try {
                                    // The body is read once with string(), so it is parsed
                                    // straight into DetailSessionResponse.
                                    val response1 = gson.fromJson(response.body()!!.string(), DetailSessionResponse::class.java)
                                    println("CHAT_ENDED=$response1")
                                    view.sessionChat(response1)
                                } catch (e: java.lang.Exception) {
                                    if (Helper.isLog()) {
                                        e.printStackTrace()
                                        Log.e("Error Message", "" + e.toString())
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    }
                })
    }

    /**
     * Starts a session on the server. Only a 200 posts the start message and reloads the detail,
     * so the chat message and the detail stay consistent with the server.
     */
    override fun startSession(sessionId: Int?, title: String, type: String, duration: Int, psi: String) {
        val ai = ApiUrl.getApi2(context!!)
        ai.postCounselingStart(Prefs.getString("token", ""), sessionId.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful && response.code() == 200) {
                            // The message joins title, psi, duration and type with "=====".
                            // Example: "Sesi", "P", 60, "chat" become "Sesi *konseling
                            // dimulai*=====P=====60=====chat".
                            sendComment("$title *konseling dimulai*=====$psi=====$duration=====$type")
                            loadSessionDetail(sessionId)
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    }
                })
    }

    /**
     * Ends the session; on a 200 the detail is reloaded and the end message is sent, otherwise
     * only the status is printed.
     */
    override fun endSession(sessionId: Int?, title : String) {
        val ai = ApiUrl.getApi2(context!!)
        ai.postCounselingEnd(Prefs.getString("token", ""), sessionId.toString())
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful && response.code() == 200) {
                            println("CHAT_ENDED=" + response.message())
                            loadSessionDetail(sessionId)
                            sendComment("$title *konseling diakhiri*")
                        } else {
                            println("CHAT_ENDED=" + response.code() + "body " + response.message())
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    }
                })
    }

    override fun startFollowupSession(title : String, sessionId: Int?) {
        // Builds {"sessionId": id} with org.json and reparses it into a Gson JsonObject for the
        // request body; a null id leaves the key out.
        val gson2 = JSONObject()
        gson2.put("sessionId", sessionId)
        val jsonObject: JsonObject = JsonParser().parse(gson2.toString()) as JsonObject
        val ai = ApiUrl.getApi2(context!!)
        ai.postCounselingFollowupStart(Prefs.getString("token", ""), jsonObject)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful && response.code() == 200) {
                            loadSessionDetail(sessionId)
                            sendComment("$title *followup dimulai*")
                        } else {
                            println("CHAT_FOLLOWUP_START=" + response.code() + "body " + response.message())
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    }
                })
    }

    /**
     * Ends a follow-up: idFollowUp goes into the request as text, with null becoming "null", and
     * the body carries sessionId as in startFollowupSession.
     */
    override fun endFollowupSession(title : String, sessionId: Int?, idFollowUp: String?) {
        val gson2 = JSONObject()
        gson2.put("sessionId", sessionId)
        val jsonObject: JsonObject = JsonParser().parse(gson2.toString()) as JsonObject
        val ai = ApiUrl.getApi2(context!!)
        ai.postCounselingFollowupEnd(Prefs.getString("token", ""), idFollowUp.toString(), jsonObject)
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful && response.code() == 200) {
                            loadSessionDetail(sessionId)
                            sendComment("$title *followup diakhiri*")
                        } else {
                            println("CHAT_FOLLOWUP_ENDED=" + response.code() + "body " + response.message())
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                    }
                })
    }

    /**
     * Requests the assessment history of a session and passes its data to the view. The body goes
     * through JSONObject, so invalid JSON throws and is caught here.
     */
    override fun getHistoryAssessmentSession(sessionId: Int?) {
        val params = HashMap<String, String>()
        params["sessionId"] = sessionId.toString() + ""
        apiClient.getHistoryAssessmentSession(Prefs.getString("token",""), params).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            val jsonBody = JSONObject(response.body()?.string().toString())
                            val tcResponse: HistoryAssessmentSession = gson.fromJson(jsonBody.toString(), HistoryAssessmentSession::class.java)
                            if (view != null) {
                                view.historyAssessment(tcResponse.data)
                            }
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "" + e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }
        })
    }

    /**
     * Shows a progress dialog and hides it in both callbacks; a network failure also shows the
     * internet dialog.
     */
    override fun getTemplateChat() {
        if (view != null) {
            view.showProgressDialog(true)
        }
        apiClient.getTemplateChat(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (view != null) {
                    view.showProgressDialog(false)
                }
                if (view != null) {
                    view.showInternetDialog()
                }
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", "" + t.toString())
                }
                call.cancel()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (view != null) {
                    view.showProgressDialog(false)
                }
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            // An empty body becomes the text "null", which JSONObject rejects; the
                            // exception is caught and the view gets nothing.
                            val jsonBody = JSONObject(response.body()?.string().toString())
                            val tcResponse: TemplateChatResponse = gson.fromJson(jsonBody.toString(), TemplateChatResponse::class.java)
                            if (view != null) {
                                view.templateChat(tcResponse)
                            }
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "" + e.toString())
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Uploads a file as multipart with its type as a parameter. On a 200 the parsed response,
     * fileName and caption go to the view unchanged; a failure only hides the progress dialog.
     */
    override fun uploadAttachmentChat(file: MultipartBody.Part, type: String, fileName: String, caption: String) {
        if (view != null) {
            view.showProgressDialog(true)
        }
        val params = HashMap<String, String>()
        params["type"] = type
        apiClient.uploadAttachmentChat(Prefs.getString("token", ""), params, file).enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (view != null) {
                    view.showProgressDialog(false)
                }
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val gson = Gson()
                        try {
                            val jsonBody = JSONObject(response.body()?.string().toString())
                            val tcResponse: ChatAttachmentResponse = gson.fromJson(jsonBody.toString(), ChatAttachmentResponse::class.java)
                            if (view != null) {
                                view.attachmentImageChat(tcResponse, fileName, caption)
                            }
                        } catch (e: java.lang.Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", "" + e.toString())
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (view != null) {
                    view.showProgressDialog(false)
                }
            }
        })
    }


}
