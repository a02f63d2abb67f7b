/*
 * Lets the user type a six-digit PIN on an on-screen keypad to open the journal history. Keypad
 * taps rewrite the PIN field, and its text watcher clears any failure state and passes a complete
 * PIN to the presenter. The presenter answers with successCheckPin, which opens the history with
 * the returned key data, or with failedCheckPin, which marks the field red. The forgot link
 * requests a reset for the decrypted stored email and then moves on to email verification.
 */
package nozero.apps1.ui.journal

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

class InputPinJournalActivity : BaseActivity(), View.OnClickListener, InputPinJournalContract.View{
	override fun getLayout(): Int {
		return R.layout.activity_input_pin_journal

	}

	private lateinit var inputPinJournalPresenter: InputPinJournalPresenter

	override fun onMain(savedInstanceState: Bundle?) {
		inputPinJournalPresenter = InputPinJournalPresenter(this, this, this)

		setOnClick()
		setOnChangePin()
		initUI()
	}

	private fun initUI(){
		// The is_member flag only chooses between two wordings of the forgot-PIN label.
		if (Prefs.getBoolean("is_member", false)){
			tv_forgot_pin.text = "Lupa kode keamananmu?"
		}else{
			tv_forgot_pin.text = "Lupa kode keamanan Anda?"
		}
	}

	private fun setOnChangePin() {
		et_input_pin.requestFocus()
		// The system keyboard is kept hidden because digits come from the keypad views.
		et_input_pin.setShowSoftInputOnFocus(false)
		et_input_pin.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {

			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				et_input_pin.setPinLineColors(
					ContextCompat.getColorStateList(
						applicationContext,
						R.color.bg_pin_journal
					)
				)
				view_failed_pin.visibility = View.GONE
				// setText replaces the whole text, so count is the new length: typing the sixth
				// digit gives start 0, before 5, count 6 and triggers the check, while deleting
				// back to five gives count 5 and does not.
				if(count == 6){
					inputPinJournalPresenter.checkPin(s.toString())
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

	private fun appendDigit(digit: String) {
		val current = et_input_pin.text.toString()
		// Nothing caps the length here, and a seventh digit makes count 7, so no further check
		// runs.
		et_input_pin.setText(current + digit)
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.btn_back -> {
				onBackPressed()
			}
			R.id.tv_forgot_pin -> {
				inputPinJournalPresenter.forgotPassword(Helper.getDecrypt("email").toString())
			}
			R.id.tv_pin_1 -> appendDigit("1")
			R.id.tv_pin_2 -> appendDigit("2")
			R.id.tv_pin_3 -> appendDigit("3")
			R.id.tv_pin_4 -> appendDigit("4")
			R.id.tv_pin_5 -> appendDigit("5")
			R.id.tv_pin_6 -> appendDigit("6")
			R.id.tv_pin_7 -> appendDigit("7")
			R.id.tv_pin_8 -> appendDigit("8")
			R.id.tv_pin_9 -> appendDigit("9")
			R.id.tv_pin_0 -> appendDigit("0")
			R.id.tv_pin_delete -> {
				val currentText = et_input_pin.text.toString()
				// Delete on an empty field rewrites it unchanged.
				val newText = if (currentText.isNotEmpty()) currentText.dropLast(1) else currentText
				et_input_pin.setText(newText)
			}

		}
	}

	override fun showProgressDialog(show: Boolean) {
		if(show){
			showDialog()
		}else{
			hideDialog()
		}
	}

	override fun showInternetDialog() {
		showConnectionFailedDialog()
	}

	override fun successCheckPin(data: AccessKey) {
		// The PIN screen finishes before the history screen starts, so going back from history
		// does not return here.
		finish()
		Helper.sendAmplitude(this, "click_history_journal")
		val intent = Intent(this, HistoryJournalActivity::class.java)
		intent.putExtra("dataPin", data.data)
		startActivityForResult(intent,1)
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

	override fun successForgot(data: AccessKeyForgot,email: String) {
		// The entered PIN is cleared before leaving for email verification.
		et_input_pin.text?.clear()
		val intent = Intent(this, VerifyEmailPinJournalActivity::class.java)
        intent.putExtra("email", email)
		startActivityForResult(intent, 200)
	}
}
