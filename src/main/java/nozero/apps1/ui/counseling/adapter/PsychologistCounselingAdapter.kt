/*
 * Lists a user's counseling packages, each row built from one UserPackage, and configures every
 * row differently depending on whether the signed-in account is a member, whether the package is
 * instant, and its status. Callers fill the inherited data list through addDataList, updateData or
 * clearData; each refreshes the whole list. The flags isDone and isRoomChat are set from outside
 * and change both ordering and row layout. compare orders rows according to the stored
 * "filter_chat" preference. Each row hosts a nested PsychologistCounselingProgressAdapter for its
 * sessions, and that adapter's clicks are forwarded to one outer OnItemClickListener, whose method
 * depends on the member flag.
 */
package nozero.apps1.ui.counseling.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pixplicity.easyprefs.library.Prefs

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.utils.Helper

/**
 * Rows come from the base adapter's data list; getItemClass and compare are this adapter's answers
 * to the base class's hooks.
 */
class PsychologistCounselingAdapter(val mContext: Context) : SortedRecyclerViewAdapter<UserPackage, PsychologistCounselingAdapter.ViewHolder>() {

    /**
     * Receives forwarded session clicks from every row; bind calls it with !!, so it must be set
     * before any nested row can be clicked.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemMemberListener: OnItemClickListener? = null
    private var context: Context = mContext
    /**
     * Id of the single expanded row, or null when all rows are collapsed; tapping a row's expand
     * button toggles it and rebinds every row, so at most one row is open at a time.
     */
    var idShow: String? = null

