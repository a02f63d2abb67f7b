/*
 * Shows a JSONArray of journal-history entries as rows. An entry whose journal field is null is
 * collapsed, and any other entry gets a half-banner image, a written-at line, a title or date
 * label chosen by sortBy, and an options button. onBindViewHolder reads the JSONObject at each
 * position and passes it to ModelHolder.bind, which starts an async Glide load and wires the
 * listeners. The options button opens a bottom sheet whose edit and delete entries dismiss it and
 * call onEditJournal or onDeleteJournal, and a tap on the row calls onClickJournal. An
 * adapter-wide flag, cleared by the sheet's dismiss listener, stops a second sheet from opening
 * while one is showing.
 */
package nozero.apps1.ui.journal.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.imageview.ShapeableImageView

import java.text.SimpleDateFormat
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.utils.Helper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * sortBy is fixed for the adapter's lifetime, so switching the label mode means building a new
 * adapter.
 */
class SubHistoryJournalAdapter(
        private val mModelList: JSONArray,
        mOnClick: OnClick,
        private val sortBy : String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onClick: OnClick? = mOnClick
    /**
     * This flag is shared by every row rather than kept per holder, so at most one options sheet
     * from this list is open at a time.
     */
    private var isBottomSheetOpen = false

    interface OnClick {
        fun onClickJournal(
                v: View,
                data: JSONObject,
                position: Int
        )

        fun onEditJournal(v: View, data : JSONObject, position: Int)
        fun onDeleteJournal(v: View, data: JSONObject, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_journal_history, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val v: ModelHolder = h as ModelHolder

        // getJSONObject throws JSONException if the element at position is missing or is not an
        // object.
        v.bind(mModelList.getJSONObject(position), sortBy)
    }

    override fun getItemCount(): Int = mModelList.length()

    inner class ModelHolder(v: View) : RecyclerView.ViewHolder(v) {
        // Kept so the next bind can cancel this row's earlier banner load before the view is
        // reused.
        private var bannerTarget: CustomTarget<Bitmap>? = null

        @Throws(JSONException::class)
        fun bind(item: JSONObject, sortBy: String) {
            with(itemView) {
                // The old load is cancelled and the field nulled on every bind, so a row that
                // switches to the null-journal branch has no load still pending from an earlier
                // item.
                bannerTarget?.let { Glide.with(context).clear(it) }
                bannerTarget = null
                // The test compares string forms, so both a JSON null and the literal text "null"
                // count as no journal; get throws JSONException if the key is absent.
                if (item.get("journal").toString() == "null") {
                    // This path sets no click listeners, and clears the row's earlier one.
                    setOnClickListener(null)
                    findViewById<ConstraintLayout>(R.id.view_journal_history).visibility = View.GONE

                } else {
                    val journal = item.getJSONObject("journal")
                    findViewById<ConstraintLayout>(R.id.view_journal_history).visibility = View.VISIBLE
                    // getString throws JSONException if the journal object has no bannerLink,
                    // which aborts the rest of bind.
                    bannerTarget = Glide.with(context)
                            .asBitmap()
                            .load(journal.getString("bannerLink"))
                            .apply(
                                    RequestOptions().diskCacheStrategy(
                                            DiskCacheStrategy.NONE
                                    )
                            )
                            .into(object : CustomTarget<Bitmap>(){
                                override fun onLoadCleared(placeholder: Drawable?) {}
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    if (Helper.isLog()) Log.e(
                                        "tag",
                                        "========= noted: bitmap length ${resource.width}=======${resource.height}"
                                    )

                                    // Show only the right half of the banner
                                    try {
                                        // The crop starts at x = width/2 and takes width/2
                                        // columns: a 1000px banner gives x 500 and width 500,
                                        // while a 1001px banner also gives 500 and 500, dropping
                                        // the last column.
                                        val bmp = Bitmap.createBitmap(
                                            resource,
                                            resource.width/2,
                                            0,
                                            resource.width/2,
                                            resource.height
                                        );

                                        findViewById<ShapeableImageView>(R.id.iv_jurnal).setImageBitmap(bmp)
                                    }catch (e : OutOfMemoryError){
                                    }

                                }
                            })
                    // updatedAt is read from the outer entry, not from journal, and its conversion
                    // and formatting are left to Helper.
                    findViewById<TextView>(R.id.tv_created_journal).text = "Ditulis pada ${Helper.getHourFromDate(Helper.getDateServer(item.getString("updatedAt")))}"

                    // Each mode labels the row with the other field: sorting by time shows the
                    // title, and sorting by title shows the date. Any other sortBy leaves
                    // tv_journal with whatever text the recycled view last held.
                    when (sortBy) {
                        "time" -> {
                            findViewById<TextView>(R.id.tv_journal).text = journal.getString("title")
                        }
                        "title" -> {
                            if (Helper.isLog()) Log.e("tag", "========= noted: tanggal ${item.getString("updatedAt")}")
                            // The pattern gives the full weekday name, a two-digit day, the full
                            // month name and a four-digit year in the Indonesian locale, and a new
                            // SimpleDateFormat is built on every bind.
                            findViewById<TextView>(R.id.tv_journal).text = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale("in", "ID")).format(Helper.getDateServer(item.getString("updatedAt")))
                        }
                    }

                    findViewById<ImageView>(R.id.iv_option_history_journal).setOnClickListener {
                        // The flag is checked and set in the same click, before show, so a quick
                        // second tap cannot stack a second sheet.
                        if (!isBottomSheetOpen){
                            val mBottomSheet = BottomSheetDialog(context, R.style.BaseBottomSheetDialog)
                            // Inflating with a null parent drops any layout_ attributes on the
                            // sheet layout's root view.
                            val sheetView = LayoutInflater.from(context).inflate(R.layout.bottom_sheet_option_journal, null)
                            mBottomSheet.setCancelable(true)

                            val editLayout = sheetView.findViewById<LinearLayout>(R.id.ll_edit_journal)
                            val deleteLayout = sheetView.findViewById<LinearLayout>(R.id.ll_delete_journal)

                            // The ?. calls skip wiring an option whose id is missing from the
                            // sheet layout, and the sheet still opens.
                            editLayout?.setOnClickListener {
                                mBottomSheet.dismiss()
                                // item and position are the ones captured when this row was bound,
                                // not re-read at tap time.
                                onClick?.onEditJournal(itemView, item, position)
                            }

                            deleteLayout?.setOnClickListener {
                                mBottomSheet.dismiss()
                                onClick?.onDeleteJournal(itemView, item, position)
                            }

                            isBottomSheetOpen = true
                            // This runs on every dismissal, whether from an option, a tap outside
                            // or back, because the sheet is cancelable; that is what lets the flag
                            // be set again later.
                            mBottomSheet.setOnDismissListener {
                                isBottomSheetOpen = false
                            }

                            mBottomSheet.setContentView(sheetView)
                            mBottomSheet.show()
                        }
                    }

                    // The row-level tap is set only in this branch; the null-journal branch
                    // removes it.
                    setOnClickListener {
                        onClick?.onClickJournal(itemView, item, position)
                    }
                }
            }
        }
    }
}
