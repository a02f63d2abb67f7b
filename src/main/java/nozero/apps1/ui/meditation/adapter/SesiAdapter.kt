/*
 * Renders a numbered grid of meditation sessions where paid sessions are locked for non-premium
 * users and every user must play sessions in order. onBindViewHolder first recomputes the shared
 * historyPosition from the rows above, then ViewHolder.bind chooses one of four looks: locked,
 * play icon, completed number or grey waiting number. The click listener repeats that branching to
 * open the session through OnClick, open the purchase screen, or show a dialog asking for
 * sequential play. When meditationSessionId matches a row being bound and that row is playable,
 * bind fires the click callback at once.
 */
package nozero.apps1.ui.meditation.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.data.model.view.MeditationSession
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * items is read by position and sliced for the history lookup, so its order is the play order.
 * mColor fills completed rows and must be a string Color.parseColor accepts, such as "#4A90E2".
 * activity hosts the order dialog and launches the purchase screen.
 */
class SesiAdapter (private val items: List<MeditationSession>, val mContext: Context?,
                   mOnClick: OnClick, val mColor: String, val activity: Activity
) : RecyclerView.Adapter<SesiAdapter.ViewHolder>() {
    private var context : Context?= mContext
    var onClick: OnClick? = mOnClick
    /**
     * Only read inside bind, so a change shows after rows are rebound. True selects button_dark
     * and icon_dark for locked and waiting rows; false selects line, graycard and grayaf.
     */
    var isDark = false
    /**
     * Position of the last row with history at or above the row being bound. Before each bind it
     * is set from the rows above, and is -1 when none has history, so row 0 matches
     * historyPosition + 1 and is offered as playable. Example: history at rows 0 and 1 gives 1, so
     * row 2 gets the play icon. Bind order does not change its value.
     */
    var historyPosition = -1
    /**
     * Id of a session to open automatically; any value of 0 or below, including the default -1,
     * turns this off. The check runs on every bind, so the callback fires each time the matching
     * playable row is bound while this stays set.
     */
    var meditationSessionId = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sesi, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // subList(0, position) holds only the rows above, and for position 0 it is empty, which
        // gives -1. Example: history on rows 0 and 2 and none on row 3; binding row 3 gives 2, so
        // 3 == 2 + 1 and row 3 is playable, while binding row 4 also gives 2 and row 4 waits. The
        // scan costs O(position) per bind.
        historyPosition = items.subList(0, position).indexOfLast { it.historyMeditasi != null }
        holder.bind(items[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read when the holder is created, before any bind recolors the card, so playable branches
         * can restore the layout's own card color on a holder recycled from a locked or grey row.
         */
        private val defaultCardColor = itemView.findViewById<CardView>(R.id.rv_sesi).cardBackgroundColor

        fun bind(item: MeditationSession, position: Int) {

            // Locked look for a paid session seen by a non-premium user. When the user is premium
            // the && short-circuits, so item.free!! is only evaluated for non-premium users and
            // throws NullPointerException if free is null.
            if (!GlobalVar.getInstance().isPremium() && !item.free!!) {
                itemView.findViewById<TextView>(R.id.tv_sesi).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_sesi).setTextColor(ContextCompat.getColor(itemView.context, R.color.grayaf))
                itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ln_play).visibility = View.GONE
                if (isDark) {
                    itemView.findViewById<CardView>(R.id.rv_sesi).setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.button_dark
                        )
                    )
                    itemView.findViewById<ImageView>(R.id.iv_lock).setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.icon_dark
                        )
                    )
                } else {
                    itemView.findViewById<CardView>(R.id.rv_sesi).setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.line
                        )
                    )
                    itemView.findViewById<ImageView>(R.id.iv_lock).setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.grayaf
                        )
                    )
                }
                if(Helper.isLog()) {
                    Log.e("tag", "============== noted: sesi adapter 111111")
                }
            } else if (!GlobalVar.getInstance().isPremium() && item.free!! && item.historyMeditasi == null && position == 0) {
                // Only row 0 can land here: a free, unplayed first session has nothing before it
                // to finish, so it gets the play icon even for non-premium users.
                itemView.findViewById<TextView>(R.id.tv_sesi).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_sesi).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.grayaf
                    )
                )
                itemView.findViewById<ImageView>(R.id.iv_play).setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorWhite
                    )
                )
                itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                // Resets the card so a recycled holder does not keep a locked or grey background.
                itemView.findViewById<CardView>(R.id.rv_sesi).setCardBackgroundColor(defaultCardColor)
                itemView.findViewById<LinearLayout>(R.id.ln_play).visibility = View.VISIBLE
                if(Helper.isLog()) {
                    Log.e("tag", "============== noted: sesi adapter 22222")
                }
            }
            else {
                // Rows with history are done. The following row shows the play icon because the
                // position is recomputed from the list before each bind.
                if (item.historyMeditasi != null) {
                    historyPosition = position
                    itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                    // Color.parseColor throws IllegalArgumentException on a malformed mColor, so a
                    // bad value surfaces on the first bind of a completed row.
                    itemView.findViewById<CardView>(R.id.rv_sesi)
                        .setCardBackgroundColor(Color.parseColor(mColor))
                    itemView.findViewById<TextView>(R.id.tv_sesi).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorWhite
                        )
                    )
                    // Numbers are 1-based: position 2 shows "3".
                    itemView.findViewById<TextView>(R.id.tv_sesi).text =
                        (position + 1).toString()
                    itemView.findViewById<TextView>(R.id.tv_sesi).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.ln_play).visibility = View.GONE
                    if(Helper.isLog()) {
                        Log.e("tag", "============== noted: sesi adapter 33333")
                    }
                } else if (position == historyPosition + 1) {
                    // Next-in-order row: same play look as the first-session branch, with the lock
                    // hidden and the default card color restored.
                    itemView.findViewById<TextView>(R.id.tv_sesi).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_sesi).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.grayaf
                        )
                    )
                    itemView.findViewById<ImageView>(R.id.iv_play).setColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorWhite
                        )
                    )
                    itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                    itemView.findViewById<CardView>(R.id.rv_sesi).setCardBackgroundColor(defaultCardColor)
                    itemView.findViewById<LinearLayout>(R.id.ln_play).visibility = View.VISIBLE
                    if(Helper.isLog()) {
                        Log.e("tag", "============== noted: sesi adapter 44444")
                    }
                } else {
                    // Waiting row: unlocked but not yet reachable because an earlier session has
                    // no history; it shows its number in grey.
                    itemView.findViewById<ImageView>(R.id.iv_lock).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_sesi).text =
                        (position + 1).toString()
                    itemView.findViewById<TextView>(R.id.tv_sesi).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.ln_play).visibility = View.GONE
                    if (isDark) {
                        itemView.findViewById<CardView>(R.id.rv_sesi).setCardBackgroundColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.button_dark
                            )
                        )
                        itemView.findViewById<TextView>(R.id.tv_sesi).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.icon_dark
                            )
                        )
                    } else {
                        itemView.findViewById<CardView>(R.id.rv_sesi).setCardBackgroundColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.graycard
                            )
                        )
                        itemView.findViewById<TextView>(R.id.tv_sesi).setTextColor(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.grayaf
                            )
                        )
                    }
                    if(Helper.isLog()) {
                        Log.e("tag", "============== noted: sesi adapter 55555")
                    }
                }
            }


            // Re-evaluates the bind branches at click time instead of storing the chosen look, and
            // isPremium is read again on each tap. The ln_play check acts as a fallback so a row
            // drawn with the play icon stays clickable.
            itemView.setOnClickListener {
                if (!GlobalVar.getInstance().isPremium() && !item.free!!) {
                    gotoBuyMeditation()
                } else if (!GlobalVar.getInstance().isPremium() && item.free!! && item.historyMeditasi== null && position == 0) {
                    onClick?.onClickSession(itemView, item, position)
                }
                else if (item.historyMeditasi!= null) {
                    onClick?.onClickSession(itemView, item, position)
                } else if (position == historyPosition + 1) {
                    onClick?.onClickSession(itemView, item, position)
                }
                else if (itemView.findViewById<LinearLayout>(R.id.ln_play).visibility == View.VISIBLE) {
                    onClick?.onClickSession(itemView, item, position)
                } else {
                    // Reached only by unlocked, unplayed rows past the next playable one; the user
                    // is asked to play sessions in order.
                    showDialogNonSesi()
                }
            }

            if (Helper.isLog()) {
                Log.e("tag", "=========== noted: selected sesi id " + meditationSessionId)
            }

            // Auto-open the preselected session when it is playable
            if (meditationSessionId > 0 && item.id != null && meditationSessionId == item.id) {
                // Locked rows are left out here, so a preselected paid session for a non-premium
                // user neither opens nor sends the user to purchase. ln_play was set earlier in
                // this same bind, so the last check follows the look just chosen.
                if (!GlobalVar.getInstance().isPremium() && item.free!! && item.historyMeditasi== null && position == 0) {
                    onClick?.onClickSession(itemView, item, position)
                }
                else if (item.historyMeditasi!= null) {
                    onClick?.onClickSession(itemView, item, position)
                } else if (position == historyPosition + 1) {
                    onClick?.onClickSession(itemView, item, position)
                }
                else if (itemView.findViewById<LinearLayout>(R.id.ln_play).visibility == View.VISIBLE) {
                    onClick?.onClickSession(itemView, item, position)
                }
            }

        }
    }

    /**
     * position is the adapter position passed to bind and captured by the row's listener, not a
     * value read at click time.
     */
    interface OnClick {
        fun onClickSession(v: View, data: MeditationSession, position: Int)
    }

    fun showDialogNonSesi() {
        // Built on the Activity rather than the nullable mContext, because a dialog needs an
        // activity window to show.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and taps outside do not close it; only btn_dialog dismisses.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog2)
        // The !! throws NullPointerException if the dialog has no window.
        val window: Window = dialog.getWindow()!!
        // A transparent window background means only custom_dialog2's own background is drawn,
        // without the default dialog frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivDialog: ImageView = dialog.findViewById(R.id.iv_dialog)
        val tvTitle: TextView = dialog.findViewById(R.id.tv_title)
        val tvDetail: TextView = dialog.findViewById(R.id.tv_detail)
        val btnDialog: Button = dialog.findViewById(R.id.btn_dialog)

        ivDialog.setImageResource(R.drawable.tangga_12)
        tvTitle.text = "Oopss...!"
        // The Indonesian message asks the user to play the meditation sessions in order.
        tvDetail.text = "Agar dapat merasakan manfaat meditasi secara maksimal, kamu perlu memutar meditasi ini secara berurutan ya."

        btnDialog.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })

        dialog.show()
    }

    /**
     * Sends an analytics event before opening BuyMeditationActivity: click_extend for premium
     * users, click_buy otherwise. From the row click it is reached only when the user is not
     * premium.
     */
    fun gotoBuyMeditation(){
        if (GlobalVar.getInstance().isPremium()) {
            Helper.sendAmplitude(activity.applicationContext, "click_extend", "source", "package_type", "klik_sesi", "meditasi")
        } else {
            Helper.sendAmplitude(activity.applicationContext, "click_buy", "source", "package_type", "klik_sesi", "meditasi")
        }
        val intent = Intent(activity, BuyMeditationActivity::class.java)
        intent.putExtra("source", "klik_sesi")
        // The result returns to the host activity's onActivityResult with request code 9, and the
        // "source" extra tells the purchase screen the tap came from a session row.
        activity.startActivityForResult(intent, 9)
    }
}
