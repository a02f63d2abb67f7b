/*
 * Fills RecyclerView rows from a list of DataAssessmentResult records. Each row shows the result
 * image loaded with Glide, a date line, and a two-part description whose second part is drawn bold
 * in the result's own color. onCreateViewHolder inflates item_history_assessment, and
 * onBindViewHolder passes the item at that position to ViewHolder.bind. Tapping a row forwards the
 * row view and its item to the onClickListener given to the constructor.
 */
package nozero.apps1.ui.assessment.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Locale

import kotlinx.android.synthetic.main.item_history_assessment.view.*

import nozero.apps1.R
import nozero.apps1.data.model.assessment.DataAssessmentResult
import nozero.apps1.utils.Helper

class HistoryAssessmentAdapter(private val items : List<DataAssessmentResult>, val mContext : Context?, mOnClick: onClickListener) : RecyclerView.Adapter<HistoryAssessmentAdapter.ViewHolder>() {

    private var context: Context? = mContext
    /**
     * The constructor parameter has a non-null type, so this field is set from the start; bind
     * relies on that when it uses !! on it.
     */
    private var onClick : onClickListener? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_history_assessment, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Implemented by the screen that owns the list, which gets the tapped row view and the record
     * behind it.
     */
    interface onClickListener {
        fun onClickItem(view: View, result: DataAssessmentResult)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("SetTextI18n")
        fun bind(item : DataAssessmentResult){
            with(itemView) {
                Glide.with(context)
                    .load(item.assessmentResult.imageLink)
                    .into(img_result)

                tv_date.text = "Dilakukan pada ${Helper.getBuyDate2(item.createdAt)}"

                // Picks the highlighted wording from the result value. "Baik" becomes "kondisi
                // baik!" (lowercased with the default locale) and "Cukup Baik" becomes "kondisi
                // cukup baik" with no "!". "Biasa" picks "pemeriksaan" and "Buruk" picks
                // "penanganan". Any other value, including an empty one, falls to the "penanganan
                // segera" text.
                val string1  = when {
                    item.assessmentResult.result == "Baik" || item.assessmentResult.result == "Cukup Baik" -> {
                        "kondisi ${item.assessmentResult.result.lowercase(Locale.getDefault())}${if(item.assessmentResult.result == "Baik") "!" else ""}"
                    }
                    item.assessmentResult.result != "Biasa" && item.assessmentResult.result != "Buruk" -> {
                        "membutuhkan penanganan segera dari profesional"
                    } else -> {
                        "membutuhkan ${if (item.assessmentResult.result == "Biasa") "pemeriksaan" else "penanganan"} profesional"
                    }
                }

                // The prefix ends in a newline, so string1 always starts on the second line; only
                // the two good results add "dalam".
                val string2  = when {
                    item.assessmentResult.result == "Baik" || item.assessmentResult.result == "Cukup Baik" -> "Kesehatan Mentalmu dalam \n"
                    else -> "Kesehatan Mentalmu \n"
                }

                // Highlights the result text in bold with the result's color
                val color = object : ClickableSpan(){
                    // Styles the span's range as bold, in the result's color, with no underline. A
                    // color string that Color.parseColor cannot read throws
                    // IllegalArgumentException while the text is drawn.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.typeface= Typeface.DEFAULT_BOLD
                        ds.color = Color.parseColor(item.assessmentResult.color)
                        ds.isUnderlineText = false
                    }

                    // The span has no tap action of its own; taps are handled by the row listener
                    // set below.
                    override fun onClick(widget: View) {

                    }

                }
                val spannableString = SpannableString(string2 + string1)
                // indexOf finds the first match. string2 never contains string1's text, so the
                // span always starts right after string2. For "Baik", string2 is 26 characters
                // long and "kondisi baik!" is 13, so the span covers offsets 26 to 39.
                spannableString.setSpan(color, spannableString.indexOf(string1),spannableString.indexOf(string1) + string1.length ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_desc.text = spannableString

                // Recycled rows get a new listener on each bind, which replaces the old one, so a
                // tap always reports the item currently shown.
                setOnClickListener {
                    onClick!!.onClickItem(this, item)
                }
            }
        }
    }
}
