/*
 * Shows a list of counseling session records as cards in a RecyclerView and styles each card by
 * the session's status, the adapter's flags and a stored membership preference. Callers set
 * isInstant, isRoomChat, isDone, namaUser and the item click listener, then pass the list and the
 * chat duration in minutes through setDataList, which rebinds every row. Each bind runs in fixed
 * stages: the header (topic, name, role label), then disabled or enabled styling, then the status
 * text, which depends on the "is_member" preference, and last an isDone override, so later stages
 * overwrite earlier ones. An "ongoing" row counts down the time left with a CountDownTimer and
 * then switches to a Chronometer that counts overtime. Its timer is cancelled when the row is
 * recycled or bound again.
 */
package nozero.apps1.ui.counseling.adapter

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pixplicity.easyprefs.library.Prefs
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import nozero.apps1.R
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.formatDate4
import nozero.apps1.utils.Helper.Companion.getBuyDate2
import nozero.apps1.utils.Helper.Companion.getDateServer
import nozero.apps1.utils.Helper.Companion.getElapsedTime
import nozero.apps1.utils.Helper.Companion.getElapsedTimeExtra
import nozero.apps1.utils.Helper.Companion.getHourFromDate
import nozero.apps1.utils.Helper.Companion.isLog

/**
 * Row views are looked up with findViewById on every bind, and the only state kept per holder is
 * rowTimer; all other adapter flags are read fresh at bind time.
 */
