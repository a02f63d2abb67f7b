/*
 * Runs one counseling chat room on the Qiscus SDK. ChatCounselingPresenter does the loading,
 * sending and session calls, and reports results back through the view-contract overrides.
 * Comments reach ChatCounselingAdapter through addOrUpdate, and the adapter's selection drives the
 * copy, reply and delete bar. Session state is held in statusSesi, startTime and sessionDetail: it
 * starts from the intent, is refreshed by sessionChat whenever the detail loads (including after a
 * session marker arrives in onNewComment), and updateSessionView redraws the status bar, session
 * button and countdown from it. Attachments pass through a picker, then ChatAttachmentActivity,
 * then an upload whose URL is sent as a comment.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.QiscusCore
import com.qiscus.sdk.chat.core.data.local.QiscusCacheManager
import com.qiscus.sdk.chat.core.data.model.QiscusChatRoom
import com.qiscus.sdk.chat.core.data.model.QiscusComment
import com.qiscus.sdk.chat.core.data.remote.QiscusPusherApi
import java.io.File
import java.io.FileOutputStream
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.assessment.DataAssessmentResult
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.ChatAttachmentResponse
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.counseling.TemplateChatResponse
import nozero.apps1.data.model.response.DetailSessionResponse
import nozero.apps1.databinding.ActivityChatCounselingBinding
import nozero.apps1.ui.counseling.adapter.ChatCounselingAdapter
import nozero.apps1.ui.review.ReviewCounselingActivity
import nozero.apps1.utils.Helper
import nozero.apps1.utils.PhotoFullPopupWindow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Chat room of one counseling session. Members see the remaining session time; psychologists also
 * start and end the session (and its follow-up) from here. Opened with the extras the session lists
 * put: extra_chat_room, extra_opponent_name, extra_chat_status, extra_session_id, extra_session_title,
 * extra_chat_time, extra_chat_image, extra_chat_duration, extra_chat_tipe, extra_chat_psikolog, and
 * optionally selesai (read-only history), user, psikolog, extra_opponent_email.
 */
