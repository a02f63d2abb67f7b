/*
 * Shows a list of downloadable meditation classes and works out, per row, whether every session of
 * the class is already stored on the device. Each bind resets the row, then reads the class's
 * sessions and the downloaded items on the disk executor. Sessions flagged as downloaded but
 * missing from that list are reset in the database, and the result is posted back to the UI
 * thread. The row then either opens the class or shows a download control. Download, cancel and
 * delete actions are handed to the callback interfaces, with a shared class id in GlobalVar
 * marking which class the download service is working on.
 */
package nozero.apps1.ui.setting.adapter

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.github.zawadz88.materialpopupmenu.popupMenu

import nozero.apps1.R
import nozero.apps1.data.model.meditation.DownloadMeditation
import nozero.apps1.service.AudioDownloadService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Session
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * The list is read by index and size only and is never changed here, so the caller must call the
 * adapter's notify methods after changing it.
 */
class DownloadMeditasiAdapter(private val mModelList: List<DownloadMeditation.DataResult>,
                              mOnClick: OnClick,
                              mActivity: Activity,
                              mDownload: OnDownload,
                              mCancel: OnCancel,
                              mDelete: OnDelete) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * The callbacks and activity are nullable vars so they can be swapped or cleared later;
     * callbacks are invoked with ?. and are skipped when null, while the activity is dereferenced
     * with !! throughout.
     */
    var onClick : OnClick? = mOnClick
    var activity : Activity? = mActivity
    var onDownload : OnDownload? = mDownload
    var onCancel : OnCancel? = mCancel
    var onDelete : OnDelete? = mDelete

    interface OnClick  {
        fun onClickMeditasi(v: View, data: DownloadMeditation.DataResult, position: Int)
    }

    interface OnDownload {
        fun onMeditasiDownload(v: View, data: DownloadMeditation.DataResult, position: Int)
    }

    interface OnCancel {
        fun onCancelDownload(v: View, data: DownloadMeditation.DataResult, position: Int)
    }

    interface OnDelete {
        fun onDeleteMeditasi(v: View, data: DownloadMeditation.DataResult, position: Int)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_download_meditation, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val item = mModelList.get(position)
        (h as ModelHolder).bind(item)
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Records which item this holder last bound, so that background results for an item the
         * holder has since been recycled away from are dropped.
         */
        private var boundItem: DownloadMeditation.DataResult? = null

        fun bind(item: DownloadMeditation.DataResult){
            boundItem = item
            if (Helper.isLog()) Log.e("tag", "========= noted: item download"+ item.classMeditasi.title + "========"+ item.classMeditasi.categoryDownload)

            itemView.findViewById<TextView>(R.id.tv_title).text = item.classMeditasi.title
            // An absent category shows as blank text rather than failing on the !!.
            itemView.findViewById<TextView>(R.id.tv_detail).text = if (item.classMeditasi.categoryDownload == null) "" else item.classMeditasi.categoryDownload!!.name
            itemView.findViewById<TextView>(R.id.tv_durasi).text = item.classMeditasi.minutes

            Glide.with(itemView.context)
                .load(item.classMeditasi.link)
                .into(itemView.findViewById<ImageView>(R.id.iv_meditation))

            // The position passed to the callbacks here and below is the holder's own position
            // property, read when the click happens rather than at bind time.
            itemView.findViewById<LinearLayout>(R.id.img_more).setOnClickListener {
                val popupMenu =  popupMenu {
                    section {
                        item {
                            label = "Hapus"
                            icon = R.drawable.ic_trash2
                            callback = {
                                onDelete?.onDeleteMeditasi(itemView, item, position)
                            }
                        }
                    }
                }
                popupMenu.show(itemView.context,itemView.findViewById<LinearLayout>(R.id.img_more))
            }

            // Resets the icon, tag and progress on every bind, because a recycled holder may still
            // carry the stop state of another class; tag 1000 is the reset value and tag 2000
            // travels with the stop icon.
            itemView.findViewById<ImageView>(R.id.img_download).setImageDrawable(activity!!.resources.getDrawable( R.drawable.ic_download))
            itemView.findViewById<ImageView>(R.id.img_download).setTag(1000)
            itemView.findViewById<ProgressBar>(R.id.pb_download).setProgress(0)

            //cek data downloadmeditas

            var db = AppDatabase.getInstance(activity!!.getApplicationContext())
            // Database and file lookups run off the main thread; any view change must go back
            // through runOnUiThread.
            AppExecutors.getInstance().diskIO().execute {
                var listMeditasi: List<Session> = db.sessionDao().loadSessionByClassId(item.classId)
                var downloaded = Helper.getDownloadedItems(activity!!.applicationContext)
                var yes = false
                var doneDownload = 0
                // An empty session list skips the count and goes to the else branch, which always
                // shows the download control.
                if (listMeditasi.size>0){
                    for (it in listMeditasi){
                        // Sessions not flagged as downloaded are not counted at all, so a single
                        // unflagged session keeps the row in the not-finished state.
                        if (it.isDownload){
                            yes = false
                            // Scans the whole downloaded list for each flagged session, so the
                            // cost grows with sessions times downloaded items.
                            for (itDown in downloaded) {
                                if (itDown.sessionId==it.sessionId){
                                    yes = true
                                }
                            }

                            if (yes){
                                doneDownload = doneDownload.plus(1)
                            } else {

                                // The flag says downloaded but no matching item exists, so the
                                // session is cleared in place and written back, leaving it out of
                                // doneDownload.
                                it.audioData = null
                                it.isDownload = false

                                // Each stale session gets its own short-lived thread for the
                                // update; the in-memory object has already been changed before it
                                // starts.
                                val thread = Thread(Runnable {
                                    db.sessionDao().updateSession(it)
                                    if (Helper.isLog()) Log.e("tag", "======== noted: update session false ${it.isDownload}===${it.id}")
                                })
                                thread.start()

                            }

                        }
                    }
                    activity!!.runOnUiThread {
                        // Checked by identity, so a rebind of the same holder to another item, or
                        // even to an equal copy, discards this result.
                        if (boundItem !== item) return@runOnUiThread
                        // Example: five sessions, all flagged and all present, give doneDownload
                        // 5, which equals the size, so the class counts as fully downloaded.
                        if (doneDownload == listMeditasi.size) {
                            //sudah di download semua
                            itemView.findViewById<RelativeLayout>(R.id.rv_download).visibility = View.GONE
                            // With everything downloaded, the more menu, and with it delete,
                            // appears only when the class has a cover image.
                            if (item.classMeditasi.coverImage == null) {
                                itemView.findViewById<LinearLayout>(R.id.img_more).visibility = View.GONE
                            } else {
                                itemView.findViewById<LinearLayout>(R.id.img_more).visibility = View.VISIBLE

                            }

                        } else {
                            itemView.findViewById<LinearLayout>(R.id.img_more).visibility = View.GONE
                            itemView.findViewById<RelativeLayout>(R.id.rv_download).visibility = View.VISIBLE

                            // Progress is shown only when the service is running and its stored
                            // class id matches this row. Example: three of five sessions done
                            // gives a bar with max 5 and progress 3.
                            if (Helper.isServiceRunning(activity!!.applicationContext, AudioDownloadService::class.java)){
                                if (item.classId.toString() == GlobalVar.getInstance().classIdDownload){
                                    itemView.findViewById<ImageView>(R.id.img_download).setImageDrawable(itemView.resources.getDrawable( R.drawable.ic_stop))
                                    itemView.findViewById<ImageView>(R.id.img_download).setTag(2000)
                                    itemView.findViewById<ProgressBar>(R.id.pb_download).max = listMeditasi.size
                                    itemView.findViewById<ProgressBar>(R.id.pb_download).progress = doneDownload
                                }
                            }
                        }
                    }
                } else {
                    activity!!.runOnUiThread {
                        if (boundItem !== item) return@runOnUiThread
                        itemView.findViewById<LinearLayout>(R.id.img_more).visibility = View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.rv_download).visibility = View.VISIBLE
                    }

                }

            }

            // A row tap reaches onClick only while the download control is hidden, which only
            // happens when every session is downloaded.
            itemView.setOnClickListener {
                if (Helper.isLog()) Log.e("tag", "========= noted: item download click"+ item.classMeditasi.title)
                if (itemView.findViewById<RelativeLayout>(R.id.rv_download).visibility==View.GONE) {
                    onClick?.onClickMeditasi(itemView, item, position)
                }
            }

            itemView.findViewById<RelativeLayout>(R.id.rv_download).setOnClickListener {
                // Only one class downloads at a time: while the service runs, only the row whose
                // class id matches GlobalVar may ask to cancel, and other rows just get a toast.
                if (Helper.isServiceRunning(activity!!.applicationContext, AudioDownloadService::class.java)){
                    if (item.classId.toString() == GlobalVar.getInstance().classIdDownload){
                        showDialogDelete(itemView,item,position)
                    } else {
                            Helper.showToast(activity!!.applicationContext, "Sedang proses download class yang lain")
                    }
                } else {

                    // With no service running, tag 2000 means this row was already switched to
                    // stop, for example right after a tap, so a second tap asks to cancel.
                    if (itemView.findViewById<ImageView>(R.id.img_download).getTag()==2000){
                        showDialogDelete(itemView,item,position)

                    } else {
                        // The row switches to stop and records its class id before the download
                        // callback fires, so later binds and taps treat the class as the active
                        // download.
                        if (Helper.isNetworkAvailable(activity!!.applicationContext)){
                            itemView.findViewById<ImageView>(R.id.img_download).setImageDrawable(itemView.resources.getDrawable( R.drawable.ic_stop))
                            itemView.findViewById<ImageView>(R.id.img_download).setTag(2000)
                            GlobalVar.getInstance().classIdDownload = item.classId.toString()
                            onDownload?.onMeditasiDownload(itemView,item,position)
                        } else { Helper.showToast(activity!!.applicationContext, "Silahkan cek koneksi internet Anda") }
                    }
                }

            }

        }

    }

    /**
     * Reuses a generic warning layout and relabels its buttons as a cancel-download confirmation.
     */
    fun showDialogDelete(v: View, data: DownloadMeditation.DataResult, position: Int){
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the two buttons can close the dialog.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)

        val window: Window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val bt_next = dialog.findViewById<Button>(R.id.btn_next)
        bt_next.background = activity!!.resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        bt_next.setTextColor(activity!!.resources.getColor(R.color.colorWhite))
        bt_next.text = "Batalkan"

        val bt_cancel = dialog.findViewById<Button>(R.id.btn_cancel)
        bt_cancel.background = activity!!.resources.getDrawable(R.drawable.rounded_orange)
        bt_cancel.setTextColor(activity!!.resources.getColor(R.color.colorAccentLight))
        bt_cancel.text = "Kembali"

        val tv_detail = dialog.findViewById<TextView>(R.id.tv_detail)
        tv_detail.text = "Apakah anda yakin ingin membatalkan download ini?"


        bt_next.setOnClickListener {
            dialog.dismiss()
            // The dialog closes before the cancel callback runs; the row's stop icon and tag are
            // left for the next bind to reset.
            onCancel?.onCancelDownload(v, data, position)
        }

        // The back button only closes the dialog, and the download keeps running.
        bt_cancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

}
