/*
 * Shows the badges passed in through the intent as a three-column grid, with a title picked by the
 * "type" extra and a progress count, and lets the user share an unlocked badge as an image.
 * StreakAllAdapter draws the cells and calls OnClick for unlocked ones. OnClick opens a detail
 * dialog whose share button fills the share_lencana_list layout, shows it, and after a delay calls
 * shareImageUri. That method snapshots the layout, saves it under Pictures, sends it with
 * ACTION_SEND and hides the layout again.
 */
package nozero.apps1.ui.profil

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.finishmeditation.BadgeDay2
import nozero.apps1.ui.profil.adapter.StreakAllAdapter
import nozero.apps1.utils.Helper

class StreakListActivity : BaseActivity(), View.OnClickListener, StreakAllAdapter.Onclick {

    private lateinit var streakAdapter: StreakAllAdapter
    /**
     * Filled from the "list" extra in onMain; the adapter is given this same list.
     */
    private lateinit var badgeStreak: ArrayList<BadgeDay2.Datum>

    override fun getLayout(): Int {
        return R.layout.activity_list_streak
    }


    override fun onMain(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        intent.extras?.let {
            // Precondition: the extras must hold a parcelable list under "list", since the !!
            // throws when it is absent. An unknown or missing "type" leaves the layout's own
            // title.
            badgeStreak = it.getParcelableArrayList<BadgeDay2.Datum>("list")!!
            if (it.getString("type") == "streak"){
                findViewById<TextView>(R.id.tv_title).text="Berdasarkan Streak"
            }else if (it.getString("type") == "menit"){
                findViewById<TextView>(R.id.tv_title).text="Berdasarkan Menit"
            }else if (it.getString("type") == "sesi"){
                findViewById<TextView>(R.id.tv_title).text="Berdasarkan Sesi"
            }

        }
        findViewById<TextView>(R.id.tv_nama_streak2).text = Helper.getDecrypt("user")

        // Position of the last unlocked badge, counted from 1
        var view = 0
        // Example: statuses [true, false, true, false] end with view = 3, shown as "(3/4)"; an
        // empty list shows "(0/0)".
        for (i in 0 until badgeStreak.size) {
            if (badgeStreak[i].status){
                view = i + 1
            }

        }
        findViewById<TextView>(R.id.view_streak).text =
            "(${view}/${badgeStreak.size})"

        streakAdapter = StreakAllAdapter(badgeStreak, this)
        findViewById<RecyclerView>(R.id.recycle_list).layoutManager =
            GridLayoutManager(applicationContext, 3)
        findViewById<RecyclerView>(R.id.recycle_list).adapter = streakAdapter
        // Only the left and right get margin_big; getDimension returns pixels as a float,
        // truncated here to an Int.
        findViewById<RecyclerView>(R.id.recycle_list).setPadding(resources.getDimension(R.dimen.margin_big).toInt(),0,resources.getDimension(R.dimen.margin_big).toInt(),0)


    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) {
            onBackPressed()

        }
    }


    /**
     * The adapter calls this only for unlocked badges. A new dialog is built on each tap, and
     * because it is not cancelable it closes only through its two buttons.
     */
    override fun OnClick(latihan: BadgeDay2.Datum, view: View) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val img = dialog.findViewById<ImageView>(R.id.iv_dialog)
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        val detail = dialog.findViewById<TextView>(R.id.tv_detail)
        val share = dialog.findViewById<Button>(R.id.btn_next)
        val close = dialog.findViewById<Button>(R.id.btn_cancel)

        Glide.with(applicationContext)
            .load(latihan.linkS3)
            .into(img)
        title.text = latihan.name
        detail.text = latihan.description

        share.text = "Bagikan"
        share.setOnClickListener {
            dialog.dismiss()
            // The share card is part of this activity's layout, not the dialog, so it is filled
            // here with the same image, name and description.
            Glide.with(applicationContext).load(latihan.linkS3).into(
                findViewById<ImageView>(
                    R.id.img_share
                )

            )
            findViewById<TextView>(R.id.tv_text2).text = latihan.name
            findViewById<TextView>(R.id.tv_desc2).text = latihan.description


            findViewById<LinearLayout>(R.id.share_lencana_list).visibility = View.VISIBLE
            // The delay gives the newly visible layout time to be measured and drawn, and the
            // image time to load, before shareImageUri captures it.
            Handler().postDelayed({
                shareImageUri()
            }, 500)

        }

        close.text = "Tutup"
        close.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }


    private fun shareImageUri() {
        Helper.sendAmplitude(applicationContext,"share_statistik","content","lencana")
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        val linearLayout = findViewById<LinearLayout>(R.id.share_lencana_list)

        // The drawing cache supplies a Bitmap of the layout as currently drawn, and that is the
        // image saved.
        linearLayout.isDrawingCacheEnabled = true


        linearLayout.buildDrawingCache()


        val bitmap = linearLayout.getDrawingCache()

        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        val root =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString()
        val myDir = File(root)
        myDir.mkdirs()

        // The name takes the current time in milliseconds.
        val fileName = "IMG_" + System.currentTimeMillis() + ".png"

        val file = File(myDir, fileName)

        // If a file with this name already exists, it is shared as it is without being rewritten.
        // If writing fails, a toast shows and nothing is shared.
        if (!file.exists()) {
            try {
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Helper.showToast(applicationContext, "File tidak ditemukan")
                return
            }
        }


        try {

            val share = Intent(Intent.ACTION_SEND)
            share.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(file)
            )
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.type = "image/*"
            startActivity(share)
            linearLayout.visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
            Helper.showToast(applicationContext, "File tidak ditemukan")
        }
    }
}
