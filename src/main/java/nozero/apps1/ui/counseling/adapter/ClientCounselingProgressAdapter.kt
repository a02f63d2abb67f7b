/*
 * Shows a list of counseling sessions (SessionHistory) as cards, styling each one by its status
 * and by adapter-wide flags. setDataList stores the items together with one shared package and
 * psychologist, then refreshes the list, and onBindViewHolder passes each item to ViewHolder.bind.
 * bind splits a card into an active style (coloured card, action button, time range, and for
 * ongoing sessions a countdown that turns into an overtime chronometer) or an inactive style. It
 * then sets the status text depending on isInstant and finally applies the isDone overrides.
 * Countdowns belong to their holder and are cancelled on rebind, on recycle and on detach, and
 * card taps are passed to the registered OnItemClickListener.
 */
package nozero.apps1.ui.counseling.adapter

import android.os.CountDownTimer
import android.os.SystemClock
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
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import nozero.apps1.R
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.utils.Helper

class ClientCounselingProgressAdapter : RecyclerView.Adapter<ClientCounselingProgressAdapter.ViewHolder>() {
    /**
     * The adapter keeps the caller's list reference itself, so a later change to that list appears
     * only after a notify call; assigning this property directly does not notify.
     */
    var items: MutableList<SessionHistory> = ArrayList()
    /**
     * Read only inside bind, so changing this flag affects rows only when they are bound again.
     */
    var isInstant:Boolean = false
    var isRoomChat:Boolean=false
    /**
     * When true, every card takes the inactive style, and bind ends by always showing the ended or
     * expired label.
     */
    var isDone:Boolean=false
    /**
     * Shared by every row. Its duration must be non-null whenever an active row lacks an endDate
     * or is ongoing, because those paths unwrap it with !!.
     */
    var `package`: UserPackage.Package? = null
    var psikolog: PsychologistProfile? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Holds the most recently created countdown across all holders; each holder also keeps its own
     * reference in sessionTimer, and that reference is what gets cancelled.
     */
    private var timer :CountDownTimer?=null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Replaces the list, package and psychologist together and rebinds every row, so the shared
     * package duration and the psychologist name stay consistent across cards.
     */
    fun setDataList(items: MutableList<SessionHistory>, `package`: UserPackage.Package?, psikolog: PsychologistProfile?){
        this.items = items
        this.`package`=`package`
        this.psikolog=psikolog
        notifyDataSetChanged()
    }

