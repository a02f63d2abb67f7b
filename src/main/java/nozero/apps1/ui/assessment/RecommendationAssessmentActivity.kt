/*
 * Shows the packages recommended after an assessment and sends the user on to the matching
 * purchase or counseling screen. onMain creates the presenter and fires four requests. The
 * contract callbacks setupPackageAssessment, setupPaymentPending, setupTopic and
 * setupCategoryCounseling then fill recomList, listPaketAktif, listPendingPayment, cslTopic and
 * topicList. The click handlers read that shared state, and recomList and listPaketAktif are
 * dereferenced with !!, so they rely on those callbacks having run first. When a pending payment
 * of the same kind exists, a dialog offers to cancel it and continue, or to go to WaitingActivity
 * instead.
 */
package nozero.apps1.ui.assessment

import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.assessment.DetailAssessment
import nozero.apps1.data.model.assessment.RecommendationAssessment
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.assessment.adapter.PackageAssessmentAdapter
import nozero.apps1.ui.counseling.CounselingInstantPsychologistActivity
import nozero.apps1.ui.counseling.CounselingPsychologistActivity
import nozero.apps1.ui.counseling.CounselingTierActivity
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.meditation.MeditationPaymentActivity
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Acts as the contract View and as the adapter's item click listener. It passes itself twice to
 * the presenter and receives all data through the override callbacks below.
 */