    /**
     * Register before the first bind, because the nested click handlers created in bind read
     * onItemClickListener when they fire.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
        this.onItemMemberListener = onItemMemberListener
    }

    /**
     * Appends without removing duplicates, then redraws every row; nothing here skips items that
     * are already present.
     */
    fun addDataList(items: ArrayList<UserPackage>) {
        data.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Empties the list and redraws, leaving getItemCount at 0.
     */
    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the content: clears first so the new items are not appended after the old ones.
     */
    fun updateData(items: ArrayList<UserPackage>) {
        data.clear()
        addDataList(items)
        notifyDataSetChanged()
    }

    /**
     * When true, compare treats every pair as equal, and non-member rows show end or expiry labels
     * instead of last-chat times; the nested adapter is told the same.
     */
    var isDone = false
    /**
     * When true, each row shows the room-chat history block, and the flag is passed to the nested
     * adapter.
     */
    var isRoomChat = false

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_session_counseling_psychologist, parent, false)
        return ViewHolder(view)
    }

    /**
     * Counts the inherited data list, so it always matches what onBindViewHolder can index.
     */
    override fun getItemCount(): Int {
        return data.size();
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    /**
     * Tells the base adapter which element type this list holds.
     */
    override fun getItemClass(): Class<UserPackage> {
        return UserPackage::class.java
    }

    /**
     * Ordering is chosen by the integer preference "filter_chat"; a negative result puts item1
     * first. When isDone is true, or when the stored value is not 0 to 3 (the default is -1),
     * control falls through to the end and 0 is returned for every pair.
     */
    override fun compare(item1: UserPackage?, item2: UserPackage?): Int {
        if (!isDone){
            // Mode 0 orders by most recent chat. Rows with a latestDate come before rows without
            // one. Two rows without a latestDate are ordered first by whether they have sessions
            // and then by end date.
            if (Prefs.getInt("filter_chat", -1) == 0) { // yg paling terkini
                if (Helper.isLog()) Log.e("tag", "========== noted: userpackage name " + item1!!.user!!.name + "=====" + item2!!.user!!.name)

                if (item1!!.latestDate != null && item2!!.latestDate != null) {
                    if (Helper.isLog()) Log.e("tag", "======== noted: compare 1 " + Helper.getFullDateFromDate(item1.latestDate) + "=====" + Helper.getFullDateFromDate(item2.latestDate) + "====" + item2.latestDate?.compareTo(item1.latestDate))
                    // Argument order is swapped for a descending sort. Example: item1 on the 5th
                    // and item2 on the 3rd gives item2.compareTo(item1) < 0, so item1, the newer
                    // one, goes first.
                    return item2.latestDate?.compareTo(item1.latestDate)!!
                }
                if (item1.latestDate == null && item2!!.latestDate != null) {
                    if (Helper.isLog()) Log.e("tag", "======== noted: compare 2 " + Helper.getFullDateFromDate(item2.latestDate))
                    // Positive return: a row with no latest chat goes after one that has a chat.
                    return 1
                }
                if (item1.latestDate != null && item2!!.latestDate == null) {
                    if (Helper.isLog()) Log.e("tag", "======== noted: compare 3 " + Helper.getFullDateFromDate(item1.latestDate))
                    return -1
                }
                if (Helper.isLog()) Log.e("tag", "======== noted: compare 4 null semua " + item1.sessionHistory?.size + "======" + item2!!.sessionHistory?.size + "====" + item1.endDate + "===" + item2.endDate)

                // Only reached when both latestDates are null. A row with an empty session list
                // goes after one with sessions; if both are non-empty or both empty, the earlier
                // endDate comes first.
                if (item1.sessionHistory?.size == 0 && item2!!.sessionHistory?.size!! > 0) return 1
                if (item1.sessionHistory?.size!! > 0 && item2!!.sessionHistory?.size == 0) return -1
                // Returns 0 when either endDate is missing, so those rows keep no defined order
                // among themselves.
                if (item1.endDate != null && item2!!.endDate != null) return item1.endDate!!.compareTo(item2.endDate!!)
                return 0
            }
            // Mode 1 puts the earliest endDate first; both endDates must be non-null, because the
            // !! throws otherwise.
            if (Prefs.getInt("filter_chat", -1) == 1) {
                return item1!!.endDate!!.compareTo(item2!!.endDate!!)
            }
            if (Prefs.getInt("filter_chat", -1) == 2) { // A-Z
                // Mode 2 is a case-insensitive name sort using the device's default locale; every
                // row needs a user with a non-null name.
                return item1!!.user!!.name!!.lowercase(Locale.getDefault()).compareTo(item2!!.user!!.name!!.lowercase(Locale.getDefault()))
            }
            // Mode 3 puts rows that have any session with status "ongoing" first. Two ongoing
            // rows, or two rows with none, compare equal. Example: statuses [closed, ongoing]
            // versus [closed] give -1, so the first row leads.
            if (Prefs.getInt("filter_chat", -1) == 3) {
                var isOngoing1 = false
                var isOngoing2 = false
                item1!!.sessionHistory!!.forEach {
                    if (it.status.equals("ongoing")) isOngoing1 = true
                }
                item2!!.sessionHistory!!.forEach {
                    if (it.status.equals("ongoing")) isOngoing2 = true
                }
                return if (isOngoing1 && isOngoing2) 0 else if (isOngoing1 && !isOngoing2) -1 else if (!isOngoing1 && isOngoing2) 1 else 0
            }
        }
        notifyDataSetChanged()
        return 0
    }

    /**
     * Produces a label for a chat time. Day strings from Helper.getFullDateFromDate3 are compared
     * for the input, now and one calendar day earlier. A match with now gives "Hari ini, " plus
     * hour.minute, e.g. "Hari ini, 14.05". A match with the previous day gives the "Kemarin, "
     * prefix. Any other date gives day, full month name and time in the Indonesian locale.
     */
    fun getDateName(inputDate: Date): String {
        val tCalenderNow = Calendar.getInstance()
        val tDateStringNow = Helper.getFullDateFromDate3(tCalenderNow.time)
        // Moves the calendar back one day so the previous day's string is built from the same
        // instance; the string for now must be taken before this line.
        tCalenderNow.add(Calendar.DATE, -1)
        val tDateStringYesterday = Helper.getFullDateFromDate3(tCalenderNow.time)
        val df = SimpleDateFormat("dd MMMM, HH.mm", Locale("in", "ID"))
        val df2 = SimpleDateFormat("HH.mm", Locale("in", "ID"))
        var convertedDate = df.format(inputDate)
        val selectedDate = Helper.getFullDateFromDate3(inputDate)
        if (selectedDate.equals(tDateStringNow)) {
            convertedDate = "Hari ini, " + df2.format(inputDate)
        } else if (selectedDate.equals(tDateStringYesterday)) {
            convertedDate = "Kemarin, " + df2.format(inputDate)
        }
        return convertedDate
    }

    /**
     * Holds no cached views, so every bind looks up its views again with findViewById.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: UserPackage) {
            // Recycled holders keep the visibilities set for a previous item, so badges and the
            // optional blocks are hidden first and only turned on below when this item needs them.
            itemView.findViewById<TextView>(R.id.tv_badge_instant).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_badge_plus).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.view_psychologist_instant).visibility = View.GONE
            itemView.findViewById<ConstraintLayout>(R.id.view_psychologist_plus).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.view_history_room_chat).visibility = View.GONE

            // A new layout manager is created on every bind, because a RecyclerView's layout
            // manager cannot be shared between lists.
            val llm = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).apply {
                layoutManager = llm
                itemAnimator = DefaultItemAnimator()
                isNestedScrollingEnabled = false
            }

            // tampilkan riwayat room chat
            if (isRoomChat) {
                itemView.findViewById<LinearLayout>(R.id.view_history_room_chat).visibility = View.VISIBLE
                // Instant packages get a fixed label and icon and hide the date. Other packages
                // show their name and category, pick the label from counselingType, and pick the
                // icon from packageType. An unmatched type leaves whatever label or icon the
                // recycled view already had.
                if (item.`package`?.isInstant == true) {
                    itemView.findViewById<TextView>(R.id.tv_package_category_history_room).text = "Konseling Instan"
                    itemView.findViewById<ImageView>(R.id.iv_icon_counseling_history_room).setImageResource(
                            R.drawable.ic_counseling_instant_rounded
                    )
                    itemView.findViewById<TextView>(R.id.tv_date_history_room).visibility = View.GONE
                } else {
                    if (item.konselingCategory?.counselingType == "plus") {
                        itemView.findViewById<TextView>(R.id.tv_package_category_history_room).text = "Konseling Plus"
                    } else if (item.konselingCategory?.counselingType == "couple") {
                        itemView.findViewById<TextView>(R.id.tv_package_category_history_room).text = "Konseling Pasangan"
                    }
                    itemView.findViewById<TextView>(R.id.tv_package_name_history_room).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_package_type_history_room).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_package_name_history_room).text = item.`package`?.name
                    itemView.findViewById<TextView>(R.id.tv_package_type_history_room).text = item.`package`?.category
                    when (item.`package`?.packageType) {
                        "video" -> {
                            itemView.findViewById<ImageView>(R.id.iv_icon_counseling_history_room).setImageResource(
                                    R.drawable.ic_counseling_video_rounded
                            )
                        }
                        "call" -> {
                            itemView.findViewById<ImageView>(R.id.iv_icon_counseling_history_room).setImageResource(
                                    R.drawable.ic_counseling_call_rounded
                            )
                        }
                        "konseling" -> {
                            itemView.findViewById<ImageView>(R.id.iv_icon_counseling_history_room).setImageResource(
                                    R.drawable.ic_counseling_text_rounded
                            )
                        }
                    }
                }
                // Uses the last session that has an actualEndedAt; the text is set even when the
                // instant branch above has hidden this view.
                itemView.findViewById<TextView>(R.id.tv_date_history_room).text = "Berakhir pada ${
                    Helper.getBuyDate2(item.sessionHistory?.findLast { it.actualEndedAt != null }?.actualEndedAt)
                }"
            }
            // konseling selesai dan aktif
            else if (item.`package`?.psychologType == "s1") {

                // A status other than "active" or "pending" counts as finished. For "s1", finished
                // rows use the plus layout, while active or pending rows use the instant layout
                // with the session list shown.
                if (item.status != "active" && item.status != "pending"){
                    itemView.findViewById<ConstraintLayout>(R.id.view_psychologist_plus).visibility = View.VISIBLE
                }
                else {
                    itemView.findViewById<ConstraintLayout>(R.id.view_psychologist_instant).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).visibility = View.VISIBLE
                }
            }
            else if (item.`package`?.psychologType == "s2")
            {
                // Both outcomes show the plus layout, so for "s2" the status does not change which
                // block appears.
                if (item.status != "active" && item.status != "pending") {
                    itemView.findViewById<ConstraintLayout>(R.id.view_psychologist_plus).visibility = View.VISIBLE
                }
                else {
                    itemView.findViewById<ConstraintLayout>(R.id.view_psychologist_plus).visibility = View.VISIBLE
                }
            }

            // Non-member path: the row shows the client, and session clicks go to
            // onItemClickListener. Member accounts take the else branch further down.
            if (!Prefs.getBoolean("is_member", false)) { // untuk user General
                // Cleared first so a recycled row never shows the previous client's name when this
                // item has no user.
                itemView.findViewById<TextView>(R.id.tv_package_name).text = ""
                if (item.user != null) {

                    Glide
                            .with(itemView)
                            .load(item.user?.link)
                            .placeholder(R.mipmap.heroimage_rilieved)
                            .into(itemView.findViewById<CircleImageView>(R.id.iv_client_counseling))
                    itemView.findViewById<TextView>(R.id.tv_package_name).text = item.user?.name
                }
                // Sorts the item's own session list in place by ascending id. Every session needs
                // a non-null id, and the later "closed" index search relies on this order.
                item.sessionHistory!!.sortWith { history, history1 -> history.id!!.compareTo(history1.id!!) }
                val adapter = PsychologistCounselingProgressAdapter()
                // The package and its duration must be non-null here, because the !! throws
                // otherwise.
                adapter.setDataList(item.sessionHistory!!, item.`package`?.duration!!)
                adapter.isRoomChat = isRoomChat
                // Only "s1" packages mark the nested list as instant; the client name is passed in
                // both cases.
                if (item.`package`!!.psychologType == "s1") {
                    adapter.isInstant = true
                    adapter.namaUser = item.user?.name
                } else {
                    adapter.namaUser = item.user?.name
                }
                itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).adapter = adapter
                adapter.setOnItemClickListener(object : PsychologistCounselingProgressAdapter.OnItemClickListener{
                    override fun onItemClickListener(position: Int, data: Any) {
                        // Forwards the nested click with the client, duration, psychologist and
                        // package name turned into a key: lowercase, spaces to underscores.
                        // Example: "Paket Dasar" becomes "paket_dasar".
                        onItemClickListener!!.onItemClickListener(
                                position,
                                data,
                                item.user,
                                item.`package`!!.duration!!,
                                item.`package`!!.psychologType.toString(),
                                item.psikolog,
                                item.`package`!!.name.toString().lowercase().replace(" ", "_"))
                    }
                })
                // last chat
                if (item.latestDate == null) {
                    itemView.findViewById<TextView>(R.id.tv_last_chat).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_last_chat_instant).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_last_chat).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_last_chat_instant).visibility = View.VISIBLE
                    // Both badge views are filled so whichever layout is visible shows the unread
                    // count; a count of 0 leaves them hidden as reset at the top of bind.
                    if (item.unreadCount != 0) {
                        itemView.findViewById<TextView>(R.id.tv_badge_instant).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_badge_instant).text = "${item.unreadCount}"
                        itemView.findViewById<TextView>(R.id.tv_badge_plus).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_badge_plus).text = "${item.unreadCount}"
                    }
                    itemView.findViewById<TextView>(R.id.tv_last_chat).text = getDateName(item.latestDate!!)
                    itemView.findViewById<TextView>(R.id.tv_last_chat_instant).text = getDateName(item.latestDate!!)
                }
                // For finished lists the last-chat time is hidden and a closing date is shown
                // instead.
                if (isDone) {
                    itemView.findViewById<TextView>(R.id.tv_last_chat).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_last_chat_instant).visibility = View.GONE
                    var lastPosition = -1
                    // Records the index of the last session whose status is "closed", or -1 if
                    // none is.
                    item.sessionHistory!!.forEachIndexed { index, session ->
                        if (session.status == "closed")
                            lastPosition = index
                    }
                    var endBy = ""
                    endBy = "${if (item.endDate == null) "" else Helper.getBuyDate2(item.endDate)} "
                    if (Helper.isLog()) Log.e("tag", "=========== noted: psikolog kadaluarsa $endBy")
                    var endBy2 = ""
                    // A session date is used only when the final session is itself closed.
                    // Example: statuses [ongoing, closed] give lastPosition 1 = size-1, so that
                    // session's endDate is used. [closed, ongoing] gives 0 ≠ 1, so the package
                    // endDate is used.
                    if (lastPosition == item.sessionHistory!!.size-1 && item.sessionHistory!!.size>0) {
                        endBy2 = "${if (item.sessionHistory!!.get(lastPosition).endDate == null) "" else Helper.getBuyDate2(item.sessionHistory!!.get(lastPosition).endDate)} "
                        if (Helper.isLog()) Log.e("tag", "=========== noted: psikolog kadaluarsa222222 $endBy2")
                    }
                    // A closed final session wins and is shown with "Berakhir pada"; otherwise the
                    // package end date is shown with "Kedaluwarsa pada".
                    endBy = if (endBy2.isNotEmpty()) {
                        "Berakhir pada $endBy2"
                    }
                    else if(endBy.isNotEmpty()) {
                        "Kedaluwarsa pada $endBy"
                    }
                    else ""

                    itemView.findViewById<TextView>(R.id.tv_date).text = "${endBy}"
                    // The nested adapter is refreshed after isDone is set, so its rows redraw in
                    // the finished style.
                    adapter.isDone = true
                    adapter.notifyDataSetChanged()

                } else {
                    itemView.findViewById<TextView>(R.id.tv_date).text = "Berakhir pada ${if (item.endDate == null) "" else Helper.getBuyDate2(item.endDate)}"
                    // Active lists pass the unread count to the nested adapter before refreshing
                    // it.
                    adapter.totalBadge = item.unreadCount
                    adapter.notifyDataSetChanged()
                }
            } else { // untuk member
                // Member path: the row shows the psychologist, and clicks go to
                // onItemMemberListener. Sessions are sorted by id here as well.
                item.sessionHistory!!.sortWith { history, history1 -> history.id!!.compareTo(history1.id!!) }
                // Finished rows show the psychologist's name and photo, so psikolog must be
                // non-null for them. Active and pending rows show the package name instead.
                if (item.status != "active" && item.status != "pending"){
                    itemView.findViewById<TextView>(R.id.tv_package_name).text =
                        item.psikolog!!.name

                    Glide
                            .with(itemView)
                            .load(item.psikolog?.link)
                            .into(itemView.findViewById<CircleImageView>(R.id.iv_client_counseling))
                }
                else {
                    itemView.findViewById<TextView>(R.id.tv_package_name).text = item.`package`?.name

                }
                // The end date comes from the last session with an actualEndedAt, as in the
                // room-chat block, not from the package endDate.
                itemView.findViewById<TextView>(R.id.tv_date).text =
                        "Berakhir pada ${Helper.getBuyDate2(item.sessionHistory?.findLast { it.actualEndedAt != null }?.actualEndedAt)}"

                val adapter = PsychologistCounselingProgressAdapter()
                adapter.isInstant = item.`package`?.isInstant == true
                adapter.namaUser = item.user?.name
                adapter.isRoomChat = isRoomChat
                // Member rows always use the finished style in the nested list, whatever the
                // package status. namaPsikolog requires psikolog to be non-null.
                adapter.isDone = true
                adapter.namaPsikolog = item.psikolog!!.name
                adapter.setDataList(item.sessionHistory!!, item.`package`?.duration!!)
                itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).adapter = adapter
                adapter.setOnItemClickListener(object : PsychologistCounselingProgressAdapter.OnItemClickListener {
                    override fun onItemClickListener(position: Int, data: Any) {
                        // Checked again at click time. A row without a psychologist shows a toast
                        // instead of opening the room.
                        if (item.psikolog != null) {
                            if (Helper.isLog()) Log.e("tag", "========= noted: item klik ${item.psikolog}=======${item.user}=======${item.`package`?.duration}")
                            onItemClickListener!!.onItemMemberListener(position, data, item.psikolog!!.name.toString(), item.psikolog!!.link, item.`package`?.duration!!, item.`package`?.psychologType.toString(), item.psikolog!!)
                        } else {
                            Helper.showToast(itemView.context, "Gagal load room chat")
                        }
                    }
                })
            }

            // Sets the small icon from the row's packageType. For instant packages the block below
            // replaces it with the instant icon.
            when (item.packageType) {
                "video" -> {
                    itemView.findViewById<ImageView>(R.id.iv_konseling2).setImageResource(
                            R.drawable.ic_counseling_video_small
                    )
                }
                "call" -> {
                    itemView.findViewById<ImageView>(R.id.iv_konseling2).setImageResource(
                            R.drawable.ic_counseling_call_small
                    )
                }
                "konseling" -> {
                    itemView.findViewById<ImageView>(R.id.iv_konseling2).setImageResource(
                            R.drawable.ic_counseling_text_small
                    )
                }
            }
            if (item.`package`?.isInstant == true) {
                itemView.findViewById<TextView>(R.id.tv_jenis_konseling).text = "Konseling Instan"
                itemView.findViewById<ImageView>(R.id.iv_konseling2).setImageResource(
                        R.drawable.ic_counseling_instant_small
                )
            } else {
                // Non-instant packages also show the package block. The category gets its first
                // letter uppercased, e.g. "video" becomes "Video".
                if (item.konselingCategory?.counselingType == "plus") {
                    itemView.findViewById<TextView>(R.id.tv_jenis_konseling).text = "Konseling Plus"
                } else if (item.konselingCategory?.counselingType == "couple") {
                    itemView.findViewById<TextView>(R.id.tv_jenis_konseling).text = "Konseling Pasangan"
                }
                itemView.findViewById<LinearLayout>(R.id.ll_package_history).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_package_name_history).text = item.`package`!!.name
                itemView.findViewById<TextView>(R.id.tv_package_category_history).text = item.`package`!!.category?.replaceFirstChar { it.uppercase() }
            }

            // Non-member rows with an active, non-instant package can be expanded. Only the row
            // whose id equals idShow shows its session list and divider, and its arrow icons are
            // rotated 180 degrees. This overrides the visibility set earlier in bind.
            if (!Prefs.getBoolean("is_member", false) && item.`package`?.isInstant == false && item.status == "active") {
                if (item.id != idShow) {
                    itemView.findViewById<ImageView>(R.id.iv_icon).animate().rotation(0f)
                    itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                    itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).animate().rotation(0f)
                    itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                    itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).visibility = View.GONE
                    itemView.findViewById<View>(R.id.divider).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_icon).animate().rotation(180f)
                    itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                    itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).animate().rotation(180f)
                    itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                    itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                }
                // Tapping an open row closes it, and tapping another row moves idShow there. The
                // full refresh is needed so the previously open row collapses too.
                itemView.findViewById<LinearLayout>(R.id.btn_expand).setOnClickListener {
                    idShow = if (item.id == idShow) null else item.id
                    notifyDataSetChanged()
                }
            }
            else {
                // All other finished rows get the same expand toggle. Active or pending rows in
                // this branch keep their arrows at 0 degrees and lose any click handler left over
                // from a recycled row.
                if (item.status != "active" && item.status != "pending") {
                    if (item.id != idShow) {
                        itemView.findViewById<ImageView>(R.id.iv_icon).animate().rotation(0f)
                        itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                        itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).animate().rotation(0f)
                        itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                        itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).visibility = View.GONE
                        itemView.findViewById<View>(R.id.divider).visibility = View.GONE
                    }
                    else {
                        itemView.findViewById<ImageView>(R.id.iv_icon).animate().rotation(180f)
                        itemView.findViewById<ImageView>(R.id.iv_icon).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                        itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).animate().rotation(180f)
                        itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).setColorFilter(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                        itemView.findViewById<RecyclerView>(R.id.recycle_sub_konseling_selesai).visibility = View.VISIBLE
                        itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    }
                   itemView.findViewById<LinearLayout>(R.id.btn_expand).setOnClickListener {
                        idShow = if (item.id == idShow) null else item.id
                        notifyDataSetChanged()
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_icon).animate().rotation(0f)
                    itemView.findViewById<AppCompatImageView>(R.id.iv_expand_history_room).animate().rotation(0f)
                    itemView.findViewById<LinearLayout>(R.id.btn_expand).setOnClickListener(null)
                }
            }
        }

    }

    /**
     * The non-member path calls onItemClickListener with the client and the package-name key. The
     * member path calls onItemMemberListener with the psychologist's name and photo link. Both
     * receive the position and data reported by the nested adapter.
     */
    interface OnItemClickListener {
        fun onItemClickListener(position: Int, data: Any, user: User?, duration: Int, psi: String, psikologData: PsychologistProfile?, packageName : String?)
        fun onItemMemberListener(position: Int, data: Any, nama: String, image: String?, duration: Int, psi: String, psikologData: PsychologistProfile?)
    }


}
