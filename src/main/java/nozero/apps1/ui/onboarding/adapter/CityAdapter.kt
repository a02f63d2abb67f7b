/*
 * Shows a plain list of city strings, one item_kota row each, and reports the tapped row's text
 * and view through OnclickCity. The list is read afresh on every bind, so it must be set through
 * setItems before rows can appear.
 */
package nozero.apps1.ui.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R

/** City list of the onboarding city sheet; a tap hands the city text to the listener. */
class CityAdapter(private val context: Context, private val listener: OnclickCity) :
    RecyclerView.Adapter<CityAdapter.ViewHolder>() {

    /**
     * Starts empty, so no rows show until setItems is called. setItems swaps in the given list
     * itself rather than copying it.
     */
    private var items: List<String> = ArrayList()

    fun setItems(list: List<String>) {
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_kota, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = items[position]
        holder.tvNama.text = city
        // The city text is captured at bind time, so a tap reports the text this row was last
        // bound with.
        holder.itemView.setOnClickListener { listener.OnClickCity(city, it) }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNama: TextView = view.findViewById(R.id.tv_nama)
    }

    interface OnclickCity {
        fun OnClickCity(clickedCity: String, view: View)
    }
}
