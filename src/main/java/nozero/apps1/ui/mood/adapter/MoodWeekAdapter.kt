/*
 * Binds mood entries into cards. Each card shows an emotion icon, found by the entry's feeling's
 * position in emoName and taken from imgEmo at the same position, so the two arrays must be
 * parallel. The yyyy-MM-dd date is rewritten as a long Indonesian-locale date, and emotion details
 * and named factors appear as chips in flexbox rows. An edit button appears only when the entry's
 * date string equals today. Edit clicks go to the OnClick callback with the card view, the entry
 * and the holder's position.
 */
package nozero.apps1.ui.mood.adapter

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.item_entry.view.*

import nozero.apps1.R
import nozero.apps1.data.model.mood.MoodEntries

class MoodWeekAdapter(
    private val mModelList: List<MoodEntries.Data>,
    mOnClick: OnClick,
    today: String,
    imgEmo : Array<Int>,
    emoName : Array<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onClick may be null, in which case edit clicks do nothing; imgEmo and emoName are
     * dereferenced with !! in bind, so they must be non-null whenever a row is bound.
     */
    var onClick: OnClick? = mOnClick
    var today: String? = today
    var imgEmo: Array<Int>? = imgEmo
    var emoName: Array<String>? = emoName

    inner class ModelHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modelData: MoodEntries.Data) {
            // indexOf returns -1 for a feeling missing from emoName, which makes the array lookup
            // throw; a null feeling throws before that.
            itemView.img_mood.setImageDrawable(itemView.resources.getDrawable(imgEmo!![emoName!!.indexOf(modelData.feeling!!)]))
            val formatter1: DateFormat = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale("in", "ID"))
            val formatter2: DateFormat = SimpleDateFormat("yyyy-MM-dd")

            // parse throws if actualDate is not in the year-month-day dash form that formatter2
            // expects.
            itemView.tv_date.setText(formatter1.format(formatter2.parse(modelData.actualDate)))
            itemView.tv_mood.setText(modelData.feeling)

            // The emotion section is always shown, even when details is empty, unlike the factor
            // section below.
            itemView.no_emosi.visibility = View.GONE
            itemView.fl_emosi.visibility = View.VISIBLE
            // Holders are recycled, so old chips must be cleared first or chips from a previously
            // bound entry would pile up.
            itemView.fl_emosi.removeAllViews()
            for (i in modelData.details){
                val emoText = TextView(itemView.context)
                emoText.text = i.moodName.name
                emoText.background = itemView.resources.getDrawable(R.drawable.bg_button_outline_filled)
                emoText.setTextColor(itemView.resources.getColor(R.color.primary_main))
                // The one-argument setTextAppearance exists only from API 23 (M), so older devices
                // use the context-taking form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    emoText.setTextAppearance(itemView.context, R.style.TextViewSmallOpenRegular)
                } else {
                    emoText.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }
                val params = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
                )
                // Only right and bottom margins are set, spacing chips from the next chip and from
                // the next wrapped row; toInt truncates the pixel dimension.
                params.setMargins(0,0,itemView.resources.getDimension(R.dimen.margin_very_small).toInt(),itemView.resources.getDimension(R.dimen.margin_very_small).toInt())
                emoText.layoutParams = params
                emoText.setPadding(itemView.resources.getDimension(R.dimen.margin_small).toInt(), itemView.resources.getDimension(R.dimen.margin_very_small).toInt(), itemView.resources.getDimension(R.dimen.margin_small).toInt(), itemView.resources.getDimension(R.dimen.margin_very_small).toInt()) //left, top, right, bottom
                itemView.fl_emosi.addView(emoText)
            }

            // An empty factor list shows the no_faktor placeholder instead of the flexbox.
            if (modelData.factors.size==0){
                itemView.no_faktor.visibility=View.VISIBLE
                itemView.fl_faktor.visibility = View.GONE
            }else{
                itemView.no_faktor.visibility=View.GONE
                itemView.fl_faktor.visibility = View.VISIBLE
                itemView.fl_faktor.removeAllViews()
                for (j in modelData.factors){
                    // Factors with a null name are skipped, so a list holding only such factors
                    // shows a visible but empty flexbox.
                    if (j.factorName!=null){
                        val factText = TextView(itemView.context)
                        factText.text = j.factorName.name
                        factText.background = itemView.resources.getDrawable(R.drawable.bg_button_outline_filled)
                        factText.setTextColor(itemView.resources.getColor(R.color.primary_main))
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            factText.setTextAppearance(itemView.context, R.style.TextViewSmallOpenRegular)
                        } else {
                            factText.setTextAppearance(R.style.TextViewSmallOpenRegular)
                        }
                        val params = FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.setMargins(0,0,itemView.resources.getDimension(R.dimen.margin_very_small).toInt(),itemView.resources.getDimension(R.dimen.margin_very_small).toInt())
                        factText.layoutParams = params
                        factText.setPadding(itemView.resources.getDimension(R.dimen.margin_small).toInt(), itemView.resources.getDimension(R.dimen.margin_very_small).toInt(), itemView.resources.getDimension(R.dimen.margin_small).toInt(), itemView.resources.getDimension(R.dimen.margin_very_small).toInt()) //left, top, right, bottom
                        itemView.fl_faktor.addView(factText)
                    }
                }
            }

            // Reset to GONE on every bind so a recycled view cannot keep a VISIBLE state from an
            // earlier entry.
            itemView.btn_edit.visibility = View.GONE
            // Plain string equality, so today must use the same yyyy-MM-dd form as actualDate to
            // match.
            if (today==modelData.actualDate){
                itemView.btn_edit.visibility = View.VISIBLE
            }

            // The listener is replaced on each bind so it refers to the entry currently shown;
            // position is read when the click happens.
            itemView.btn_edit.setOnClickListener {
                onClick?.let { it.onClickMood(itemView, modelData,position) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_entry, parent, false)
        return ModelHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ModelHolder.
     */
    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    interface OnClick {
        fun onClickMood(view: View, data: MoodEntries.Data, position: Int)
    }
}
