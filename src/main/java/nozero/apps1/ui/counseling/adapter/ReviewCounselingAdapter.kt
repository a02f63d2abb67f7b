/*
 * Each item string is split on "=====" into an image URL, a psychologist name, a title and a
 * package id. Missing parts become empty and an id that is not a number becomes 0. Only the review
 * button reacts, and it passes the raw string, the position and the parsed id. Images load through
 * Glide, tied to the activity.
 */
package nozero.apps1.ui.counseling.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import nozero.apps1.R

/**
 * Cards asking the user to review a finished package. Each item is packed by the caller as
 * "image=====psychologist=====title=====packageId"; a tap reports the card and its package id.
 */
class ReviewCounselingAdapter(
    private val items: List<String>,
    private val activity: Activity,
    mOnClick: OnClickReview
) : RecyclerView.Adapter<ReviewCounselingAdapter.ViewHolder>() {

    var onClick: OnClickReview? = mOnClick

    interface OnClickReview {
        fun OnClickReview(v: View, data: String, position: Int, packageId: Int)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String, position: Int) {
            // "img=====Name=====Title=====12" gives package id 12. "img=====Name" gives an empty
            // title and package id 0.
            val parts = item.split("=====")
            val image = parts.getOrNull(0) ?: ""
            val name = parts.getOrNull(1) ?: ""
            val title = parts.getOrNull(2) ?: ""
            // An id of 0 stands for a missing or non-numeric fourth part, and the listener still
            // receives it.
            val packageId = parts.getOrNull(3)?.toIntOrNull() ?: 0

            itemView.findViewById<TextView>(R.id.tv_name).text = name
            itemView.findViewById<TextView>(R.id.tv_title).text = title
            // Glide is tied to the activity, and the placeholder shows until the image arrives.
            Glide.with(activity)
                .load(image)
                .placeholder(R.mipmap.heroimage_rilieved)
                .into(itemView.findViewById<ImageView>(R.id.iv_psychologist))
            itemView.findViewById<View>(R.id.btn_review).setOnClickListener {
                onClick?.OnClickReview(itemView, item, position, packageId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_review_counseling, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }
}