class RecommendationAssessmentActivity : BaseActivity(), View.OnClickListener,
    RecommendationAssessmentContract.View, PackageAssessmentAdapter.onClickListener {
    private lateinit var recomAdapter: PackageAssessmentAdapter
    private lateinit var recomPresenter: RecommendationAssessmentPresenter
    /**
     * Recommendations shown in the list. With the "zero" extra this may be narrowed to the
     * "mindfull" entries only. It stays null until setupPackageAssessment receives a non-empty
     * list.
     */
    private var recomList: List<RecommendationAssessment.Data>? = null
    /**
     * Set only by onClickItem. buyMeditasiRecom and goToKonselingPLus dereference it with !!, so
     * they must run after an item click.
     */
    private var selectedRecom: RecommendationAssessment.Data? = null
    /**
     * Pending payments from setupPaymentPending. It is checked only for null, so any list the
     * callback passes counts as pending.
     */
    private var listPendingPayment: List<PaymentDetail.PaymentData>? = null
    /**
     * Rebuilt on each item click with the pending payments of the clicked kind. The dialog's
     * continue button cancels exactly these for the "meditasi" and "konseling" types.
     */
    private var listCancelPending= ArrayList<PaymentDetail.PaymentData>()
    /**
     * The user's packages from setupPackageAssessment; null before that callback.
     */
    private var listPaketAktif: List<UserPackage>? = null
    /**
     * When true, btn_paket skips the counseling logic and opens the meditation purchase. Several
     * branches of setupPackageAssessment set it, including the under-17 check.
     */
    private var isBuyMeditasi = false
    /**
     * Topic id from the assessment answer; it keeps "0" until setupTopic parses the answer.
     */
    private var cslTopic: String = "0"
    private var cslTopicName: String = ""
    /**
     * Overwritten from the first counseling package's psychologType before the tier screen opens.
     * It is read only to choose which analytics event to send.
     */
    private var jenisPaket = "s2"
    /**
     * Parcelable topic list passed to the counseling screens; setupCategoryCounseling replaces it.
     */
    private var topicList: ArrayList<CategoryCounselingResponse.Data> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_assessment_recommendation
    }

    /**
     * The four requests are fired without waiting for each other. Nothing here orders their
     * replies, so each callback must tolerate arriving in any sequence.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        setOnClick()
        // A missing "result" extra becomes the text "null" through Kotlin's toString on a null
        // String?.
        Helper.sendAmplitude(this, "view_pricing_rekomendasi","score_class",intent.getStringExtra("result").toString())

        recomPresenter = RecommendationAssessmentPresenter(applicationContext,this,this)
        val type = "active"
        val type2 = "pending"
        // The same summary string drives both the package lookup and the assessment history
        // lookup.
        val summary = intent.getStringExtra("summary").toString()

        recomPresenter.getUserPackage(type,type2,summary)
        recomPresenter.paymentDetail()
        recomPresenter.getHistoryDetail(summary)
        recomPresenter.getCategoryCounseling()
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_bundling).setOnClickListener(this)
        findViewById<Button>(R.id.btn_paket).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_ulang).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_bundling -> {
                // Bundling with pending payments goes through the dialog, which cancels every
                // pending payment, not a filtered subset.
                if (listPendingPayment != null){
                    showDialogFailPayment("bundling")
                }else{
                    bundlingPaket()
                }
            }
            R.id.btn_paket -> {
                if (isBuyMeditasi){
                    goToBuyMeditasi()
                }else{
                    //  Konseling
                    val konselingPack = recomList!!.filter { rl -> rl.packageType != "mindfull" }
                    if (konselingPack.isNotEmpty()){
                        if (konselingPack[0].`package`.isInstant == true){
                            goToCounselorInstant()
                        }else{
                            // Any value other than "s1" or "s2" falls through the when below, so
                            // no event is sent.
                            jenisPaket = konselingPack[0].`package`.psychologType.toString()
                            val intent = Intent(this, CounselingTierActivity::class.java)
                            intent.putExtra("selectedTopic", cslTopic)
                            intent.putExtra("selectedTypePackageCounseling", "plus")
                            intent.putExtra("topicCounseling", topicList)
                            intent.putExtra("source","assessment_test")
                            // Request code 9 is not handled in onActivityResult, so this screen
                            // ignores the tier screen's result.
                            startActivityForResult(intent,9)

                            when (jenisPaket) {
                                "s1" -> Helper.sendAmplitude(this,"click_lihat_semua_paket","pricing_type","source","konseling s1","assessment test")
                                "s2" -> Helper.sendAmplitude(this,"click_lihat_semua_paket","pricing_type","source","konseling s2","assessment test")
                            }
                        }
                    }else{
                        // mindfull
                        val meditasi = recomList!!.filter { rl -> rl.packageType == "mindfull" }
                        if (meditasi.isNotEmpty()){
                            goToBuyMeditasi()
                        }else{
                            Helper.showToast(applicationContext,"Terjadi kesalahan, tidak dapat melanjutkan")
                        }
                    }
                }

            }
            // Hands a "wantUlang" flag back to the caller and closes, letting the caller restart
            // the assessment.
            R.id.btn_ulang -> {
                val intent = Intent()
                intent.putExtra("wantUlang", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Looks for an active meditation subscription: type "meditasi", a non-null subscriptionId, and
     * status "active" or "change", or a subscriptionId equal to "xyz". The first match supplies
     * the extras for BuyMeditationActivity; with no match the screen opens with only the source.
     */
    private fun goToBuyMeditasi() {
        val packageStatus = listPaketAktif!!.filter { pa -> pa.packageType == "meditasi" && pa.payment?.subscriptionId != null && (pa.payment!!.subscriptionStatus == "active" || pa.payment!!.subscriptionStatus == "change" || pa.payment!!.subscriptionId == "xyz") }
        if (packageStatus.isNotEmpty()){
            val intent = Intent(applicationContext, BuyMeditationActivity::class.java)
            intent.putExtra("meditationId", packageStatus[0].packageId.toString())
            intent.putExtra("endDatePackage", packageStatus[0].endDate.toString())
            intent.putExtra("packageId", packageStatus[0].`package`?.id.toString())
            intent.putExtra("packageName", packageStatus[0].`package`?.name.toString())
            intent.putExtra("source", "assessment")

            startActivityForResult(intent, 1)
        }else{
            val intent = Intent(applicationContext, BuyMeditationActivity::class.java)
            intent.putExtra("source", "assessment")

            startActivityForResult(intent, 1)
        }
        // Sent on both branches, after the screen has been launched.
        Helper.sendAmplitude(this,"click_lihat_semua_paket","pricing_type","source","meditasi","assessment test")

    }

    /**
     * Indexes [0] of both lists, so each list needs at least one entry. setupPackageAssessment
     * makes the bundling panel visible only when both lists are non-empty.
     */
    private fun bundlingPaket() {
        val meditasi = recomList!!.filter { rl -> rl.packageType == "mindfull" }
        val konseling = recomList!!.filter { rl -> rl.packageType != "mindfull" }

        val intent = Intent(applicationContext, CounselingPsychologistActivity::class.java)
        intent.putExtra("source", "assessment")
        intent.putExtra("selectedTopic", cslTopic)
        intent.putParcelableArrayListExtra("topicCounseling", topicList)
        intent.putExtra("cluster", konseling[0].`package`.clusterId)
        // The counseling package goes in as "selectedPackage" and the first "mindfull" package as
        // "selectedPackageMeditation".
        intent.putExtra("selectedPackage", konseling[0].`package`)
        intent.putExtra("selectedPackageMeditation", meditasi[0].`package`)
        intent.putExtra("recommendation", true)
        intent.putExtra("selectedTypePackageCounseling",konseling[0].`package`.cluster?.counselingType)
        startActivityForResult(intent, 1)
    }

    override fun showProgressDialog(result: Boolean) {
        if (result) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    /**
     * Leaves the screen unless it is already finishing. The toast uses the application context, so
     * it can still appear after the activity closes.
     */
    override fun showFailedDialog() {
        try {
            if (!isFinishing) onBackPressed()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Helper.showToast(applicationContext, "Paket rekomendasi tidak ditemukan")
    }

    /**
     * Decides which recommendations to show and which panels and flags apply. Example with the
     * "zero" extra: no active packages gives "mindfull" entries only and isBuyMeditasi true. An
     * active meditation subscription that is pending, together with any non-"meditasi" package,
     * also gives "mindfull" entries only. Every other case keeps the full list.
     */
    override fun setupPackageAssessment(listPaket: List<RecommendationAssessment.Data>, listActive: List<UserPackage>) {
        if (listPaket.isNotEmpty()){
            listPaketAktif = listActive
            // Only the presence of the extra matters; its value is never read.
            if (intent.hasExtra("zero")){
                if (listPaketAktif!!.isEmpty()){
                    recomList = listPaket.filter { rl -> rl.packageType == "mindfull" }
                    isBuyMeditasi = true
                }else{
                    val meditasi = listPaketAktif!!.filter { pa -> pa.packageType == "meditasi" && pa.payment?.subscriptionId != null && (pa.payment!!.subscriptionStatus == "active" || pa.payment!!.subscriptionStatus == "change" || pa.payment!!.subscriptionId == "xyz") }
                    if (meditasi.isEmpty()){
                        recomList = listPaket.filter { rl -> rl.packageType == "mindfull" }
                        isBuyMeditasi = true
                    }else{
                        val pendingMeditasi = listPaketAktif!!.filter { pa -> pa.packageType == "meditasi" && pa.status == "pending" && pa.payment?.subscriptionId != null && (pa.payment!!.subscriptionStatus == "active" || pa.payment!!.subscriptionStatus == "change" || pa.payment!!.subscriptionId == "xyz") }
                        val isPendingMeditasi = pendingMeditasi.isNotEmpty()

                        val notMeditasi = listPaketAktif!!.filter { pa -> pa.packageType != "meditasi"}
                        val isNotMeditasi = notMeditasi.isNotEmpty()

                        recomList = if (isPendingMeditasi&&isNotMeditasi){
                            listPaket.filter { rl -> rl.packageType == "mindfull" }
                        }else{
                            listPaket
                        }
                    }
                }
            }else{
                recomList = listPaket
            }

            // The adapter receives the possibly filtered recomList plus the user's full active
            // list.
            recomAdapter = PackageAssessmentAdapter(recomList!!,applicationContext,this)
            recomAdapter.listPaket = listActive.toMutableList()
            Helper.setRecycleViewVertical(findViewById(R.id.recycle_paket),applicationContext)
            findViewById<RecyclerView>(R.id.recycle_paket).adapter = recomAdapter

            if (Helper.isLog()){
                Log.e("tag","====== noted: setup package ${listPaketAktif}=====${recomList!!.filter { rl -> rl.packageType == "mindfull" }}========${recomList!!.filter { rl -> rl.packageType != "mindfull" }}")
            }

            // With no active packages, bundling is offered only when both kinds are recommended
            // and the first counseling entry is not instant. For example, recommendations "A"
            // (mindfull) and "B" (non-instant counseling) give the label "A dan B".
            if (listPaketAktif!!.isEmpty()){
                val meditasi = recomList!!.filter { rl -> rl.packageType == "mindfull" }
                val konseling = recomList!!.filter { rl -> rl.packageType != "mindfull" }
                if (meditasi.isNotEmpty() && konseling.isNotEmpty() && !konseling[0].`package`.isInstant!!){
                    findViewById<LinearLayout>(R.id.ln_bundling).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_bundling).text = "${meditasi[0].`package`.name} dan ${konseling[0].`package`.name}"
                }else if (meditasi.isNotEmpty() && konseling.isEmpty()){
                    isBuyMeditasi = true
                }
                findViewById<LinearLayout>(R.id.ln_all_paket).visibility = View.VISIBLE
            }else{
                val meditasi = recomList!!.filter { rl -> rl.packageType == "mindfull" }
                val konseling = recomList!!.filter { rl -> rl.packageType != "mindfull" }
                val isBuyMeditasi = listPaketAktif!!.filter { pa -> pa.packageType == "meditasi" && pa.payment?.subscriptionId != null && (pa.payment!!.subscriptionStatus == "active" || pa.payment!!.subscriptionStatus == "change" || pa.payment!!.subscriptionId == "xyz") }.isEmpty()
                val isNotMeditasi = listPaketAktif!!.filter { pa -> pa.packageType != "meditasi" }.isNotEmpty()

                // With active packages, bundling also requires that the user has no active
                // meditation subscription and no non-"meditasi" package.
                if (isBuyMeditasi&&meditasi.isNotEmpty()&&konseling.isNotEmpty()&&!konseling[0].`package`.isInstant!!&&!isNotMeditasi){
                    findViewById<LinearLayout>(R.id.ln_bundling).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_bundling).text = "${meditasi[0].`package`.name} dan ${konseling[0].`package`.name}"
                    findViewById<LinearLayout>(R.id.ln_all_paket).visibility = View.VISIBLE
                }else{
                    if (meditasi.isNotEmpty()){
                        val pendingMeditasi = listPaketAktif!!.filter { pa -> pa.packageType == "meditasi" && pa.status == "pending" && pa.payment?.subscriptionId != null && (pa.payment!!.subscriptionStatus == "active" || pa.payment!!.subscriptionStatus == "change" || pa.payment!!.subscriptionId == "xyz") }
                        // A pending meditation subscription leaves the visibility of the
                        // all-packages panel to cekKonselingPaket.
                        if (pendingMeditasi.isNotEmpty()){
                            cekKonselingPaket()
                        }else{
                            findViewById<LinearLayout>(R.id.ln_all_paket).visibility = View.VISIBLE
                            val notMeditasi = listPaketAktif!!.filter { pa -> pa.packageType != "meditasi" }
                            if (notMeditasi.isNotEmpty()){
                                if (Helper.isLog()){
                                    Log.e("tag","===== noted: masuk sini isbuymeditasi true")
                                }
                                this.isBuyMeditasi = true
                            }
                        }
                    }else{
                        cekKonselingPaket()
                    }
                }
            }

            val dob = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // born_day is read through Helper.getDecrypt and parsed as yyyy-MM-dd.
            // SimpleDateFormat.parse throws ParseException when the text does not match that
            // format.
            dob.time = sdf.parse(Helper.getDecrypt("born_day"))
            val today = Calendar.getInstance()
            today.add(Calendar.DATE, 0)
            // Age is the plain difference of the two year fields; month and day are not compared.
            val age = today[Calendar.YEAR] - dob[Calendar.YEAR]

            // Under 17, an explanatory notice is shown and btn_paket is forced into the meditation
            // purchase.
            if (age < 17) {
                findViewById<LinearLayout>(R.id.ln_under).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_under).text =
                    Html.fromHtml("Saat ini, layanan konseling di Mentara <b>hanya dapat digunakan oleh individu berusia di atas 17 tahun.</b><br><br>Untuk menangani permasalahan kesehatan mentalmu, silakan mencoba konsultasi offline dengan didampingi orang tua.")
                isBuyMeditasi = true
            }

        }else{
            // An empty recommendation list closes the screen through showFailedDialog.
            showFailedDialog()
        }
    }

    /**
     * Any non-"meditasi" active package hides the all-packages panel. Otherwise the panel is shown
     * only when counseling recommendations exist.
     */
    private fun cekKonselingPaket() {
        val konseling = recomList!!.filter { rl -> rl.packageType != "mindfull" }
        val isNotMeditasi = listPaketAktif!!.filter { pa -> pa.packageType != "meditasi" }.isNotEmpty()
        if (isNotMeditasi){
            findViewById<LinearLayout>(R.id.ln_all_paket).visibility = View.GONE
        }else if (konseling.isNotEmpty()){
            findViewById<LinearLayout>(R.id.ln_all_paket).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.ln_all_paket).visibility = View.GONE
        }
    }

    /**
     * A "mindfull" item is matched against "meditasi" pending payments, and any other item against
     * non-"meditasi" ones. A payment is checked through packagePayment, or, when that is null,
     * through each detailPackage entry. It is added once per matching detail entry.
     */
    override fun onClickItem(v: View, pack: RecommendationAssessment.Data) {
        selectedRecom = pack
        if (pack.packageType ==  "mindfull"){
            if (listPendingPayment != null){
                listCancelPending = ArrayList()
                for (pay in listPendingPayment!!){
                    if (pay.packagePayment!=null){
                        if (pay.packagePayment!!.packageType == "meditasi"){
                            listCancelPending.add(pay)
                        }
                    }else if (pay.detailPackage!=null){
                        for (m in pay.detailPackage!!){
                            if (m.packageDetail.packageType == "meditasi"){
                                listCancelPending.add(pay)
                            }
                        }
                    }
                }
                if (listCancelPending.isNotEmpty()){
                    showDialogFailPayment("meditasi")
                }else{
                    buyMeditasiRecom()
                }
            }else{
                buyMeditasiRecom()
            }
        }else{
            // Mirror of the branch above, with the package-type test inverted.
            if (listPendingPayment != null){
                listCancelPending = ArrayList()
                for (pay in listPendingPayment!!){
                    if (pay.packagePayment!=null){
                        if (pay.packagePayment!!.packageType != "meditasi"){
                            listCancelPending.add(pay)
                        }
                    }else if (pay.detailPackage!=null){
                        for (m in pay.detailPackage!!){
                            if (m.packageDetail.packageType != "meditasi"){
                                listCancelPending.add(pay)
                            }
                        }
                    }
                }
                if (listCancelPending.isNotEmpty()){
                    showDialogFailPayment("konseling")
                }else{
                    buyKonselingRecom()
                }
            }else{
                buyKonselingRecom()
            }
        }
    }

    /**
     * Sends the source "menu_assessment", unlike the "assessment" source used by the other
     * launches.
     */
    private fun goToCounselorInstant() {
        val intent = Intent(this, CounselingInstantPsychologistActivity::class.java)
        intent.putParcelableArrayListExtra("topicCounseling", topicList)
        intent.putExtra("source", "menu_assessment")
        startActivityForResult(intent,1)
    }

    /**
     * Buys the clicked package as a one-off purchase (isSubscription false), not as a
     * subscription.
     */
    private fun buyMeditasiRecom() {
        val intent = Intent(applicationContext, MeditationPaymentActivity::class.java)
        intent.putExtra("isSubscription", false)
        intent.putExtra("meditasi", selectedRecom!!.`package`)
        intent.putExtra("recommendation", true)
        intent.putExtra("source","assessment")
        startActivityForResult(intent, 1)
        Helper.sendAmplitude(this,"click_beli_paket_rekomendasi","package_name","package_id",selectedRecom?.`package`?.name.toString(),selectedRecom?.`package`?.id.toString())
    }

    /**
     * The instant check uses the first counseling entry of recomList, not the clicked item. An
     * instant entry opens the instant flow, and everything else opens goToKonselingPLus with
     * selectedRecom.
     */
    private fun buyKonselingRecom() {
        val konselingPack = recomList!!.filter { rl -> rl.packageType != "mindfull" }
        if (konselingPack.isNotEmpty()){
            if (konselingPack[0].`package`.isInstant == true){
                goToCounselorInstant()
            }else{
                goToKonselingPLus()
            }
        }else{
            goToKonselingPLus()
        }
    }

    /**
     * Needs selectedRecom, so it is reachable only after an item click, either directly or through
     * the dialog.
     */
    private fun goToKonselingPLus() {
        val intent = Intent(applicationContext, CounselingPsychologistActivity::class.java)
        intent.putExtra("source", "assessment")
        intent.putExtra("selectedTopic", cslTopic)
        intent.putExtra("cluster", selectedRecom!!.`package`.clusterId)
        intent.putExtra("selectedPackage", selectedRecom!!.`package`)
        intent.putParcelableArrayListExtra("topicCounseling", topicList)
        intent.putExtra("selectedTypePackageCounseling",selectedRecom!!.`package`.cluster?.counselingType)
        intent.putExtra("recommendation", true)
        startActivityForResult(intent, 1)
        Helper.sendAmplitude(this,"click_beli_paket_rekomendasi","package_name","package_id",selectedRecom?.`package`?.name.toString(),selectedRecom?.`package`?.id.toString())
    }

    /**
     * Stored as given; a null argument keeps the "no pending payment" paths.
     */
    override fun setupPaymentPending(listPayment: List<PaymentDetail.PaymentData>?) {
        listPendingPayment = listPayment
    }

    /**
     * type is "bundling", "meditasi" or "konseling". The dialog cannot be cancelled by back or
     * outside touch, and its close button only dismisses it.
     */
    private fun showDialogFailPayment(type : String){
        val dialogLanjutBeli = Dialog(this)
        dialogLanjutBeli.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogLanjutBeli.setCancelable(false)
        dialogLanjutBeli.setContentView(R.layout.custom_dialog)
        dialogLanjutBeli.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT))

        val image = dialogLanjutBeli.findViewById<ImageView>(R.id.iv_dialog)
        val title = dialogLanjutBeli.findViewById<TextView>(R.id.tv_title)
        val detail = dialogLanjutBeli.findViewById<TextView>(R.id.tv_detail)
        val btnLanjutBeli = dialogLanjutBeli.findViewById<Button>(R.id.btn_next)
        val btnPilihPaketLain = dialogLanjutBeli.findViewById<Button>(R.id.btn_cancel)
        val btnCloseDialog = dialogLanjutBeli.findViewById<ImageButton>(R.id.btn_close)

        image.setImageResource(R.drawable.ic_validasi_paket)
        title.text = "Mau membeli paket ini?"
        detail.text = "Dengan lanjut membeli Paket ini, maka transaksi kamu yang sedang aktif akan digantikan dengan transaksi baru."
        btnLanjutBeli.text = "Lanjut Beli Paket Ini"
        // The cancel requests are only started here, and the next screen opens at once without
        // waiting for their outcome.
        btnLanjutBeli.setOnClickListener {
            dialogLanjutBeli.dismiss()
            if (type == "bundling"){
                for (c in listPendingPayment!!){
                    recomPresenter.cancelPayment("${c.id}")
                }
                bundlingPaket()
            }else{
                for (c in listCancelPending){
                    recomPresenter.cancelPayment("${c.id}")
                }

                if (type == "meditasi"){
                    buyMeditasiRecom()
                }else{
                    buyKonselingRecom()
                }
            }
        }

        btnPilihPaketLain.text = "Pilih Paket Sebelumnya"
        // Schedules the background job, then opens WaitingActivity for the existing transaction
        // instead of buying.
        btnPilihPaketLain.setOnClickListener {
            dialogLanjutBeli.dismiss()
            startThankYouService()
            var paketType = type
            // For bundling, the type comes from the pending payments in order, so the last
            // payment, or its last detail entry, wins. With two pending payments, the second one's
            // packageType is passed.
            if (type == "bundling"){
                for (t in listPendingPayment!!){
                    if (t.packagePayment!=null){
                        paketType = t.packagePayment!!.packageType
                    }else if (t.detailPackage!=null){
                        for (m in t.detailPackage!!){
                            paketType = m.packageDetail.packageType
                        }
                    }
                }
            }
            val intent = Intent(applicationContext, WaitingActivity::class.java)
            intent.putExtra("type", paketType)
            intent.putExtra("wantHome",true)
            // Uses request code 1, so a "wantHome" result from WaitingActivity closes this screen
            // too.
            startActivityForResult(intent, 1)
        }

        btnCloseDialog.visibility = View.VISIBLE
        btnCloseDialog.setOnClickListener {
            dialogLanjutBeli.dismiss()
        }

        dialogLanjutBeli.show()
    }

    /**
     * Marks the global state as pending and schedules ThankYouService as job id 1, unless Helper
     * reports that job id 1 is already on. The latency and the deadline are both 1 ms, so the job
     * can run almost at once on any network. The id in the check and in the builder must stay
     * equal.
     */
    fun startThankYouService() {
        GlobalVar.getInstance().isPending = true
        val STJob = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        if (!Helper.isJobServiceOn(applicationContext, 1)) {
            val STComp = ComponentName(applicationContext, ThankYouService::class.java)
            val STInfo = JobInfo.Builder(1, STComp)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1).setOverrideDeadline(1).build()
            if (STJob.schedule(STInfo) == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) {
                    Log.e("tag", "Job scheduled!")
                }
            } else if (Helper.isLog()) {
                Log.e("tag", "Job not scheduled")
            }
        }

    }

    /**
     * Only request code 1 with RESULT_OK and a "wantHome" extra matters. The flag is passed on to
     * this screen's caller and this screen finishes, so a chain of screens can unwind to home.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.extras != null) {
                    if (data.hasExtra("wantHome")) {
                        val intent = Intent()
                        intent.putExtra("wantHome", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Expects an answer with identifier "csltopic" in the form "id;name"; for example "5;Topik"
     * gives cslTopic "5" and cslTopicName "Topik". listTopic[0] and list[1] throw when the answer
     * is missing or has no semicolon.
     */
    override fun setupTopic(listHistory: List<DetailAssessment>) {
        val listTopic = listHistory.filter { t -> t.question.identifier == "csltopic" }
        val text = listTopic[0].answerText
        val list = text.split(";")
        cslTopic = list[0]
        cslTopicName = list[1]
        if (Helper.isLog()){
            Log.e("tag","========== noted: detail answer ${listTopic[0].answerText}======$cslTopic=======$cslTopicName")
        }
    }

    /**
     * Builds a fresh topicList, so a repeated callback replaces the previous topics instead of
     * appending to them.
     */
    override fun setupCategoryCounseling(listCounseling: List<CategoryCounselingResponse.Data>) {
        val menu = ArrayList<String>()
        topicList = ArrayList()
        for (row in listCounseling) {
            menu.add(row.name.toString())
            topicList.add(row)
        }
    }
}
