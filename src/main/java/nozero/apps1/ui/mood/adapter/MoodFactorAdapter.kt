/*
 * Lists mood factors with their names and counts, one row per entry of the given list, all rows
 * using the same layout.
 */
package nozero.apps1.ui.mood.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.R.id
import nozero.apps1.data.model.mood.MoodFrekuensi
import nozero.apps1.utils.Helper

class MoodFactorAdapter(
    private val mModelList: List<MoodFrekuensi.DataResult>,
    private val feeling: String,
    private val isShare: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: MoodFrekuensi.DataResult) {
            with(itemView) {
                // With no factor, the name view is cleared.
                if (item.factor != null) {
                    itemView.findViewById<TextView>(R.id.tv_faktor).text = item.factor?.name
                } else {
                    itemView.findViewById<TextView>(R.id.tv_faktor).text = ""
                }
                itemView.findViewById<TextView>(R.id.tv_jumlah).text = item.totalFactor

                // Logging happens only when the helper's log switch is on. feeling is used only in
                // this message.
                if (Helper.isLog())
                    Log.e("tag", "======== noted: moodfaktor " + item.factor + "=======" + feeling)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cellForRow = inflater.inflate(R.layout.item_insight2, parent, false)
        return ModelHolder(cellForRow)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ModelHolder instances.
        val itemHolder = h as ModelHolder
        itemHolder.bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        // In share mode the list is cut to five rows. For example, 7 factors give 5 rows with
        // isShare true and 7 rows with isShare false, while 3 factors give 3 rows either way.
        return if (isShare && mModelList.size > 4) 5 else mModelList.size
    }
}
