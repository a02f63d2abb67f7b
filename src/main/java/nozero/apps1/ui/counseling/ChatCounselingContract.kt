/*
 * Groups two interfaces for a chat counseling screen: UserActionListener, with requests for
 * sending messages, paging through comments and starting or ending sessions, and View, with
 * methods for showing comments, session details, typing and connection state and loading progress.
 * Apart from getInitRoomData, every action returns Unit, so its results have to reach the screen
 * some other way, such as the View methods.
 */
package nozero.apps1.ui.counseling

import androidx.core.util.Pair

import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.model.QiscusComment

import nozero.apps1.data.model.assessment.DataAssessmentResult
import nozero.apps1.data.model.counseling.ChatAttachmentResponse
import nozero.apps1.data.model.counseling.TemplateChatResponse
import nozero.apps1.data.model.response.DetailSessionResponse

import okhttp3.MultipartBody

import rx.Observable

class ChatCounselingContract {
    interface UserActionListener {
        fun detachView()
        fun sendComment(comment: String)
        /**
         * Unlike sendComment, a reply also takes the QiscusComment being answered, next to the new
         * text.
         */
        fun sendReply(comment: String, qiscusReply: QiscusComment)
        /**
         * The caption is required, while fileName and fileUrl may both be null.
         */
        fun sendCommentAttachment(caption: String, fileName: String?, fileUrl: String?)
        fun loadComments(count: Int)
        fun loadOlderCommentThan(qiscusComment: QiscusComment)
        fun loadCommentsAfter(qiscusComment: QiscusComment)
        /**
         * The only action with a return value: it yields the room and its comments together as an
         * androidx Pair, the same two values View.initRoomData takes.
         */
        fun getInitRoomData(): Observable<Pair<QiscusChatRoom, List<QiscusComment>>>
        fun clearUnreadCount()
        /**
         * sessionId is a nullable Int here and in the other session methods, so any null handling
         * is left to the implementation.
         */
        fun loadSessionDetail(sessionId: Int?)
        fun startSession(
            sessionId: Int?,
            title: String,
            type: String,
            duration: Int,
            psi: String
        )

        fun startFollowupSession(title: String, sessionId: Int?)
        fun uploadAttachmentChat(file: MultipartBody.Part, type: String, fileName: String, caption: String)
        fun getTemplateChat()
        fun endSession(sessionId: Int?, title: String)
        fun getHistoryAssessmentSession(sessionId: Int?)
        /**
         * idFollowUp is a nullable String, unlike the Int session id next to it.
         */
        fun endFollowupSession(title: String, sessionId: Int?, idFollowUp: String?)
    }

    /**
     * View extends QiscusPresenter.View, so an implementation must also provide that interface's
     * members.
     */
    interface View : QiscusPresenter.View {
        fun showComment(qiscusComments: List<QiscusComment>)
        fun setupChronometer(base: Long)
        fun onNewComment(qiscusComment: QiscusComment)
        fun onFailedSendComment(qiscusComment: QiscusComment)
        fun onSendingComment(qiscusComment: QiscusComment)
        fun onSuccessSendComment(commentSend: QiscusComment)
        fun onUserTyping(user: String, typing: Boolean)
        fun onCommentDeleted(comment: QiscusComment)
        fun onRealtimeStatusChanged(connected: Boolean)
        fun initRoomData(qiscusChatRoom: QiscusChatRoom, comments: List<QiscusComment>)
        fun showProgressDialog(show: Boolean)
        fun attachmentImageChat(data: ChatAttachmentResponse, fileName: String, caption: String)
        fun sessionChat(detail: DetailSessionResponse)
        fun historyAssessment(data: DataAssessmentResult)
        fun templateChat(data: TemplateChatResponse)

        fun showLoadMoreLoading()
        fun hideLoadMoreLoading()
        fun loadMoreComments()

        fun updateLastDeliveredComment(lastDeliveredCommentId: Long)

        fun updateLastReadComment(lastReadCommentId: Long)

        fun showInternetDialog()
        fun onLoadMore(comments: List<QiscusComment>)
        fun onLoadCommentsError(throwable: Throwable)

        /**
         * Takes a Long timestamp rather than a comment, unlike refreshComment and
         * onCommentDeleted.
         */
        fun clearCommentsBefore(timestamp: Long)
        fun refreshComment(comment: QiscusComment)
    }
}
