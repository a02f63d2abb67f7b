/*
 * Renders a counseling chat as a RecyclerView list of QiscusComment items held in the sorted base
 * class's data, ordered by compare. Comments come in through addOrUpdate or remove. Each of these
 * snapshots the selected comments, changes the data and then remaps the selection, because the
 * selection is stored as positions. getItemViewType sorts each comment into own text, opponent
 * text or one of four session or follow-up marker rows, and onCreateViewHolder pairs each type
 * with a layout and a holder whose bind fills the views. Receipts arrive through
 * updateLastDeliveredComment and updateLastReadComment, which rewrite comment states before a
 * redraw, and taps inside rows go back out through OnRechat.
 */
package nozero.apps1.ui.counseling.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.util.QiscusAndroidUtil
import com.qiscus.sdk.chat.core.util.QiscusDateUtil
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import nozero.apps1.R
import nozero.apps1.data.model.counseling.QiscusCommentPayloadResponse
import nozero.apps1.ui.counseling.ChatCounselingActivity
import nozero.apps1.utils.Helper
import org.json.JSONObject
import java.util.Date
import java.util.Locale

/**
 * mContext is only used to seed the context field, which inflates layouts and is handed to each
 * holder. onRechat is passed into the two text holders so their clicks reach the screen.
 */
