/*
 * Runs the settings screen: each menu tap opens another screen, shows a toast, calls the presenter
 * or starts logout. SettingPresenter is created in onMain and reports back through the
 * SettingContract.View methods here. Feedback asks the presenter for the saved rating, and
 * getRatingValue then picks the rating dialog or a thank-you dialog. Confirmed logout unsubscribes
 * the push topic, calls the presenter, cancels jobs for members, removes downloads, queues
 * deletion of local rows and then runs setupLogout. The caller is told what happened through a
 * result intent carrying "wantLogout" or "wantMeditasi".
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.exoplayer2.offline.DownloadService
import com.google.firebase.messaging.FirebaseMessaging
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.pixplicity.easyprefs.library.Prefs

import me.leolin.shortcutbadger.ShortcutBadger

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.service.AudioDownloadService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.ClassMeditasi
import nozero.apps1.sqlite.Finish
import nozero.apps1.sqlite.Session
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class SettingActivity : BaseActivity() , View.OnClickListener , SettingContract.View
{

    // Assigned in onMain, so click handlers and dialogs that use it work only after onMain has
    // run.
    private lateinit var settingPresenter : SettingPresenter

    override fun getLayout(): Int {
            return R.layout.activity_setting
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // The activity is passed twice; the presenter reports results through the View callbacks
        // below.
        settingPresenter = SettingPresenter(applicationContext,this,this)
        setOnClick()
    }

    // Every view here shares one listener, onClick, which dispatches by id, so a new menu entry
    // needs both a line here and a branch there.
    private fun setOnClick(){
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_akun_personal).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_ubah_kata_sandi).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_ganti_bahasa).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_bantuan).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_feedback).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_logout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_notifikasi).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_download).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_kontak).setOnClickListener(this)
    }

    private fun showLogOutDialog(){
        MaterialDialog.Builder(this)
            .title("Logout")
            .content("Are you sure want to logout ?")
            .cancelable(false)
            .positiveText("Yes")
            .onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                var email  = Helper.getDecrypt("email")?.replace("@","").toString()
                // The unsubscribe is asynchronous; its listener only logs, and logout carries on
                // without waiting for it.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(email)
                    .addOnCompleteListener { task ->
                        var msg = "$email Unsubscribed"
                        if (!task.isSuccessful) {
                            msg = "$email Unsubscribe failed"
                        }
                        Log.d("FirebaseMessaging", msg)
                    }
                settingPresenter.logoutQiscus()
                if(Prefs.getBoolean("is_member",false)){
                    try {
                        // Only members have their scheduled jobs cancelled.
                        val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
                        jobScheduler.cancelAll()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Passing true as the last argument sends the request to AudioDownloadService as a
                // foreground start, asking it to remove every download.
                application?.let { DownloadService.sendRemoveAllDownloads(it, AudioDownloadService::class.java, true) }
                val mDb = AppDatabase.getInstance(applicationContext)
                // Wipe locally stored classes, sessions and finished records
                AppExecutors.getInstance().diskIO().execute {
                    // Rows are loaded and then deleted one at a time for each of the three tables.
                    val listClass = mDb.classMeditasiDao().loadAllClass()
                    for (classz:ClassMeditasi in listClass) {
                        mDb.classMeditasiDao().delete(classz)
                    }

                    val listSession = mDb.sessionDao().loadAllSession()
                    for (session:Session in listSession) {
                        mDb.sessionDao().delete(session)
                    }
                    val listFinish = mDb.finishDao().loadAllFinish()
                    for (finish:Finish in listFinish) {
                        mDb.finishDao().delete(finish)
                    }
                }
                setupLogout()
            })
            .negativeText("No")
            .onNegative(MaterialDialog.SingleButtonCallback { dialog, _ -> dialog.dismiss() })
            .show()

    }

    // Maps the presenter's progress flag onto BaseActivity's dialog helpers.
    override fun showProgressDialog(show: Boolean) {
        if(show){
            showDialog()
        }else{
            hideDialog()
        }
    }

    // Called directly at the end of the confirmed logout; the result intent lets the calling
    // screen react to "wantLogout".
    override fun setupLogout() {
        Helper.logFirebaseEvent(applicationContext,"click_logout","Click Logout")
        Prefs.clear()
        // Prefs were just cleared, so this read returns Helper.getDefaultEnvi() and the
        // environment is reset to its default.
        val savedEnvi = Prefs.getString("envi",Helper.getDefaultEnvi())
        Helper.setEnvironment(savedEnvi)
        GlobalVar.getInstance().clearAll()
        Helper.showToast(applicationContext,"Berhasil Logout")
        // Written after the clear, so the badge key exists again with 0 while the launcher badge
        // is removed.
        Prefs.putInt("riliv_badge", 0)
        ShortcutBadger.removeCount(applicationContext)

        val returnIntent = Intent()
        returnIntent.putExtra("wantLogout",true)
        setResult(Activity.RESULT_OK,returnIntent)
        finish()
    }

    override fun onClick(v: View) {
        when(v.id)
        {
            R.id.btn_back -> onBackPressed()
            R.id.btn_akun_personal -> {
                startActivity(Intent(applicationContext,AkunPersonalActivity::class.java))
            }
            R.id.btn_ubah_kata_sandi -> {
                Helper.sendAmplitude(this,"lupa_password","source","ganti_password_profile")
                startActivity(Intent(applicationContext,ChangePasswordActivity::class.java))
            }
            R.id.btn_ganti_bahasa -> {
                Helper.showToast(applicationContext,"Coming soon")
            }
            R.id.btn_bantuan -> startActivity(Intent(applicationContext,BantuanActivity::class.java))
            // The stored rating is fetched by the presenter, and the answer arrives in
            // getRatingValue.
            R.id.btn_feedback -> {
                settingPresenter.getDataRating()
            }
            R.id.btn_logout -> showLogOutDialog()
            R.id.btn_notifikasi -> {
                startActivity(Intent(applicationContext,NotificationActivity::class.java))
            }
            // Started with request code 1, which onActivityResult matches to handle what this
            // screen returns.
            R.id.btn_download->{
                val intent = Intent(applicationContext,DownloadActivity::class.java)
                intent.putExtra("source","menu_setting")
                startActivityForResult(intent,1)
            }
            R.id.btn_kontak->{
                startActivity(Intent(applicationContext,BantuanLanjutActivity::class.java))
            }

        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    // Used only to build the store links in launchMarket.
    private var appPackageName = "nozero.apps1"
    // The literal "null" or a number below 4 shows the rating dialog again, e.g. "3" → dialog, "4"
    // or "5" → thank-you dialog; any other non-numeric text makes parseInt throw
    // NumberFormatException.
    override fun getRatingValue(data: String) {
        if(data=="null"){
            Helper.logFirebaseEvent(applicationContext,"click_feedback","Click Feedback")
            showRatingDialog()}
        else{
            if(Integer.parseInt(data)<4){
                Helper.logFirebaseEvent(applicationContext,"click_feedback","Click Feedback")
                showRatingDialog()
            }else{
                // The thank-you message reuses the dialog_error layout with only its detail text
                // replaced; because it is not cancelable, btnNext is the only way to close it.
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_error)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val btnNext = dialog.findViewById<Button>(R.id.btn_next)
                val tvDetail = dialog.findViewById<TextView>(R.id.tv_detail)
                tvDetail.text = Helper.toSpanned("Terima kasih kamu telah memberi rating dan feedback untuk Riliv")

                btnNext.setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()
            }

        }
    }

    private fun showRatingDialog(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_pop_up_rating_konseling)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnBeriRating = dialog.findViewById<Button>(R.id.btn_beri_rating)
        val btnNanti = dialog.findViewById<Button>(R.id.btn_ingatkan_nanti)
        val ratingBar = dialog.findViewById<SimpleRatingBar>(R.id.iv_respon)

        // Only the tint changes: a rating above 0 clears it and 0 shows the disabled colour, while
        // the click handler below checks the rating itself.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            if(rating > 0){
                btnBeriRating.backgroundTintList = null
            }else{
                btnBeriRating.backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }
        btnNanti.setOnClickListener {dialog.dismiss()}



        // A rating of 4 or 5 sends the stars with empty feedback, closes the dialog and opens the
        // store; 1 to 3 opens FeedbackActivity with the rating and leaves this dialog open; 0 does
        // nothing.
        btnBeriRating.setOnClickListener {
            val rating = ratingBar.rating
            if(rating > 0){
                if(rating > 3){
                    Helper.logFirebaseEvent(applicationContext,"rating_up_3","Rating Up 3")
                    settingPresenter.sendRating(rating,"")
                    dialog.dismiss()
                    launchMarket()
                }else{
                    Helper.logFirebaseEvent(applicationContext,"rating_under_3","Rating Under 3")
                    val b = Bundle()
                    b.putFloat("rating", rating)

                    val intent = Intent(applicationContext,FeedbackActivity::class.java)
                    intent.putExtras(b)
                    startActivity(intent)}}}
        dialog.show()}


    // The market scheme is tried first; if no app handles it, startActivity throws and the web
    // store URL is opened instead.
    private fun launchMarket() {
        val uri = Uri.parse("market://details?id=$appPackageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            startActivity(
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }

    }


    // Only the download screen's request code 1 is handled: if it returns RESULT_OK with a
    // "wantMeditasi" extra, the flag is forwarded as true to this activity's caller and the screen
    // closes. The extra's own value is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1){
            if(resultCode== Activity.RESULT_OK&&data!=null) {
                if (data.extras != null) {
                    if (data.hasExtra("wantMeditasi")) {
                        val returnIntent = Intent()
                        returnIntent.putExtra("wantMeditasi", true)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                }
            }
        }
    }

}
