/*
 * Shows a row of duration chips built from a list of integers and reports which chip was tapped.
 * The caller supplies the values through setMModelList and the current choice through
 * setSelectedDuration, and bind compares each value with that choice to pick highlighted or plain
 * styling. Neither setter refreshes the list, so the caller notifies the adapter after changing
 * either one. The list must be set before the RecyclerView measures or binds, because the count
 * and bind both dereference it with !!.
 */
package nozero.apps1.ui.counseling.adapter

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R

class CounselingTierFieldAdapter(

    val mContext: Context?,
    mOnClick: OnClick
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onClick: OnClick? = mOnClick
    private var context: Context? = mContext
    /**
     * Holds one value per chip and stays null until setMModelList is called.
     */
    private var mModelList: List<Int>? = null
    fun setMModelList(value: List<Int>?) {
        mModelList = value
    }

    /**
     * Holds the value to highlight; while it is null, every chip is drawn plain.
     */
    private var selectedDuration: Int? = null
    fun setSelectedDuration(value: Int?) {
        selectedDuration = value
    }


    interface OnClick {
        fun onClickDuration(v: View, data: Int, position: Int)
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Int) {
            with(itemView) {

                // The label is the number followed by a fixed suffix, so 45 becomes "45 menit".
                findViewById<TextView>(R.id.tv_topic).text = "$item menit"


                // A chip is plain unless its value equals selectedDuration; with 60 selected, the
                // 30 chip is plain and the 60 chip is highlighted, and duplicate 60 entries would
                // all be highlighted.
                if (selectedDuration == null || selectedDuration != item) {
                    // Both states set the tint, colour and style, so a recycled row never keeps
                    // the previous row's look; context here is the row view's context from the
                    // with receiver.
                    findViewById<ConstraintLayout>(R.id.view_topic)?.backgroundTintList =
                        null
                    findViewById<TextView>(R.id.tv_topic)?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textColor
                        )
                    )

                    // The one-argument setTextAppearance exists only from API 23, so older devices
                    // use the overload that takes a Context.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.tv_topic)?.setTextAppearance(
                            context,
                            R.style.TextViewSmallOpenRegular
                        )

                    } else {
                        findViewById<TextView>(R.id.tv_topic)?.setTextAppearance(
                            R.style.TextViewSmallOpenRegular
                        )
                    }


                } else {
                    findViewById<ConstraintLayout>(R.id.view_topic).backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.colorPrimary)
                    findViewById<TextView>(R.id.tv_topic)?.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorWhite
                        )
                    )

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.tv_topic)?.setTextAppearance(
                            context,
                            R.style.TextViewSmallOpenSemiBold
                        )

                    } else {
                        findViewById<TextView>(R.id.tv_topic)?.setTextAppearance(
                            R.style.TextViewSmallOpenSemiBold
                        )
                    }

                }

                // Inside the holder, position resolves to the ViewHolder's own position, read when
                // the tap happens rather than captured at bind time.
                setOnClickListener {
                    onClick?.onClickDuration(it, item, position)

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ModelHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_counseling_plus_topic_filter,
                parent,
                false
            )
        )

    /**
     * Every holder comes from onCreateViewHolder as a ModelHolder, so the cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ModelHolder).bind(mModelList!![position]);
    }

    /**
     * Throws if setMModelList was never called or was given null.
     */
    override fun getItemCount(): Int {
        return mModelList!!.size;
    }

}
