/*
 * Lists journal history details, with each row showing its reactions as text above or beside the
 * detail's description.
 */
package nozero.apps1.ui.journal.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.data.model.journal.JournalHistory

class ReactionAdapter (private val mModelList: List<JournalHistory.Data.Detail>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ModelHolder(inflater.inflate(R.layout.item_reaction, parent, false))

    }


    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val model = mModelList[position]
        (h as ModelHolder).bind(model)

    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: JournalHistory.Data.Detail) {
            var concatString = ""
            // reactions must be non-null. An empty list gives the range 0..-1, so the loop never
            // runs and the text stays empty.
            item.reactions?.indices!!.let {
                for (i in it.first..it.last){
                    // With two or more reactions, each gets a bullet and a trailing newline, so A
                    // and B give "• A \n• B \n". A single reaction is shown bare.
                    concatString = if(item.reactions.size > 1){
                        "$concatString"+"• ${item.reactions[i].reaction} \n"
                    }else{
                        "$concatString"+"${item.reactions[i].reaction}"
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.tv_reaction).text = concatString
            // A null journalDetail or description leaves this text empty.
            itemView.findViewById<TextView>(R.id.tv_desc).text = item.journalDetail?.description
        }

    }
}
