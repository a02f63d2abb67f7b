/*
 * Runs a screen where the user enters the current six-digit security code on an on-screen keypad
 * before changing it. Keypad taps add or remove digits in et_input_pin. Its text watcher sends the
 * full six-digit string to the presenter. The presenter's contract callbacks then either open
 * ChangePinJournalActivity with the old code, show the error state, or open
 * VerifyEmailPinJournalActivity after a forgot request. Both child screens use request code 200,
 * and a RESULT_OK reply carrying changePin is passed up to this screen's caller before it
 * finishes.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import com.pixplicity.easyprefs.library.Prefs

import kotlinx.android.synthetic.main.activity_input_pin_journal.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

class VerifyOldPinJournalActivity : BaseActivity(), View.OnClickListener,
    VerifyOldPinJournalContract.View {

    /**
     * Created in onMain before the click and text listeners are set, since both call into it; as a
     * lateinit, reading it any earlier throws.
     */
    private lateinit var verifyOldPinJournalPresenter: VerifyOldPinJournalPresenter

    override fun getLayout(): Int = R.layout.activity_input_pin_journal

    override fun onMain(savedInstanceState: Bundle?) {
        verifyOldPinJournalPresenter = VerifyOldPinJournalPresenter(this, this,this)
        setOnClick()
        setOnChangePin()

        tv_header.text = "Ubah Kode Keamanan"
        tv_title_input_pin.text = "Masukkan Kode Keamanan Saat Ini"


        initUI()
    }

    private fun initUI() {
        // A missing preference reads as false, so anyone not flagged as a member gets the formal
        // wording.
        if (Prefs.getBoolean("is_member", false)) {
            tv_forgot_pin.text = "Lupa kode keamananmu?"
        } else {
            tv_forgot_pin.text = "Lupa kode keamanan Anda?"
        }
    }

    private fun setOnChangePin() {
        et_input_pin.requestFocus()
        // Keeps the system keyboard from appearing, so digits come from the keypad views.
        et_input_pin.showSoftInputOnFocus = false
        et_input_pin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Every edit first clears a previous failure's red lines and message, so the error
                // shows only until the next tap.
                et_input_pin.setPinLineColors(
                    ContextCompat.getColorStateList(
                        applicationContext,
                        R.color.bg_pin_journal
                    )
                )
                view_failed_pin.visibility = View.GONE


                // A full six-digit PIN was set; verify it
                if (count == 6) {
                    // Keypad taps call setText, which replaces the whole text, so count equals the
                    // new length: going from "12345" to "123456" gives count 6 and runs the check,
                    // while deleting back to five gives 5.
                    verifyOldPinJournalPresenter.checkPin(s.toString())
                }

            }
        })
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)

        tv_forgot_pin.setOnClickListener(this)

        tv_pin_1.setOnClickListener(this)
        tv_pin_2.setOnClickListener(this)
        tv_pin_3.setOnClickListener(this)
        tv_pin_4.setOnClickListener(this)
        tv_pin_5.setOnClickListener(this)
        tv_pin_6.setOnClickListener(this)
        tv_pin_7.setOnClickListener(this)
        tv_pin_8.setOnClickListener(this)
        tv_pin_9.setOnClickListener(this)
        tv_pin_0.setOnClickListener(this)
        tv_pin_delete.setOnClickListener(this)

    }

    /**
     * Every branch that edits the PIN goes through setText, which is what lets the watcher see the
     * full new length in count.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.tv_forgot_pin -> {
                verifyOldPinJournalPresenter.forgotPassword(Helper.getDecrypt("email").toString())
            }
            R.id.tv_pin_1 -> {
                et_input_pin.setText("${et_input_pin.text}1")
            }

            R.id.tv_pin_2 -> {
                et_input_pin.setText("${et_input_pin.text}2")
            }

            R.id.tv_pin_3 -> {
                et_input_pin.setText("${et_input_pin.text}3")
            }

            R.id.tv_pin_4 -> {
                et_input_pin.setText("${et_input_pin.text}4")
            }

            R.id.tv_pin_5 -> {
                et_input_pin.setText("${et_input_pin.text}5")
            }

            R.id.tv_pin_6 -> {
                et_input_pin.setText("${et_input_pin.text}6")
            }

            R.id.tv_pin_7 -> {
                et_input_pin.setText("${et_input_pin.text}7")
            }

            R.id.tv_pin_8 -> {
                et_input_pin.setText("${et_input_pin.text}8")
            }

            R.id.tv_pin_9 -> {
                et_input_pin.setText("${et_input_pin.text}9")
            }

            R.id.tv_pin_0 -> {
                et_input_pin.setText("${et_input_pin.text}0")
            }

            R.id.tv_pin_delete -> {
                var pin = "${et_input_pin.text}"
                // Empty text is left as it is, but setText still runs, so the watcher fires and
                // clears any error display.
                if (pin.count() > 0) {
                    pin = pin.dropLast(1)
                }
                et_input_pin.setText(pin)
            }
        }

    }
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

    override fun successCheckPin(data: AccessKey) {
        val intent = Intent(this, ChangePinJournalActivity::class.java)
        // The PIN is read before the clear below; swapping the two lines would send an empty
        // oldPin.
        intent.putExtra("oldPin", et_input_pin.text.toString().trim())
        startActivityForResult(intent, 200)
        // Clearing also fires the watcher with count 0, resetting the line colours and hiding the
        // failure view.
        et_input_pin.text?.clear()
    }

    override fun failedCheckPin() {
        et_input_pin.setPinLineColors(
            ContextCompat.getColorStateList(
                applicationContext,
                R.color.custom_red_main
            )
        )
        view_failed_pin.visibility = View.VISIBLE
    }

    override fun successForgot(data: AccessKeyForgot, email: String) {
        val intent = Intent(this, VerifyEmailPinJournalActivity::class.java)
        intent.putExtra("email", email)
        startActivityForResult(intent, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a child that returns RESULT_OK with changePin ends this screen; a cancel or a
        // missing extra leaves the user here to try again.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null && data.extras != null && data.hasExtra(
                "changePin"
            )
        ) {
            // Passes the same changePin flag on, so this screen's own caller learns the code was
            // changed.
            val intent = Intent()
            intent.putExtra("changePin", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