    /**
     * Receives the adapter position read at tap time and the SessionHistory the card was bound
     * with.
     */
    interface OnItemClickListener{
        fun onItemClickListener(position: Int, data: SessionHistory)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Countdown started for this holder's current item, kept so that a reused view never gets
         * ticks from an earlier item.
         */
        var sessionTimer: CountDownTimer? = null
        /**
         * Captured once when the holder is built, before any bind changes it, so the active branch
         * can restore the layout's original tint after an inactive binding set it to disableColor.
         */
        private val defaultStatusTint = itemView.findViewById<RelativeLayout>(R.id.rv_status).backgroundTintList
        fun bind(item: SessionHistory){
            // Cancels any countdown left from this view's previous item before binding the new
            // one.
            sessionTimer?.cancel()
            if (isInstant){
                itemView.findViewById<TextView>(R.id.tv_topic).text="Sesi Chat"
            }else{
                itemView.findViewById<TextView>(R.id.tv_topic).text=item.title
            }
            if (psikolog!=null){
                // Splits the name on runs of non-letter characters and keeps only the first token
                // with its first letter capitalized, so "dewi lestari" becomes "Dewi | ".
                val psy = psikolog!!.name?.split("\\P{L}+".toRegex())
                itemView.findViewById<TextView>(R.id.tv_psikolog).text="${psy?.first()?.replaceFirstChar { it.uppercase() } } | "
                itemView.findViewById<TextView>(R.id.tv_psikolog).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_label).visibility=View.VISIBLE
                // The label text is set only when a psychologType exists: "s2" shows "Psikolog"
                // and any other value shows "Konselor". Otherwise the view keeps whatever text it
                // already had.
                if (`package`!=null && `package`?.psychologType!=null){
                    if (`package`?.psychologType=="s2"){
                        itemView.findViewById<TextView>(R.id.tv_label).text="Psikolog"
                    }else{
                        itemView.findViewById<TextView>(R.id.tv_label).text="Konselor"
                    }
                }
            }else{
                itemView.findViewById<TextView>(R.id.tv_psikolog).visibility=View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tv_duration).visibility=View.GONE
                itemView.findViewById<TextView>(R.id.tv_label).visibility=View.GONE
            }
            if (Helper.isLog())
            Log.e("tag","=============== masuk adapter "+item.psikolog +"===="+item)
            // A row is active unless its status is waiting, closed, expired or request, or isDone
            // is set. A null status fails all four equals checks, so it counts as active.
            if(!item.status.equals("waiting")&&!item.status.equals("closed")&&!item.status.equals("expired")&&!item.status.equals("request")&&!isDone){
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress).background= ContextCompat.getDrawable(itemView.context,R.drawable.bg_card_session_progress_counseling_solid)
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress).backgroundTintList= ContextCompat.getColorStateList(itemView.context,R.color.colorPrimary)
                itemView.findViewById<RelativeLayout>(R.id.rv_status).alpha=1.0f
                itemView.findViewById<RelativeLayout>(R.id.rv_status).backgroundTintList= defaultStatusTint
                itemView.findViewById<TextView>(R.id.tv_topic).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorWhite))
                itemView.findViewById<TextView>(R.id.tv_psikolog).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorWhite))
                itemView.findViewById<TextView>(R.id.tv_label).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorWhite))
                itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility=View.VISIBLE
                // Without an endDate, the end time is the start plus the package duration in
                // minutes. For example, a 10:00 start with duration 45 ends at 10:45, and the text
                // reads "(45 Menit)".
                if (item.startDate!=null) {
                    if (item.endDate != null) {
                        itemView.findViewById<TextView>(R.id.tv_duration).text =
                            "${
                                Helper.getHourFromDate(Helper.getDateServer(item.startDate.toString()))
                            } - ${
                                Helper.getHourFromDate(Helper.getDateServer(item.endDate.toString()))
                            } (${`package`?.duration} Menit)"
                    } else {
                        val date: Date = Helper.getDateServer(item.startDate.toString())
                        val calendar: Calendar = Calendar.getInstance()
                        calendar.time=date
                        calendar.add(Calendar.MINUTE,`package`?.duration!!)
                        itemView.findViewById<TextView>(R.id.tv_duration).text =
                            "${
                                Helper.getHourFromDate(Helper.getDateServer(item.startDate.toString()))
                            } - ${Helper.getHourFromDate(calendar.time)} (${`package`?.duration} Menit)"
                    }
                }else{
                    itemView.findViewById<TextView>(R.id.tv_duration).text =
                        ""
                }
                itemView.findViewById<TextView>(R.id.tv_duration).visibility=View.VISIBLE
                // For ongoing sessions, Helper.getElapsedTime gives the milliseconds left. A
                // positive value starts a countdown, and anything else goes straight to the
                // overtime chronometer.
                if (item.status=="ongoing"){
                    itemView.findViewById<TextView>(R.id.tv_mulai).text="Lanjut Konseling"
                    val millisLeft = Helper.getElapsedTime(item.actualStartedAt,`package`?.duration!!)
                    if (millisLeft>0){
                        // Ticks once per second and shows the remaining time as minutes:seconds.
                        // For 754000 ms, minutes are 12 and seconds are 754 − 720 = 34, giving
                        // "Ongoing - 12:34". Minutes are not wrapped at 60.
                        timer = object : CountDownTimer(millisLeft, 1000) {

                            override fun onTick(millisUntilFinished: Long) {
                                if(Helper.isLog())
                                Log.e("tag","================= adapter base tick")
                                // Any exception while writing the tick text is discarded, so a
                                // tick never throws out of the timer callback.
                                try {
                                    itemView.findViewById<TextView>(R.id.tv_status).text="Ongoing - " +String.format(
                                        Locale.getDefault(), "%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                    ) + ":" + String.format(
                                        Locale.getDefault(), "%02d",
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                        )
                                    )
                                }catch (e:Exception){}
                            }

                            // When the countdown runs out, the card switches to the chronometer,
                            // which counts time past the scheduled end using the finishLambda
                            // formatter.
                            override fun onFinish() {
                                itemView.findViewById<TextView>(R.id.tv_status).text="Ongoing"
                                itemView.findViewById<Chronometer>(R.id.chronometer).visibility=View.VISIBLE
                                itemView.findViewById<Chronometer>(R.id.chronometer).base= Helper.getElapsedTimeExtra(item.actualStartedAt.toString(),`package`?.duration!!)
                                itemView.findViewById<Chronometer>(R.id.chronometer).start()
                                itemView.findViewById<Chronometer>(R.id.chronometer).setOnChronometerTickListener(finishLambda(itemView))
                            }
                        }
                        timer!!.start()
                        // Stored on the holder so the next bind, onViewRecycled or
                        // onDetachedFromRecyclerView can cancel it.
                        sessionTimer = timer
                    }else{
                        // The session is already past its duration, so this shows the same
                        // overtime chronometer the countdown's onFinish would have shown.
                        itemView.findViewById<TextView>(R.id.tv_status).text="Ongoing"
                        itemView.findViewById<Chronometer>(R.id.chronometer).visibility=View.VISIBLE
                        itemView.findViewById<Chronometer>(R.id.chronometer).base= Helper.getElapsedTimeExtra(item.actualStartedAt.toString(),`package`?.duration!!)
                        itemView.findViewById<Chronometer>(R.id.chronometer).start()
                        itemView.findViewById<Chronometer>(R.id.chronometer).setOnChronometerTickListener(overtimeTickListener(itemView))
                    }
                }else{
                    // Hidden because a recycled view may still be showing the chronometer from an
                    // earlier ongoing item.
                    itemView.findViewById<Chronometer>(R.id.chronometer).visibility=View.GONE
                    itemView.findViewById<TextView>(R.id.tv_mulai).text="Mulai Konseling"

                }
                // Active cards take the active click handler; both handlers pass the same
                // arguments to the listener.
                itemView.setOnClickListener(activeClickListener(this@ViewHolder,this@ClientCounselingProgressAdapter,item))
            }else{
                // Inactive style: grey card, muted text and a hidden action button, while the
                // button still keeps its space in the layout.
                itemView.findViewById<Chronometer>(R.id.chronometer).visibility=View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress).background= ContextCompat.getDrawable(itemView.context,R.drawable.bg_card_session_progress_counseling_solid)
                itemView.findViewById<ConstraintLayout>(R.id.view_session_progress).backgroundTintList= ContextCompat.getColorStateList(itemView.context,R.color.capsule)
                itemView.findViewById<TextView>(R.id.tv_topic).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorGray5))
                itemView.findViewById<TextView>(R.id.tv_psikolog).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorGray2))
                itemView.findViewById<TextView>(R.id.tv_label).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorGray2))
                itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility=View.INVISIBLE
                // Closed and expired cards replace the psychologist name with the label line,
                // which below shows either the expiry text or the end date.
                if (item.status.equals("closed")||item.status.equals("expired")){
                    itemView.findViewById<TextView>(R.id.tv_label).visibility=View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_psikolog).visibility=View.GONE
                    // Only when both isRoomChat and isInstant are true is the duration shown in
                    // tv_duration_instant instead of tv_duration.
                    if (isRoomChat&& isInstant){
                        itemView.findViewById<TextView>(R.id.tv_duration).text="(${`package`?.duration} Menit)"
                        itemView.findViewById<TextView>(R.id.tv_duration).setTextColor(ContextCompat.getColor(itemView.context,R.color.textColor))
                        itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_duration).visibility=View.GONE
                    }else{
                        itemView.findViewById<TextView>(R.id.tv_duration).text="(${`package`?.duration} Menit)"
                        itemView.findViewById<TextView>(R.id.tv_duration).visibility=View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility=View.GONE
                    }

                    itemView.findViewById<RelativeLayout>(R.id.rv_status).alpha=1.0f
                    itemView.findViewById<RelativeLayout>(R.id.rv_status).backgroundTintList= ContextCompat.getColorStateList(itemView.context,R.color.disableColor)
                    // Expired cards show a fixed text. Closed cards show actualEndedAt formatted
                    // by Helper.getBuyDate2, or an empty date when it is null.
                    if (item.status.equals("expired")) {
                        itemView.findViewById<TextView>(R.id.tv_label).text = "Sesi telah kedaluwarsa"
                    } else {
                        val date = item.actualEndedAt
                        itemView.findViewById<TextView>(R.id.tv_label).text =
                            "Berakhir pada ${if (date == null) "" else Helper.getBuyDate2(date)} "
                    }
                }else{
                    // Other inactive cards (waiting, request, or any status while isDone is set)
                    // get a status badge at half opacity.
                    itemView.findViewById<RelativeLayout>(R.id.rv_status).alpha=0.5f

                }

                // Inactive cards are still clickable and report their position and item just like
                // active ones.
                itemView.setOnClickListener(inactiveClickListener(this@ClientCounselingProgressAdapter,this@ViewHolder,item))
            }
            // Instant sessions show the raw status with its first letter capitalized, so "ongoing"
            // becomes "Ongoing". A running countdown replaces this text on its later ticks.
            if (isInstant){
                itemView.findViewById<TextView>(R.id.tv_status).text=item.status?.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(
                        Locale.getDefault()
                    ) else it.toString()
                }
                itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility=View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_duration_instant).text="(${`package`?.duration} Menit)"
                itemView.findViewById<TextView>(R.id.tv_duration).visibility=View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.tv_duration_instant).visibility=View.GONE
                // Scheduled sessions map each status to its own text. The else branch covers
                // ongoing and any status not listed here.
                when(item.status){
                    "closed"->{
                        itemView.findViewById<TextView>(R.id.tv_status).text="Selesai"
                        itemView.findViewById<TextView>(R.id.tv_duration).visibility=View.GONE
                        // A closed session whose follow-up exists but has no finishedAt gets an
                        // outlined card. The tint is cleared first so the stroke drawable is shown
                        // untinted.
                        if (item.followup!=null && item.followup?.finishedAt==null){
                            itemView.findViewById<ConstraintLayout>(R.id.view_session_progress).backgroundTintList=null
                            itemView.findViewById<ConstraintLayout>(R.id.view_session_progress).background= ContextCompat.getDrawable(itemView.context,R.drawable.bg_card_session_progress_counseling_stroke)
                            itemView.findViewById<TextView>(R.id.tv_status).text=   "Follow Up"
                            itemView.findViewById<TextView>(R.id.tv_status).setTextColor(ContextCompat.getColor(itemView.context,R.color.colorWhite))
                            itemView.findViewById<RelativeLayout>(R.id.rv_status).backgroundTintList= ContextCompat.getColorStateList(itemView.context,R.color.colorPrimary)
                        }


                    }
                    "starting","open"->{
                        // Open or starting sessions without a start date ask the user to schedule
                        // one and hide both the time range and the action button.
                        if (item.startDate==null){
                                   itemView.findViewById<TextView>(R.id.tv_status).text="Jadwalkan Sekarang"
                                   itemView.findViewById<TextView>(R.id.tv_duration).visibility=View.GONE
                                   itemView.findViewById<LinearLayout>(R.id.btn_konseling).visibility=View.GONE
                               }else{
                                   // Once scheduled, the status badge shows the formatted start
                                   // date. The time range below is built the same way as in the
                                   // active branch.
                                   itemView.findViewById<TextView>(R.id.tv_status).text=Helper.formatDate4(item.startDate.toString())
                                   itemView.findViewById<TextView>(R.id.tv_mulai).text="Mulai Konseling"
                                   if (item.endDate != null) {
                                       itemView.findViewById<TextView>(R.id.tv_duration).text =
                                           "${
                                               Helper.getHourFromDate(Helper.getDateServer(item.startDate.toString()))
                                           } - ${
                                               Helper.getHourFromDate(Helper.getDateServer(item.endDate.toString()))
                                           } (${`package`?.duration} Menit)"
                                   }
                                   else{
                                       val date: Date = Helper.getDateServer(item.startDate.toString())
                                       val calendar: Calendar = Calendar.getInstance()
                                       calendar.time=date
                                       calendar.add(Calendar.MINUTE,`package`?.duration!!)
                                       itemView.findViewById<TextView>(R.id.tv_duration).text =
                                           "${
                                               Helper.getHourFromDate(Helper.getDateServer(item.startDate.toString()))
                                           } - ${Helper.getHourFromDate(calendar.time)} (${`package`?.duration} Menit)"
                                   }


                               }
                    }
                    "waiting"->{
                        // Waiting sessions show a fixed unscheduled text and a disabled badge
                        // tint.
                        itemView.findViewById<TextView>(R.id.tv_status).text="Belum Terjadwal"
                        itemView.findViewById<RelativeLayout>(R.id.rv_status).backgroundTintList= ContextCompat.getColorStateList(itemView.context,R.color.disableColor)

                    }
                    "request"->{
                        // The !! cannot fail here, because this branch matched the literal
                        // "request".
                        itemView.findViewById<TextView>(R.id.tv_status).text=item.status!!.replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(
                                Locale.getDefault()
                            ) else it.toString()
                        }
                        itemView.findViewById<RelativeLayout>(R.id.rv_status).backgroundTintList= ContextCompat.getColorStateList(itemView.context,R.color.disableColor)
                        itemView.findViewById<RelativeLayout>(R.id.rv_status).alpha=1.0f

                    }
                    else->{
                        // Statuses such as ongoing are capitalized, for example "ongoing" to
                        // "Ongoing".
                        itemView.findViewById<TextView>(R.id.tv_status).text=item.status?.replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(
                                Locale.getDefault()
                            ) else it.toString()
                        }
                    }

                }
            }
            // Applied last, so it overrides the badge tint and label set earlier. Done lists
            // always show the expired text or the end date.
            if (isDone){
                itemView.findViewById<RelativeLayout>(R.id.rv_status).backgroundTintList= ContextCompat.getColorStateList(itemView.context,R.color.disableColor)
                itemView.findViewById<TextView>(R.id.tv_label).visibility=View.VISIBLE
                if (item.status.equals("expired")) {
                    itemView.findViewById<TextView>(R.id.tv_label).text = "Sesi telah kedaluwarsa"
                } else {
                    val date = item.actualEndedAt
                    itemView.findViewById<TextView>(R.id.tv_label).text =
                        "Berakhir pada ${if (date == null) "" else Helper.getBuyDate2(date)} "
                }
            }
        }
        // Shows how far the session has run past its scheduled duration
        private fun overtimeTickListener(itemView: View): (it:Chronometer) -> Unit {
            return {
                // Time since the chronometer's base. A base 65 000 ms ago gives "01:05", which is
                // shown as " - Lebih 01:05".
                val elapsedTime = SystemClock.elapsedRealtime() - itemView.findViewById<Chronometer>(
                    R.id.chronometer).base

                val timerString = "${String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toMinutes(elapsedTime)
                )}:${String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toSeconds(elapsedTime) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(elapsedTime)
                    )
                )}"
                it.text=" - Lebih $timerString"
            }
        }
        /**
         * Returns a lambda that Kotlin converts to View.OnClickListener. The position is read when
         * the tap happens, not when the card is bound. onItemClickListener must be set before any
         * card is tapped, because it is unwrapped with !!.
         */
        private fun activeClickListener(holder: ViewHolder, adapter: ClientCounselingProgressAdapter, data: SessionHistory): (it:View) -> Unit {
            return {
                if(Helper.isLog())
                Log.e("tag","============= noted: position ${holder.adapterPosition}=====${holder.position}")
                adapter.onItemClickListener!!.onItemClickListener(
                    holder.position,
                    data
                )
            }
        }
        /**
         * Same behaviour as activeClickListener, but without the log line; the listener must
         * likewise be set before a tap.
         */
        private fun inactiveClickListener(adapter: ClientCounselingProgressAdapter,holder: ViewHolder, data: SessionHistory): (it:View) -> Unit {
            return {
                adapter.onItemClickListener!!.onItemClickListener(
                    holder.position,
                    data
                )
            }
        }
        /**
         * Builds the same overtime text as overtimeTickListener and is attached when a countdown
         * finishes, rather than when the session was already over at bind time.
         */
        private fun finishLambda(itemView: View):(it:Chronometer) -> Unit{
            return {
                val elapsedTime = SystemClock.elapsedRealtime() - itemView.findViewById<Chronometer>(
                    R.id.chronometer).base

                val timerString = "${String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toMinutes(elapsedTime)
                )}:${String.format(
                    Locale.getDefault(), "%02d",
                    TimeUnit.MILLISECONDS.toSeconds(elapsedTime) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(elapsedTime)
                    )
                )}"
                it.text=" - Lebih $timerString"
            }
        }

    }

    /**
     * Inflates without attaching to the parent, since RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_session_progress_counseling_client,parent,false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // All styling and timer setup for a row happens in bind, which first cancels that holder's
        // previous countdown.
        holder.bind(items[position])
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Stops the countdown before the holder goes back to the pool, so its ticks stop writing
        // into a view that is about to show another item.
        holder.sessionTimer?.cancel()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only holders still attached as children are visited here; holders already in the pool
        // had their timers cancelled in onViewRecycled.
        for (i in 0 until recyclerView.childCount) {
            (recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as? ViewHolder)?.sessionTimer?.cancel()
        }
    }



}
