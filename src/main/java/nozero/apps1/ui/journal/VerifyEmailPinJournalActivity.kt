/*
 * Lets the user enter a four-digit code received by email and have it verified, with a timed
 * option to resend the email. The activity creates the presenter in onMain and gets results back
 * through the contract's View callbacks. A resent code restarts the three-minute countdown, and a
 * verified code opens ChangeForgotPinJournalActivity. A forgotPin result from that screen is
 * passed back to the caller before this screen finishes. Only one CountDownTimer is kept at a
 * time, in refreshTimer.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.pixplicity.easyprefs.library.Prefs

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_verify_email_pin_journal.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

class VerifyEmailPinJournalActivity : BaseActivity(), View.OnClickListener, VerifyEmailPinJournalContract.View {
    lateinit var verifyEmailPinJournalPresenter: VerifyEmailPinJournalPresenter
    /**
     * Holds the running countdown so that a restart or onDestroy can cancel it; otherwise an old
     * timer would keep writing to tv_bottom.
     */
    private var refreshTimer: CountDownTimer? = null

    override fun getLayout(): Int {
        return R.layout.activity_verify_email_pin_journal
    }

    override fun onMain(savedInstanceState: Bundle?) {
        verifyEmailPinJournalPresenter = VerifyEmailPinJournalPresenter(this, this, this)

        setOnClick()
        setOnChangePin()
        // Starts the countdown at once, so resending is offered only after 180 seconds.
        setRefreshText(3*60)
        initUI()
    }

    private fun initUI() {
        // Only the wording changes with the is_member flag; both texts ask the user to check their
        // email for the code.
        if (Prefs.getBoolean("is_member",false)){
            desc_sukses.text = "Yuk, cek emailmu dan masukkan kode verifikasi yang kamu terima di sini ya!"
        }else {
            desc_sukses.text = "Yuk, cek email Anda dan masukkan kode verifikasi yang Anda terima di sini ya!"
        }
    }

    private fun setOnChangePin() {
        txt_pin_entry.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reaching exactly four characters both enables the button and submits the code,
                // so pressing submit afterwards sends the same code again. Any other length
                // disables the button.
                if (s != null && s.length==4) {
                    btn_submit.setBackgroundResource(R.drawable.bg_button_secondary)
                    btn_submit.isEnabled = true
                    verifyEmailPinJournalPresenter.verifyEmail(txt_pin_entry.text.toString())
                }else {
                    btn_submit.setBackgroundResource(R.drawable.bg_button_disable)
                    btn_submit.isEnabled = false
                }
            }
        })
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_submit -> verifyEmailPinJournalPresenter.verifyEmail(txt_pin_entry.text.toString())
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show){
            showDialog()
        }else {
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun successForgot(data: AccessKeyForgot) {
        setRefreshText(3*60)
        // Clearing the field fires the TextWatcher with length 0, which disables the submit button
        // again; failedVerify relies on the same effect.
        txt_pin_entry.text?.clear()
    }

    override fun successVerify(data: AccessKeyForgot) {
        val intent = Intent(this, ChangeForgotPinJournalActivity::class.java)
        // The verified code is passed on under "oldPin", and request code 200 is matched in
        // onActivityResult.
        intent.putExtra("oldPin",txt_pin_entry.text.toString().trim())
        startActivityForResult(intent,200)
    }

    override fun failedVerify() {
        txt_pin_entry.text?.clear()
    }

    private fun setRefreshText(secondToken:Int){
        // The timer runs for secondToken seconds with one-second ticks; for example, 3*60 gives
        // 180000 ms.
        val counter = object : CountDownTimer((secondToken*1000).toLong() ,1000){
            override fun onFinish() {
                // "Kirim ulang" part of the text resends the verification email
                val link = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        verifyEmailPinJournalPresenter.forgotPassword(Helper.getDecrypt("email").toString())
                    }
                }
                val ss1= SpannableString("Belum menerima email? Kirim ulang")
                // "Belum menerima email? " is 22 characters long, so the span covers just "Kirim
                // ulang"; LinkMovementMethod makes that span respond to taps.
                ss1.setSpan(link,22, ss1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_bottom.text =ss1
                tv_bottom.movementMethod = LinkMovementMethod.getInstance()
            }

            // For example, 125000 ms left gives 2 minutes and 5 seconds, shown as 02:05.
            override fun onTick(p0: Long) {
                tv_bottom.text = String.format(Locale.getDefault(),
                    "Kirim ulang email dalam %02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(p0) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(p0) % 60
                )
            }
        }
        // Cancelling before replacing keeps a single countdown running when successForgot restarts
        // it.
        refreshTimer?.cancel()
        refreshTimer = counter
        counter.start()
    }

    override fun onDestroy() {
        refreshTimer?.cancel()
        super.onDestroy()
    }

    /**
     * This screen closes only on an OK result carrying a forgotPin extra, and it passes
     * forgotPin=true back to its caller. Any other result leaves the user here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200){
            if (resultCode == Activity.RESULT_OK){
                if (data != null) {
                    if (data.extras != null){
                        if (data.hasExtra("forgotPin")){
                            val intent = Intent()
                            intent.putExtra("forgotPin",true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
    }
}
