/*
 * Binds country strings into item_negara rows. Each entry is split on the literal ";;;": the first
 * part becomes the name and, in "country_code" mode, the second part the dial code. type and
 * selectedIndex are plain fields read at bind time, so rows already on screen change only after
 * they are bound again. A tap passes the full unsplit entry, the type in force at tap time and the
 * row's live adapter position to Onclick.
 */
package nozero.apps1.ui.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R

/**
 * Country list of the onboarding country sheet. Entries are "name;;;phoneCode;;;id"; type
 * "country_code" shows the dial code beside the name. The row at the selected index is marked.
 */
class CountryAdapter(private val context: Context, private val listener: Onclick) :
    RecyclerView.Adapter<CountryAdapter.ViewHolder>() {

    private var items: List<String> = ArrayList()
    private var type = "country"
    /**
     * -1 matches no position, so no row is marked until setSelectedIndex is called.
     */
    private var selectedIndex = -1

    fun setItems(list: List<String>) {
        items = list
    }

    fun setType(value: String) {
        type = value
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_negara, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = items[position]
        val split = country.split(";;;")
        holder.tvNama.text = split[0]
        // Example: "Alpha;;;44;;;3" shows "+44", while "Alpha" alone has one part and hides the
        // code. Kotlin keeps a trailing empty part, so "Alpha;;;" shows a bare "+".
        if (type == "country_code" && split.size > 1) {
            holder.tvKode.visibility = View.VISIBLE
            holder.tvKode.text = "+" + split[1]
        } else {
            holder.tvKode.visibility = View.GONE
        }
        // INVISIBLE keeps the check mark's space, so marked and unmarked rows keep the same
        // layout.
        holder.ivCheck.visibility = if (position == selectedIndex) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener { listener.OnClickCountry(country, type, it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNama: TextView = view.findViewById(R.id.tv_nama)
        val tvKode: TextView = view.findViewById(R.id.tv_kode)
        val ivCheck: ImageView = view.findViewById(R.id.iv_check)
    }

    interface Onclick {
        fun OnClickCountry(country: String, type: String, view: View, position: Int)
    }
}
