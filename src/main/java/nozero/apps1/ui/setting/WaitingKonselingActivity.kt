/*
 * Shows the pending payment for a package purchase with a live countdown to its expiry, and lets
 * the user copy the payment code and price, open the payment URL, or cancel the order. onMain asks
 * the presenter for payment details, and the presenter answers through setupPaymentDetail, which
 * picks the payment to show and cancels expired ones. The chosen payment's id and URL are kept in
 * fields so the cancel dialog and the next button can use them later. A CountDownTimer held in
 * timer2 cancels the shown payment when it reaches zero, and onDestroy stops it.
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
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.activity_waiting_konseling.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class WaitingKonselingActivity : BaseActivity(), View.OnClickListener, BerlangganKonselingContract2.View{

    /**
     * Set only when setupPaymentDetail finds a payment to show; until then the cancel dialog's Yes
     * does nothing.
     */
    private var idPayment: String? = null
    /**
     * Stays null until a payment is found, so btn_next shows a toast instead of opening the web
     * view.
     */
    private var midtransUrl: String? = null
    private lateinit var berlangganKonselingPresenter2: BerlangganKonselingPresenter2


    override fun getLayout(): Int {
        return R.layout.activity_waiting_konseling
    }

    override fun onMain(parent: Bundle?) {
        GlobalVar.getInstance().isActive = false
        setOnClick()


        // The presenter must exist before paymentDetail() is called, because its results come back
        // through this view's callbacks.
        berlangganKonselingPresenter2 = BerlangganKonselingPresenter2(applicationContext, this, this)
        berlangganKonselingPresenter2.paymentDetail()
    }


    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        iv_copy_kode_pembayaran.setOnClickListener(this)
        iv_copy_price.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.iv_copy_kode_pembayaran -> {
                val kode_pembayaran = tv_kode_pembayaran.text.toString()
                Helper.copyToClipboard(kode_pembayaran, applicationContext)
            }
            R.id.iv_copy_price -> {
                val price = tv_price.text.toString()
                Helper.copyToClipboard(price, applicationContext)
            }
            R.id.btn_next -> {
                // The job is scheduled before the web view opens, and the web view is started with
                // request code 9.
                if(midtransUrl != null) {
                    startThankYouService()
                    val intent = Intent(applicationContext, WebViewActivity::class.java)
                    intent.putExtra("url", midtransUrl)
                    startActivityForResult(intent, 9)
                }else{
                    Helper.showToast(applicationContext, "Url tidak ditemukan")
                }
            }
            R.id.btn_cancel -> showCancelDialog()
        }

    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }


    /**
     * Cancels every expired payment in the list as it walks it. Of the unexpired ones whose
     * package type is konseling, bundle, call or video, the last one in list order wins, since
     * each match overwrites paymentDetail and date.
     */
    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {
        if(!list.isEmpty()){
            var paymentDetail: PaymentDetail.PaymentData? = null
            var date: Long? = null
            var found = false

            for (data in list) {
                var expiredDate = data.expiredPayment
                var expire = Helper.getDateServer(expiredDate).getTime()

                var currDate = Date()

                // Milliseconds left before the payment expires; zero or less means it has already
                // expired.
                var span =  expire - currDate.time

                if(span > 0) {
                    var type = data.packagePayment.packageType
                    if(type == "konseling" || type == "bundle" || type == "call" || type == "video") {
                        date = span
                        paymentDetail = data
                        found = true
                    }
                } else {
                    // already expired: cancel it
                    if(Helper.isLog()) Log.e("tag", "======== noted: cancel payment ${data.id}")
                    berlangganKonselingPresenter2.cancelPayment("${data.id}")
                }
            }

            if(found){
                startThankYouService()
                // Kept for showCancelDialog.
                idPayment = "${paymentDetail!!.id}"
                tv_title.text = paymentDetail!!.packagePayment.name
                tv_price.text = Helper.getFormatPrice(paymentDetail!!.grandTotal)

                // Keeps only the text before the first semicolon of the description, or the whole
                // description if it has none.
                var summary = paymentDetail!!.packagePayment.description.split(";")[0] + ", paket berlaku hingga "

                if(Helper.isLog()) Log.e("tag", "======== type ${(paymentDetail!!.packagePayment.expiredDays!!/30).toString()}=======" + "${(paymentDetail!!.packagePayment.expiredDays!!/365)}")
                var type = ""
                // Integer division picks the largest unit that fits and drops any remainder. For
                // example, 400 days gives 1 tahun, 60 gives 2 bulan, 45 gives 1 bulan, 10 gives 1
                // minggu, and 5 gives 5 Hari.
                if((paymentDetail!!.packagePayment.expiredDays!!/365) > 0){
                    type = "tahun"
                    summary += "${(paymentDetail!!.packagePayment.expiredDays!!/365)} $type"
                }else if((paymentDetail!!.packagePayment.expiredDays!!/30) > 0) {
                    type = "bulan"
                    summary += "${(paymentDetail!!.packagePayment.expiredDays!!/30)} $type"
                }else if((paymentDetail!!.packagePayment.expiredDays!!/7) > 0){
                    type = "minggu"
                    summary += "${(paymentDetail!!.packagePayment.expiredDays!!/7)} $type"
                }else{
                    type = "Hari"
                    summary += "${(paymentDetail!!.packagePayment.expiredDays)} $type"
                }



                tv_desc.text = summary


                tv_kode_pembayaran.text = paymentDetail!!.midtransOrderId
                midtransUrl = paymentDetail!!.midtransUrl

                tv_bottom.text = Helper.toSpanned("<b>Jangan tekan \"Batalkan Pesanan\"</b> apabila sudah melakukan pembayaran. Silahkan email ke info@app.example untuk konfirmasi pembayaran manual jika paket tidak kunjung aktif.")


                if(Helper.isLog()) Log.e("tag", "=========== noted: expireddate long konseling ${date!!/1000}")
                // Counts down from the remaining span in one-second ticks. When it finishes, it
                // cancels the same payment that the expired-payment branch would cancel on a later
                // load.
                timer2 = object : CountDownTimer(date!!, 1000) {
                    override fun onFinish() {
                        try {
                            berlangganKonselingPresenter2.cancelPayment("${paymentDetail!!.id}")

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        try {
                            // The hour field is the total hours left, so it can go past 24. The
                            // minute and second fields are the remainders. For example, 3,725,000
                            // ms shows 01:02:05.
                            tv_jam.text = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
                            tv_menit.text = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)))
                            tv_detik.text = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                            )
                        } catch (e: Exception) {

                        }
                    }
                }.start()
            } else {
                if(Helper.isLog()) Log.e("tag", "========== data is empty")
            }
        } else {
            if(Helper.isLog()) Log.e("tag", "========== data is empty")
        }
    }

    /**
     * Set when a payment is shown and cleared in onDestroy.
     */
    private var timer2: CountDownTimer? = null

    override fun onDestroy() {
        // Cancelling the timer stops onTick from touching views after the activity is destroyed.
        // It also stops onFinish from cancelling the payment after the user has left the screen.
        timer2?.cancel()
        timer2 = null
        super.onDestroy()
    }

    override fun setupUserPackage(data: List<UserPackage>) {


    }

    /**
     * Returns RESULT_OK with wantHome=true to the activity that started this one.
     */
    override fun finishPage() {
        var intent = Intent()
        intent.putExtra("wantHome", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showCancelDialog() {
        // Not cancelable, so the user must choose Yes or No. Yes asks the presenter to cancel
        // idPayment if one has been set.
        MaterialDialog.Builder(this)
                .title("Batalkan Pesanan")
                .content("Apakah anda yakin ingin membatalkan pemesanan")
                .cancelable(false)
                .positiveText("Yes")
                .onPositive { _, _ ->
                    idPayment?.let { berlangganKonselingPresenter2.cancelPayment(it) }
                }
                .negativeText("No")
                .onNegative { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }


    /* job scheduler */

    fun startThankYouService(){
        // The pending flag is set every time this runs, even when the job is already on and no new
        // job is scheduled.
        GlobalVar.getInstance().isPending = true
        val js = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // Job id 1 is scheduled only when Helper.isJobServiceOn reports it is not already on, so
        // repeat calls from setupPaymentDetail and btn_next do not queue it again.
        if(!Helper.isJobServiceOn(applicationContext, 1)) {
            val componentName = ComponentName(applicationContext, ThankYouService::class.java)
            val jobId = 1


            // A minimum latency and override deadline of 1 ms make the job run almost at once.
            // NETWORK_TYPE_ANY means it waits for some network connection.
            val job = JobInfo.Builder(jobId, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(1)
                    .setOverrideDeadline(1)
                    .build()

            // The outcome is only logged; a failed schedule is not retried.
            val result = js.schedule(job)
            if (result == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) Log.e("tag", "Job scheduled!")

            } else {
                if (Helper.isLog()) Log.e("tag", "Job not scheduled")

            }
        }
    }
}
