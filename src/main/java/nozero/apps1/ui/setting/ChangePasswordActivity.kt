/*
 * Screen for entering a four-digit email verification code before a password reset. On open it
 * asks ForgotPasswordPresenter to send a code to the decrypted stored email. A successful send
 * (setupForgot) calls getRefresh, and that result (setupForgotCheck) wires the submit button and
 * the pin field and starts the resend countdown. A four-digit pin or a submit tap calls getReset,
 * and success opens ResetPasswordActivity with request code 9. The single refreshTimer is
 * cancelled before each new countdown and in onDestroy.
 */
package nozero.apps1.ui.setting

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.pixplicity.easyprefs.library.Prefs

import java.util.Locale
import java.util.concurrent.TimeUnit

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.ui.login.ForgotPasswordContract
import nozero.apps1.ui.login.ForgotPasswordPresenter
import nozero.apps1.ui.login.ResetPasswordActivity
import nozero.apps1.utils.Helper

class ChangePasswordActivity : BaseActivity(), View.OnClickListener, ForgotPasswordContract.View {
    /**
     * Assigned in onMain before any callback can use it.
     */
    lateinit var forgotPresenter: ForgotPasswordPresenter
    /**
     * Stays null until the first countdown starts.
     */
    private var refreshTimer: CountDownTimer? = null
    override fun getLayout(): Int {
        return R.layout.activity_change_password
    }

    override fun onMain(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        forgotPresenter = ForgotPasswordPresenter(applicationContext, this, this)
        forgotPresenter.postForgot(Helper.getDecrypt("email").toString())
        initUI()

    }

    private fun initUI() {
        // Members get the informal wording and everyone else gets the formal one.
        if (Prefs.getBoolean("is_member", false)){
            findViewById<TextView>(R.id.desc_sukses).text = "Yuk, cek emailmu dan masukkan kode verifikasi yang kamu terima di sini ya!"
        }else{
            findViewById<TextView>(R.id.desc_sukses).text =
                "Silakan cek email dan masukkan kode verifikasi yang Anda terima di sini:"
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_back -> {onBackPressed()}
            R.id.btn_submit -> {
                // Sends whatever the pin field holds, with no length check; the button is only
                // clickable after setupForgotCheck sets this listener.
                forgotPresenter.getReset(findViewById<PinEntryEditText>(R.id.txt_pin_entry).text.toString(),
                    Helper.getDecrypt("email").toString()
                )
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show){
            showDialog()
        }else{
            hideDialog()
        }
    }

    override fun setupForgot(data: AuthResponse) {
        // Only a successful send leads on to getRefresh, which later starts the countdown through
        // setupForgotCheck.
        if (data.isSuccess) {
            forgotPresenter.getRefresh(Helper.getDecrypt("email").toString())
        }
    }

    override fun setupReset(data: AuthResponse) {
        if (data.isSuccess){
            val intent = Intent(applicationContext, ResetPasswordActivity::class.java)
            intent.putExtra("isForgot", false)
            // The entered pin is passed on as "token", and isForgot is false to mark a change from
            // settings.
            intent.putExtra("token", findViewById<PinEntryEditText>(R.id.txt_pin_entry).text.toString())
            startActivityForResult(intent, 9)
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun onDestroy() {
        refreshTimer?.cancel()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the presence of "wantDaftar" is checked, not its value. This screen then always
        // returns true to its own caller and closes.
        if (requestCode ==9 && resultCode == RESULT_OK && data != null && data.extras != null && data.hasExtra("wantDaftar")){
            val intent = Intent()
            intent.putExtra("wantDaftar", true)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun setupForgotCheck(data: AuthResponse) {
        Helper.showToast(applicationContext, "Email berhasil dikirim")
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        // 180 seconds applies when the response has no data. When data is present, a second
        // countdown starts with its refresh value and replaces the first one on tv_bottom.
        setRefreshText(180)
        data.data?.let {
            setRefreshText(it.refresh)
        }
        findViewById<PinEntryEditText>(R.id.txt_pin_entry).setOnPinEnteredListener {
            // A full four-digit pin enables the button and also submits at once, without waiting
            // for a tap.
            if (it.length == 4) {
                findViewById<Button>(R.id.btn_submit).isEnabled = true
                findViewById<Button>(R.id.btn_submit).background =
                    resources.getDrawable(R.drawable.bg_button_secondary)
                forgotPresenter.getReset(it.toString(), Helper.getDecrypt("email").toString())
            }else{
                findViewById<Button>(R.id.btn_submit).isEnabled = false
                findViewById<Button>(R.id.btn_submit).background =
                    resources.getDrawable(R.drawable.bg_button_disable)
            }
        }
    }


    /**
     * Cancelling first keeps only one countdown writing to tv_bottom.
     */
    private fun setRefreshText(second: Int) {
        refreshTimer?.cancel()
        // The countdown runs in milliseconds with one tick per second; for example, 180 gives
        // 180000 ms.
        refreshTimer = object : CountDownTimer((second * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Minutes and seconds are each taken modulo 60; for example, 125000 ms shows as
                // "02:05".
                findViewById<TextView>(R.id.tv_bottom).text =
                    String.format(
                        Locale.getDefault(),
                        "Kirim ulang email dalam %02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                    )
            }

            override fun onFinish() {
                // tapping "Kirim ulang" asks for a new verification email
                val span1: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // Calls postForgot again, the same request onMain makes, so a successful
                        // resend leads back through setupForgot to a new countdown.
                        forgotPresenter.postForgot(Helper.getDecrypt("email").toString())
                    }
                }
                var spanValue: SpannableString =
                    SpannableString("Belum menerima email? Kirim ulang")
                // Index 22 is just past "Belum menerima email? ", so only "Kirim ulang" is
                // clickable.
                spanValue.setSpan(span1, 22, spanValue.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_bottom).setText(spanValue)
                // Without LinkMovementMethod, the TextView would not pass taps to the
                // ClickableSpan.
                findViewById<TextView>(R.id.tv_bottom).movementMethod =
                    LinkMovementMethod.getInstance()
            }
        }.start()
    }
}
