/*
 * Lets the user replace the journal security code. An on-screen digit pad builds the new code in a
 * PIN field, and the save button is enabled only while the last text change left six characters.
 * Saving sends the old and new codes to ChangePinJournalPresenter, which reports back through the
 * ChangePinJournalContract.View methods: a progress dialog, a connection dialog, or
 * successChangePin. The success dialog returns RESULT_OK with a changePin flag to the caller. The
 * old code arrives as the oldPin intent extra and is read once in onMain.
 */
package nozero.apps1.ui.journal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

class ChangePinJournalActivity : BaseActivity(), View.OnClickListener, ChangePinJournalContract.View {

    /**
     * Created in onMain before any click listener is set, so the save branch of onClick can rely
     * on it. This activity serves as its context, its view and its activity.
     */
    private lateinit var changePinJournalPresenter : ChangePinJournalPresenter
    /**
     * Current code passed in by the caller. Save compares the new entry against it and sends both
     * values to the presenter.
     */
    private var oldPin = ""

    override fun getLayout(): Int {
        return R.layout.activity_set_pin_journal
    }

    override fun onMain(savedInstanceState: Bundle?) {

        oldPin = intent.getStringExtra("oldPin").toString()

        Helper.sendAmplitude(this, "view_ubah_kode_keamanan")

        changePinJournalPresenter = ChangePinJournalPresenter(this, this, this)

        setOnClick()
        setOnChangePin()

    }

    private fun setOnChangePin() {
        findViewById<TextView>(R.id.tv_title_set_pin).text = "Buat Kode Keamanan Baru"
        findViewById<Button>(R.id.btn_save).text = "Simpan Perubahan"

        // The button starts disabled with the disabled background, and only the text watcher below
        // turns it on.
        findViewById<Button>(R.id.btn_save).setBackgroundResource(R.drawable.bg_button_disable)
        findViewById<Button>(R.id.btn_save).isEnabled = false
        // The system keyboard is suppressed, so the digit views handled in onClick are the way
        // input reaches this field.
        findViewById<PinEntryEditText>(R.id.et_set_pin).showSoftInputOnFocus = false
        findViewById<PinEntryEditText>(R.id.et_set_pin).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each keypad press and each delete calls setText with the whole string, so count
            // equals the new total length. Appending the sixth digit to 12345 gives count 6 and
            // enables save, and deleting back to 12345 gives count 5 and disables it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count == 6){
                    findViewById<Button>(R.id.btn_save).setBackgroundResource(R.drawable.bg_button_secondary)
                    findViewById<Button>(R.id.btn_save).isEnabled = true
                }else{
                    findViewById<Button>(R.id.btn_save).setBackgroundResource(R.drawable.bg_button_disable)
                    findViewById<Button>(R.id.btn_save).isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * All these views share one listener, this activity, and onClick tells them apart by view id.
     */
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_show_pin).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_4).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_5).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_6).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_7).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_8).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_9).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_pin_0).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_pin_delete).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_save ->{
                // A new code equal to the old one is rejected locally with a toast, so no request
                // is sent for it.
                if (oldPin == findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString()){
                    Helper.showToast(applicationContext, "Kode Keamanan Baru tidak boleh sama dengan Kode Keamanan Lama")
                }else{
                    changePinJournalPresenter.changePin(oldPin, findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString())
                }
            }
            R.id.btn_back ->{
                onBackPressed()
            }
            R.id.tv_show_pin ->{
                // The field's inputType holds the toggle state. Plain number means the code is
                // visible, so this switches to the password variation and changes the label; any
                // other type switches back to plain number.
                if (findViewById<PinEntryEditText>(R.id.et_set_pin).inputType == InputType.TYPE_CLASS_NUMBER){
                    findViewById<TextView>(R.id.tv_show_pin).text = "Tampilkan Kode"
                    findViewById<PinEntryEditText>(R.id.et_set_pin).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                }else{
                    findViewById<TextView>(R.id.tv_show_pin).text = "Sembunyikan Kode"
                    findViewById<PinEntryEditText>(R.id.et_set_pin).inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
            // Each digit branch rebuilds the field text by appending its digit and calling
            // setText, which also fires the length watcher.
            R.id.tv_pin_1 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "1")
            }
            R.id.tv_pin_2 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "2")
            }
            R.id.tv_pin_3 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "3")
            }
            R.id.tv_pin_4 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "4")
            }
            R.id.tv_pin_5 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "5")
            }
            R.id.tv_pin_6 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "6")
            }
            R.id.tv_pin_7 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "7")
            }
            R.id.tv_pin_8 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "8")
            }
            R.id.tv_pin_9 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "9")
            }
            R.id.tv_pin_0 ->{
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString() + "0")
            }
            R.id.tv_pin_delete ->{
                // Removes the last character. On an empty field, the empty string is set back
                // unchanged.
                var sendString: String = findViewById<PinEntryEditText>(R.id.et_set_pin).text.toString()
                if (sendString.isNotEmpty()) {
                    sendString = sendString.substring(0, sendString.length - 1)
                }
                findViewById<PinEntryEditText>(R.id.et_set_pin).setText(sendString)
            }

        }
    }

    /**
     * Maps the presenter's show flag onto the base activity's dialog helpers.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    /**
     * Called by the presenter when the request fails outright, before any HTTP response arrives.
     */
    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    @SuppressLint("SetTextI18n")
    override fun successChangePin(data: AccessKeyForgot) {
        // The success dialog cannot be cancelled by back or outside taps, and the no button is
        // hidden, so the yes button is the only way out.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        val iv_icon: ImageView = dialog.findViewById(R.id.iv_header)
        val tv_title: TextView = dialog.findViewById(R.id.tv_title)
        val tv_subtitle: TextView = dialog.findViewById(R.id.tv_desc)
        val btn_yes: Button = dialog.findViewById(R.id.btn_yes)
        val btn_no: Button = dialog.findViewById(R.id.btn_no)
        iv_icon.visibility = View.VISIBLE
        btn_no.visibility = View.GONE

        iv_icon.setImageResource(R.drawable.ic_pin_journal_success)

        btn_yes.text = "Oke"
        tv_title.text = "Berhasil Mengubah Kode Keamanan Journal!"
        // The subtitle wording depends on the is_member preference, and falls back to the
        // non-member text when the preference is absent.
        if (Prefs.getBoolean("is_member", false)){
            tv_subtitle.text = "Gunakan kode ini untuk membuka Catatan Journal kamu, ya"
        }else{
            tv_subtitle.text = "Gunakan kode ini untuk membuka Catatan Journal Anda, ya"
        }

        // Closing the dialog logs the edit event, then returns RESULT_OK with changePin set to
        // true and finishes, handing the result to the starting activity.
        btn_yes.setOnClickListener {
            Helper.sendAmplitude(this, "success_save_keamanan", "status","edit")
            dialog.dismiss()
            val i = Intent()
            i.putExtra("changePin", true)
            this.setResult(Activity.RESULT_OK, i)
            finish()
        }
        dialog.show()
    }

}
