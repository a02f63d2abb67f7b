/*
 * Shows the user's pending meditation-package payment, with a live countdown to its expiry, and
 * lets them copy the payment code, open the payment page or cancel the order. On start the
 * activity builds the presenter and asks it for payment details. The presenter answers through the
 * contract callbacks setupPaymentDetail, showProgressDialog, finishPage and showInternetDialog.
 * setupPaymentDetail picks the pending payment and fills the screen, and it stores midtransUrl and
 * idPayment for the next and cancel buttons to use later. Expired payments and a countdown that
 * runs out are both sent to the presenter's cancelPayment.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * The activity is its own click listener and the presenter's view, so the presenter calls straight
 * back into the overrides below.
 */
class WaitingMeditationActivity:BaseActivity(),View.OnClickListener, BerlangganMeditasiContract2.View {

    /**
     * This field is set only when a pending meditation payment is found. It is cancelled in
     * onDestroy, so that onFinish cannot fire after the screen is gone.
     */
    private var timer:CountDownTimer? = null

    private lateinit var berlangganMeditasiPresenter2: BerlangganMeditasiPresenter2
    /**
     * Both values stay null until setupPaymentDetail finds a target payment. The next and cancel
     * buttons check them before they act.
     */
    private var midtransUrl:String? = null
    private var idPayment:String? = null

    override fun getLayout(): Int {
        return R.layout.activity_waiting_meditation
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // The premium flag is cleared as soon as this screen opens.
        GlobalVar.getInstance().setPremium(false)

        setOnClick()
        berlangganMeditasiPresenter2 = BerlangganMeditasiPresenter2(applicationContext,this,this)

        // The result comes back asynchronously through setupPaymentDetail, so views and fields are
        // filled only after this call returns data.
        berlangganMeditasiPresenter2.paymentDetail()
    }

