package nozero.apps1.ui.onboarding.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R

/** City list of the city pickers; a tap hands the city text to the listener. */
class KotaAdapter(private val context: Context, private val listener: OnclickKota) :
    RecyclerView.Adapter<KotaAdapter.ViewHolder>() {

    // Public too: the assessment city picker assigns it directly (JVM setter renamed beside setItems).
    var items: List<String> = ArrayList()
        @JvmName("assignItems") set

    fun setItems(list: List<String>) {
        items = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_kota, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val kota = items[position]
        holder.tvNama.text = kota
        holder.itemView.setOnClickListener { listener.OnclickKota(kota, it) }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNama: TextView = view.findViewById(R.id.tv_nama)
    }

    interface OnclickKota {
        fun OnclickKota(kota: String, view: View)
    }
}
