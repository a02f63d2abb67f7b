/*
 * Shows the user's mindfulness card collection as a three-column grid, loaded through
 * LuckyPresenter, which calls back into setupMindfull. Tapping a card opens a dialog that flips
 * between front and back images. Sharing loads the chosen side into a hidden layout and makes it
 * visible, then after 500 ms renders that layout to a PNG in the public Pictures directory and
 * sends it with ACTION_SEND. The info button opens CardInfoActivity with request code 1. If that
 * screen returns wantLucky, this activity finishes with the same result.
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
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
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
import nozero.apps1.data.model.finishmeditation.MindfullCard
import nozero.apps1.ui.profil.adapter.CardAllAdapter
import nozero.apps1.utils.Helper
import org.json.JSONObject

class CardListActivity : BaseActivity(), View.OnClickListener, CardAllAdapter.Onclick, LuckyContract.View {
    override fun getLayout(): Int {
        return R.layout.activity_list_streak
    }

    private lateinit var mindfulPresenter: LuckyPresenter
    /**
     * Backs the grid adapter. setupMindfull appends to it, and its size is the total shown in the
     * collected-count label.
     */
    private val mindfullCard: ArrayList<MindfullCard.DataResult> = ArrayList()
    private lateinit var streakAdapter: CardAllAdapter
    override fun onMain(savedInstanceState: Bundle?) {


        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_info).setOnClickListener(this)

        // The presenter gets the application context for its network calls and this activity both
        // as view and as activity. The card list arrives later through setupMindfull.
        mindfulPresenter = LuckyPresenter(applicationContext, this, this)
        mindfulPresenter.getMindfullCard()
        findViewById<TextView>(R.id.tv_title).setText("Mindfulness Card")
        findViewById<TextView>(R.id.tv_title2).setText("Kartu Terkumpul")
        findViewById<ImageButton>(R.id.btn_info).visibility = View.VISIBLE
        // The user's name is read through Helper.getDecrypt under the key "user" and shown in
        // tv_nama_card.
        findViewById<TextView>(R.id.tv_nama_card).setText(Helper.getDecrypt("user"))
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_info -> {
                // Request code 1 is the one onActivityResult checks before passing on the
                // wantLucky result.
                startActivityForResult(
                    Intent(this, CardInfoActivity::class.java), 1
                )
            }
        }
    }

    /**
     * Opens a card dialog that starts on the front image. The dialog is not cancelable, so only
     * the close and share buttons dismiss it.
     */
    override fun OnClick(latihan: MindfullCard.DataResult, view: View) {
        var dialog: Dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)

        dialog.setContentView(R.layout.custom_mindful)
        val window: Window? = dialog.getWindow()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        // Tracks which side of the card is currently shown
        var backside: Boolean = false
        val imgDialog = dialog.findViewById<ImageView>(R.id.iv_dialog)
        Glide.with(applicationContext).load(latihan.frontImageLink).into(imgDialog)


        val btnPutar = dialog.findViewById<LinearLayout>(R.id.ln_putar)
        val tvPutar = dialog.findViewById<TextView>(R.id.tv_putar)
        // backside is a local captured by both this listener and the share listener, so sharing
        // uses whichever side is shown when the share button is pressed.
        btnPutar.setOnClickListener {
            if (backside) {
                Glide.with(applicationContext).load(latihan.frontImageLink).into(imgDialog)
                tvPutar.setText("Lihat kartu bagian belakang")
                backside = false;
            } else {
                Glide.with(applicationContext).load(latihan.rearImageLink).into(imgDialog)
                tvPutar.setText("Lihat kartu bagian depan")
                backside = true
            }

        }

        var btnShare: Button = dialog.findViewById(R.id.btn_next)
        var btnClose: Button = dialog.findViewById(R.id.btn_cancel)

        btnShare.setOnClickListener {
            // Dismissing first leaves the activity's share_card_list layout, not the dialog, on
            // screen while the share image is prepared and captured.
            dialog.dismiss()
            if (backside) {
                shareCard(latihan.rearImageLink)
            } else {
                shareCard(latihan.frontImageLink)
            }

        }



        btnClose.setText("Tutup")
        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

    }

    /**
     * Loads the chosen image into the share layout and makes that layout visible so it can be
     * drawn. The capture then runs after a fixed 500 ms delay on the main thread, since this is
     * called from a click listener.
     */
    fun shareCard(link: String) {

        Glide.with(applicationContext).load(link)
            .into(findViewById<ImageView>(R.id.img_card_share))
        findViewById<LinearLayout>(R.id.share_card_list).visibility = View.VISIBLE

        // Give the image time to load before capturing the layout
        val handle = Handler()
        handle.postDelayed({
            shareImageUri()
        }, 500)


    }

    private fun shareImageUri() {

        Helper.sendAmplitude(applicationContext, "share_statistik", "content", "card")

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        var intent = Intent(Intent.ACTION_SEND)
        var llShareCard = findViewById<LinearLayout>(R.id.share_card_list)
        llShareCard.setDrawingCacheEnabled(true)
        llShareCard.buildDrawingCache()

        val bitmap = llShareCard.getDrawingCache()

        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        val path = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        ).toString()
        val myDir = File(path)
        myDir.mkdirs()
        // The name is IMG_ plus the current time in milliseconds, for example IMG_1700000000000.png.
        // The extension matches the PNG format written below.
        val fileName = "IMG_" + System.currentTimeMillis() + ".png"
        val file = File(myDir, fileName)

        // If a file with this name already exists, the write is skipped and that file is shared as
        // it is. A failed write shows a toast and returns with the share layout still visible.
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
            intent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(file)
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "image/*"
            // The share layout is hidden only after startActivity returns. If startActivity
            // throws, the catch shows a toast and the layout stays visible.
            startActivity(intent)
            llShareCard.visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
            Helper.showToast(applicationContext, "File tidak ditemukan")
        }

    }


    /**
     * Passes on the choice made in CardInfoActivity. When request 1 returns RESULT_OK with a
     * wantLucky extra, this activity finishes with the same extra, so its own caller receives it.
     * Results with no extras, or with other codes, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (Helper.isLog()) Log.e("tag", "====== onActivityResult" + requestCode + "====" + data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.extras != null) {
                if (data.hasExtra("wantLucky")) {
                    val intent = Intent()
                    intent.putExtra("wantLucky", true)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }

    }

    /**
     * Maps the presenter's progress flag to the base activity's loading dialog helpers.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setLuckyDraw(data: JSONObject) {

    }

    override fun setLuckyShow(point: Int) {
    }

    /**
     * Counts the collected cards, appends the list to the backing list and shows the count as
     * collected/total. For example, one call with 10 cards of which 4 are collected shows "4/10".
     */
    override fun setupMindfull(list: List<MindfullCard.DataResult>) {

        var count: Int = 0;
        for (i in list) {
            if (i.collected) {
                count = count + 1;
            }
        }

        mindfullCard.addAll(list)
        findViewById<TextView>(R.id.view_streak).setText(count.toString() + "/" + mindfullCard.size)


        // A new adapter is created on each call and laid out as a three-column grid with
        // margin_big padding on the left and right.
        streakAdapter = CardAllAdapter(mindfullCard, this)
        findViewById<RecyclerView>(R.id.recycle_list).layoutManager =
            GridLayoutManager(applicationContext, 3)
        findViewById<RecyclerView>(R.id.recycle_list).adapter = streakAdapter
        findViewById<RecyclerView>(R.id.recycle_list).setPadding(
            resources.getDimension(R.dimen.margin_big).toInt(),
            0,
            resources.getDimension(R.dimen.margin_big).toInt(),
            0
        )
    }

}
