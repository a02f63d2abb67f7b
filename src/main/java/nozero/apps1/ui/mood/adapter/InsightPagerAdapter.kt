/*
 * Shows five fixed insight pages, one per mood level from the first emoji to the last, each with
 * its emoji, label, the shared frequency text and a nested list of mood factors. setData replaces
 * the factor list, frequency, feeling and share flag, then redraws all pages. Every page receives
 * the same data; only the emoji and label vary by position.
 */
package nozero.apps1.ui.mood.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.R.id
import nozero.apps1.data.model.mood.MoodFrekuensi
import nozero.apps1.utils.Helper

class InsightPagerAdapter(mContext: Context) : RecyclerView.Adapter<InsightPagerAdapter.RecyclerViewHolder>() {

    private var mModelList: List<MoodFrekuensi.DataResult> = arrayListOf()
    private val mContext: Context = mContext
    private val imageEmoticon: Array<Int> = arrayOf(
        R.drawable.ic_mood_emoji_very_sad,
        R.drawable.ic_mood_emoji_sad,
        R.drawable.ic_mood_emoji_neutral,
        R.drawable.ic_mood_emoji_happy,
        R.drawable.ic_mood_emoji_very_happy
    )
    private val emoName: Array<String> = arrayOf("Sangat Buruk", "Buruk", "Biasa", "Baik", "Sangat Baik")
    private var frequency: String = ""
    private var feeling: String = ""
    private var isShare = false
    private lateinit var faktorAdapter: MoodFactorAdapter

    fun setData(
        items: List<MoodFrekuensi.DataResult>,
        frequency: String,
        feeling: String,
        isShare: Boolean
    ) {
        this.mModelList = items
        this.frequency = frequency
        this.feeling = feeling
        this.isShare = isShare
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The layout id doubles as the view type, which onCreateViewHolder inflates directly.
        return R.layout.item_insight
    }

    inner class RecyclerViewHolder(val item: View) :
        RecyclerView.ViewHolder(item) {
        fun bind(position: Int) {
            // The position indexes both fixed arrays, so it must stay below 5, which getItemCount
            // keeps it to.
            item.findViewById<ImageView>(R.id.img_emo).setImageDrawable(item.context.resources.getDrawable(imageEmoticon[position]))
            item.findViewById<TextView>(R.id.tv_emo).text = emoName[position]
            item.findViewById<TextView>(R.id.tv_frekuensi).text = frequency
            val ll_label = item.findViewById<LinearLayout>(R.id.ll_label)
            val ll_label_faktor = item.findViewById<LinearLayout>(R.id.ll_label_faktor)
            val rv_faktor = item.findViewById<RecyclerView>(R.id.rv_faktor)
            val ll_view = item.findViewById<NestedScrollView>(R.id.ll_view)


            // With no factors, the card background moves to the label and the factor heading and
            // list are hidden. Otherwise the whole scroll view gets the card and the factor
            // section is shown.
            if(mModelList.isEmpty()){
                ll_view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.transparent))
                ll_label.background = ContextCompat.getDrawable(mContext,R.drawable.bg_card)
                ll_label_faktor.visibility =  View.GONE
                rv_faktor.visibility = View.GONE
            }
            else{
                ll_label.background = null
                ll_view.background =  ContextCompat.getDrawable(mContext,R.drawable.bg_card)
                ll_label_faktor.visibility =  View.VISIBLE
                rv_faktor.visibility = View.VISIBLE
            }


            // A new factor adapter is built on every bind, so this field holds only the adapter
            // for the most recently bound page.
            faktorAdapter = MoodFactorAdapter(mModelList, feeling, isShare)
            Helper.setRecycleViewVertical(rv_faktor,mContext)
            rv_faktor.adapter = faktorAdapter
            faktorAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // There are always five pages, matching the five entries in imageEmoticon and emoName,
        // however many factors mModelList holds.
        return 5
    }
}
