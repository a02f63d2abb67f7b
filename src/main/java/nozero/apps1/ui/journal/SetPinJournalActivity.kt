/*
 * Lets the user create a six-digit security code for the journal with an on-screen keypad. Each
 * key press rebuilds the whole text of et_set_pin, and the text watcher enables save only at
 * exactly six digits. Save passes the code to SetPinJournalPresenter, which reports back through
 * the progress, internet and success callbacks. On success, a dialog returns the resulting
 * AccessKey.Data to the caller under the key setPin with RESULT_OK.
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

import kotlinx.android.synthetic.main.activity_set_pin_journal.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.utils.Helper

class SetPinJournalActivity : BaseActivity(), View.OnClickListener, SetPinJournalContract.View {

    override fun getLayout(): Int {
        return R.layout.activity_set_pin_journal
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.sendAmplitude(this, "view_buat_kode_keamanan")
        // The presenter is assigned before any listener is attached, so a click on save never
        // reaches the lateinit field before it is set.
        setPinJournalPresenter = SetPinJournalPresenter(this, this, this)
        setOnClick()
        setOnChangePin()
        initUI()
    }

    private fun initUI(){
        // The is_member preference only chooses which wording the title uses.
        if (Prefs.getBoolean("is_member", false)){
            tv_title_set_pin.text = "Buat Kode Keamanan Kamu"
        } else {
            tv_title_set_pin.text = "Buat Kode Keamanan Anda"
        }
    }

    private fun setOnChangePin() {
        // Save starts disabled and stays disabled until the watcher sees six digits.
        btn_save.setBackgroundResource(R.drawable.bg_button_disable)
        btn_save.isEnabled = false

        et_set_pin.requestFocus()
        // The system keyboard is kept hidden, so digits can be entered only through the keypad
        // views wired up below.
        et_set_pin.setShowSoftInputOnFocus(false)
        et_set_pin.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keypad change calls setText with the full string, so count equals the new
                // length. For example, 12345 plus 6 gives count 6 and enables save. Deleting back
                // to 12345 gives count 5 and disables it again.
                if (count == 6) {
                    btn_save.setBackgroundResource(R.drawable.bg_button_secondary)
                    btn_save.isEnabled = true
                } else {
                    btn_save.setBackgroundResource(R.drawable.bg_button_disable)
                    btn_save.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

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
        when (v?.id) {
            R.id.btn_save ->{
                setPinJournalPresenter.setPin(et_set_pin.text.toString())
            }
            R.id.btn_back ->{
                onBackPressed()
            }
            // Only an exact plain-number input type counts as visible. Any other type, including
            // the masked one, switches to plain digits, and the label always names the next
            // action.
            R.id.tv_show_pin -> {
                // Toggle between plain and masked digits
                if (et_set_pin.inputType == InputType.TYPE_CLASS_NUMBER){
                    tv_show_pin.text = "Tampilkan Kode"
                    et_set_pin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                } else {
                    tv_show_pin.text = "Sembunyikan Kode"
                    et_set_pin.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }
            R.id.tv_pin_1 ->{
                // Each digit key appends to the current text and replaces the whole content, which
                // is what keeps the count check in the watcher valid.
                et_set_pin.setText(et_set_pin.text.toString() + "1")
            }
            R.id.tv_pin_2 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "2")
            }
            R.id.tv_pin_3 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "3")
            }
            R.id.tv_pin_4 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "4")
            }
            R.id.tv_pin_5 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "5")
            }
            R.id.tv_pin_6 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "6")
            }
            R.id.tv_pin_7 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "7")
            }
            R.id.tv_pin_8 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "8")
            }
            R.id.tv_pin_9 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "9")
            }
            R.id.tv_pin_0 ->{
                et_set_pin.setText(et_set_pin.text.toString() + "0")
            }
            R.id.tv_pin_delete ->{
                val str = et_set_pin.text.toString()
                // Delete on an empty field leaves it empty. It still fires the watcher with count
                // 0, so save stays disabled.
                val newStr = if (str.isNotEmpty()){
                    str.dropLast(1)
                } else {
                    str
                }

                et_set_pin.setText(newStr)
                et_set_pin.isSelected = true
            }
        }
    }

    /**
     * Set in onMain; any use before onMain runs throws.
     */
    private lateinit var setPinJournalPresenter: SetPinJournalPresenter

    override fun showProgressDialog(isNeedToShow: Boolean) {
        if (isNeedToShow) {
            showDialog()
        } else {

            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * The dialog cannot be cancelled, so its yes button is the only way to close it and return the
     * data.
     */
    override fun successSetPin(data: AccessKey.Data)    {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
        // A transparent window background lets the dialog layout draw its own shape.
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        val ivHeader = dialog.findViewById<ImageView>(R.id.iv_header)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        val tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)
        val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.btn_no)

        ivHeader.visibility = View.VISIBLE
        // The no button is hidden, so the dialog only acknowledges the success.
        btnNo.visibility = View.GONE
        ivHeader.setImageResource(R.drawable.ic_pin_journal_success)
        btnYes.text = "Oke"
        tvTitle.text = "Berhasil Membuat Kode Keamanan Journal!"
        if (Prefs.getBoolean("is_member", false)){
            tvDesc.text = "Kode ini akan kamu gunakan setiap ingin membuka catatan journal kamu"
        } else {
            tvDesc.text = "Kode ini akan Anda gunakan setiap ingin membuka catatan journal Anda"
        }

        // Logs the analytics event, then closes the dialog and finishes the screen with the new
        // key as its result.
        btnYes.setOnClickListener {
            Helper.sendAmplitude(this, "success_save_keamanan", "status", "new")
            dialog.dismiss()
            val intent = Intent()
            intent.putExtra("setPin", data)
            setResult(Activity.RESULT_OK, intent)
            this.finish()
        }

        dialog.show()
    }
}
