/*
 * Drives the set-new-password screen: the user types a password twice, and text watchers rerun the
 * validation on each keystroke, updating two error labels and the save button's background.
 * Tapping save validates again, then passes the intent's token, the password and the isForgot flag
 * to ResetPasswordPresenter. The presenter reports back through the ResetPasswordContract.View
 * callbacks here. A successful reset finishes the activity with RESULT_OK. Two layout taps toggle
 * whether each field shows plain text or asterisks.
 */
package nozero.apps1.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.utils.Helper

class ResetPasswordActivity : BaseActivity(), View.OnClickListener, ResetPasswordContract.View {

    private lateinit var resetPresenter : ResetPasswordPresenter
    /**
     * True while et_password is masked; each tap on pass_layout flips it. isHide2 does the same
     * for the confirm field and pass_layout2.
     */
    private var isHide : Boolean = true
    private var isHide2 : Boolean = true
    /**
     * Read once at startup. It selects the success toast here and, in the presenter, which stored
     * email is sent.
     */
    private var isForgot : Boolean = true

    override fun getLayout(): Int {
        return R.layout.activity_reset_password
    }

    override fun onMain(savedInstanceState: Bundle?) {

        // Requires the launching intent to carry extras, or this throws. If the extras lack the
        // isForgot key, it reads as false.
        isForgot = intent.extras?.getBoolean("isForgot")!!

        // This activity is passed both as the contract view and as the Activity the presenter uses
        // for error dialogs.
        resetPresenter = ResetPasswordPresenter(applicationContext, this, this)

        // All four views share this activity as listener, so onClick tells them apart by view id.
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.pass_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.pass_layout2).setOnClickListener(this)

        Helper.logFirebaseEvent(applicationContext, "view_reset_password", "View Reset Password")