class ChatCounselingAdapter(val mContext: Context?, val onRechat: OnRechat) :
    SortedRecyclerViewAdapter<QiscusComment, ChatCounselingAdapter.ViewHolder>() {

    /**
     * Receipt watermark set by updateLastDeliveredComment and also by updateLastReadComment. It
     * starts at 0, so no comment is marked delivered until one of those is called.
     */
    private var lastDeliveredCommentId: Long = 0
    /**
     * Read watermark; any sent comment whose id is at or below it becomes STATE_READ in
     * updateCommentState.
     */
    private var lastReadCommentId: Long = 0

    /**
     * Adapter positions of highlighted rows, not comment references. Any insert or removal shifts
     * them, which is why the data-changing methods remap this list through selectedComments and
     * restoreSelection.
     */
    private var positionSelected = ArrayList<Int>()
    private var context: Context? = mContext

    /**
     * Ordering rule: a negative result puts o1 before o2. Comments with id -1 always come before
     * those with a real id. Two -1 comments compare by time with the arguments swapped, so the
     * later one comes first. Two real ids go to QiscusAndroidUtil.compare, also with swapped
     * arguments. A null o2, or a null o1 that isn't equal to o2, throws on the !! assertions.
     */
    override fun compare(o1: QiscusComment?, o2: QiscusComment?): Int {
        // Same comment
        if (o2 == o1) {
            return 0
        }

        // Both unsent: later time first. For example, a comment at 10:05 sorts ahead of one at
        // 10:01.
        if (o2!!.id.toInt() == -1 && o1!!.id.toInt() == -1) {
            return o2.time.compareTo(o1.time)
        } else if (o2.id.toInt() != -1 && o1!!.id.toInt() != -1) {
            // Arguments are passed as (o2, o1), so this reverses whatever order
            // QiscusAndroidUtil.compare gives for (o1, o2).
            return QiscusAndroidUtil.compare(o2.id, o1.id)
        } else if (o2.id.toInt() == -1) { // o2 will be placed first
            return 1
        } else { // o1 will be placed first
            return -1
        }
    }

    // Add or update data
    fun addOrUpdate(comments: List<QiscusComment>) {
        // Bulk variant. findPosition decides, per comment, between insert and replace, so a
        // comment already present is updated in place rather than duplicated. The selection is
        // captured before the loop and remapped after it. For example, if position 2 is selected
        // and a newer comment lands at 0, the same comment is now at 3, and restoreSelection
        // stores 3.
        val selected = selectedComments()
        for (comment in comments) {
            val position = findPosition(comment)
            if (position == -1) {
                data.add(comment)
            } else {
                data.updateItemAt(position, comment)
            }
        }
        restoreSelection(selected)
        notifyDataSetChanged()
    }

    /**
     * Single-comment version of the bulk addOrUpdate, with the same capture, change and remap
     * order around the insert or update.
     */
    fun addOrUpdate(comment: QiscusComment) {
        val selected = selectedComments()
        val position = findPosition(comment)
        if (position == -1) {
            data.add(comment)
        } else {
            data.updateItemAt(position, comment)
        }
        restoreSelection(selected)
        notifyDataSetChanged()
    }

    /**
     * Removing shifts later positions down by one. Capturing the selected comments first keeps
     * their highlight on the right rows, and a selected comment that was removed drops out because
     * findPosition returns -1 for it.
     */
    fun remove(comment: QiscusComment) {
        val selected = selectedComments()
        data.remove(comment)
        restoreSelection(selected)
        notifyDataSetChanged()
    }

    /**
     * Turns stored positions back into comments, skipping any index outside 0 until data.size().
     * For example, with 5 items a stored 7 is ignored.
     */
    private fun selectedComments(): List<QiscusComment> =
        positionSelected.filter { it in 0 until data.size() }.map { data.get(it) }

    /**
     * Looks up each saved comment's new position and keeps only those still found. The list is
     * rebuilt rather than edited.
     */
    private fun restoreSelection(selected: List<QiscusComment>) {
        positionSelected = ArrayList(selected.map { findPosition(it) }.filter { it != -1 })
    }

    /**
     * Toggles a row's highlight. When Helper.checkIntExist reports the position absent, it is
     * added, otherwise it is removed by value. Kotlin's remove on a list of Int removes the
     * element, not the index. Every call redraws the whole list.
     */
    fun selectMessage(position: Int) {
        if (positionSelected.size > 0) {
            if (!Helper.checkIntExist(positionSelected, position)) {
                            positionSelected.add(position)
            } else {
                positionSelected.remove(position)
            }
        } else {
            positionSelected.add(position)
        }
        notifyDataSetChanged()
    }

    /**
     * Empties the selection and redraws, so holders bind with selected(false).
     */
    fun cancelAllSelected() {
        if (positionSelected.size > 0)
            positionSelected.removeAll(positionSelected)
        notifyDataSetChanged()
    }

    /**
     * Scans in sort order and returns the first comment whose state is at least STATE_ON_QISCUS.
     * Because compare puts id -1 entries first, those are passed over unless their state
     * qualifies. It returns null for an empty list or when nothing qualifies.
     */
    fun getLatestSentComment(): QiscusComment? {
        for (i  in 0 until data.size()) {
            val comment = data.get(i) as QiscusComment
            if (comment.state >= QiscusComment.STATE_ON_QISCUS) {
                return comment
            }
        }
        return null
    }

    /**
     * Stores the new delivered watermark, reapplies states to every sent comment, then redraws.
     * The read watermark is left untouched.
     */
    fun updateLastDeliveredComment(lastDeliveredCommentId: Long) {
        this.lastDeliveredCommentId = lastDeliveredCommentId
        if (Helper.isLog()) Log.e("updateLastDelivered", lastDeliveredCommentId.toString())
        updateCommentState()
        notifyDataSetChanged()
    }

    /**
     * A read receipt also counts as delivery, so both watermarks move to the same id before the
     * states are recomputed.
     */
    fun updateLastReadComment(lastReadCommentId: Long) {
        this.lastReadCommentId = lastReadCommentId
        this.lastDeliveredCommentId = lastReadCommentId

        if (Helper.isLog()) Log.e("updateLastRead", lastReadCommentId.toString())
        updateCommentState()
        notifyDataSetChanged()
    }

    /**
     * Rewrites states in place and only moves them forward.
     */
    private fun updateCommentState() {
        for (i in 0 until data.size()) {
            if (Helper.isLog()) Log.e("tag", "===== Update comment state " + data.get(i).toString())
            // Only comments already past STATE_SENDING are touched, so unsent or failed-to-send
            // rows keep their own state.
            if ((data.get(i) as QiscusComment).state > QiscusComment.STATE_SENDING) {
                // The read check comes first and wins. For example, with lastRead 10 and
                // lastDelivered 15, id 8 becomes READ, id 12 becomes DELIVERED (unless it is
                // already READ), and id 20 keeps its state.
                if ((data.get(i) as QiscusComment).id <= lastReadCommentId) {
                    if (Helper.isLog()) Log.e("tag", "=== LastReadCommentId" + lastReadCommentId + "====" + (data.get(i) as QiscusComment).state + "===" + (data.get(i) as QiscusComment).id )

                    (data.get(i) as QiscusComment).state = QiscusComment.STATE_READ
                } else if ((data.get(i) as QiscusComment).id <= lastDeliveredCommentId) {
                    if (Helper.isLog()) Log.e("tag", "==== LastDeliveredCommentId" + lastDeliveredCommentId + "======" + (data.get(i) as QiscusComment).state + "===" + (data.get(i) as QiscusComment).id )

                    if ((data.get(i) as QiscusComment).state != QiscusComment.STATE_READ) {
                        (data.get(i) as QiscusComment).state = QiscusComment.STATE_DELIVERED
                    }
                } else {
                    if (Helper.isLog()) Log.e("tag", "==== lain " + lastDeliveredCommentId + "======" + (data.get(i) as QiscusComment).state + "===" + (data.get(i) as QiscusComment).id )

                }
            }
        }
    }

    /**
     * Builds the list used for acting on a selection, in the order rows were selected. Session and
     * follow-up marker rows are filtered out.
     */
    fun messageSelected(): ArrayList<QiscusComment>? {
        var chatReplyList : ArrayList<QiscusComment> = ArrayList()
        if (positionSelected.size > 0) {
            for (i in 0 until positionSelected.size) {
                // The four literals match the START/END marker constants in the companion object,
                // so marker rows can be highlighted but are never returned.
                if (!data.get(positionSelected[i]).message.contains("*konseling dimulai*")
                    && !data.get(positionSelected[i]).message.contains("*konseling diakhiri*")
                    && !data.get(positionSelected[i]).message.contains("*followup dimulai*")
                    && !data.get(positionSelected[i]).message.contains("*followup diakhiri*")) {
                    chatReplyList.add(data.get(positionSelected[i]))
                }
            }
            return chatReplyList
        }
        // null means nothing is selected. An empty list instead means every selected row was a
        // marker.
        return null
    }

    /**
     * Both branches of the when apply the same checks, so the comment's type doesn't change the
     * result. Marker text is tested before ownership, which means a marker sent by the user still
     * gets a marker row. Because contains is used, the marker may appear anywhere in the message.
     * When several markers appear, the first matching check in this order wins.
     */
    override fun getItemViewType(position: Int): Int {
        val qiscusComment = data.get(position)
        when (qiscusComment.type) {
            QiscusComment.Type.TEXT -> {

                return if (qiscusComment.message.contains(START_SESSION_MESSAGE)) {
                    TYPE_START_SESSION
                } else if (qiscusComment.message.contains(END_SESSION_MESSAGE)) {
                    TYPE_END_SESSION
                } else if (qiscusComment.message.contains(START_FOLLOWUP_MESSAGE)) {
                    TYPE_START_FOLLOWUP
                } else if (qiscusComment.message.contains(END_FOLLOWUP_MESSAGE)) {
                    TYPE_END_FOLLOWUP
                } else if (qiscusComment.isMyComment) {
                    TYPE_MY_TEXT
                } else {
                    TYPE_OPPONENT_TEXT
                }
            }
            else -> {
                return if (qiscusComment.message.contains(START_SESSION_MESSAGE)) {
                    TYPE_START_SESSION
                } else if (qiscusComment.message.contains(END_SESSION_MESSAGE)) {
                    TYPE_END_SESSION
                } else if (qiscusComment.message.contains(START_FOLLOWUP_MESSAGE)) {
                    TYPE_START_FOLLOWUP
                } else if (qiscusComment.message.contains(END_FOLLOWUP_MESSAGE)) {
                    TYPE_END_FOLLOWUP
                } else if (qiscusComment.isMyComment) {
                    TYPE_MY_TEXT
                } else {
                    TYPE_OPPONENT_TEXT
                }
            }
        }
    }

    override fun getItemClass(): Class<QiscusComment> {
        return QiscusComment::class.java
    }

    /**
     * Any unknown view type falls back to the opponent holder and layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when (viewType) {
            TYPE_MY_TEXT -> return TextViewHolder(getView(parent, viewType), onRechat)
            TYPE_OPPONENT_TEXT -> return TextViewOpponentHolder(getView(parent, viewType), onRechat)
            TYPE_START_SESSION -> return TextViewStartSessionHolder(getView(parent, viewType))
            TYPE_END_SESSION -> return TextViewEndSessionHolder(getView(parent, viewType))
            TYPE_START_FOLLOWUP -> return TextViewStartFollowupHolder(getView(parent, viewType))
            TYPE_END_FOLLOWUP -> return TextViewEndFollowupHolder(getView(parent, viewType))
            else -> return TextViewOpponentHolder(getView(parent, viewType), onRechat)
        }
    }

    /**
     * Each holder needs the view ids of its own layout. The two text holders look up ids that
     * exist only in item_chat or item_chat_opponent.
     */
    private fun getView(parent: ViewGroup, viewType: Int): View {
        when (viewType) {
            TYPE_MY_TEXT -> return LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false)
            TYPE_OPPONENT_TEXT -> return LayoutInflater.from(context).inflate(R.layout.item_chat_opponent, parent, false)
            TYPE_START_SESSION -> return LayoutInflater.from(context).inflate(R.layout.item_chat_start_session, parent, false)
            TYPE_END_SESSION -> return LayoutInflater.from(context).inflate(R.layout.item_chat_end_session, parent, false)
            // Follow-up rows reuse the session layouts. Only their holders differ, and they set
            // different text in the same tv_message view.
            TYPE_START_FOLLOWUP -> return LayoutInflater.from(context).inflate(R.layout.item_chat_start_session, parent, false)
            TYPE_END_FOLLOWUP -> return LayoutInflater.from(context).inflate(R.layout.item_chat_end_session, parent, false)
            else -> return LayoutInflater.from(context).inflate(R.layout.item_chat_opponent, parent, false)
        }
    }

    /**
     * Called for every visible row on each notifyDataSetChanged. bind runs first, then the
     * highlight is applied, so the highlight reflects positionSelected at bind time.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data.get(position) as QiscusComment)
        // A row is highlighted only when its position is in positionSelected. Every other case
        // resets it to unselected, because holders are reused between rows.
        if (positionSelected.size > 0) {
            if (Helper.checkIntExist(positionSelected, position)) {
                holder.selected(true)
            } else {
                holder.selected(false)
            }
        } else if (positionSelected.size == 0)  {
            holder.selected(false)
        }

        // Set after bind, so bind code can't rely on it. The holders use itemView.context instead.
        holder.context = context

        setOnClickListener(holder.itemView, position)

        if (position == 0) {
            if ((data.get(position) as QiscusComment).message.contains("konseling diakhiri")) {
            }
        }

        // The list runs newest first, so a date header shows on the last (oldest) row and wherever
        // a row's day differs from the next, older row. For example, if rows 0 and 1 are today and
        // row 2 is yesterday, row 1 shows its date and row 0 does not.
        if (position == data.size() - 1) {
            holder.setNeedToShowDate(true)
        } else {
            holder.setNeedToShowDate(
                !QiscusDateUtil.isDateEqualIgnoreTime((data.get(position) as QiscusComment).time,
                    (data.get(position + 1) as QiscusComment).time))
        }

    }

    /**
     * Jumps to the comment being replied to. Only messages with the ==reply== marker qualify. The
     * linked replyTo comment is tried first, and matching by quoted text is the fallback. Any
     * exception on the way is printed and swallowed, so a failed jump does nothing.
     */
    fun goToMessageReply(qiscusComment: QiscusComment, activity: ChatCounselingActivity) {
        try {
            if (qiscusComment.message.contains("==reply==")) {
                if (qiscusComment.replyTo != null) {
                    // -1 means replyTo is not present in the loaded data, for example when it is
                    // older than what was fetched.
                    val positionReply = data.indexOf(qiscusComment.replyTo)
                    if (positionReply != -1) {
                        goSelectedReply(positionReply, activity)
                    } else {
                        findChatReply(qiscusComment, activity)
                    }
                } else {
                    findChatReply(qiscusComment, activity)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Text-matching fallback. It reads the part after the last ==reply== and before ==from==. For
     * example, "Ok==reply==See you==from==System" gives "See you". It then looks for a comment
     * whose whole message equals that text.
     */
    private fun findChatReply(qiscusComment: QiscusComment, activity: ChatCounselingActivity) {
        var indexOfReply: Int
        val chatReply = qiscusComment.message.substringAfterLast("==reply==")
        val split = chatReply.split("==from==")

        var replyTo: QiscusComment? = null
        // The loop does not stop at the first hit, so the match at the highest index is the one
        // used. When there is no exact match, nothing happens.
        for (i in 0 until data.size()) {
            if ((data.get(i) as QiscusComment).message == split[0]) {
                replyTo = data.get(i) as QiscusComment
            }
        }
        if (replyTo != null) {
            indexOfReply = data.indexOf(replyTo)
            if (indexOfReply != -1) {
                goSelectedReply(indexOfReply, activity)
            }
        }
    }

    /**
     * Scrolls the screen to the row, highlights it, and clears the highlight one second later.
     */
    private fun goSelectedReply(selectedReply: Int, activity: ChatCounselingActivity) {
        activity.scrollToPositionReply(selectedReply)
        // Only this row is refreshed, not the whole list.
        positionSelected.add(selectedReply)
        notifyItemChanged(selectedReply)

        // Handler() takes the looper of the calling thread, so this must run on the main thread
        // for the delayed UI update to land there.
        val handler = Handler()
        val runnable = Runnable {
            positionSelected.remove(selectedReply)
            notifyItemChanged(selectedReply)
        }
        // After 1000 ms, one occurrence of this index value is removed and the row is redrawn. If
        // the data changed in between, the index may now refer to a different comment.
        handler.postDelayed(runnable, 1000)
    }

    /**
     * Same toggle as selectMessage, but the position is found from the comment by indexOf.
     */
    fun selectMessageReply(qiscusComment: QiscusComment) {
        val indexSelected = data.indexOf(qiscusComment)

        if (positionSelected.size > 0) {
            if (!Helper.checkIntExist(positionSelected, indexSelected)) {
                positionSelected.add(indexSelected)

            } else {
                positionSelected.remove(indexSelected)
            }
        } else {
            positionSelected.add(indexSelected)
        }
        notifyDataSetChanged()
    }

    /**
     * Click contract with a view and an adapter position. Nothing in this adapter calls it.
     */
    interface RecyclerViewItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(view: View, position: Int)
    }

    /**
     * Callbacks from row widgets to the hosting screen. Each text holder calls them from click
     * listeners set during bind.
     */
    interface OnRechat {

        /**
         * Fired from the retry button shown on own comments stuck below STATE_SENDING for over 59
         * seconds.
         */
        fun onRechat(qiscusComment: QiscusComment)

        /**
         * Fired when the file card of a non-image attachment is tapped.
         */
        fun onFileChat(qiscusComment: QiscusComment)

        /**
         * isFromSystem is false for ordinary image attachments and true for images taken from a
         * system_event payload, where urlImage is the payload's url.
         */
        fun onImageChat(qiscusComment: QiscusComment, view: View, isFromSystem: Boolean, urlImage: String)

        /**
         * Receives the tapped URL from both click and long click on a linkified message.
         */
        fun onLinkChat(qiscusComment: QiscusComment, link: String)

        /**
         * Fired when the quoted-reply box inside a row is tapped.
         */
        fun onReplyChat(qiscusComment: QiscusComment)
    }

    /**
     * Base holder. It fills the time, delivery icon and date header shared by all rows. Subclasses
     * call super.bind first and then add their own content. selected does nothing here, so marker
     * rows never show a highlight.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Required: date_chat is expected to exist in every layout inflated by getView.
         */
        private val dateMessage: TextView
        /**
         * Optional view, present only in layouts that show delivery status, so renderState is
         * skipped when it is null.
         */
        private val state: ImageView?
        private val dateOfMessage: TextView?
        var context: Context? = null

        init {
            this.dateMessage = itemView.findViewById(R.id.date_chat)
            state = itemView.findViewById(R.id.state)
            dateOfMessage = itemView.findViewById(R.id.dateOfMessage)
        }

        /**
         * Shows the hour, renders the state icon and fills the full date text. Whether that date
         * text is visible is decided separately by setNeedToShowDate.
         */
        open fun bind(qiscusComment: QiscusComment) {
            dateMessage.text = Helper.getHourFromDate(qiscusComment.time)
            renderState(qiscusComment)
            dateOfMessage?.text = Helper.getFullDateFromDate2(qiscusComment.time)
        }

        /**
         * A null value is treated like false and hides the header.
         */
        open fun setNeedToShowDate(showDate: Boolean?) {
            if (showDate == true) {
                dateOfMessage?.visibility = View.VISIBLE
            } else {
                dateOfMessage?.visibility = View.GONE
            }
        }

        /**
         * Maps each send state to an icon and tint. Failed is red, read uses its own colored tint,
         * and the other states are grey. Delivered and read share one icon and differ only by
         * tint. A state not listed leaves the icon as the previous bind set it.
         */
        private fun renderState(comment: QiscusComment) {
            if (state != null) {
                if (Helper.isLog()) Log.e("state", "======== noted: renderState " + comment.state + "===" + comment.id)
                when (comment.state) {
                    QiscusComment.STATE_FAILED -> {
                        state.setColorFilter(Color.argb(255, 255, 0, 0))
                        state.setImageResource(R.drawable.ic_qiscus_sending_failed)
                    }
                    QiscusComment.STATE_PENDING -> {
                        state.setColorFilter(Color.argb(255, 135, 135, 135))
                        state.setImageResource(R.drawable.ic_qiscus_info_time)

                    }
                    QiscusComment.STATE_SENDING -> {
                        state.setColorFilter(Color.argb(255, 135, 135, 135))
                        state.setImageResource(R.drawable.ic_qiscus_info_time)
                    }
                    QiscusComment.STATE_ON_QISCUS -> {
                        state.setColorFilter(Color.argb(255, 135, 135, 135))
                        state.setImageResource(R.drawable.ic_qiscus_sending)
                    }
                    QiscusComment.STATE_DELIVERED -> {
                        state.setColorFilter(Color.argb(255, 135, 135, 135))
                        state.setImageResource(R.drawable.ic_qiscus_read)
                    }
                    QiscusComment.STATE_READ -> {
                        state.setColorFilter(Color.argb(255, 17, 203, 225))
                        state.setImageResource(R.drawable.ic_qiscus_read)
                    }
                }
            }
        }

        /**
         * Hook for row highlighting. The two text holders override it to change their root
         * background.
         */
        open fun selected(isSelected: Boolean) {
        }
    }

    /**
     * Row for the user's own messages. bind parses reply quotes, shows image or file attachments,
     * linkifies LINK comments and swaps the status icon for a retry button on stale unsent
     * messages. Every visibility is set on each bind because holders are recycled between rows.
     */
    class TextViewHolder(itemView: View, onrechat: OnRechat) : ViewHolder(itemView) {
        private val tvMessage: TextView
        private val ivMessage: ImageView
        private val rlAttachment: RelativeLayout
        private val llAttachment: CardView
        private val cardIvAttachment: CardView
        private val tvAttachment: TextView
        private val rootView: LinearLayout

        private val lnReply: LinearLayout
        private val tvWhoReplyMessage: TextView
        private val tvReplyMessage: TextView
        private val dateOfMessage: TextView?
        private val lnState: LinearLayout
        private val lnRechat: LinearLayout
        /**
         * Kept so that click lambdas created in bind can reach the screen.
         */
        private val rechatClick: OnRechat = onrechat
        private val ivAttachFile: ImageView
        private val ivAttachPhoto: ImageView
        private val lnLoading: LinearLayout

        init {
            tvMessage = itemView.findViewById(R.id.tv_message)
            ivMessage = itemView.findViewById(R.id.iv_message)
            rlAttachment = itemView.findViewById(R.id.rl_attachment)
            llAttachment = itemView.findViewById(R.id.ll_attachment)
            cardIvAttachment = itemView.findViewById(R.id.card_iv_message)
            tvAttachment = itemView.findViewById(R.id.tv_attachment)
            rootView = itemView.findViewById(R.id.root_item_chat)

            lnReply = itemView.findViewById(R.id.reply_layout)
            tvWhoReplyMessage = itemView.findViewById(R.id.tv_whoreply_message)
            tvReplyMessage = itemView.findViewById(R.id.tv_reply_message)
            dateOfMessage = itemView.findViewById(R.id.dateOfMessage)

            lnState = itemView.findViewById(R.id.ln_state)
            lnRechat = itemView.findViewById(R.id.ln_rechat)

            ivAttachFile = itemView.findViewById(R.id.iv_attach_file)
            ivAttachPhoto = itemView.findViewById(R.id.iv_attach_photo)
            lnLoading = itemView.findViewById(R.id.ln_loading_attach)
        }

        /**
         * The message format used for replies is main==reply==quoted==from==sender. Text before
         * ==reply== is the message body. The quote and sender are shown in the reply box.
         */
        override fun bind(qiscusComment: QiscusComment) {
            val message = qiscusComment.message
            super.bind(qiscusComment)
            // Both markers are required. A message with only ==reply== is shown in full with no
            // reply box.
            if (message.contains("==reply==")) {
                if (message.contains("==from==")) {
                    lnReply.visibility = View.VISIBLE
                    // substringAfterLast is used, so if a message contains ==reply== more than
                    // once, only the last quote is shown.
                    val chatReply = qiscusComment.message.substringAfterLast("==reply==")
                    val split = chatReply.split("==from==")
                    tvWhoReplyMessage.text = ""
                    // A missing sender part leaves the name blank. The sender value System is
                    // shown under a fixed display name rather than its raw value.
                    if (split.size > 1) {
                        if (split[1] == "System") {
                            tvWhoReplyMessage.text = "Haven Helper"
                        } else {
                            tvWhoReplyMessage.text = split[1]
                        }
                    }
                    // The quote's text chooses the icon. .jpeg gives the photo icon, and any
                    // listed document extension gives the file icon. Both icons are hidden
                    // otherwise.
                    if (split[0].contains(".jpeg")) {
                        ivAttachPhoto.visibility = View.VISIBLE
                        ivAttachFile.visibility = View.GONE
                    } else if (split[0].contains(".pdf") || split[0].contains(".ppt") || split[0].contains(".doc") || split[0].contains(".xls") || split[0].contains(".xlsx") || split[0].contains(".docx") || split[0].contains(".pptx")) {
                        ivAttachFile.visibility = View.VISIBLE
                        ivAttachPhoto.visibility = View.GONE
                    } else {
                        ivAttachPhoto.visibility = View.GONE
                        ivAttachFile.visibility = View.GONE
                    }
                    // A quote carrying the [file] marker is not shown as raw text. It gets a short
                    // image label when it names a .jpeg and a generic file label otherwise.
                    if (split[0].contains("[file]")) {
                        if (split[0].contains(".jpeg")) {
                            tvReplyMessage.text = "Gambar"
                        } else {
                            tvReplyMessage.text = "File"
                        }
                    } else {
                        tvReplyMessage.text = split[0]
                    }
                    // For example, "Ok==reply==See you==from==System" shows "Ok" as the body.
                    val chatMain = qiscusComment.message.substringBefore("==reply==")
                    tvMessage.text = chatMain
                } else {
                    lnReply.visibility = View.GONE
                    tvMessage.text = qiscusComment.message
                }
            } else {
                lnReply.visibility = View.GONE
                tvMessage.text = qiscusComment.message
            }
            // Duplicates the base bind, but through this holder's own dateOfMessage lookup of the
            // same id.
            dateOfMessage?.text = Helper.getFullDateFromDate2(qiscusComment.time)

            // Reset before the attachment check so that a recycled row that showed an attachment
            // doesn't keep it.
            rlAttachment.visibility = View.GONE
            tvMessage.visibility = View.VISIBLE

            // For attachments, the caption replaces the body. A blank caption hides the text line
            // completely.
            if (qiscusComment.isAttachment) {
                // toString() makes a null caption the text "null", which is not blank, so a null
                // caption shows as that word.
                if (qiscusComment.caption.toString().trim().isEmpty()) {
                    tvMessage.visibility = View.GONE
                } else {
                    tvMessage.visibility = View.VISIBLE
                    tvMessage.text = qiscusComment.caption
                }
                rlAttachment.visibility = View.VISIBLE
                lnLoading.visibility = View.VISIBLE

                // Only the jpeg extension, in any letter case, is drawn as an image. Every other
                // extension gets the named file card.
                when(qiscusComment.extension.lowercase(Locale.ROOT)) {
                    "jpeg" ->  {

                        llAttachment.visibility = View.GONE
                        cardIvAttachment.visibility = View.VISIBLE

                        ivMessage.visibility = View.VISIBLE
                        // The spinner stays visible until onResourceReady hides it. On failure it
                        // stays up, and returning false lets Glide go on with its own error
                        // handling. DiskCacheStrategy.ALL caches both the source and the decoded
                        // image on disk.
                        Glide.with(itemView.context)
                            .load(qiscusComment.attachmentUri)
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>?,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean,
                                ): Boolean {
                                    // Returning false lets Glide still put the drawable into
                                    // ivMessage after the spinner is hidden.
                                    lnLoading.visibility = View.GONE
                                    return false
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(ivMessage)

                        // The click passes the attachment URI as a string, with isFromSystem
                        // false.
                        ivMessage.setOnClickListener {
                            val url = qiscusComment.attachmentUri.toString()
                            rechatClick.onImageChat(qiscusComment, itemView, false, url)
                        }
                    }
                    else -> {
                        // The file card path hides the image views and the spinner right away,
                        // because nothing is loaded.
                        llAttachment.visibility = View.VISIBLE
                        cardIvAttachment.visibility = View.GONE
                        ivMessage.visibility = View.GONE
                        lnLoading.visibility = View.GONE

                        tvAttachment.text = qiscusComment.attachmentName
                        llAttachment.setOnClickListener {
                            rechatClick.onFileChat(qiscusComment)
                        }
                    }
                }

            }

            // Only comments typed as LINK are linkified. Other rows keep plain text with no URL
            // handling added here.
            if (qiscusComment.type == QiscusComment.Type.LINK) {
                if (Helper.isLog()) Log.e("tag", "====== noted: tipe link " + qiscusComment.toString())
                tvMessage.setLinkTextColor(itemView.context.resources.getColor(R.color.colorPrimary))
                Linkify.addLinks(tvMessage, Linkify.WEB_URLS)

                // Both click and long click are routed to onLinkChat, so a link never opens on its
                // own from here.
                val movementMethod = BetterLinkMovementMethod.newInstance()
                movementMethod.setOnLinkClickListener { textView, url ->
                    if (Helper.isLog()) Log.e("tag", "====== noted: tipe link link click " + url)
                    rechatClick.onLinkChat(qiscusComment, url)

                    // Returning true marks the click as handled, so no default link action runs.
                    true
                }
                movementMethod.setOnLinkLongClickListener { textView, url ->
                    if (Helper.isLog()) Log.e("tag", "====== noted: tipe link long link click " + url)
                    rechatClick.onLinkChat(qiscusComment, url)

                    true
                }
                tvMessage.movementMethod = movementMethod
            }

            // Default is to show the status icon. The block below may swap it for the retry
            // button.
            lnState.visibility = View.VISIBLE
            lnRechat.visibility = View.GONE

            // Only states below STATE_SENDING are candidates for retry.
            if (qiscusComment.state < QiscusComment.STATE_SENDING) {
                // Age in milliseconds from the comment time to now.
                val diff = Date().time - qiscusComment.time.time
                if (Helper.isLog()) Log.e("tag", "========== noted: longdiff " + diff / 1000 + "==== state " + qiscusComment.state)
                // Integer division in seconds. 59999 ms gives 59 and keeps the status icon, while
                // 60000 ms gives 60 and shows retry. A younger unsent comment keeps the status
                // icon until it is rebound after crossing 60 seconds.
                if (diff / 1000 > 59) {
                    if (Helper.isLog()) Log.e("tag", "========== noted: lebih dari 59")
                    lnState.visibility = View.GONE
                    lnRechat.visibility = View.VISIBLE
                    lnRechat.setOnClickListener {
                        rechatClick.onRechat(qiscusComment)
                    }
                }
            }

            // Set on every bind, even when the reply box is hidden.
            lnReply.setOnClickListener {
                rechatClick.onReplyChat(qiscusComment)
            }
        }

        /**
         * The highlight is a background color on the row root, and it is reset to transparent when
         * unselected, because holders are reused.
         */
        override fun selected(isSelected: Boolean) {
            super.selected(isSelected)
            if (isSelected) {
                rootView.setBackgroundColor(itemView.context.resources.getColor(R.color.disableColor))
            } else {
                rootView.setBackgroundColor(itemView.context.resources.getColor(R.color.transparent))
            }
        }

        /**
         * Same behavior as the base version, applied through this holder's own lookup of
         * dateOfMessage.
         */
        override fun setNeedToShowDate(showDate: Boolean?) {
            if (showDate == true) {
                dateOfMessage?.visibility = View.VISIBLE
            } else {
                dateOfMessage?.visibility = View.GONE
            }
        }
    }

    /**
     * Row for messages from others. It has the same reply, attachment and link handling as
     * TextViewHolder, plus a separate look for the System sender, a flag shown for one exact
     * welcome text, and images delivered inside system_event payloads. It has no status icon and
     * no retry button.
     */
    class TextViewOpponentHolder(itemView: View, onrechat: OnRechat) : ViewHolder(itemView) {
        private val tvMessage: TextView
        private val ivMessage: ImageView
        private val rlAttachment: RelativeLayout
        private val llAttachment: CardView
        private val cardIvAttachment: CardView
        private val tvAttachment: TextView
        private val rootView: LinearLayout

        private val lnReply: LinearLayout
        private val tvWhoReplyMessage: TextView
        private val tvReplyMessage: TextView
        private val dateOfMessage: TextView?

        private val viewMessageOpponent: RelativeLayout
        private val tvSystem: TextView

        private val ivAttachFile: ImageView
        private val ivAttachPhoto: ImageView
        private val rechatClick: OnRechat = onrechat
        private val lnLoading: LinearLayout

        init {
            tvMessage = itemView.findViewById(R.id.tv_message_opponent)
            ivMessage = itemView.findViewById(R.id.iv_message_opponent)
            rlAttachment = itemView.findViewById(R.id.rl_attachment_opponent)
            llAttachment = itemView.findViewById(R.id.ll_attachment_opponent)
            cardIvAttachment = itemView.findViewById(R.id.card_iv_message_opponent)
            tvAttachment = itemView.findViewById(R.id.tv_attachment_opponent)
            rootView = itemView.findViewById(R.id.root_item_chat_opponent)

            lnReply = itemView.findViewById(R.id.reply_layout_opponent)
            tvWhoReplyMessage = itemView.findViewById(R.id.tv_whoreply_message_opponent)
            tvReplyMessage = itemView.findViewById(R.id.tv_reply_message_opponent)
            dateOfMessage = itemView.findViewById(R.id.dateOfMessage)

            viewMessageOpponent = itemView.findViewById(R.id.view_message_opponent)
            tvSystem = itemView.findViewById(R.id.tv_system)

            ivAttachFile = itemView.findViewById(R.id.iv_attach_file_opponent)
            ivAttachPhoto = itemView.findViewById(R.id.iv_attach_photo_opponent)
            lnLoading = itemView.findViewById(R.id.ln_loading_opponent)
        }

        /**
         * The order matters: the reply parsing and the attachment block set the body text first,
         * and the system_event block may then override visibility and text for image payloads.
         */
        override fun bind(qiscusComment: QiscusComment) {
            val message = qiscusComment.message

            super.bind(qiscusComment)
            if (message.contains("==reply==")) {
                if (message.contains("==from==")) {
                    lnReply.visibility = View.VISIBLE
                    val chatReply = qiscusComment.message.substringAfterLast("==reply==")
                    val split = chatReply.split("==from==")
                    tvWhoReplyMessage.text = ""
                    if (split.size > 1) {
                        if (split[1] == "System") {
                            tvWhoReplyMessage.text = "Haven Helper"
                        } else {
                            tvWhoReplyMessage.text = split[1]
                        }
                    }
                    if (split[0].contains(".jpeg")) {
                        ivAttachPhoto.visibility = View.VISIBLE
                        ivAttachFile.visibility = View.GONE
                    } else if (split[0].contains(".pdf") || split[0].contains(".ppt") || split[0].contains(".doc") || split[0].contains(".xls") || split[0].contains(".xlsx") || split[0].contains(".docx") || split[0].contains(".pptx")) {
                        ivAttachFile.visibility = View.VISIBLE
                        ivAttachPhoto.visibility = View.GONE
                    } else {
                        ivAttachPhoto.visibility = View.GONE
                        ivAttachFile.visibility = View.GONE
                    }
                    if (split[0].contains("[file]")) {
                        if (split[0].contains(".jpeg")) {
                            tvReplyMessage.text = "Gambar"
                        } else {
                            tvReplyMessage.text = "File"
                        }
                    } else {
                        tvReplyMessage.text = split[0]
                    }
                    val chatMain = qiscusComment.message.substringBefore("==reply==")
                    tvMessage.text = chatMain
                } else {
                    lnReply.visibility = View.GONE
                    tvMessage.text = qiscusComment.message
                }
            } else {
                lnReply.visibility = View.GONE
                tvMessage.text = qiscusComment.message
            }

            // The opponent layout still holds a state view, and it is hidden on every bind. The
            // call expects that id to exist in item_chat_opponent.
            itemView.findViewById<View>(R.id.state).visibility = View.GONE
            dateOfMessage?.text = Helper.getFullDateFromDate2(qiscusComment.time)

            // Comments whose sender equals the string System get their own bubble background. All
            // others get the standard one.
            if (qiscusComment.sender.equals("System")) {
                viewMessageOpponent.background = itemView.context.resources.getDrawable(R.drawable.background_chat_system)
            } else {
                viewMessageOpponent.background = itemView.context.resources.getDrawable(R.drawable.background_chat_others)
            }
            // Padding is applied again after the background is replaced, because setting a
            // background drawable can replace the view's padding with the drawable's own.
            viewMessageOpponent.setPadding(itemView.context.resources.getDimensionPixelOffset(R.dimen.margin_small),
                itemView.context.resources.getDimensionPixelOffset(R.dimen.margin_small),
                itemView.context.resources.getDimensionPixelOffset(R.dimen.margin_small),
                itemView.context.resources.getDimensionPixelOffset(R.dimen.margin_small))

            // The tvSystem label appears only when the whole message equals this exact text. A
            // message that merely contains it does not count.
            if (qiscusComment.message.equals("Selamat datang di Haven")) {
                tvSystem.visibility = View.VISIBLE
            } else {
                tvSystem.visibility = View.GONE
            }

            // Reset before the attachment block so a recycled row doesn't keep an old attachment.
            rlAttachment.visibility = View.GONE
            tvMessage.visibility = View.VISIBLE

            // Same caption and extension rules as TextViewHolder: a blank caption hides the text,
            // jpeg is loaded as an image, and anything else shows a file card.
            if (qiscusComment.isAttachment) {
                rlAttachment.visibility = View.VISIBLE
                if (qiscusComment.caption.toString().trim().isEmpty()) {
                    tvMessage.visibility = View.GONE
                } else {
                    tvMessage.visibility = View.VISIBLE
                    tvMessage.text = qiscusComment.caption
                }

                lnLoading.visibility = View.VISIBLE

                // Compared after lowercasing with Locale.ROOT, so "JPEG" also counts as an image.
                if (qiscusComment.extension.lowercase(Locale.ROOT) == "jpeg") {
                    llAttachment.visibility = View.GONE

                    ivMessage.visibility = View.VISIBLE
                    cardIvAttachment.visibility = View.VISIBLE
                    Glide.with(itemView.context)
                        .load(qiscusComment.attachmentUri)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                lnLoading.visibility = View.GONE
                                return false
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivMessage)

                    ivMessage.setOnClickListener {
                        val url = qiscusComment.attachmentUri.toString()
                        rechatClick.onImageChat(qiscusComment, itemView, false, url)
                    }
                } else {
                    llAttachment.visibility = View.VISIBLE
                    cardIvAttachment.visibility = View.GONE
                    ivMessage.visibility = View.GONE
                    lnLoading.visibility = View.GONE

                    tvAttachment.text = qiscusComment.attachmentName
                    llAttachment.setOnClickListener {
                        rechatClick.onFileChat(qiscusComment)
                    }
                }

            }

            if (qiscusComment.type == QiscusComment.Type.LINK) {
                if (Helper.isLog()) Log.e("tag", "====== noted: tipe link " + qiscusComment.toString())
                tvMessage.setLinkTextColor(itemView.context.resources.getColor(R.color.colorPrimary))
                Linkify.addLinks(tvMessage, Linkify.WEB_URLS)

                val movementMethod = BetterLinkMovementMethod.newInstance()
                movementMethod.setOnLinkClickListener { textView, url ->
                    if (Helper.isLog()) Log.e("tag", "====== noted: tipe link link click " + url)
                    rechatClick.onLinkChat(qiscusComment, url)
                    true
                }
                movementMethod.setOnLinkLongClickListener { textView, url ->
                    if (Helper.isLog()) Log.e("tag", "====== noted: tipe link long link click " + url)
                    rechatClick.onLinkChat(qiscusComment, url)
                    true
                }
                tvMessage.movementMethod = movementMethod
            }

            //handling event payload
            if (qiscusComment.rawType == "system_event") {
                // extraPayload is parsed by JSONObject and written back to a string before Gson
                // reads it. Invalid JSON throws a JSONException, and nothing here catches it, so
                // the bind fails.
                val payload = JSONObject(qiscusComment.extraPayload.toString()).toString()

                val gson = Gson()
                // Gson maps the JSON into QiscusCommentPayloadResponse. Fields missing from the
                // JSON stay null, which the checks below rely on.
                val response = gson.fromJson(payload, QiscusCommentPayloadResponse::class.java)

                // Only payloads that carry a url become image rows. Other system events keep the
                // text already bound.
                if (response.payload?.url != null) {

                    // A blank caption hides the text. A null caption makes the comparison false,
                    // so the text stays visible with a null value, which shows as empty.
                    if (response.payload.caption?.trim()?.isEmpty() == true) {
                        tvMessage.visibility = View.GONE
                    } else {
                        tvMessage.visibility = View.VISIBLE
                        tvMessage.text = response.payload?.caption
                    }

                    rlAttachment.visibility = View.VISIBLE

                    lnLoading.visibility = View.VISIBLE
                    llAttachment.visibility = View.GONE
                    cardIvAttachment.visibility = View.VISIBLE
                    ivMessage.visibility = View.VISIBLE

                    // Same loading and spinner handling as attachments, but the source is the
                    // payload url instead of attachmentUri.
                    Glide.with(itemView.context)
                        .load(response.payload.url)
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>?,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable>,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                lnLoading.visibility = View.GONE
                                return false
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivMessage)

                    // Passes true as isFromSystem along with the payload url, so the screen can
                    // tell these images apart from uploaded attachments.
                    ivMessage.setOnClickListener {
                        rechatClick.onImageChat(qiscusComment, itemView, true, response.payload.url)
                    }
                }
            }

            // Set on every bind, even when the reply box is hidden.
            lnReply.setOnClickListener {
                rechatClick.onReplyChat(qiscusComment)
            }

        }

        /**
         * Same highlight rule as TextViewHolder, applied to the opponent root view.
         */
        override fun selected(isSelected: Boolean) {
            super.selected(isSelected)
            if (isSelected) {
                rootView.setBackgroundColor(itemView.context.resources.getColor(R.color.disableColor))
            } else {
                rootView.setBackgroundColor(itemView.context.resources.getColor(R.color.transparent))
            }
        }

        /**
         * Same rule as the base version, applied through this holder's own lookup of
         * dateOfMessage.
         */
        override fun setNeedToShowDate(showDate: Boolean?) {
            if (showDate == true) {
                dateOfMessage?.visibility = View.VISIBLE
            } else {
                dateOfMessage?.visibility = View.GONE
            }
        }
    }

    /**
     * Marker row for the start of a session. The message can carry extra fields joined by five
     * equals signs, and these choose between a call, video or plain start text.
     */
    class TextViewStartSessionHolder(itemView: View) : ViewHolder(itemView) {
        private val tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        override fun bind(qiscusComment: QiscusComment) {
            super.bind(qiscusComment)
            // The test looks for three equals signs, but the split uses five. A message with only
            // three or four in a row splits into one part and falls to the final else, which shows
            // the start time.
            if (qiscusComment.message.contains("===")) {
                val split = qiscusComment.message.split("=====")
                // Default counselor wording. It is changed only when the third part from the end
                // is s1.
                var counselor = "psikolog"
                // More than three parts means the message carries a role and a duration. For
                // example, "*konseling dimulai*=====s1=====45=====call" splits into 4 parts, so
                // the role is s1 and the duration is 45 minutes.
                if (split.size > 3) {
                    if (split[split.size - 3] == "s1") {
                        counselor = "konselor"
                    }
                }
                // The last part picks the mode. With more than three parts, the second-to-last
                // part is inserted as the minutes. With three parts or fewer, a fixed text quoting
                // 50 minutes is used. For example, "x=====call" has 2 parts and gets the fixed
                // text.
                if (split[split.size - 1] == "call") {
                    if (split.size > 3) {
                        tvMessage.text = Helper.toSpanned("Sesi telah dimulai. Selamat menjalani sesi konseling call selama "+ split[split.size - 2] +" menit! Sesi akan ditutup oleh $counselor setelah konseling selesai.")
                    } else {
                        tvMessage.text = Helper.toSpanned("<b>Sesi telah dimulai,</b> silahkan melakukan Konseling Call selama 50 menit. Jika sesi Konseling Call dirasa sudah cukup, maka <b>silahkan kembali untuk menutup sesi.</b>")
                    }
                } else if (split[split.size - 1] == "video") {
                    if (split.size > 3) {
                        tvMessage.text = Helper.toSpanned("Sesi telah dimulai. Selamat menjalani sesi konseling vidcall selama "+ split[split.size - 2] +" menit! Sesi akan ditutup oleh $counselor setelah konseling selesai.")
                    } else {
                        tvMessage.text = Helper.toSpanned("<b>Sesi telah dimulai,</b> silahkan melakukan Konseling Vidcall selama 50 menit. Jika sesi Konseling Vidcall dirasa sudah cukup, maka <b>silahkan kembali untuk menutup sesi.</b>")
                    }
                } else {
                    // The last part is neither call nor video, so the row shows only the start
                    // time.
                    tvMessage.text = "Sesi telah dimulai pada ${Helper.getFullDateFromDate4(qiscusComment.time)} "
                }
            } else {
                // No field separators, so only the start time is shown, formatted by
                // Helper.getFullDateFromDate4.
                tvMessage.text = "Sesi telah dimulai pada ${Helper.getFullDateFromDate4(qiscusComment.time)} "
            }
        }
    }

    /**
     * Marker row for the end of a session. It ignores the message text and shows only the
     * formatted time of the comment.
     */
    class TextViewEndSessionHolder(itemView: View) : ViewHolder(itemView) {
        private val tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        override fun bind(qiscusComment: QiscusComment) {
            super.bind(qiscusComment)
            tvMessage.text = "Sesi telah diakhiri pada ${Helper.getFullDateFromDate4(qiscusComment.time)} "
        }
    }

    /**
     * Marker row for the start of a follow-up, inflated from the start-session layout. Only the
     * time is taken from the comment.
     */
    class TextViewStartFollowupHolder(itemView: View) : ViewHolder(itemView) {
        private val tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        override fun bind(qiscusComment: QiscusComment) {
            super.bind(qiscusComment)
            tvMessage.text = "Sesi follow up dimulai pada ${Helper.getFullDateFromDate4(qiscusComment.time)} "
        }
    }

    /**
     * Marker row for the end of a follow-up, inflated from the end-session layout. Only the time
     * is taken from the comment.
     */
    class TextViewEndFollowupHolder(itemView: View) : ViewHolder(itemView) {
        private val tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        override fun bind(qiscusComment: QiscusComment) {
            super.bind(qiscusComment)
            tvMessage.text = "Sesi follow up diakhiri pada ${Helper.getFullDateFromDate4(qiscusComment.time)} "
        }
    }

    /**
     * The view type ids must stay distinct, because getItemViewType, onCreateViewHolder and
     * getView all switch on them.
     */
    companion object {
        const val TYPE_MY_TEXT = 1
        const val TYPE_OPPONENT_TEXT = 2
        const val TYPE_START_SESSION = 3
        const val TYPE_END_SESSION = 4
        const val TYPE_START_FOLLOWUP = 5
        const val TYPE_END_FOLLOWUP = 6
        /**
         * Marker texts are matched with contains, so a message is treated as a marker wherever in
         * its text the marker appears. messageSelected repeats these same literals.
         */
        const val START_SESSION_MESSAGE = "*konseling dimulai*"
        const val END_SESSION_MESSAGE = "*konseling diakhiri*"
        const val START_FOLLOWUP_MESSAGE = "*followup dimulai*"
        const val END_FOLLOWUP_MESSAGE = "*followup diakhiri*"
    }
}
