/*
 * Screen where the user types the 4-digit code from the recovery email, with a countdown before a
 * new email can be requested. The code goes to ForgotPasswordPresenter.getReset together with the
 * decrypted stored email. A successful check opens ResetPasswordActivity with request code 9. When
 * the countdown ends, a clickable link calls postForgot, and a successful resend restarts the
 * countdown at 180 seconds. Leaving the screen always returns RESULT_OK with the wantDaftar extra.
 */
package nozero.apps1.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_forgot_password_verify.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.utils.Helper

class ForgotPasswordVerifyActivity: BaseActivity(), View.OnClickListener, ForgotPasswordContract.View {

    /**
     * Created in onMain with this activity as both view and activity, so its callbacks drive this
     * screen.
     */
    private lateinit var forgotPresenter: ForgotPasswordPresenter

    /**
     * Length of the first countdown in seconds. It comes from the "refresh" extra when present,
     * otherwise 180.
     */
    private var refreshToken = 0

    /**
     * Holds the running countdown so that it can be cancelled before a new one starts or when the
     * screen is destroyed.
     */
    private var refreshTimer: CountDownTimer? = null

    override fun getLayout(): Int {
        return R.layout.activity_forgot_password_verify
    }

    override fun onMain(savedInstanceState: Bundle?) {
        forgotPresenter = ForgotPasswordPresenter(applicationContext, this, this)
        setOnClick()

        refreshToken = if (intent.hasExtra("refresh")) {
            intent.extras!!.getInt("refresh")
        } else 180
        setRefreshText(refreshToken)

        // Typing the fourth digit both enables the button and submits at once, so the user does
        // not have to tap submit.
        txt_pin_entry.setOnPinEnteredListener {
            if (it.length == 4) {
                btn_submit.isEnabled = true
                btn_submit.background = resources.getDrawable(R.drawable.bg_button_secondary)
                // The !! throws if Helper returns no value for forgot_email.
                forgotPresenter.getReset(it.toString(), Helper.getDecrypt("forgot_email")!!)
            } else {
                btn_submit.isEnabled = false
                btn_submit.background = resources.getDrawable(R.drawable.bg_button_disable)
            }
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_submit -> {
                // Submits whatever is currently in the PIN field. It covers a repeat attempt after
                // an automatic submit has failed.
                forgotPresenter.getReset(txt_pin_entry.text.toString(), Helper.getDecrypt("forgot_email")!!)
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    /**
     * Runs after a resend succeeds. It replaces the link with a fresh 180-second countdown.
     */
    override fun setupForgot(data: AuthResponse) {
        if (data.isSuccess) {
            setRefreshText(180)
            Helper.showToast(applicationContext, "Email berhasil dikirim")
        }
    }

    override fun setupForgotCheck(data: AuthResponse) {

    }

    override fun setupReset(data: AuthResponse) {
        if (data.isSuccess) {
            Helper.sendAmplitude(this, "verifikasi_lupa_password")
            val intent = Intent(applicationContext, ResetPasswordActivity::class.java)
            // The PIN text is read again at this point and passed on as the reset token.
            intent.putExtra("token", txt_pin_entry.text.toString())
            intent.putExtra("isForgot", true)
            // Request code 9 is matched in onActivityResult.
            startActivityForResult(intent, 9)
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The screen closes only when the reset screen returns RESULT_OK with the wantDaftar
        // extra. Any other result leaves the user here.
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                if (data.hasExtra("wantDaftar")) {
                    val intent = Intent()
                    intent.putExtra("wantDaftar", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops further ticks from writing to tv_bottom after the views are gone.
        refreshTimer?.cancel()
        refreshTimer = null
        super.onDestroy()
    }

    private fun setRefreshText(time: Int) {
        // Cancelling first keeps a single timer running. Without it, two timers would overwrite
        // tv_bottom.
        refreshTimer?.cancel()
        // Seconds are converted to milliseconds with one tick per second, so 180 gives a timer of
        // 180000 ms.
        refreshTimer = object : CountDownTimer((time * 1000).toLong(), 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // For example, 125000 ms left gives 2 minutes and 125 % 60 = 5 seconds, which
                // reads "02:05".
                val timeRemaining = String.format(
                    Locale.getDefault(),
                    "Kirim ulang email dalam %02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                )

                tv_bottom.text = timeRemaining
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // Tapping "Kirim ulang" sends the reset email again
                val resendSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The email is read again from Helper on each click, with the same !!
                        // behaviour as in the PIN listener.
                        forgotPresenter.postForgot(Helper.getDecrypt("forgot_email")!!)
                    }
                }
                val span = SpannableString("Belum menerima email? Kirim ulang")
                // Offset 22 is the length of "Belum menerima email? ", so only "Kirim ulang" is
                // clickable.
                span.setSpan(resendSpan, 22, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                tv_bottom.text = span
                // Without LinkMovementMethod, the TextView would not pass taps to the
                // ClickableSpan.
                tv_bottom.movementMethod = LinkMovementMethod.getInstance()
            }
        }.start()
    }

    /**
     * Overrides the default back behaviour. The result matches the path from the reset screen, so
     * the caller gets wantDaftar either way.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("wantDaftar", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