class PsychologistCounselingProgressAdapter :
    RecyclerView.Adapter<PsychologistCounselingProgressAdapter.ViewHolder>() {
    /**
     * Set through setOnItemClickListener. Both click handlers dereference it with !!, so it must
     * be set before any row can be tapped or the tap throws NullPointerException.
     */
    private var onItemClickListener: OnItemClickListener? = null

    var totalBadge: Int? = 0
    /**
     * Replaced by reference in setDataList, so the adapter and the caller share one list;
     * clearData empties that same list object.
     */
    var items: MutableList<SessionHistory> = ArrayList()
    var namaPsikolog: String? = ""
    /**
     * When it holds anything other than "", bind replaces the psychologist's first name in
     * tv_psikolog with this name's first word. The default "" leaves the psychologist name in
     * place.
     */
    var namaUser: String? = ""

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(items: MutableList<SessionHistory>, duration: Int) {
        this.items = items
        this.chatDuration = duration
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.item_session_progress_counseling_psychologist,
            parent,
            false
        )
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holds the most recently created countdown for any row. Cancellation goes through each
     * holder's rowTimer, which points to the same object for the row that started it.
     */
    private var timer: CountDownTimer? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Stops the countdown of a row leaving the screen, so its onTick cannot keep writing an old
     * session's time into a view that now shows another item.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.rowTimer?.cancel()
        holder.rowTimer = null
    }

    /**
     * Inner so that bind can read the adapter's flags (isInstant, isDone, isRoomChat,
     * chatDuration, namaUser) and its click listener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Countdown started by the last bind of this holder. It is cancelled at the start of the
         * next bind and in onViewRecycled.
         */
        var rowTimer: CountDownTimer? = null

        @SuppressLint("SetTextI18n")
        fun bind(item: SessionHistory) {
            // A reused holder may still have a running countdown from its previous item;
            // cancelling it first keeps two timers from writing to the same tv_status.
            rowTimer?.cancel()
            rowTimer = null
            if (isInstant) {
                itemView.findViewById<TextView>(R.id.tv_topic).text = "Sesi Chat"
            } else {
                itemView.findViewById<TextView>(R.id.tv_topic).text = (item.title)
            }
            if (item.psikolog != null) {
                val text = item.psikolog?.name
                // Splits on every run of non-letter characters, so "A B-C" gives [A, B, C] and the
                // label shows "A | ". A name that starts with a space or punctuation gives an
                // empty first element.
                val fullname = text?.split("\\P{L}+".toRegex())
                itemView.findViewById<TextView>(R.id.tv_psikolog).text =
                    "${fullname?.first()} | "
                itemView.findViewById<TextView>(R.id.tv_psikolog).visibility = View.VISIBLE
                if (item.`package` != null) {
                    itemView.findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
                    if (item.`package`?.psychologType != null) {
                        // Only the exact value "s2" is labelled Psikolog; any other non-null type
                        // is labelled Konselor.
                        if (item.`package`?.psychologType == "s2") {
                            itemView.findViewById<TextView>(R.id.tv_label).text = "Psikolog"
                        } else {
                            itemView.findViewById<TextView>(R.id.tv_label).text = "Konselor"
                        }
                    }
                } else {
                    // A session with a psychologist but no package still shows the label view, but
                    // its text is empty.
                    itemView.findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_label).text = ""
                }
            } else {
                // With no psychologist, the name is hidden but keeps its space (INVISIBLE), while
                // duration and label collapse (GONE). Later stages may show them again.
                itemView.findViewById<TextView>(R.id.tv_psikolog).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_label).visibility = View.GONE
            }
            // Runs after the psychologist block, so a non-empty namaUser wins over the
            // psychologist's name and makes the view visible even when no psychologist is set.
            if (namaUser != "") {
                itemView.findViewById<TextView>(R.id.tv_psikolog).visibility = View.VISIBLE
                val fullname = namaUser?.split("\\P{L}+".toRegex())
                itemView.findViewById<TextView>(R.id.tv_psikolog).text =
                    fullname?.first().toString()
            }
            Helper.apply {
                // Logged only when Helper.isLog() is true.
                if (isLog()) Log.e("tag", "=============== masuk adapter " + item.psikolog + "====" + item)
            }

            // Disabled look for waiting, closed and expired sessions, and for every row when the
            // adapter-wide isDone is set. equals on a null status gives false, so a null status
            // takes the enabled branch unless isDone is true.
            if (item.status.equals("waiting") || item.status.equals("closed") || item.status.equals("expired") || isDone == true) {
                //disable
                itemView.findViewById<Chronometer>(R.id.chronometer).visibility = View.GONE
                // The same card drawable is used in both branches; the tint set next (capsule
                // here, colorPrimary when enabled) is what tells the two states apart.
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress)
                    .setBackground(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.bg_card_session_progress_counseling_solid
                        )
                    )
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress)
                    .setBackgroundTintList(
                        ContextCompat.getColorStateList(
                            itemView.context,
                            R.color.capsule
                        )
                    )
                itemView.findViewById<TextView>(R.id.tv_topic)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorGray5))
                itemView.findViewById<TextView>(R.id.tv_psikolog)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorGray2))
                itemView.findViewById<TextView>(R.id.tv_label)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorGray2))
                itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility = View.INVISIBLE

                // Finished sessions show the end-information label in place of the person's name.
                if (item.status.equals("closed") || item.status.equals("expired")) {
                    itemView.findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_psikolog).visibility = View.GONE
                    // The instant duration text appears only when the row is both instant and in a
                    // chat room; the scheduled-time duration is then hidden.
                    if (isRoomChat && isInstant) {
                        itemView.findViewById<TextView>(R.id.tv_duration_instant)
                            .setText("(${chatDuration} Menit)")
                        itemView.findViewById<TextView>(R.id.tv_duration_instant)
                            .setTextColor(
                                ContextCompat.getColor(
                                    itemView.context,
                                    R.color.textColor
                                )
                            )
                        itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility = View.GONE
                    }
                    // Closed and expired rows keep a fully opaque, disabled-tinted status pill.
                    // Waiting rows reach the else below and get a half-transparent pill.
                    itemView.findViewById<RelativeLayout>(R.id.rv_status).alpha = 1f
                    itemView.findViewById<RelativeLayout>(R.id.rv_status)
                        .setBackgroundTintList(
                            ContextCompat.getColorStateList(
                                itemView.context,
                                R.color.disableColor
                            )
                        )
                    if (item.status.equals("expired")) {
                        itemView.findViewById<TextView>(R.id.tv_label)
                            .text = "Sesi telah kedaluwarsa"
                    } else {
                        // For a null actualEndedAt the text becomes "Berakhir pada " with no date;
                        // otherwise getBuyDate2 formats the end time.
                        itemView.findViewById<TextView>(R.id.tv_label)
                            .text = "Berakhir pada " + (if (item.actualEndedAt == null) "" else getBuyDate2(
                            item.actualEndedAt
                        )) + " "
                    }
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.rv_status).alpha = 0.5f
                }
                // Disabled rows stay clickable and report the same position and item as enabled
                // rows.
                itemView.setOnClickListener {
                    onItemClickListener!!.onItemClickListener(position, item)
                }
            } else {
                //enable
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress)
                    .setBackground(
                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.bg_card_session_progress_counseling_solid
                        )
                    )
                // An enabled card is tinted with the primary color and all its texts turn white,
                // in contrast to the gray used for disabled cards.
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress)
                    .setBackgroundTintList(
                        ContextCompat.getColorStateList(
                            itemView.context,
                            R.color.colorPrimary
                        )
                ) // enable
                itemView.findViewById<RelativeLayout>(R.id.rv_status).alpha = 1f
                itemView.findViewById<TextView>(R.id.tv_topic)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
                itemView.findViewById<TextView>(R.id.tv_psikolog)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
                itemView.findViewById<TextView>(R.id.tv_label)
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.colorWhite))
                // Enabled rows show the start button; disabled rows hide it with INVISIBLE, which
                // keeps its space.
                itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility = View.VISIBLE

                // Builds "start - end (N Menit)". The end comes from endDate when present,
                // otherwise from startDate plus chatDuration minutes.
                if (item.startDate != null) {
                    if (item.endDate != null) {
                        itemView.findViewById<TextView>(R.id.tv_duration).text =
                            getHourFromDate(
                                getDateServer(
                                    item.startDate.toString()
                                )
                            ) + " - " + getHourFromDate(
                                getDateServer(
                                    item.endDate.toString()
                                )
                            ) + " (${chatDuration} Menit)"
                    } else {
                        // Calendar.add carries across hours and days: a 23:30 start with
                        // chatDuration 45 ends at 00:15 on the next day.
                        val date = getDateServer(
                            item.startDate.toString()
                        )
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        calendar.add(
                            Calendar.MINUTE,
                            chatDuration
                        )
                        itemView.findViewById<TextView>(R.id.tv_duration).text =
                            getHourFromDate(
                                getDateServer(
                                    item.startDate.toString()
                                )
                            ) + " - " + getHourFromDate(
                                calendar.time
                            ) + " (${chatDuration} Menit)"
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tv_duration).text = ""
                }

                // Shown even when the text was just set to "", so the view takes up space with
                // empty content.
                itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.VISIBLE

                // Only the exact status "ongoing" gets the live timer and the "Lanjut Konseling"
                // button text. Every other enabled status gets "Mulai Konseling" and no
                // chronometer.
                if (item.status == "ongoing") {
                    itemView.findViewById<TextView>(R.id.tv_mulai).text = "Lanjut Konseling"
                    // The result is treated as milliseconds left in the session. A positive value
                    // starts a countdown of that length; zero or below goes straight to the
                    // overtime chronometer.
                    val milis = getElapsedTime(item.actualStartedAt, chatDuration)
                    if (milis > 0) {
                        // Ticks once per second. With 125000 ms left, toMinutes gives 2 and
                        // toSeconds gives 125 - 120 = 5, so tv_status reads "Ongoing - 02:05".
                        timer = object : CountDownTimer(milis, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                if (isLog()) Log.e("tag", "================= adapter base tick")
                                // Any exception while formatting or setting the text is swallowed,
                                // so a failed tick leaves the previous text and the countdown
                                // continues.
                                try {
                                    itemView.findViewById<TextView>(R.id.tv_status).text =
                                        "Ongoing" + " - " + String.format(
                                            Locale.getDefault(),
                                            "%02d",
                                            TimeUnit.MILLISECONDS.toMinutes(
                                                millisUntilFinished
                                            )
                                        ) + ":" + String.format(
                                            Locale.getDefault(),
                                            "%02d",
                                            TimeUnit.MILLISECONDS.toSeconds(
                                                millisUntilFinished
                                            ) - TimeUnit.MINUTES.toSeconds(
                                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                            )
                                        )
                                } catch (e: Exception) {
                                }
                            }

                            // When the countdown reaches zero, the row switches to the same
                            // overtime display that the else branch below shows at once.
                            override fun onFinish() {
                                itemView.findViewById<TextView>(R.id.tv_status).text = "Ongoing"
                                itemView.findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
                                // Chronometer.base uses the SystemClock.elapsedRealtime timebase,
                                // so getElapsedTimeExtra has to return a value in that timebase
                                // for the overtime to count from the session's scheduled end.
                                itemView.findViewById<Chronometer>(R.id.chronometer).base =
                                    getElapsedTimeExtra(
                                        item.actualStartedAt.toString(),
                                        chatDuration
                                    )
                                itemView.findViewById<Chronometer>(R.id.chronometer).start()
                                // Replaces the chronometer's default text on every tick with the
                                // time since base. For example, 61000 ms shows " - Lebih 01:01".
                                // Minutes are not capped at 60, so 3700000 ms shows "61:40".
                                itemView.findViewById<Chronometer>(R.id.chronometer)
                                    .setOnChronometerTickListener { chronometer ->
                                        val elapsedMillis =
                                            android.os.SystemClock.elapsedRealtime() - itemView.findViewById<Chronometer>(
                                                R.id.chronometer
                                            ).base
                                        val minutes: String = String.format(
                                            Locale.getDefault(),
                                            "%02d",
                                            TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                                        )
                                        val seconds: String = String.format(
                                            Locale.getDefault(),
                                            "%02d",
                                            TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) -
                                                    TimeUnit.MINUTES.toSeconds(
                                                        TimeUnit.MILLISECONDS.toMinutes(
                                                            elapsedMillis
                                                        )
                                                    )
                                        )
                                        chronometer.text = " - Lebih $minutes:$seconds"
                                    }
                            }
                        }
                        // The timer is stored in rowTimer only after it has been started, so the
                        // next bind or onViewRecycled can cancel the one now running for this row.
                        timer?.start()
                        rowTimer = timer
                    } else {
                        // The session is already past its duration at bind time, so the countdown
                        // is skipped and overtime starts right away, with the same base and tick
                        // formatting as onFinish.
                        itemView.findViewById<TextView>(R.id.tv_status).text = "Ongoing"
                        itemView.findViewById<Chronometer>(R.id.chronometer).visibility = View.VISIBLE
                        itemView.findViewById<Chronometer>(R.id.chronometer).base =
                            getElapsedTimeExtra(
                                item.actualStartedAt.toString(),
                                chatDuration
                            )
                        itemView.findViewById<Chronometer>(R.id.chronometer).start()
                        itemView.findViewById<Chronometer>(R.id.chronometer)
                            .setOnChronometerTickListener { chronometer ->
                                val elapsedMillis =
                                    android.os.SystemClock.elapsedRealtime() - itemView.findViewById<Chronometer>(
                                        R.id.chronometer
                                    ).base
                                val minutes: String = String.format(
                                    Locale.getDefault(),
                                    "%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                                )
                                val seconds: String = String.format(
                                    Locale.getDefault(),
                                    "%02d",
                                    TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) -
                                            TimeUnit.MINUTES.toSeconds(
                                                TimeUnit.MILLISECONDS.toMinutes(
                                                    elapsedMillis
                                                )
                                            )
                                )
                                chronometer.text = " - Lebih $minutes:$seconds"
                            }
                    }
                } else {
                    // Hides a chronometer that a recycled holder may still show from an earlier
                    // ongoing item.
                    itemView.findViewById<Chronometer>(R.id.chronometer).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_mulai).text = "Mulai Konseling"
                }
                // position is the holder's own position property, read when the row is tapped
                // rather than when it was bound; the log prints it next to adapterPosition for
                // comparison.
                itemView.setOnClickListener {
                    Helper.apply { if (isLog()) Log.e("tag", "============= noted: position ${adapterPosition}=====$position") }

                    onItemClickListener!!.onItemClickListener(position, item)
                }
            }

            // Runs after the enabled or disabled styling and overwrites tv_status (and for some
            // statuses the duration and button), so this stage decides the final status text. A
            // missing "is_member" preference counts as false.
            if (Prefs.getBoolean("is_member", false)) {
                // Members' statuses are compared in lowercase, so "Closed" and "closed" match
                // alike. The non-member branch below matches the exact string.
                when (item.status.toString().lowercase(Locale.getDefault())) {
                    "closed" -> {
                        itemView.findViewById<TextView>(R.id.tv_status).text = "Selesai"
                    }

                    "waiting" -> {
                        // A waiting session shows "Belum terjadwal" on a disabled-tinted pill,
                        // whatever tint the earlier stage gave it.
                        itemView.findViewById<TextView>(R.id.tv_status).text = "Belum terjadwal"
                        itemView.findViewById<RelativeLayout>(R.id.rv_status)
                            .setBackgroundTintList(
                                ContextCompat.getColorStateList(
                                    itemView.context,
                                    R.color.disableColor
                                )
                            )
                    }

                    "open" -> {
                        // An open session with no start date asks the member to schedule it, and
                        // hides both the time range and the start button, including the button the
                        // enabled stage had just shown.
                        if (item.startDate == null) {
                            itemView.findViewById<TextView>(R.id.tv_status).text =
                                "Jadwalkan Sekarang"
                            itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                            itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility = View.GONE
                        } else {
                            // A scheduled session shows its formatted start date as the status and
                            // rebuilds the same time range as the enabled stage, so the row
                            // carries both date and hours.
                            itemView.findViewById<TextView>(R.id.tv_status).text =
                                formatDate4(item.startDate.toString())
                            itemView.findViewById<TextView>(R.id.tv_mulai).text =
                                "Mulai Konseling"
                            if (item.startDate != null) {
                                if (item.endDate != null) {
                                    // Same range rule as the enabled stage: endDate when present,
                                    // otherwise startDate plus chatDuration minutes.
                                    itemView.findViewById<TextView>(R.id.tv_duration).text =
                                        getHourFromDate(
                                            getDateServer(
                                                item.startDate.toString()
                                            )
                                        ) + " - " + getHourFromDate(
                                            getDateServer(
                                                item.endDate.toString()
                                            )
                                        ) + " (${chatDuration} Menit)"
                                } else {
                                    val date = getDateServer(
                                        item.startDate.toString()
                                    )
                                    val calendar = Calendar.getInstance()
                                    calendar.time = date
                                    calendar.add(
                                        Calendar.MINUTE,
                                        chatDuration
                                    )
                                    itemView.findViewById<TextView>(R.id.tv_duration).text =
                                        getHourFromDate(
                                            getDateServer(
                                                item.startDate.toString()
                                            )
                                        ) + " - " + getHourFromDate(
                                            calendar.time
                                        ) + " (${chatDuration} Menit)"
                                }
                            } else {
                                itemView.findViewById<TextView>(R.id.tv_duration).text = ""
                            }
                        }
                    }

                    "starting" -> {
                        // "starting" is handled exactly like "open" for members, including the
                        // scheduling prompt when no start date is set.
                        if (item.startDate == null) {
                            itemView.findViewById<TextView>(R.id.tv_status).text =
                                "Jadwalkan Sekarang"
                            itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                            itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility = View.GONE
                        } else {
                            itemView.findViewById<TextView>(R.id.tv_status).text =
                                formatDate4(item.startDate.toString())
                            itemView.findViewById<TextView>(R.id.tv_mulai).text =
                                "Mulai Konseling"
                            if (item.startDate != null) {
                                if (item.endDate != null) {
                                    itemView.findViewById<TextView>(R.id.tv_duration).text =
                                        getHourFromDate(
                                            getDateServer(
                                                item.startDate.toString()
                                            )
                                        ) + " - " + getHourFromDate(
                                            getDateServer(
                                                item.endDate.toString()
                                            )
                                        ) + " (${chatDuration} Menit)"
                                } else {
                                    val date = getDateServer(
                                        item.startDate.toString()
                                    )
                                    val calendar = Calendar.getInstance()
                                    calendar.time = date
                                    calendar.add(
                                        Calendar.MINUTE,
                                        chatDuration
                                    )
                                    itemView.findViewById<TextView>(R.id.tv_duration).text =
                                        getHourFromDate(
                                            getDateServer(
                                                item.startDate.toString()
                                            )
                                        ) + " - " + getHourFromDate(
                                            calendar.time
                                        ) + " (${chatDuration} Menit)"
                                }
                            } else {
                                itemView.findViewById<TextView>(R.id.tv_duration).text = ""
                            }
                        }
                    }

                    else -> {
                        // Other statuses show the raw value with its first letter in title case,
                        // for example "ongoing" becomes "Ongoing". This replaces the live
                        // countdown text until the next tick writes it again.
                        itemView.findViewById<TextView>(R.id.tv_status).text =
                            item.status?.replaceFirstChar {
                                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                            }
                    }
                }
            } else {
                // Non-member instant sessions show the capitalised raw status and the instant
                // duration in place of the scheduled time range.
                if (isInstant) {
                    itemView.findViewById<TextView>(R.id.tv_status).text =
                        item.status?.replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                        }
                    itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_duration_instant)
                        .setText("(${chatDuration} Menit)")
                    itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility = View.GONE
                    // Matches the status string exactly as stored, with no lowercasing.
                    when (item.status) {
                        "closed" -> {
                            itemView.findViewById<TextView>(R.id.tv_status).text =
                                "Selesai"
                            // Closed sessions hide the time range; only the "Selesai" status or
                            // the follow-up state below is shown.
                            itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                            // A closed session whose follow-up exists but has no finishedAt is
                            // restyled as a pending follow-up. With no follow-up, or a finished
                            // one, the row stays "Selesai".
                            if (item.followup?.finishedAt == null) {
                                if (item.followup != null) {
                                    // The tint is cleared before the stroke drawable is set, so
                                    // the outline drawable shows with its own colors rather than
                                    // the disabled tint given earlier.
                                    itemView.findViewById<ConstraintLayout>(R.id.view_session_progress)
                                        .setBackgroundTintList(null)
                                    itemView.findViewById<ConstraintLayout>(R.id.view_session_progress)
                                        .setBackground(
                                            ContextCompat.getDrawable(
                                                itemView.context,
                                                R.drawable.bg_card_session_progress_counseling_stroke
                                            )
                                        )
                                    itemView.findViewById<TextView>(R.id.tv_status).text =
                                        "Follow Up"
                                    itemView.findViewById<TextView>(R.id.tv_status)
                                        .setTextColor(
                                            ContextCompat.getColor(
                                                itemView.context,
                                                R.color.colorWhite
                                            )
                                        )
                                    itemView.findViewById<RelativeLayout>(R.id.rv_status)
                                        .setBackgroundTintList(
                                            ContextCompat.getColorStateList(
                                                itemView.context,
                                                R.color.colorPrimary
                                            )
                                        )
                                }
                            }
                        }

                        "waiting" -> {
                            itemView.findViewById<TextView>(R.id.tv_status).text =
                                "Belum Terjadwal"
                            itemView.findViewById<RelativeLayout>(R.id.rv_status)
                                .setBackgroundTintList(
                                    ContextCompat.getColorStateList(
                                        itemView.context,
                                        R.color.disableColor
                                    )
                                )
                        }

                        "open", "starting" -> {
                            // For non-members, an unscheduled open or starting session reads
                            // "Menunggu Dijadwalkan" rather than the members' "Jadwalkan
                            // Sekarang", and also hides the range and the button.
                            if (item.startDate == null) {
                                itemView.findViewById<TextView>(R.id.tv_status).text =
                                    "Menunggu Dijadwalkan"
                                itemView.findViewById<TextView>(R.id.tv_duration).visibility = View.GONE
                                itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility = View.GONE
                            } else {
                                itemView.findViewById<TextView>(R.id.tv_status).text =
                                    formatDate4(item.startDate.toString())
                                itemView.findViewById<TextView>(R.id.tv_mulai).text =
                                    "Mulai Konseling"
                                // Same range rule as the other stages: endDate when present,
                                // otherwise startDate plus chatDuration minutes.
                                if (item.endDate != null) {
                                    itemView.findViewById<TextView>(R.id.tv_duration).text =
                                        getHourFromDate(
                                            getDateServer(
                                                item.startDate.toString()
                                            )
                                        ) + " - " + getHourFromDate(
                                            getDateServer(
                                                item.endDate.toString()
                                            )
                                        ) + " (${chatDuration} Menit)"
                                } else {
                                    val date = getDateServer(
                                        item.startDate.toString()
                                    )
                                    val calendar = Calendar.getInstance()
                                    calendar.time = date
                                    calendar.add(
                                        Calendar.MINUTE,
                                        chatDuration
                                    )
                                    itemView.findViewById<TextView>(R.id.tv_duration).text =
                                        getHourFromDate(
                                            getDateServer(
                                                item.startDate.toString()
                                            )
                                        ) + " - " + getHourFromDate(
                                            calendar.time
                                        ) + " (${chatDuration} Menit)"
                                }
                            }
                        }

                        else -> {
                            // Unlike the member branch, this uses !!, so a null status reaching
                            // this case throws NullPointerException during bind.
                            itemView.findViewById<TextView>(R.id.tv_status).text =
                                item.status!!.replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                                }
                        }
                    }
                }
            }

            Helper.apply { if (isLog()) Log.e("tag", "=============== noted: tv_status ${itemView.findViewById<TextView>(R.id.tv_status).text} ====${item.title}=====$isDone=====$namaPsikolog") }
            // Runs last, so with isDone every row ends with a disabled pill and an end-information
            // label, whatever the status stages set before.
            if (isDone) {
                itemView.findViewById<RelativeLayout>(R.id.rv_status).setBackgroundTintList(
                    ContextCompat.getColorStateList(itemView.context, R.color.disableColor)
                )
                itemView.findViewById<TextView>(R.id.tv_label).visibility = View.VISIBLE
                // Same label rule as the closed and expired case above: expired rows read "Sesi
                // telah kedaluwarsa", all others show "Berakhir pada" and the end time, if any.
                if (item.status.equals("expired")) {
                    itemView.findViewById<TextView>(R.id.tv_label)
                        .text = "Sesi telah kedaluwarsa"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_label)
                        .text = "Berakhir pada " + (if (item.actualEndedAt == null) "" else getBuyDate2(
                        item.actualEndedAt
                    )) + " "
                }
            }
        }

    }

    /**
     * Adapter-wide switch, read on every bind: when true, all rows take the disabled branch and
     * get the final end-information override.
     */
    var isDone = false
    /**
     * Selects the fixed "Sesi Chat" topic and the instant duration layout in place of the item
     * title and the scheduled range.
     */
    var isInstant = false
    /**
     * Only takes effect together with isInstant, for closed or expired rows, where it shows the
     * instant duration text.
     */
    var isRoomChat = false
    /**
     * Session length in minutes, set through setDataList. It appears in every "(N Menit)" text, is
     * added to startDate when endDate is missing, and is passed to the elapsed-time helpers for
     * ongoing rows.
     */
    var chatDuration = 0

    /**
     * Both click handlers pass the holder's position at tap time and the bound SessionHistory as
     * data; the Any type means receivers must cast it back.
     */
    interface OnItemClickListener {
        fun onItemClickListener(position: Int, data: Any)
    }

}