class ChatCounselingActivity : BaseActivity(), ChatCounselingContract.View, View.OnClickListener,
    ChatCounselingAdapter.OnRechat, TemplateChatHomeAdapter.OnclickTemplateChat {

    /**
     * Each request code is distinct so onActivityResult can tell the returning screens apart.
     * COMMENT_PAGE is the count passed to the first comment load.
     */
    companion object {
        private const val REQUEST_CAMERA = 21
        private const val REQUEST_GALLERY = 22
        private const val REQUEST_DOCUMENT = 23
        private const val REQUEST_ATTACHMENT = 24
        private const val REQUEST_TEMPLATE = 25
        private const val REQUEST_HELPER = 26
        private const val COMMENT_PAGE = 20
    }

    private lateinit var binding: ActivityChatCounselingBinding
    private lateinit var presenter: ChatCounselingPresenter
    private lateinit var chatAdapter: ChatCounselingAdapter
    /**
     * Set from the extra in onMain and replaced in initRoomData. onMain can return before setting
     * it, which is why the lifecycle methods check isInitialized.
     */
    private lateinit var room: QiscusChatRoom

    /** Session status as the lists passed it, later replaced by the session detail's status. */
    var statusSesi: String = ""
    /** Actual start of an ongoing session (server time); ChronometerTimer counts from it. */
    var startTime: String? = null
    /** Session length in minutes. */
    var chatDuration: Int = 0

    /**
     * Null when the extra is missing or is not an Int; in that case onMain never requests the
     * session detail.
     */
    private var sessionId: Int? = null
    private var sessionTitle = ""
    private var chatType = ""
    private var psychologType = ""
    /**
     * True for a finished session: the session bars are hidden, the help icon is hidden and reply
     * is not offered.
     */
    private var isHistory = false
    private var isMember = false
    private var user: User? = null
    private var psikolog: PsychologistProfile? = null
    /**
     * Null until sessionChat runs. The follow-up branches in updateSessionView and onSessionButton
     * read it.
     */
    private var sessionDetail: SessionHistory? = null
    private var timer: ChronometerTimer? = null
    /**
     * The comment being answered. While it is non-null, sendMessage sends a reply instead of a
     * plain comment.
     */
    private var replyComment: QiscusComment? = null
    /**
     * Prevents overlapping loads of older comments. It stays true after an empty page, so paging
     * stops at the oldest comment.
     */
    private var isLoadingMore = false

    override fun getLayout(): Int = R.layout.activity_chat_counseling

    override fun onMain(savedInstanceState: Bundle?) {
        // Binds to the root view that the base class built from getLayout, rather than inflating
        // the layout a second time.
        binding = ActivityChatCounselingBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        val chatRoom = intent.getParcelableExtra<QiscusChatRoom>("extra_chat_room")
        // Without a room nothing can load, so the screen closes before any views or the presenter
        // are set up.
        if (chatRoom == null) {
            Helper.showToast(applicationContext, "Room konseling tidak ditemukan")
            finish()
            return
        }
        room = chatRoom
        isMember = Prefs.getBoolean("is_member", false)
        statusSesi = intent.getStringExtra("extra_chat_status") ?: ""
        // extras.get with a safe cast turns a missing or non-Int extra into null rather than 0.
        sessionId = intent.extras?.get("extra_session_id") as? Int
        sessionTitle = intent.getStringExtra("extra_session_title") ?: ""
        // An empty time string counts as no start time, which keeps the countdown off.
        startTime = intent.getStringExtra("extra_chat_time")?.takeIf { it.isNotEmpty() }
        // A missing or non-Int duration becomes 0 minutes.
        chatDuration = intent.extras?.get("extra_chat_duration") as? Int ?: 0
        chatType = intent.getStringExtra("extra_chat_tipe") ?: ""
        psychologType = intent.getStringExtra("extra_chat_psikolog") ?: ""
        // A session is read-only when the selesai flag is set or when the lists passed the status
        // history.
        isHistory = intent.getBooleanExtra("selesai", false) || statusSesi == "history"
        user = intent.getParcelableExtra("user")
        psikolog = intent.getParcelableExtra("psikolog")

        binding.tvName.text = intent.getStringExtra("extra_opponent_name") ?: room.name
        binding.tvStatus.text = roleLabel()
        Glide.with(this).load(intent.getStringExtra("extra_chat_image"))
            .placeholder(android.R.drawable.sym_def_app_icon).into(binding.imgProfile)

        // Views and the adapter are ready before the presenter exists, so its first callbacks find
        // chatAdapter set up.
        setupChatList()
        setupInput()
        setOnClick()
        // Draws the session bar from the intent first; sessionChat redraws it once the detail
        // arrives.
        updateSessionView()

        presenter = ChatCounselingPresenter(this, this, room)
        // Hidden again by initRoomData or by onLoadCommentsError.
        binding.progressBar.visibility = View.VISIBLE
        presenter.loadComments(COMMENT_PAGE)
        if (sessionId != null) presenter.loadSessionDetail(sessionId)
    }

    /**
     * The subtitle names the other party's role. A non-member sees Klien; a member sees Konselor
     * when psychologType is s1, and Psikolog otherwise.
     */
    private fun roleLabel(): String = when {
        !isMember -> "Klien"
        psychologType == "s1" -> "Konselor"
        else -> "Psikolog"
    }

    private fun setupChatList() {
        chatAdapter = ChatCounselingAdapter(this, this)
        // The adapter keeps the newest comment at position 0, so the list is drawn bottom-up.
        binding.recycleChat.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        binding.recycleChat.adapter = chatAdapter
        // A plain tap changes the selection only while something is already selected; the first
        // selection needs a long press.
        chatAdapter.setOnItemClickListener { _, position ->
            if (chatAdapter.messageSelected() != null) selectComment(position)
        }
        chatAdapter.setOnLongItemClickListener { _, position -> selectComment(position) }
        // onScrolled fires on every scroll step, so loadMoreComments is called repeatedly while
        // the list is at its top; the isLoadingMore guard keeps this to one request at a time.
        binding.recycleChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With a reversed layout the oldest comments sit at the top edge.
                if (!recyclerView.canScrollVertically(-1)) loadMoreComments()
            }
        })
    }

    private fun setupInput() {
        binding.edtMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    binding.lengthEdt.visibility = View.GONE
                } else {
                    binding.lengthEdt.visibility = View.VISIBLE
                    // A counter such as 42/1500 appears only while the field has text.
                    binding.lengthEdt.text = "${s.length}/1500"
                }
                // Typing status is published on every change: true while the field has text, false
                // once it is emptied.
                QiscusPusherApi.getInstance().publishTyping(room.id, s.isNotEmpty())
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // Quick-reply templates and the client's test result are psychologist tools; the help menu
        // (reschedule, warranty, admin) is for members.
        binding.btnTemplateMessage.visibility = if (isMember) View.GONE else View.VISIBLE
        binding.ivMore.visibility = if (isMember) View.GONE else View.VISIBLE
        binding.ivHelp.visibility = if (isMember && !isHistory) View.VISIBLE else View.GONE
    }

    private fun setOnClick() {
        val views = listOf(
            binding.btnBack, binding.btnSendMessage, binding.btnAttachMessage, binding.btnTemplateMessage,
            binding.btnAttachCamera, binding.btnAttachGallery, binding.btnAttachDoc, binding.closeReply,
            binding.imageCancel, binding.imageCopy, binding.imageReply, binding.imageDelete, binding.ivHistory,
            binding.ivHelp, binding.ivMore, binding.ivDropPsikolog, binding.btnStartMeditasi, binding.btnReview
        )
        views.forEach { it.setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_send_message -> sendMessage()
            R.id.btn_attach_message -> toggle(binding.viewAttachment)
            // The button toggles the list: an open template list is hidden; otherwise templates
            // are fetched, and templateChat either shows them or opens the manager when there are
            // none.
            R.id.btn_template_message -> {
                if (binding.rvTemplateChat.visibility == View.VISIBLE) {
                    binding.rvTemplateChat.visibility = View.GONE
                } else {
                    presenter.getTemplateChat()
                }
            }
            // Without an output URI, the camera returns only a small bitmap in the data extra,
            // which onActivityResult saves to cache.
            R.id.btn_attach_camera -> pick(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
            R.id.btn_attach_gallery -> pick(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
            R.id.btn_attach_doc -> pick(
                Intent(Intent.ACTION_GET_CONTENT).setType("*/*").putExtra(
                    Intent.EXTRA_MIME_TYPES, arrayOf(
                        "application/pdf", "application/msword", "application/vnd.ms-excel",
                        "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                    )
                ), REQUEST_DOCUMENT
            )
            R.id.close_reply -> closeReply()
            R.id.image_cancel -> clearSelection()
            R.id.image_copy -> copySelected()
            R.id.image_reply -> {
                val selected = chatAdapter.messageSelected()
                // Reply is offered only when exactly one comment is selected; the selection is
                // cleared either way.
                if (selected != null && selected.size == 1) showReply(selected[0])
                clearSelection()
            }
            R.id.image_delete -> deleteSelected()
            R.id.iv_history -> openHistory()
            R.id.iv_help -> openHelper()
            R.id.iv_more -> showMoreMenu(v)
            R.id.iv_drop_psikolog -> toggle(binding.tvDetailSesi)
            R.id.btn_start_meditasi -> onSessionButton()
            R.id.btn_review -> openReview()
        }
    }

    private fun toggle(view: View) {
        view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * The attachment menu closes first. If no app can handle the intent, the exception is caught
     * and a toast is shown.
     */
    private fun pick(intent: Intent, requestCode: Int) {
        binding.viewAttachment.visibility = View.GONE
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            Helper.showToast(applicationContext, "Aplikasi untuk memilih file tidak ditemukan")
        }
    }

    // ============================ messages

    private fun sendMessage() {
        // Whitespace-only input sends nothing and leaves the field as it is.
        val text = binding.edtMessage.text.toString().trim()
        if (text.isEmpty()) return
        val reply = replyComment
        if (reply != null) {
            // Replies carry the quoted text and its sender in the message itself, in the form the
            // adapter reads back: main==reply==quoted==from==sender.
            val quoted = reply.message.substringBefore("==reply==")
            // Replying "ok" to a message "hi" from sender X sends "ok==reply==hi==from==X".
            // substringBefore strips an existing reply suffix, so quotes never nest.
            presenter.sendReply("$text==reply==$quoted==from==${reply.sender}", reply)
            closeReply()
        } else {
            presenter.sendComment(text)
        }
        // The field and the template list are cleared only after the message has been handed to
        // the presenter.
        binding.edtMessage.setText("")
        binding.rvTemplateChat.visibility = View.GONE
    }

    private fun showReply(comment: QiscusComment) {
        replyComment = comment
        binding.viewReply.visibility = View.VISIBLE
        // Comments from sender System get a fixed helper label instead of the sender name.
        binding.tvWhoreply.text = if (comment.sender == "System") "Haven Helper" else comment.sender
        val quoted = comment.message.substringBefore("==reply==")
        // The image check uses the file extension and ignores case, so PNG counts as an image and
        // pdf as a file.
        val isImage = comment.isAttachment &&
            listOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif").any { comment.extension.equals(it, true) }
        binding.ivReplyPhoto.visibility = if (isImage) View.VISIBLE else View.GONE
        binding.ivReplyFile.visibility = if (comment.isAttachment && !isImage) View.VISIBLE else View.GONE
        binding.tvReply.text = when {
            isImage -> "Gambar"
            comment.isAttachment -> "File"
            else -> quoted
        }
    }

    private fun closeReply() {
        replyComment = null
        binding.viewReply.visibility = View.GONE
    }

    /**
     * Toggles the comment at position, then hides the action bar when nothing is selected or shows
     * it with the count.
     */
    private fun selectComment(position: Int) {
        chatAdapter.selectMessage(position)
        val selected = chatAdapter.messageSelected()
        if (selected == null) {
            binding.viewAction.visibility = View.GONE
        } else {
            binding.viewAction.visibility = View.VISIBLE
            binding.tvCountSelected.text = "${selected.size}"
            // Reply is offered only for a single selection in a session that is not read-only.
            binding.imageReply.visibility = if (selected.size == 1 && !isHistory) View.VISIBLE else View.GONE
        }
    }

    private fun clearSelection() {
        chatAdapter.cancelAllSelected()
        binding.viewAction.visibility = View.GONE
    }

    private fun copySelected() {
        val selected = chatAdapter.messageSelected() ?: return
        // Each selected message is copied without its reply suffix, one per line.
        val text = selected.joinToString("\n") { it.message.substringBefore("==reply==") }
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", text))
        Helper.showToast(applicationContext, "Pesan disalin")
        clearSelection()
    }

    private fun deleteSelected() {
        val selected = chatAdapter.messageSelected() ?: return
        // Only one's own messages can be deleted.
        val own = selected.filter { it.isMyComment }
        // The selection is cleared before the check, so a refused delete still drops it.
        clearSelection()
        if (own.isEmpty()) {
            Helper.showToast(applicationContext, "Hanya pesanmu sendiri yang dapat dihapus")
            return
        }
        // One delete request is made per own comment; others' comments in the selection are
        // skipped without notice when at least one own comment exists.
        own.forEach { presenter.deleteComment(it) }
    }

    fun scrollToPositionReply(position: Int) {
        // Position 0 is the newest comment in the reversed list.
        binding.recycleChat.scrollToPosition(position)
    }

    // ============================ session

    /** Shows the status bar and session button that fit the viewer's role and the session state. */
    private fun updateSessionView() {
        // A finished session hides rvChat and both status bars; only members get the review entry.
        if (isHistory) {
            binding.rvChat.visibility = View.GONE
            binding.lnStatusMember.visibility = View.GONE
            binding.lnStatusPsikolog.visibility = View.GONE
            binding.rvReview.visibility = if (isMember) View.VISIBLE else View.GONE
            return
        }
        binding.rvReview.visibility = View.GONE
        if (isMember) {
            binding.lnStatusPsikolog.visibility = View.GONE
            binding.lnStatusMember.visibility = View.VISIBLE
            // An ongoing session leaves the member text unchanged. Any status other than ongoing,
            // closed or expired is shown as waiting for the other side to start.
            when (statusSesi) {
                "ongoing" -> {}
                "closed", "expired" -> binding.tvStatusMember.text = "Sesi telah selesai"
                else -> binding.tvStatusMember.text = "Menunggu ${roleLabelOpponent()} memulai sesi"
            }
        } else {
            binding.lnStatusMember.visibility = View.GONE
            binding.lnStatusPsikolog.visibility = View.VISIBLE
            binding.btnStartMeditasi.visibility = View.VISIBLE
            val followup = sessionDetail?.followup
            when {
                statusSesi == "ongoing" -> binding.btnStartMeditasi.text = "Akhiri Sesi"
                statusSesi == "open" || statusSesi == "starting" -> {
                    binding.btnStartMeditasi.text = "Mulai Sesi"
                    binding.tvStatusPsikolog.text = "Sesi belum dimulai"
                    binding.tvDetailSesi.text = "Mulai sesi ketika klien sudah siap"
                }
                // A closed session offers a follow-up only once the detail has loaded and the
                // follow-up has not started. Before the detail arrives, a closed session reaches
                // the last branch and the button is hidden.
                statusSesi == "closed" && sessionDetail != null && followup?.startedAt == null -> {
                    binding.btnStartMeditasi.text = "Mulai Follow Up"
                    binding.tvStatusPsikolog.text = "Sesi telah selesai"
                }
                // A follow-up that has started but not finished can be ended; one that is both
                // started and finished reaches the last branch.
                statusSesi == "closed" && followup?.startedAt != null && followup.finishedAt == null -> {
                    binding.btnStartMeditasi.text = "Akhiri Follow Up"
                    binding.tvStatusPsikolog.text = "Follow up sedang berlangsung"
                }
                else -> {
                    binding.btnStartMeditasi.visibility = View.GONE
                    binding.tvStatusPsikolog.text = "Sesi telah selesai"
                }
            }
        }
        // The countdown runs only for an ongoing session with a known start. The value
        // Helper.getElapsedTime derives from startTime and chatDuration becomes the timer base;
        // any other state cancels a running timer.
        if (statusSesi == "ongoing" && startTime != null) {
            setupChronometer(Helper.getElapsedTime(startTime, chatDuration))
        } else {
            timer?.cancel()
        }
    }

    private fun roleLabelOpponent(): String = if (psychologType == "s1") "konselor" else "psikolog"

    /**
     * Chooses the action from statusSesi and the follow-up's start and finish times, each behind a
     * confirmation; a state that matches no branch does nothing.
     */
    private fun onSessionButton() {
        val followup = sessionDetail?.followup
        when {
            statusSesi == "open" || statusSesi == "starting" -> confirm("Mulai sesi konseling sekarang?") {
                presenter.startSession(sessionId, sessionTitle, chatType, chatDuration, psychologType)
            }
            statusSesi == "ongoing" -> confirm("Apakah kamu yakin ingin mengakhiri sesi konseling ini?") {
                presenter.endSession(sessionId, sessionTitle)
            }
            statusSesi == "closed" && followup?.startedAt == null -> confirm("Mulai sesi follow up sekarang?") {
                presenter.startFollowupSession(sessionTitle, sessionId)
            }
            // followup cannot be null here, because a null follow-up matches the branch above; its
            // id is sent as a string.
            statusSesi == "closed" && followup?.finishedAt == null -> confirm("Akhiri sesi follow up?") {
                presenter.endFollowupSession(sessionTitle, sessionId, followup?.id.toString())
            }
        }
    }

    /**
     * Reuses the payment warning layout with its texts replaced. Back presses and outside taps do
     * not close it, only the two buttons do, and onYes runs after the dialog is dismissed.
     */
    private fun confirm(message: String, onYes: () -> Unit) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val yes = dialog.findViewById<Button>(R.id.btn_next)
        val no = dialog.findViewById<Button>(R.id.btn_cancel)
        dialog.findViewById<TextView>(R.id.tv_detail).text = message
        yes.text = "Ya"
        no.text = "Tidak"
        yes.setOnClickListener {
            dialog.dismiss()
            onYes()
        }
        no.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun showMoreMenu(anchor: View) {
        val menu = PopupMenu(this, anchor)
        // Item ids 1 and 2 are the ones the click listener below matches.
        menu.menu.add(0, 1, 0, "Hasil tes klien")
        menu.menu.add(0, 2, 1, "Atur template pesan")
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> presenter.getHistoryAssessmentSession(sessionId)
                2 -> openTemplates()
            }
            true
        }
        menu.show()
    }

    private fun openHistory() {
        // A member's partner is the psychologist, taken from the extra or else from the loaded
        // detail; a psychologist's partner is the user extra. The id is passed as a string, or
        // null when unknown.
        val partnerId = if (isMember) psikolog?.id ?: sessionDetail?.psikolog?.id else user?.id
        startActivity(Intent(this, HistoryRoomChatActivity::class.java).putExtra("partnerId", partnerId?.toString()))
    }

    private fun openHelper() {
        // Prefers the psikolog extra and falls back to the session detail; without either, the
        // help screen does not open.
        val profile = psikolog ?: sessionDetail?.psikolog
        if (profile == null) {
            Helper.showToast(applicationContext, "Data psikolog belum tersedia")
            return
        }
        // Falls back when the detail is missing: the start time becomes startTime from the intent,
        // and session and package ids become 0.
        val intent = Intent(this, HelperChatActivity::class.java)
            .putExtra("dataPsychologist", DetailSessionResponse.Data.Psikolog(
                profile.id, profile.name, profile.email, profile.link, profile.rating, profile.psikologDetail))
            // The help screen (reschedule, warranty) belongs to scheduled Konseling Plus packages.
            .putExtra("selectedTypePackageCounseling", "plus")
            .putExtra("statusSession", statusSesi)
            .putExtra("timeSession", sessionDetail?.startDate ?: startTime)
            .putExtra("timeEndSession", sessionDetail?.endDate)
            .putExtra("sessionId", sessionId ?: 0)
            .putExtra("packageId", sessionDetail?.packageId ?: 0)
        // REQUEST_HELPER lets a wantBack result from the help screen close this chat too.
        startActivityForResult(intent, REQUEST_HELPER)
    }

    private fun openReview() {
        // Inside this initializer, intent still means the activity's own intent, so cover is the
        // image extra this screen was opened with. The date prefers the actual end, then the
        // scheduled start, then the intent's start time, then empty.
        val intent = Intent(this, ReviewCounselingActivity::class.java)
            .putExtra("type", "konseling")
            .putExtra("id_program", sessionId?.toString() ?: "")
            .putExtra("selectedTypePackageCounseling", "plus")
            .putExtra("cover", intent.getStringExtra("extra_chat_image"))
            .putExtra("title", sessionTitle)
            .putExtra("desc", if (psychologType == "s1") "Konselor" else "Psikolog")
            .putExtra("date", sessionDetail?.actualEndedAt ?: sessionDetail?.startDate ?: startTime ?: "")
            .putExtra("sesi", sessionTitle)
            .putExtra("packageType", chatType)
        startActivity(intent)
    }

    private fun openTemplates() {
        val intent = Intent(this, TemplateChatActivity::class.java)
        startActivityForResult(intent, REQUEST_TEMPLATE)
    }

    // ============================ attachments

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CAMERA -> {
                // The camera bitmap is written as a JPEG at quality 90 into cacheDir under a
                // timestamped name, so it follows the same URI path as picked files.
                val bitmap = data?.extras?.get("data") as? Bitmap ?: return
                val file = File(cacheDir, "IMG_${System.currentTimeMillis()}.jpeg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                openAttachment(Uri.fromFile(file), file.name, "img")
            }
            // Gallery and document picks use the provider's display name, with a timestamped
            // fallback.
            REQUEST_GALLERY -> data?.data?.let { openAttachment(it, fileName(it, "IMG_${System.currentTimeMillis()}.jpeg"), "img") }
            REQUEST_DOCUMENT -> data?.data?.let { openAttachment(it, fileName(it, "file_${System.currentTimeMillis()}"), "doc") }
            REQUEST_ATTACHMENT -> {
                // The preview screen returns a URI string plus name, type and caption. A missing
                // URI ends handling; the others get defaults.
                val uri = data?.getStringExtra(ChatAttachmentActivity.EXTRA_FILE_URI) ?: return
                val name = data.getStringExtra(ChatAttachmentActivity.EXTRA_FILE_NAME) ?: "file"
                val type = data.getStringExtra(ChatAttachmentActivity.EXTRA_FILE_TYPE) ?: "doc"
                val caption = data.getStringExtra(ChatAttachmentActivity.EXTRA_FILE_CAPTION) ?: ""
                uploadAttachment(Uri.parse(uri), name, type, caption)
            }
            REQUEST_TEMPLATE -> {
                val templates = data?.getParcelableExtra<TemplateChatResponse>(TemplateChatActivity.EXTRA_DATA_TEMPLATE_CHAT)
                // When the list is hidden and the returned templates are empty, templateChat is
                // not called, so the manager does not reopen.
                if (templates != null && (binding.rvTemplateChat.visibility == View.VISIBLE || templates.data.isNotEmpty())) templateChat(templates)
            }
            // A wantBack result is passed unchanged to this screen's caller, and the chat closes.
            REQUEST_HELPER -> if (data?.hasExtra("wantBack") == true) {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * Tries the provider's DISPLAY_NAME, then the URI's last path segment, then the fallback; a
     * null query cursor skips the first step.
     */
    private fun fileName(uri: Uri, fallback: String): String {
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0 && cursor.moveToFirst()) cursor.getString(index)?.let { return it }
        }
        return uri.lastPathSegment ?: fallback
    }

    /**
     * The text typed so far goes to the preview screen along with the file.
     */
    private fun openAttachment(uri: Uri, name: String, type: String) {
        val intent = Intent(this, ChatAttachmentActivity::class.java)
            .putExtra(ChatAttachmentActivity.EXTRA_FILE_URI, uri.toString())
            .putExtra(ChatAttachmentActivity.EXTRA_FILE_NAME, name)
            .putExtra(ChatAttachmentActivity.EXTRA_FILE_TYPE, type)
            .putExtra(ChatAttachmentActivity.EXTRA_MESSAGE, binding.edtMessage.text.toString())
        startActivityForResult(intent, REQUEST_ATTACHMENT)
    }

    private fun uploadAttachment(uri: Uri, name: String, type: String, caption: String) {
        // Reads the whole file into memory. A read error or a null stream is reported with a
        // toast, and nothing is uploaded.
        val bytes = try {
            contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
        if (bytes == null) {
            Helper.showToast(applicationContext, "File tidak dapat dibaca")
            return
        }
        // The MIME type comes from the resolver; otherwise it is image/jpeg for images and
        // application/octet-stream for anything else.
        val mime = contentResolver.getType(uri) ?: if (type == "img") "image/jpeg" else "application/octet-stream"
        // Sent as the multipart form field file under the display name.
        val part = MultipartBody.Part.createFormData("file", name, bytes.toRequestBody(mime.toMediaTypeOrNull()))
        presenter.uploadAttachmentChat(part, type, name, caption)
        // Cleared here because its text has been handed on as the caption.
        binding.edtMessage.setText("")
    }

    /**
     * A response without a URL aborts with a toast; otherwise the URL is sent as an attachment
     * comment with the caption.
     */
    override fun attachmentImageChat(data: ChatAttachmentResponse, fileName: String, caption: String) {
        val url = data.data?.url
        if (url == null) {
            Helper.showToast(applicationContext, "Gagal mengunggah file")
            return
        }
        presenter.sendCommentAttachment(caption, fileName, url)
    }

    // ============================ adapter callbacks

    override fun onRechat(qiscusComment: QiscusComment) {
        // The failed copy is dropped and the same content is sent again as a new comment.
        presenter.cancelPendingComment(qiscusComment)
        // The failed copy is removed from the local store and from the adapter before resending,
        // so the list never shows both copies.
        QiscusCore.getDataStore().delete(qiscusComment)
        chatAdapter.remove(qiscusComment)
        if (qiscusComment.isAttachment) {
            // Attachments are resent from their stored URI and name, with a missing caption sent
            // as empty.
            presenter.sendCommentAttachment(qiscusComment.caption ?: "", qiscusComment.attachmentName,
                qiscusComment.attachmentUri.toString())
        } else {
            presenter.sendComment(qiscusComment.message)
        }
    }

    override fun onFileChat(qiscusComment: QiscusComment) {
        openUrl(qiscusComment.attachmentUri.toString())
    }

    override fun onImageChat(qiscusComment: QiscusComment, view: View, isFromSystem: Boolean, urlImage: String) {
        PhotoFullPopupWindow(this, view, urlImage, null)
    }

    override fun onLinkChat(qiscusComment: QiscusComment, link: String) {
        openUrl(link)
    }

    override fun onReplyChat(qiscusComment: QiscusComment) {
        chatAdapter.goToMessageReply(qiscusComment, this)
    }

    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Helper.showToast(applicationContext, "Tidak dapat membuka tautan")
        }
    }

    override fun onclickTemplateChat(data: TemplateChatResponse.Data, view: View) {
        // The template text replaces the field, and the cursor moves to its end.
        binding.edtMessage.setText(data.message)
        binding.edtMessage.setSelection(binding.edtMessage.text.length)
        binding.rvTemplateChat.visibility = View.GONE
    }

    override fun onclickTemplateChatManage(view: View) {
        openTemplates()
    }

    // ============================ view contract

    override fun showComment(qiscusComments: List<QiscusComment>) {
        chatAdapter.addOrUpdate(qiscusComments)
    }

    override fun setupChronometer(base: Long) {
        // Any earlier timer is cancelled so that only one counts down. A base of 0 or less, such
        // as -5000, creates a zero timer and runs its finish at once instead of starting it.
        timer?.cancel()
        val countdown = ChronometerTimer(if (base > 0) base else 0, this)
        timer = countdown
        if (base > 0) countdown.start() else countdown.onFinish()
    }

    override fun onNewComment(qiscusComment: QiscusComment) {
        chatAdapter.addOrUpdate(qiscusComment)
        // The list jumps to position 0, the newest comment.
        binding.recycleChat.scrollToPosition(0)
        val message = qiscusComment.message
        // A session marker from the other side changes the session state, so it is read again.
        if (message.contains(ChatCounselingAdapter.START_SESSION_MESSAGE) || message.contains(ChatCounselingAdapter.END_SESSION_MESSAGE)
            || message.contains(ChatCounselingAdapter.START_FOLLOWUP_MESSAGE) || message.contains(ChatCounselingAdapter.END_FOLLOWUP_MESSAGE)) {
            presenter.loadSessionDetail(sessionId)
        }
    }

    override fun onFailedSendComment(qiscusComment: QiscusComment) {
        chatAdapter.addOrUpdate(qiscusComment)
    }

    override fun onSendingComment(qiscusComment: QiscusComment) {
        chatAdapter.addOrUpdate(qiscusComment)
        binding.recycleChat.scrollToPosition(0)
    }

    override fun onSuccessSendComment(commentSend: QiscusComment) {
        chatAdapter.addOrUpdate(commentSend)
    }

    override fun onUserTyping(user: String, typing: Boolean) {
        // Shown only when the typing user is someone other than this account, compared by email.
        binding.tvTyping.visibility = if (typing && user != QiscusCore.getQiscusAccount().email) View.VISIBLE else View.GONE
    }

    override fun onCommentDeleted(comment: QiscusComment) {
        chatAdapter.remove(comment)
    }

    override fun onRealtimeStatusChanged(connected: Boolean) {
        // While disconnected, the subtitle shows a connecting text instead of the role label.
        binding.tvStatus.text = if (connected) roleLabel() else "Menghubungkan..."
    }

    override fun initRoomData(qiscusChatRoom: QiscusChatRoom, comments: List<QiscusComment>) {
        room = qiscusChatRoom
        binding.progressBar.visibility = View.GONE
        chatAdapter.addOrUpdate(comments)
        // Marks the latest sent comment as read in the room, when the adapter has one.
        chatAdapter.getLatestSentComment()?.let { QiscusPusherApi.getInstance().markAsRead(room.id, it.id) }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    /**
     * Fields missing from the detail keep their intent values; startTime is replaced only by a
     * non-empty actual start. The view is redrawn each time a detail arrives.
     */
    override fun sessionChat(detail: DetailSessionResponse) {
        val session = detail.data ?: return
        sessionDetail = session
        session.status?.let { statusSesi = it }
        if (!session.actualStartedAt.isNullOrEmpty()) startTime = session.actualStartedAt
        session.title?.let { sessionTitle = it }
        updateSessionView()
    }

    override fun historyAssessment(data: DataAssessmentResult) {
        // For result R and score 12 the message reads "R (skor 12)", then a blank line and the
        // description; a null score shows 0.
        AlertDialog.Builder(this)
            .setTitle("Hasil tes klien")
            .setMessage("${data.assessmentResult.result} (skor ${data.totalScore ?: 0})\n\n${data.assessmentResult.description ?: ""}")
            .setPositiveButton("OK", null)
            .show()
    }

    override fun templateChat(data: TemplateChatResponse) {
        // An empty template list hides the panel and opens the template manager instead.
        if (data.data.isEmpty()) {
            binding.rvTemplateChat.visibility = View.GONE
            openTemplates()
            return
        }
        binding.rvTemplateChat.layoutManager = LinearLayoutManager(this)
        // A new adapter is built on every load, so the panel always shows the latest list.
        binding.rvTemplateChat.adapter = TemplateChatHomeAdapter(data.data, this, this)
        binding.rvTemplateChat.visibility = View.VISIBLE
    }

    override fun showLoadMoreLoading() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun hideLoadMoreLoading() {
        binding.progressBar.visibility = View.GONE
    }

    override fun loadMoreComments() {
        // Skips while a load is running, after an empty page, or when the list is empty. The
        // oldest comment is the last adapter item, because the newest sits at 0.
        if (isLoadingMore || chatAdapter.itemCount == 0) return
        isLoadingMore = true
        presenter.loadOlderCommentThan(chatAdapter.data.get(chatAdapter.itemCount - 1))
    }

    override fun updateLastDeliveredComment(lastDeliveredCommentId: Long) {
        chatAdapter.updateLastDeliveredComment(lastDeliveredCommentId)
    }

    override fun updateLastReadComment(lastReadCommentId: Long) {
        chatAdapter.updateLastReadComment(lastReadCommentId)
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun onLoadMore(comments: List<QiscusComment>) {
        // An empty page leaves isLoadingMore true, so no more older loads are requested; a
        // non-empty page releases the guard.
        isLoadingMore = comments.isEmpty()
        chatAdapter.addOrUpdate(comments)
    }

    override fun onLoadCommentsError(throwable: Throwable) {
        // Releasing the guard lets the next scroll to the top retry the load.
        isLoadingMore = false
        binding.progressBar.visibility = View.GONE
        Helper.showToast(applicationContext, "Gagal memuat pesan")
    }

    override fun clearCommentsBefore(timestamp: Long) {
        // Removes every comment with a time at or before timestamp. The matches are collected
        // first, so removing them does not shift the indexes still being read.
        val old = (0 until chatAdapter.itemCount).map { chatAdapter.data.get(it) }.filter { it.time.time <= timestamp }
        old.forEach { chatAdapter.remove(it) }
    }

    override fun refreshComment(comment: QiscusComment) {
        chatAdapter.addOrUpdate(comment)
    }

    override fun showError(errorMessage: String) {
        Helper.showToast(applicationContext, errorMessage)
    }

    override fun showLoading() {
        showDialog()
    }

    override fun dismissLoading() {
        hideDialog()
    }

    // ============================ lifecycle

    override fun onResume() {
        super.onResume()
        // Tells the cache this room is in the foreground, and onPause clears it. The isInitialized
        // check covers onMain having returned before room was set.
        if (::room.isInitialized) QiscusCacheManager.getInstance().setLastChatActivity(true, room.id)
    }

    override fun onPause() {
        super.onPause()
        if (::room.isInitialized) QiscusCacheManager.getInstance().setLastChatActivity(false, room.id)
    }

    override fun onBackPressed() {
        // Back first clears a comment selection, and leaves the screen only when nothing is
        // selected.
        if (::chatAdapter.isInitialized && chatAdapter.messageSelected() != null) {
            clearSelection()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The timer is cancelled and the presenter detached before destruction; the check covers
        // onMain having returned before the presenter was created.
        timer?.cancel()
        if (::presenter.isInitialized) presenter.detachView()
        super.onDestroy()
    }
}