    private fun setOnClick()
    {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_copy_kode_pembayaran).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_copy_price).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_back) {
            onBackPressed()
        } else if (id == R.id.iv_copy_kode_pembayaran) {
            val code = findViewById<TextView>(R.id.tv_kode_pembayaran).text.toString()
            Helper.copyToClipboard(code, applicationContext)

        } else if (id == R.id.iv_copy_price) {
            val price = findViewById<TextView>(R.id.tv_price).text.toString()
            Helper.copyToClipboard(price, applicationContext)

        } else if (id == R.id.btn_next) {

            // midtransUrl is still null if no pending meditation payment was found or the detail
            // request has not answered yet.
            if (midtransUrl != null) {
                // The job is scheduled before the payment page opens, and startThankYouService
                // skips it if job 1 is already on.
                startThankYouService()


                val intent = Intent(applicationContext, WebViewActivity::class.java)
                intent.putExtra("url", midtransUrl)
                // Request code 9 marks the result coming back from the payment web view.
                startActivityForResult(intent,9)

            } else {
                Helper.showToast(applicationContext,"Url tidak ditemukan")
            }
        } else if (id == R.id.btn_cancel) {
            ///cancel pembelian
            showCancelDialog()
        }

    }

    override fun showProgressDialog(show: Boolean) {
        if (show){
            showDialog()
        } else {
            hideDialog()
        }
    }

    /**
     * Scans every payment once. Expired ones of any package type are cancelled, while pending ones
     * count only if their package type is "meditasi". When several match, the last one in the list
     * wins.
     */
    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {

        if (list.isNotEmpty()) {

            var targetData:PaymentDetail.PaymentData? = null
            var localtimer:Long? = null
            for (i in list) {


                // This is the remaining time in milliseconds, the server expiry minus the device
                // clock. A value of zero or less counts as expired.
                val diff = Helper.getDateServer(i.expiredPayment).time - Date().time


                if (diff > 0) {
                    //timer tidak < 0, artinya masih dalam keadaan pending
                    if (i.packagePayment.packageType == "meditasi"){
                        targetData = i
                        localtimer = diff
                    }
                } else {
                    // timer habis
                    /// cancel order, API
                    if (Helper.isLog()) {
                        Log.e("tag", "======== noted: cancel payment ${i.id}")
                    }

                    berlangganMeditasiPresenter2.cancelPayment("" + i.id)

                }
            }

            if (targetData != null){
                startThankYouService()

                // idPayment is kept so the cancel dialog can cancel this same payment.
                idPayment = "" + targetData.id
                //set tampilan di semua kolom
                findViewById<TextView>(R.id.tv_title).text = targetData.packagePayment.name
                findViewById<TextView>(R.id.tv_price).text = Helper.getFormatPrice(targetData.grandTotal)
                var description = ""
                val descData = targetData.packagePayment.description
                if(descData != null){

                    // Only the text before the first ';' is shown. A null description leaves just
                    // the duration text below.
                    description = "" + descData.split(";")[0] + ", paket berlaku hingga "
                }
                val exp =targetData.packagePayment.expiredDays

                // The duration is shown in the largest unit, checked as years of 365 days, then
                // months of 30 days, then weeks of 7 days, whose quotient is above zero. Otherwise
                // it falls back to plain days.
                description += if(exp/365 > 0){
                    (exp/365).toString() + " tahun"
                }else if(exp/30 > 0){
                    (exp/30).toString() + " bulan"
                }else if(exp/7 > 0){
                    (exp/7).toString() + " minggu"
                }else{
                    exp.toString() + " Hari"
                }

                findViewById<TextView>(R.id.tv_desc).text = description

                // Copy icon iv_copy_kode_pembayaran reads this text back, so the clipboard gets
                // the order id.
                findViewById<TextView>(R.id.tv_kode_pembayaran).text = targetData!!.midtransOrderId
                midtransUrl = targetData.midtransUrl

                findViewById<TextView>(R.id.tv_bottom).text = Helper.toSpanned("<b>Jangan tekan \"Batalkan Pesanan\"</b> apabila sudah melakukan pembayaran. Silahkan email ke support@mail.example untuk konfirmasi pembayaran manual jika paket tidak kunjung aktif.")



                //timer
                if (Helper.isLog()) {
                    Log.e("tag", "=========== noted: expireddate long meditasi ${localtimer!!/1000}")
                }


                // The timer starts from the remaining milliseconds and ticks once a second.
                timer = object : CountDownTimer(localtimer!!, 1000) {
                    override fun onTick(millisUntilFinished: Long) {

                        try {

                            // The hour field is total hours and is not capped at 24. For example,
                            // 90,000,000 ms shows 25.
                            findViewById<TextView>(R.id.tv_jam).text = String.format(
                                Locale.getDefault(), "%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                            )

                            // The minute field is the minutes left over after whole hours. For
                            // 3,725,000 ms that is 62 − 60 = 2.
                            findViewById<TextView>(R.id.tv_menit).text = String.format(
                                Locale.getDefault(), "%02d",
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished)
                                )
                            )

                            // The second field is the seconds left over after whole minutes. For
                            // 3,725,000 ms that is 3725 − 3720 = 5, so the display reads 01:02:05.
                            findViewById<TextView>(R.id.tv_detik).text = String.format(
                                Locale.getDefault(), "%02d",
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                )
                            )

                        }catch (e:java.lang.Exception){}


                    }

                    // This fires only while the timer is still running, and onDestroy cancels it.
                    // A payment that expires while the activity is gone is instead cancelled by
                    // the expiry check on the next load.
                    override fun onFinish() {
                        //finish midtrans (hanya ketika aplikasi terbuka, tanpa minimize)
                        try {

                            berlangganMeditasiPresenter2.cancelPayment("" + targetData!!.id)

                        }catch (e:java.lang.Exception){
                            e.printStackTrace()
                        }
                    }

                }
                timer!!.start()

            } else {
                if (Helper.isLog()) Log.e("tag", "========== data is empty")
            }


        } else {
            if (Helper.isLog()) Log.e("tag", "========== data is empty")
        }

    }

    /**
     * Returns RESULT_OK with wantHome = true to the caller, then closes the screen.
     */
    override fun finishPage() {
        val returnIntent = Intent()
        returnIntent.putExtra("wantHome",true)
        setResult(Activity.RESULT_OK,returnIntent)
        finish()
    }


    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. "Yes" does nothing when no target
     * payment was found, because idPayment is still null then.
     */
    private fun showCancelDialog() {

        MaterialDialog.Builder(this)
            .title("Batalkan Pesanan")
            .content("Apakah anda yakin ingin membatalkan pemesanan")
            .cancelable(false)
            .positiveText("Yes")
            .onPositive { _, _ ->
                idPayment?.let { berlangganMeditasiPresenter2.cancelPayment(it) }
            }
            .negativeText("No")
            .onNegative { materialDialog, _ -> materialDialog.dismiss() }
            .show()
    }

    override fun setupUserPackageMeditasi(data: List<UserPackage>) {

    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }


    /**
     * This sets the global pending flag every time it runs, even when the job is already on.
     */
    fun startThankYouService() {
        GlobalVar.getInstance().setPending(true)
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // This check keeps the job from being scheduled twice. The check and the schedule call
        // both use job id 1.
        if (!Helper.isJobServiceOn(applicationContext, 1)) {
            val componentName = ComponentName(applicationContext, ThankYouService::class.java)
            // The job needs any network, with a minimum delay and an override deadline of 1 ms. It
            // therefore runs almost at once, even without a network.
            val builder = JobInfo.Builder(1, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)     //delay sebelum eksekusi
                .setOverrideDeadline(1)    //waktu selesai
            val jobInfo = builder.build()
            val resultCode = jobScheduler.schedule(jobInfo)
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) Log.e("tag", "Job scheduled!")
            } else {
                if (Helper.isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

}
