/*
 * Screen where the user enters a four-character code sent by WhatsApp to confirm their number.
 * onMain builds VerifyWaUserPresenter, hooks up the buttons and the code field, and starts a
 * 180-second countdown that ends in a resend link. Typed codes go to verifyWa, and the presenter
 * answers through VerifyWaUserContract.View to clear the entry, restart the countdown or finish
 * with a result. The refreshTimer field is shared by setRefreshText and onDestroy, so at most one
 * countdown runs.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_verify_wa_user.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity

class VerifyWaUserActivity : BaseActivity(), View.OnClickListener, VerifyWaUserContract.View {

    /**
     * Set at the start of onMain; every handler below calls through it, so using it earlier would
     * throw.
     */
    private lateinit var VerifyWaUserPresenter: VerifyWaUserPresenter

    private var refreshTimer: CountDownTimer? = null

    override fun getLayout(): Int {
        return R.layout.activity_verify_wa_user
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // The activity is passed in three roles: context, view and activity.
        VerifyWaUserPresenter = VerifyWaUserPresenter(this, this, this)
        setOnClick()
        setOnChangePin()
        setRefreshText(180)

        initUI()
    }

    private fun initUI() {
        // The is_member preference picks one of two wordings for the same instruction, and the
        // second is used when the key is missing.
        if (Prefs.getBoolean("is_member", false)) {
            desc_sukses.text = "Cek WhatsApp kamu dan masukkan kode yang kamu terima di sini."
        } else {
            desc_sukses.text = "Cek WhatsApp Anda dan masukkan kode yang Anda terima di sini."
        }
    }

    private fun setOnChangePin() {
        txt_pin_entry.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Four characters submit the code right away and enable the button. Shorter or
                // longer text, or the field emptied by failedVerify, disables it.
                if (s != null && s!!.length == 4) {
                    btn_submit.setBackgroundResource(R.drawable.bg_button_secondary)
                    btn_submit.isEnabled = true
                    VerifyWaUserPresenter.verifyWa(txt_pin_entry.text.toString())
                } else {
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
        when (v?.id) {
            // The button repeats the submit the watcher makes at four characters, using the
            // current field text.
            R.id.btn_submit -> VerifyWaUserPresenter.verifyWa(txt_pin_entry.text.toString())
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun successForgot() {
        // After a resend succeeds, the countdown starts again at 180 seconds and the old entry is
        // cleared.
        setRefreshText(180)
        txt_pin_entry.text?.clear()
    }

    override fun successVerify() {
        var intent = Intent()
        // The caller receives RESULT_OK with the extra verifyWa set to true.
        intent.putExtra("verifyWa", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun failedVerify() {
        txt_pin_entry.text?.clear()
    }

    private fun setRefreshText(secondToken: Int) {
        // Cancelling the previous timer keeps a resend from running two countdowns on tv_bottom.
        refreshTimer?.cancel()
        refreshTimer = object : CountDownTimer(secondToken * 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // At 59000 ms left, minutes are 0 and seconds 59, giving 00:59; at 180000 ms the
                // text shows 03:00.
                tv_bottom.text = String.format(
                    Locale.getDefault(),
                    "Kirim ulang kode dalam %02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                )
            }

            override fun onFinish() {
                // Tapping the trailing link requests a new code
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        VerifyWaUserPresenter.forgotPassword()
                    }
                }
                val ss = SpannableString("Belum menerima kode? Kirim ulang")
                // Offset 21 is where "Kirim ulang" begins in the 32-character string, so the link
                // covers just those 11 characters.
                ss.setSpan(clickableSpan, 21, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_bottom.text = ss
                // LinkMovementMethod routes taps on tv_bottom to the ClickableSpan.
                tv_bottom.movementMethod = LinkMovementMethod.getInstance()
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling before the screen is torn down keeps timer callbacks off its views.
        refreshTimer?.cancel()
        // Clears the reference so the activity keeps no handle on the cancelled timer.
        refreshTimer = null
        super.onDestroy()
    }
}
