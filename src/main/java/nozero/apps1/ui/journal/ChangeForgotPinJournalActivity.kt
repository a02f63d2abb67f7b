/*
 * Lets the user set a new six-digit journal PIN after forgetting the old one, using an on-screen
 * digit keypad instead of the system keyboard. onMain builds the presenter with this activity as
 * context, view and activity, then wires the click handlers and the text watcher. Keypad taps
 * rebuild the text of et_set_pin, and the watcher enables the save button only at six digits.
 * Saving hands the old PIN from the launching intent and the new one to the presenter, which calls
 * back into showProgressDialog, showInternetDialog or successChangePin.
 */
package nozero.apps1.ui.journal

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
import android.widget.TextView

import com.pixplicity.easyprefs.library.Prefs

import kotlinx.android.synthetic.main.activity_change_forgot_pin_journal.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.accesskey.AccessKeyForgot
import nozero.apps1.utils.Helper

class ChangeForgotPinJournalActivity : BaseActivity(), View.OnClickListener, ChangeForgotPinJournalContract.View{

    private lateinit var changeForgotPinJournalPresenter : ChangeForgotPinJournalPresenter

    override fun getLayout(): Int = R.layout.activity_change_forgot_pin_journal

    override fun onMain(savedInstanceState: Bundle?) {
        changeForgotPinJournalPresenter =
            ChangeForgotPinJournalPresenter(
                this,
                this,
                this
            )

        setOnClick()
        setOnChangePin()
    }

    /**
     * Starts with save disabled so an empty field can't be submitted.
     */
    private fun setOnChangePin() {
        btn_save.setBackgroundResource(R.drawable.bg_button_disable)
        btn_save.isEnabled = false

        et_set_pin.requestFocus()
        // Keeps the system keyboard from opening, so digits arrive only through the keypad views
        // below.
        et_set_pin.showSoftInputOnFocus = false

        et_set_pin.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int) {

            }

            // Every keypad tap replaces the whole text with setText, so count is the full new
            // length. For example, "12345" plus a tap on 6 gives count 6 and enables save, while a
            // delete back to five digits gives count 5 and disables it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count == 6){
                    btn_save.setBackgroundResource(R.drawable.bg_button_secondary)
                    btn_save.isEnabled = true
                }else{
                    btn_save.setBackgroundResource(R.drawable.bg_button_disable)
                    btn_save.isEnabled = false
                }
            }
        })
    }

    /**
     * The activity is the one shared listener for every button and keypad view, and onClick tells
     * them apart by view id.
     */
    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_save.setOnClickListener(this)

        tv_show_pin.setOnClickListener(this)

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

    override fun onClick(v: View?) {
        when {
            v?.id==R.id.btn_save -> {
                // The old PIN comes from the "oldPin" extra of the launching intent. The new PIN
                // is whatever the keypad built, which the watcher ensures is six characters when
                // save is enabled.
                changeForgotPinJournalPresenter.changePin(
                    intent.getStringExtra("oldPin").toString(),
                    et_set_pin.text.toString()
                )
            }

            v?.id==R.id.btn_back -> {
                onBackPressed()
            }

            v?.id==R.id.tv_show_pin -> {
                // The label and the input type flip together: plain numeric input switches to the
                // numeric password variation and back, and the label changes to offer the opposite
                // action.
                if (et_set_pin.inputType==InputType.TYPE_CLASS_NUMBER){
                    tv_show_pin.text = "Tampilkan Kode"
                    et_set_pin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                }else{
                    tv_show_pin.text = "Sembunyikan Kode"
                    et_set_pin.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }

            v?.id==R.id.tv_pin_1 -> {
                // Appends a digit by setting the whole text again, which makes the watcher
                // re-check the length.
                et_set_pin.setText("${et_set_pin.text}1")
            }
            v?.id==R.id.tv_pin_2 -> {
                et_set_pin.setText("${et_set_pin.text}2")
            }
            v?.id==R.id.tv_pin_3 -> {
                et_set_pin.setText("${et_set_pin.text}3")
            }
            v?.id==R.id.tv_pin_4 -> {
                et_set_pin.setText("${et_set_pin.text}4")
            }
            v?.id==R.id.tv_pin_5 -> {
                et_set_pin.setText("${et_set_pin.text}5")
            }
            v?.id==R.id.tv_pin_6 -> {
                et_set_pin.setText("${et_set_pin.text}6")
            }
            v?.id==R.id.tv_pin_7 -> {
                et_set_pin.setText("${et_set_pin.text}7")
            }
            v?.id==R.id.tv_pin_8 -> {
                et_set_pin.setText("${et_set_pin.text}8")
            }
            v?.id==R.id.tv_pin_9 -> {
                et_set_pin.setText("${et_set_pin.text}9")
            }
            v?.id==R.id.tv_pin_0 -> {
                et_set_pin.setText("${et_set_pin.text}0")
            }
            v?.id==R.id.tv_pin_delete -> {
                var data = et_set_pin.text.toString()
                // The emptiness check keeps a delete on an empty field from failing. setText still
                // runs, so the watcher sees a count of 0 and keeps save disabled.
                if (data.isNotEmpty()){
                    data = data.dropLast(1)
                }
                et_set_pin.setText("$data")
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

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Shows a non-cancelable confirmation built from the shared yes/no layout, with its second
     * button hidden, so the only way out is the OK button.
     */
    override fun successChangePin(data: AccessKeyForgot) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivHeader                        = dialog.findViewById<ImageView>(R.id.iv_header)
        val tvTitle                         = dialog.findViewById<TextView>(R.id.tv_title)
        val tvDesc                          = dialog.findViewById<TextView>(R.id.tv_desc)
        val btnOK                           = dialog.findViewById<Button>(R.id.btn_yes)
        val btnBatal                        = dialog.findViewById<Button>(R.id.btn_no)

        ivHeader.visibility                 = View.VISIBLE
        btnBatal.visibility                 = View.GONE

        ivHeader.setImageResource(R.drawable.ic_pin_journal_success)
        btnOK.text                          = "Oke"
        tvTitle.text                        = "Berhasil Membuat Kode Keamanan Terbaru!"
        // The description text depends on the stored "is_member" flag, which defaults to false
        // when unset.
        if (Prefs.getBoolean("is_member", false)){
            tvDesc.text                     = "Gunakan kode ini untuk kembali membuka Catatan Journal kamu, ya"
        }else{
            tvDesc.text                     = "Gunakan kode ini untuk kembali membuka Catatan Journal Anda, ya"
        }

        // OK logs an analytics event, then returns RESULT_OK with forgotPin=true to the caller and
        // closes this screen.
        btnOK.setOnClickListener {
            Helper.sendAmplitude(
                this,
                "success_save_keamanan",
                "status",
                "forget"
            )
            dialog.dismiss()
            val intent = Intent()
            intent.putExtra("forgotPin", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        dialog.show()
    }
}
