/*
 * Runs the forgot-password screen: it checks the email field on every keystroke and again on
 * submit, then passes the email to ForgotPasswordPresenter. The activity implements
 * ForgotPasswordContract.View, so the presenter reports back through those methods. A successful
 * setupForgot triggers getRefresh with the same email, and setupForgotCheck opens the verification
 * screen with request code 9. onActivityResult forwards a registration request from that screen
 * back to this activity's caller.
 */
package nozero.apps1.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View

import kotlinx.android.synthetic.main.activity_forgot_password.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.utils.Helper

class ForgotPasswordActivity : BaseActivity(), View.OnClickListener,
    ForgotPasswordContract.View {

    /**
     * Assigned in onMain, so click handlers and callbacks must not run before onMain.
     */
    private lateinit var forgotPresenter: ForgotPasswordPresenter

    override fun getLayout(): Int {
        return R.layout.activity_forgot_password
    }

    override fun onMain(savedInstanceState: Bundle?) {
        forgotPresenter = ForgotPasswordPresenter(this.applicationContext, this, this)
        setOnClick()

        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // The result is ignored here; the call only updates the error text and the
                    // button background as the user types.
                    isValidate()
                }
            }
        })

        Helper.logFirebaseEvent(applicationContext, "view_lupa_password", "View Lupa Password")
    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        // Null or empty input fails before the pattern runs; otherwise the whole text must match
        // Patterns.EMAIL_ADDRESS.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
    }

    /**
     * There are three outcomes: an empty field shows the input-email error, text like "abc" shows
     * the invalid-address message, and a valid address hides the error. Only a valid address makes
     * this return true and switches the button to its enabled background.
     */
    private fun isValidate(): Boolean {
        var valid = false
        if (Helper.isEmptyEditText(et_email)) {
            tv_error_email.visibility = View.VISIBLE
            tv_error_email.text = resources.getString(R.string.error_input_email)
            btn_submit.background = resources.getDrawable(R.drawable.bg_button_disable)
        } else if (!isValidEmail(et_email.text)) {
            tv_error_email.visibility = View.VISIBLE
            tv_error_email.text = "Alamat email tidak valid"
            btn_submit.background = resources.getDrawable(R.drawable.bg_button_disable)
        } else {
            tv_error_email.visibility = View.GONE
            btn_submit.background = resources.getDrawable(R.drawable.bg_button_secondary)
            valid = true
        }

        return valid
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_submit -> {
                // The button is clickable even when its background looks disabled, so validity is
                // checked again before posting.
                if (isValidate()) {
                    forgotPresenter.postForgot(
                        Helper.getTextEditText(et_email)
                    )
                }
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun setupForgot(data: AuthResponse) {
        // When the response is not successful, nothing happens and the screen stays as it is.
        if (data.isSuccess) {
            forgotPresenter.getRefresh(Helper.getTextEditText(et_email))

        }
    }

    override fun setupForgotCheck(data: AuthResponse) {
        // Stores the typed email encrypted under "forgot_email" before the verification screen
        // opens.
        Helper.saveEncrypt("forgot_email", et_email.text.toString())
        val intent = Intent(applicationContext, ForgotPasswordVerifyActivity::class.java)
        // The !! throws if the response carries no data.
        intent.putExtra("refresh", data.data!!.refresh)
        intent.putExtra("new", true)
        startActivityForResult(intent, 9)
    }

    override fun setupReset(data: AuthResponse) {

    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            9 -> {
                // Only a RESULT_OK that carries the "wantDaftar" extra is handled: this screen
                // returns RESULT_OK with wantDaftar=true and closes. Any other result leaves it
                // open.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.extras != null) {
                        if (data.hasExtra("wantDaftar")) {
                            val intent = Intent()
                            intent.putExtra("wantDaftar", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
    }
}
