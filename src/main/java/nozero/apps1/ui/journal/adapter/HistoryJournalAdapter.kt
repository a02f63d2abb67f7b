/*
 * Shows journal history in sections: each key in mModelList becomes one row with a header and a
 * nested vertical list of that key's entries. The entries are read from the shared JSON object
 * using the key itself as the field name. They are handed to a SubHistoryJournalAdapter that is
 * created on every bind. Taps, edits and deletes raised in the nested lists come back through this
 * adapter's SubHistoryJournalAdapter.OnClick methods and are passed on unchanged to the OnClick
 * given to the constructor.
 */
package nozero.apps1.ui.journal.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.utils.Helper
import org.json.JSONObject

class HistoryJournalAdapter(
    private val mModelList: List<String>,
    private val sortBy: String,
    jsonObject: JSONObject,
    val activity: Activity,
    mOnClick: OnClick
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
    , SubHistoryJournalAdapter.OnClick {
    private lateinit var subHistoryJournalAdapter: SubHistoryJournalAdapter
    var onClick: OnClick? = null
    /**
     * Must stay non-null and hold a JSON array under every key in mModelList, since bind reads it
     * with !! and getJSONArray, which throws when a key is missing.
     */
    var obj: JSONObject? = jsonObject

    init {
        onClick = mOnClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_journal_date, parent, false)
        return ModelHolder(layout)
    }


    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position], sortBy)
    }

    override fun getItemCount(): Int {
        return mModelList.size;
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        public fun bind(item: String, sortBy: String) {
            // With "time", the text before the first space of the key must parse as yyyy-MM-dd,
            // and it is shown with Indonesian day and month names. Any sortBy other than "time" or
            // "title" leaves the header text as it was.
            if (sortBy == "time") {
                itemView.findViewById<TextView>(R.id.tv_date).text = SimpleDateFormat(
                    "EEEE, dd MMMM yyyy",
                    Locale("in", "ID")
                ).format(
                    SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale("in", "ID")
                    ).parse(item.split(" ")[0])
                )
            } else if (sortBy == "title") {
                itemView.findViewById<TextView>(R.id.tv_date).text = item
            }
            // This is replaced on every bind, so the field only refers to the nested adapter of
            // the row bound most recently.
            subHistoryJournalAdapter =
                SubHistoryJournalAdapter(obj!!.getJSONArray(item), this@HistoryJournalAdapter, sortBy);
            Helper.setRecycleViewVertical(
                itemView.findViewById<RecyclerView>(R.id.recycle_sub_history),
                itemView.context
            )
            itemView.findViewById<RecyclerView>(R.id.recycle_sub_history).adapter =
                subHistoryJournalAdapter;
            subHistoryJournalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When no listener is set the event is dropped, and the same holds for edit and delete.
     */
    override fun onClickJournal(v: View, data: JSONObject, position: Int) {
        if (onClick != null) {
            onClick!!.onClickJournal(v, data, position)
        }
    }

    override fun onEditJournal(v: View, data: JSONObject, position: Int) {
        if (onClick != null) {
            onClick!!.onEditJournal(v, data, position)
        }
    }

    override fun onDeleteJournal(v: View, data: JSONObject, position: Int) {
        if (onClick != null) {
            onClick!!.onDeleteJournal(v, data, position)
        }
    }

    interface OnClick {
        public fun onClickJournal(v: View, data: JSONObject, position: Int)
        public fun onEditJournal(v: View, data: JSONObject, position: Int)
        public fun onDeleteJournal(v: View, data: JSONObject, position: Int)
    }
}
