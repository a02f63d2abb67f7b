/*
 * Shows one row per psychologist schedule, with photo, name, specialization, rating, a count of
 * open slots and a nested four-column grid of hour slots driven by
 * CounselingPsychologistScheduleAdapter. Binding a row rewrites that schedule's hours and
 * hoursAvailable in the shared list, so the grid reads the deduplicated, time-sorted slots
 * prepared here. A tap in any grid comes back through onClickChoose. That method clears every
 * selection across all rows, marks the chosen hour, redraws the whole list and passes the schedule
 * and hour to the registered OnClick.
 */
package nozero.apps1.ui.counseling.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.item_psychologist_counseling_plus.view.*

import nozero.apps1.R
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.ui.counseling.CounselingProfilePsychologistActivity
import nozero.apps1.utils.Helper

/**
 * Implements the grid's OnClick itself so that slot taps from every row meet in one place, where
 * the single-selection rule is applied.
 */
class CounselingPsychologistAdapter(private val activity: Activity, private val items: MutableList<CounselingPsychologistResponse.Data.DataSchedule>, mOnClick: OnClick): RecyclerView.Adapter<CounselingPsychologistAdapter.ViewHolder>(), CounselingPsychologistScheduleAdapter.OnClick {
    /**
     * Reassigned on each bind, while each row's RecyclerView keeps its own instance, so this field
     * only refers to the most recently bound grid.
     */
    private lateinit var counselingPsychologistScheduleAdapter: CounselingPsychologistScheduleAdapter
    var onClick: OnClick? = mOnClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_psychologist_counseling_plus, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: CounselingPsychologistResponse.Data.DataSchedule, position: Int){
            // repeatCounseling must be non-null here; any positive count shows the repeat badge.
            if (item.repeatCounseling!! > 0) {
                itemView.iv_again.visibility = View.VISIBLE
            } else {
                itemView.iv_again.visibility = View.GONE
            }

            Glide.with(itemView)
                .load(item.psycholog?.link)
                .into(itemView.iv_profile)
            itemView.tv_profile.text = item.psycholog?.name
            itemView.tv_list_specialist.text = item.psycholog?.psikologDetail?.specialization
            if(item.psycholog?.rating == null){
                itemView.tv_rating.text = "-"
            } else {
                // A present rating is shown with one decimal, e.g. 4.75 becomes "4.8", using the
                // default locale's decimal separator.
                itemView.tv_rating.text = String.format("%.1f", item.psycholog?.rating?.toDouble())
            }
            // The last row gets no divider below it.
            if (position == items.size - 1) {
                itemView.divider_medium.visibility = View.GONE
            } else {
                itemView.divider_medium.visibility = View.VISIBLE
            }
            itemView.layout_view_profile.setOnClickListener {
                val intent = Intent(activity, CounselingProfilePsychologistActivity::class.java)
                intent.putExtra("dataPsychologist", item)
                // The profile screen's result returns to the hosting activity under request code
                // 99.
                activity.startActivityForResult(intent, 99)
                Helper.sendAmplitude(activity, "click_lihat_profil", "psikolog_id", item.psychologId.toString())
            }

            val hourAvailableClean: MutableList<CounselingPsychologistResponse.Data.DataSchedule.Hour> = mutableListOf()
            items[position].hoursAvailable = items[position].hours

            // compareBy puts null statuses first and then orders status strings alphabetically,
            // which decides which duplicate the loop below keeps.
            items[position].hours = items[position].hours?.sortedWith(compareBy { it?.status })?.toMutableList()
            // one slot per hour; the first one after sorting by status is kept
            items[position].hours!!.forEach {
                if(!hourAvailableClean.any{data -> data.hour == it.hour}){
                    hourAvailableClean.add(it)
                }
            }
            items[position].hoursAvailable = hourAvailableClean
            // The final order compares hour strings, so "09:00:00" sorts before "10:00:00", but an
            // unpadded "9:00:00" would sort after it.
            items[position].hoursAvailable = items[position].hoursAvailable?.sortedWith(compareBy { it?.hour })?.toMutableList()
            // Example: 09:00:00 "available", another 09:00:00 whose status sorts after
            // "available", and 10:00:00 "available" but passed leave two slots, of which one
            // counts, giving "1 jadwal tersedia".
            if(items[position].isAvailable == true) {
                itemView.tv_availability_schedule.text = "${items[position].hoursAvailable?.count { it.status == "available" && !it.isHourPassed }} jadwal tersedia"
            } else {
                itemView.tv_availability_schedule.text = "0 jadwal tersedia"
            }
            // The grid gets the whole schedule object, so it reads the hoursAvailable and
            // isAvailable prepared above.
            counselingPsychologistScheduleAdapter = CounselingPsychologistScheduleAdapter(items[position], this@CounselingPsychologistAdapter)
            Helper.setRecycleViewGrid(itemView.rv_schedule,4,itemView.context)
            itemView.rv_schedule.adapter = counselingPsychologistScheduleAdapter
            counselingPsychologistScheduleAdapter.notifyDataSetChanged()

        }

    }


    override fun onClickChoose(
        v: View,
        data: CounselingPsychologistResponse.Data.DataSchedule.Hour,
        dataParent: CounselingPsychologistResponse.Data.DataSchedule
    ) {
        // Clearing every hour in every row keeps at most one selected slot across the whole list.
        items.forEach { schedule ->
            schedule.hours?.forEach {
                it.isSelected = false
            }
        }
        // Matching by ids finds the tapped hour among the shared list's objects.
        val findData = items.firstOrNull { schedule -> schedule.id == dataParent.id }
        val findDataHour = findData?.hours?.firstOrNull { hour -> hour.id == data.id }
        findDataHour?.isSelected = true

        // A full redraw rebinds every row and recreates its grid, so the old highlight disappears.
        // isSelected survives the rebind because the sorted lists still hold the same Hour
        // objects.
        notifyDataSetChanged()
        // The forwarded schedule is the first row with the same psychologist id as dataParent;
        // first throws NoSuchElementException if no row matches.
        onClick?.let { click ->
            click.onClickChoose(v, items.first { schedule -> schedule.psycholog?.id == dataParent.psycholog?.id }, data)
        }
    }

    interface OnClick{
        fun onClickChoose(v: View, data: CounselingPsychologistResponse.Data.DataSchedule, dataHour: CounselingPsychologistResponse.Data.DataSchedule.Hour)
    }

}