        initEditText()
        initUI()
    }


    private fun initUI(){

        // The is_member preference picks one of two wordings of the same header. The same
        // preference chooses the wording of the error messages in isValidate.
        if(Prefs.getBoolean("is_member", false)){
            findViewById<TextView>(R.id.tv_header_reset_password).text = "Masukkan Password Baru Kamu di Sini:"
        } else{
            findViewById<TextView>(R.id.tv_header_reset_password).text = "Masukkan Password Baru Anda di Sini:"
        }
    }


    private fun initEditText(){
        findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Validates on every change to either field so the error labels follow the typing. The
            // Boolean result is ignored here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null){
                    isValidate()
                }
            }
        })

        findViewById<EditText>(R.id.et_password_confirm).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s != null){
                    isValidate()
                }
            }
        })
    }


    /**
     * Checks run in a fixed order and only the first failure is shown. For example, password "abc"
     * with an empty confirm field shows tv_error2 with the confirmation prompt. Password "abc"
     * with confirm "abd" shows the mismatch text. Matching non-empty values hide both labels and
     * return true.
     */
    private fun isValidate() : Boolean{

        var isValid = false

        if(Helper.isEmptyEditText(findViewById(R.id.et_password))){
            findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error).text = "Kolom password tidak boleh kosong"
            findViewById<TextView>(R.id.tv_error2).visibility = View.GONE
            // Only the background changes to the disabled look; the button still receives clicks.
            // That is why onClick calls isValidate again before submitting.
            findViewById<Button>(R.id.btn_save).background = resources.getDrawable(R.drawable.bg_button_disable)
        } else if(Helper.isEmptyEditText(findViewById(R.id.et_password_confirm))){
            findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            findViewById<TextView>(R.id.tv_error2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error2).text = if(Prefs.getBoolean("is_member", false)) "Isi kembali passwordmu di sini untuk konfirmasi" else "Isi kembali password Anda di sini untuk konfirmasi"
            findViewById<Button>(R.id.btn_save).background = resources.getDrawable(R.drawable.bg_button_disable)
        } else if(Helper.getTextEditText(findViewById(R.id.et_password)) != Helper.getTextEditText(findViewById(R.id.et_password_confirm))){
            findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            findViewById<TextView>(R.id.tv_error2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_error2).text = if(Prefs.getBoolean("is_member", false)) "Password yang kamu masukkan harus sama" else "Password yang Anda masukkan harus sama"
            findViewById<Button>(R.id.btn_save).background = resources.getDrawable(R.drawable.bg_button_disable)
        } else{
            findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            findViewById<TextView>(R.id.tv_error2).visibility = View.GONE
            // The secondary background marks the button as ready; this is the only branch that
            // returns true.
            findViewById<Button>(R.id.btn_save).background = resources.getDrawable(R.drawable.bg_button_secondary)
            isValid = true
        }

        return isValid
    }


    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btn_save -> {
                // Re-validating here guards the submit, since the button's disabled look does not
                // block taps.
                if(isValidate()){
                    // The token comes from the launching intent. The password is sent once; the
                    // presenter reuses it as the confirmation value.
                    resetPresenter.postReset(intent.extras?.getString("token").toString(),
                        Helper.getTextEditText(findViewById(R.id.et_password)),
                        isForgot)
                }
            }

            R.id.pass_layout -> {

                if(isHide){
                    // A null transformation shows the raw characters.
                    findViewById<EditText>(R.id.et_password).transformationMethod = null
                    // Moves the cursor back to the end of the text after the display change.
                    findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).text.length)
                    findViewById<ImageView>(R.id.iv_toggle_password).background = resources.getDrawable(R.drawable.ic_password_show)
                    isHide = false
                }else{
                    // Restores masking with the helper's asterisk transformation, and the icon
                    // switches back to the hidden state.
                    findViewById<EditText>(R.id.et_password).transformationMethod = Helper.AsteriskPasswordTransformationMethod()
                    findViewById<EditText>(R.id.et_password).setSelection(findViewById<EditText>(R.id.et_password).text.length)
                    findViewById<ImageView>(R.id.iv_toggle_password).background = resources.getDrawable(R.drawable.ic_password_hide)
                    isHide = true
                }
            }

            R.id.pass_layout2 -> {
                if(isHide2){
                    findViewById<EditText>(R.id.et_password_confirm).transformationMethod = null
                    findViewById<EditText>(R.id.et_password_confirm).setSelection(findViewById<EditText>(R.id.et_password_confirm).text.length)
                    findViewById<ImageView>(R.id.iv_toggle_password2).background = resources.getDrawable(R.drawable.ic_password_show)
                    isHide2 = false
                }else{
                    findViewById<EditText>(R.id.et_password_confirm).transformationMethod = Helper.AsteriskPasswordTransformationMethod()
                    findViewById<EditText>(R.id.et_password_confirm).setSelection(findViewById<EditText>(R.id.et_password_confirm).text.length)
                    findViewById<ImageView>(R.id.iv_toggle_password2).background = resources.getDrawable(R.drawable.ic_password_hide)
                    isHide2 = true
                }
            }
        }
    }

    /**
     * Maps the presenter's on/off requests onto the dialog helpers inherited from BaseActivity.
     */
    override fun showProgressDialog(show: Boolean) {
        if(show){
            showDialog()
        }else{
            hideDialog()
        }
    }

    override fun setupReset(data: AuthResponse) {

        // When the response is not a success, nothing happens and the user stays on the screen.
        if(data.isSuccess()){

            Helper.sendAmplitude(this, "success_atur_ulang_password")

            if(isForgot){
                Helper.showToast(applicationContext, "Password berhasil di atur ulang, silahkan login kembali dengan email dan password baru")
            } else{
                Helper.showToast(applicationContext, "Password berhasil di ubah")
            }

            // The caller receives RESULT_OK with a wantDaftar extra set to true, and the screen
            // closes right after.
            Intent().apply {
                putExtra("wantDaftar", true)
            }.also {
                setResult(Activity.RESULT_OK, it)
                finish()
            }
        }

    }

    /**
     * Called by the presenter when the request fails without any HTTP response.
     */
    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

}
