/*
 * Runs a lucky-spin screen. It shows how many of three points the user holds, lets the spin button
 * ask for a draw only at three or more, and plays a wheel animation whose end angle depends on the
 * draw's content before opening a matching dialog. The point count arrives through setLuckyShow
 * and a draw result arrives as JSON through setLuckyDraw; both are LuckyContract.View callbacks,
 * served by the presenter built in onMain. A draw resets the shown points to zero and sets
 * isPutar, so leaving the screen afterwards returns RESULT_OK with wantRefresh.
 */
package nozero.apps1.ui.profil

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.finishmeditation.MindfullCard
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.utils.Helper

import org.json.JSONArray
import org.json.JSONObject

class LuckySpinActivity : BaseActivity(), View.OnClickListener,
    LuckyContract.View {

    /**
     * Holds the last count passed to setLuckyShow. onClick compares it with 3 before asking for a
     * draw, and setLuckyDraw sets it back to 0, so a second tap does nothing until a new count
     * arrives.
     */
    private var poinLucky: Int = 0
    /**
     * Becomes true once any draw result is handled and is never cleared here; it switches
     * onBackPressed to the path that returns a result.
     */
    private var isPutar: Boolean = false
    override fun getLayout(): Int {
        return R.layout.activity_lucky_spin
    }

    override fun onMain(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_putar).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_info).setOnClickListener(this)

        // The presenter must be created here before any click reaches onClick, because reading the
        // lateinit field while it is still unassigned throws.
        luckyPresenter = LuckyPresenter(this, this, this)
        luckyPresenter.getLucky()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_putar -> {
                // Below three points the tap is ignored and no message is shown.
                if(poinLucky >= 3)
                    luckyPresenter.getDraw()
            }
            R.id.btn_info -> {
                startActivityForResult(Intent(this, LuckyInfoActivity::class.java), 1)
            }
        }
    }

    override fun onBackPressed() {
        // After a spin, the caller gets RESULT_OK with the wantRefresh extra. Without a spin, the
        // default back behaviour runs and no result is set.
        if(isPutar){
            val resultIntent = Intent()
            resultIntent.putExtra("wantRefresh", true)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }else{
            super.onBackPressed()
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    private lateinit var luckyPresenter: LuckyPresenter




    override fun setLuckyShow(point: Int) {
        poinLucky = point
        findViewById<TextView>(R.id.tv_jumlah).setText("$point/3")

        // All three icons turn gray first, so a lower count than before also clears icons lit
        // earlier, for example when the count drops from 3 to 0 after a draw.
        findViewById<ImageView>(R.id.img_poin1).setImageTintList(ContextCompat.getColorStateList(applicationContext,R.color.graycard))
        findViewById<ImageView>(R.id.img_poin2).setImageTintList(ContextCompat.getColorStateList(applicationContext,R.color.graycard))
        findViewById<ImageView>(R.id.img_poin3).setImageTintList(ContextCompat.getColorStateList(applicationContext,R.color.graycard))

        // The nested checks light the first min(point, 3) icons. For point = 2, icons 1 and 2 take
        // colorPrimary and icon 3 stays gray.
        if(point> 0){
            findViewById<ImageView>(R.id.img_poin1).setImageTintList(ContextCompat.getColorStateList(applicationContext,R.color.colorPrimary))
            if(point > 1) {
                findViewById<ImageView>(R.id.img_poin2).setImageTintList(ContextCompat.getColorStateList(applicationContext, R.color.colorPrimary))
                if (point > 2)
                    findViewById<ImageView>(R.id.img_poin3).setImageTintList(ContextCompat.getColorStateList(applicationContext, R.color.colorPrimary))
            }
        }

        // Clearing the tint shows the button's own background once a spin is allowed; setLuckyDraw
        // puts the disableColor tint back. Counts below three leave whatever tint is already set.
        if(point>= 3){
            findViewById<Button>(R.id.btn_putar).setBackgroundTintList(null)

        }


    }

    override fun setLuckyDraw(data: JSONObject) {
        // This is set before the content checks, so a content value that matches none of the
        // branches still counts as a spin for onBackPressed, even though no animation or dialog
        // follows.
        isPutar = true

        findViewById<Button>(R.id.btn_putar).setBackgroundTintList(ContextCompat.getColorStateList(applicationContext,R.color.disableColor))
        // This also sets poinLucky to zero, which blocks further draws from onClick.
        setLuckyShow(0)

        // Each spin turns five full rounds (1800 degrees) plus the offset for the result
        if(data.getString("content") == "card"){
            // A card result stops at one of three angles picked at random. For example, dr = 180
            // gives an end rotation of 1980 degrees.
            val dr = listOf(60, 180, 300).random()
            if(Helper.isLog()) Log.e("tag", "============= noted: random derajat " + dr)
            findViewById<ImageView>(R.id.img_spin).animate().rotation(1800+dr.toFloat()).setDuration(5000).start()
            // The 7000 ms delay outlasts the 5000 ms spin. After it, the wheel turns to 360
            // degrees over 500 ms before the dialog opens.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<ImageView>(R.id.img_spin).animate().rotation(360F).setDuration(500).start()
                    showCard(data.getJSONObject("card").getString("frontImageLink"), data.getJSONObject("card").getString("title") )
                }
            }, 7000)
        }

        if(data.getString("content") == "zonk"){
            // A zonk result always stops at 1800 + 240 = 2040 degrees.
            findViewById<ImageView>(R.id.img_spin).animate().rotation(1800+240F).setDuration(5000).start()
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<ImageView>(R.id.img_spin).animate().rotation(360F).setDuration(500).start()
                    showZonk()
                }
            }, 7000)
        }

        if(data.getString("content") == "voucher" || data.getString("content") == "voucherx"){
//            voucherContent
            val arrjson: JSONArray = data.getJSONObject("voucher").getJSONArray("voucherContent")
            // This is true if any voucher item has packageType konseling. It picks the end angle,
            // the title prefix, the dialog icon and the closing phrase.
            var isKonseling = false
            for (i in 0 until arrjson.length()) {
                if(arrjson.getJSONObject(i).getJSONObject("package").getString("packageType") == "konseling"){
                    isKonseling = true
                }
            }
            // Konseling vouchers stop at 2160 degrees and all other vouchers at 1920.
            findViewById<ImageView>(R.id.img_spin).animate().rotation(if(isKonseling) 1800+360F else 1800+120F).setDuration(5000).start()
            var title = ""
            var desc = ""
            if(isKonseling){
                title += "Voucher Spesial : "
                desc += "Selamat "+ Helper.getDecrypt("user") +", "
            }else{
                title += "Voucher : "
                desc += "Selamat "+ Helper.getDecrypt("user") +"! Kini "

            }
            var tempKat = ""
            for (i in 0 until arrjson.length()) {
                // A value of 100 or 0 counts as free; any other value is shown as a percentage
                // discount.
                if(arrjson.getJSONObject(i).getInt("value") == 100 || arrjson.getJSONObject(i).getInt("value") == 0){
                    if(arrjson.getJSONObject(i).getJSONObject("package").getString("packageType") == "konseling"){
                        title += "Free Konseling"
                    }else{
                        title += "Free Meditasi"
                    }
                    // tempKat holds the category of the previous item. Each item adds its own
                    // title part, but a run of items in the same category adds only one sentence
                    // to desc.
                    if(tempKat != "free"){
                        tempKat = "free"
                        desc += "kamu dapat mengakses " + (if(arrjson.getJSONObject(i).getJSONObject("package").getString("packageType") == "konseling") "paket konseling" else "seluruh konten meditasi") + " selama "+arrjson.getJSONObject(i).getJSONObject("package").getInt("expiredDays")+" hari"
                    }
                }else{
                    if(arrjson.getJSONObject(i).getJSONObject("package").getString("packageType") == "konseling"){
                        title += "Diskon Konseling"
                    }else{
                        title += "Diskon Meditasi"
                    }
                    if(tempKat != "diskon") {
                        tempKat = "diskon"
                        desc += "kamu mendapat potongan " + arrjson.getJSONObject(i)
                            .getInt("value") + "% untuk paket " + arrjson.getJSONObject(
                                i
                            ).getJSONObject("package").getString("packageType")
                    }
                }

                // Every title part except the last is followed by dan. Desc gets dan only when the
                // next item's category differs, which is exactly when the next sentence will be
                // added. Example: a meditasi item with value 100 followed by a konseling item with
                // value 20 gives the title Voucher Spesial : Free Meditasi dan Diskon Konseling,
                // and two desc sentences joined by dan that end in nih!
                if (i != arrjson.length() - 1){
                    title += " dan "
                    val nextValue = arrjson.getJSONObject(i + 1).getInt("value")
                    if (tempKat != (if (nextValue == 100 || nextValue == 0) "free" else "diskon"))
                        desc += " dan "
                }
            }
            // A non-konseling voucher whose last item is free ends with secara gratis. All others
            // end with nih!, including an empty voucherContent, where tempKat stays empty.
            if(isKonseling || tempKat != "free"){
                desc += " nih!"
            }else{
                desc += " secara gratis"
            }
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<ImageView>(R.id.img_spin).animate().rotation(360F).setDuration(500).start()
                    showVoucher(isKonseling, title, desc)

                }
            }, 7000)
        }
    }

    override fun setupMindfull(list: List<MindfullCard.DataResult>) {
    }

    fun showCard(link:String, title:String) {
        // The dialog is built inside try, so any exception, such as a failed cast, is only printed
        // and no dialog appears.
        try {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The dialog cannot be cancelled, so only its buttons close it; the same holds for the
            // zonk and voucher dialogs.
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.custom_dialog)
            dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));



            val imageView = dialog.findViewById(R.id.iv_dialog) as ImageView
            Glide.with(applicationContext)
                .load(link)
                .into(imageView)
            (dialog.findViewById(R.id.tv_title) as TextView).setText("Mindfulness Card:\n"+title)
            (dialog.findViewById(R.id.tv_detail) as TextView).setText("Selamat " + Helper.getDecrypt("user") + ", kamu mendapatkan Mindfulness Card: " + title)

            var btnHome: Button = dialog.findViewById<View>(R.id.btn_next) as Button
            btnHome.setText("Lihat Semua Koleksi")
            btnHome.setOnClickListener {
                dialog.dismiss()
                startActivityForResult(Intent(this, CardListActivity::class.java), 1)
            }

            var btnCancel: Button = dialog.findViewById<View>(R.id.btn_cancel) as Button
            btnCancel.setText("Kembali")
            btnCancel.setOnClickListener {
                dialog.dismiss()
            }


            // The activity can be finishing by now because this dialog opens from a delayed
            // callback, so showing it is skipped in that case.
            if (!this.isFinishing) {
                dialog.show()
            }

        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    fun showZonk() {


        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        // This uses custom_dialog2, which offers a single btn_dialog instead of the next/cancel
        // pair used by the card and voucher dialogs.
        dialog.setContentView(R.layout.custom_dialog2)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));



        (dialog.findViewById(R.id.iv_dialog) as ImageView).setImageDrawable( resources.getDrawable(R.drawable.ic_zonk))
        (dialog.findViewById(R.id.tv_title) as TextView).setText("Kamu Belum Beruntung")
        (dialog.findViewById(R.id.tv_detail) as TextView).setText("Gakpapa " + Helper.getDecrypt("user") + ", masih ada kesempatan lain kali. Coba lagi Lucky Spin-mu nanti ya!")

        var btnHome: Button = dialog.findViewById<View>(R.id.btn_dialog) as Button
        btnHome.setOnClickListener {
            dialog.dismiss()

        }

        if (!this.isFinishing) {
            dialog.show()
        }

    }


    fun showVoucher(isKonseling: Boolean, title: String, desc: String) {


        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));




        (dialog.findViewById(R.id.iv_dialog) as ImageView).setImageDrawable( resources.getDrawable(if(isKonseling) R.drawable.ic_voucher_spesial else R.drawable.ic_voucher_biasa))
        (dialog.findViewById(R.id.tv_title) as TextView).setText(title)
        (dialog.findViewById(R.id.tv_detail) as TextView).setText(desc)


        var btnVoucher: Button = dialog.findViewById<View>(R.id.btn_next) as Button
        btnVoucher.setText("Lihat Semua Voucher")
        btnVoucher.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(this, VoucherActivity::class.java)
            intent.putExtra("source", "lucky_spin")
            startActivityForResult(intent, 1)
        }

        var btnHome: Button = dialog.findViewById<View>(R.id.btn_cancel) as Button
        btnHome.setText("Kembali")
        btnHome.setOnClickListener {
            dialog.dismiss()
        }

        if (!this.isFinishing) {
            dialog.show()
        }
    }
}
