/*
 * Shows testimonials as item_testimonial rows, taking the name and text for each row from two
 * parallel lists at the same index.
 */
package nozero.apps1.ui.counseling.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R

class TestimonialAdapter(private val itemsName: List<String>, private val itemsTestimonial: List<String>) : RecyclerView.Adapter<TestimonialAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(name: String, testimonial:String) {
            itemView.findViewById<TextView>(R.id.tv_name).text = name
            itemView.findViewById<TextView>(R.id.tv_testimonial).text = testimonial
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_testimonial, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * The row count comes from itemsName alone.
     */
    override fun getItemCount(): Int {
        return itemsName.size
    }

    /**
     * itemsTestimonial must be at least as long as itemsName, or this index throws
     * IndexOutOfBoundsException.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = itemsName[position]
        val testimonial=itemsTestimonial[position]
        holder.bind(name,testimonial)
    }

}
