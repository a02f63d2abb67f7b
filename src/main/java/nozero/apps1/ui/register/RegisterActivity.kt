/*
 * Two sign-up paths lead to the same user request. With email, isValidate gates postRegister, and
 * setupToken saves the token and calls getUserByToken. With Google, the sign-in intent returns
 * under rCSignIn; onActivityResult sends its ID token with postLoginGoogle, and setupTokenGoogle
 * saves the token and calls getUserByToken as well. setupUser then asks for the reminder, saves
 * the profile and flags, and replaces the task with onboarding or the main screen. Validation also
 * runs live while the user types, once all three fields hold text.
 */
package nozero.apps1.ui.register

import android.app.AlarmManager
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_register.*
import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.ReminderMeditation
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.response.AuthSocialResponse
import nozero.apps1.ui.login.LoginActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.onboarding.OnboardingActivity
import nozero.apps1.utils.Helper

/**
 * Sign-up with name, email and password, or with a Google account. On success it signs in the
 * same way as LoginActivity: token, current user, reminder, then onboarding or the main screen.
 */
class RegisterActivity : BaseActivity(), View.OnClickListener, RegisterContract.View {
    /**
     * True while the password is masked. Each tap on pass_layout flips it after swapping the
     * transformation.
     */
    private var isHide = true
    private lateinit var registerPresenter: RegisterPresenter
    /**
     * Built at the end of onMain, with enableAutoManage so the activity's lifecycle drives its
     * connection. The !! uses later depend on this.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * onActivityResult ignores every other request code.
     */
    private val rCSignIn = 9001

    override fun getLayout(): Int = R.layout.activity_register

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))
        registerPresenter = RegisterPresenter(applicationContext, this, this)
        Helper.sendAmplitude(applicationContext, "view_register")

        btn_back.setOnClickListener(this)
        btn_register.setOnClickListener(this)
        btn_google.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        pass_layout.setOnClickListener(this)

        // Live checks start only once all three fields hold text, so errors do not appear while
        // the form is first being filled in. If a field is emptied again, the last error and
        // button state stay until the next check.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (!Helper.isEmptyEditText(et_name) && !Helper.isEmptyEditText(et_email) && !Helper.isEmptyEditText(et_password))
                    isValidate()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }
        et_name.addTextChangedListener(watcher)
        et_email.addTextChangedListener(watcher)
        et_password.addTextChangedListener(watcher)

        // requestIdToken with the web client id is what makes signInAccount.idToken non-null in
        // onActivityResult. Without it, the Google path would send nothing.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // A connection failure is only logged, and only when logging is on.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this) { if (Helper.isLog()) Log.d("GOOGLE", "onConnectionFailed: ") }
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
    }

    /** Name, email, email format and then password length; only the first failure shows. */
    private fun isValidate(): Boolean {
        // Hides every error first, so a message from an earlier check cannot stay next to a field
        // that is now valid.
        tv_error_name.visibility = View.GONE
        tv_error_email.visibility = View.GONE
        tv_error_password.visibility = View.GONE
        var valid = false
        when {
            Helper.isEmptyEditText(et_name) -> {
                tv_error_name.visibility = View.VISIBLE
                tv_error_name.text = "Nama tidak boleh kosong"
            }
            Helper.isEmptyEditText(et_email) -> {
                tv_error_email.visibility = View.VISIBLE
                tv_error_email.text = resources.getString(R.string.error_input_email)
            }
            !isValidEmail(et_email.text) -> {
                tv_error_email.visibility = View.VISIBLE
                tv_error_email.text = "Alamat email tidak valid"
            }
            // The password needs at least 8 characters. For example, "abc1234" (7) fails and
            // "abc12345" (8) passes.
            Helper.getTextEditText(et_password).length < 8 -> {
                tv_error_password.visibility = View.VISIBLE
                tv_error_password.text = "Kata sandi minimal 8 karakter"
            }
            else -> valid = true
        }
        // Only the look of the button changes. It stays clickable, and the click handler runs
        // isValidate again.
        btn_register.background = resources.getDrawable(if (valid) R.drawable.bg_button_secondary else R.drawable.bg_button_disable)
        return valid
    }

    private fun isValidEmail(target: CharSequence?): Boolean =
        !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.tv_login -> {
                // Closes this screen first, so going back from login does not return to sign-up.
                finish()
                startActivity(Intent(applicationContext, LoginActivity::class.java))
            }
            R.id.btn_google -> {
                Helper.sendAmplitude(applicationContext, "click_register", "register_type", "google")
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient!!), rCSignIn)
            }
            R.id.btn_register -> {
                // When validation fails, neither the analytics event nor the request is sent; the
                // errors shown by isValidate are the only feedback.
                if (isValidate()) {
                    Helper.sendAmplitude(applicationContext, "click_register", "register_type", "email")
                    registerPresenter.postRegister(
                        Helper.getTextEditText(et_name),
                        Helper.getTextEditText(et_email),
                        Helper.getTextEditText(et_password)
                    )
                }
            }
            R.id.pass_layout -> {
                if (isHide) {
                    // A null transformation shows the password as plain text. The other branch
                    // masks it again with Helper's asterisk method.
                    et_password.transformationMethod = null
                    iv_toggle_password.background = resources.getDrawable(R.drawable.ic_pass_show)
                } else {
                    et_password.transformationMethod = Helper.AsteriskPasswordTransformationMethod()
                    iv_toggle_password.background = resources.getDrawable(R.drawable.ic_pass_hide)
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                et_password.setSelection(et_password.text.length)
                isHide = !isHide
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() = showConnectionFailedDialog()

    override fun setupToken(data: AuthResponse) {
        Helper.showToast(applicationContext, data.message)
        // The token is saved before getUserByToken is called.
        Prefs.putString("token", data.token)
        registerPresenter.getUserByToken()
    }

    override fun setupTokenGoogle(data: AuthSocialResponse) {
        Helper.showToast(applicationContext, data.getMessage())
        // getData()!! throws when the response carries no data object.
        Prefs.putString("token", data.getData()!!.getTokens())
        registerPresenter.getUserByToken()
    }

    /** Stores the profile like LoginActivity.setupUser and opens onboarding or the main screen. */
    override fun setupUser(data: User) {
        registerPresenter.getReminder()
        Helper.saveEncrypt("user_id", "${data.id}")
        Helper.saveEncrypt("user", data.name)
        Helper.saveEncrypt("email", data.email)
        Helper.saveEncrypt("phone", data.phone)
        Helper.saveEncrypt("avatar", data.link)
        Helper.saveEncrypt("address", data.address)
        Helper.saveEncrypt("born_day", data.bornDay)
        Helper.saveEncrypt("gender", data.gender)
        Helper.saveEncrypt("qiscus_password", data.qiscusSecret)
        Prefs.putInt("role_id", data.roleId)
        // is_member is true only when the role name is exactly "member". A null role gives false.
        Prefs.putBoolean("is_member", data.role?.name == "member")
        Prefs.putBoolean("is_login", true)

        // showPenggunaanAplikasi is nullable, and null counts as false.
        val first = data.showPenggunaanAplikasi == true
        Prefs.putBoolean("is_first_login", first)
        // All seven tooltip flags get the same value as is_first_login.
        for (key in listOf("tooltip_home", "tooltip_meditasi", "tooltip_konseling", "tooltip_profile",
                "tooltip_reward", "tooltip_journal", "tooltip_journey")) {
            Prefs.putBoolean(key, first)
        }
        val intent = Intent(applicationContext, if (first) OnboardingActivity::class.java else MainActivity::class.java)
        // The clear flags leave onboarding or main as the only activity, so back cannot return to
        // register or login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("source_type", "success_register")
        startActivity(intent)
        finish()
    }

    /** Schedules the last reminder of the list daily, as LoginActivity does. */
    override fun setupReminder(data: List<ReminderMeditation.Data>) {
        // Only the last entry is scheduled. For example, with three reminders only data[2] is
        // used, and it is saved as "types===time===id===false===true". An empty list saves a null
        // reminder_time.
        if (data.isNotEmpty()) {
            val last = data[data.size - 1]
            AlarmReceiver().setRepeatingAlarm(applicationContext, last.types, last.time, AlarmManager.INTERVAL_DAY)
            Prefs.putString("reminder_time", "${last.types}===${last.time}===${last.id}===false===true")
        } else Prefs.putString("reminder_time", null)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != rCSignIn) return
        // Missing data gives a null result, which shows the failure toast just like an
        // unsuccessful sign-in.
        val result = data?.let { Auth.GoogleSignInApi.getSignInResultFromIntent(it) }
        if (result == null || !result.isSuccess) {
            Helper.showToast(applicationContext, "Daftar gagal")
            return
        }
        // If the account has no ID token, nothing is sent and no toast is shown.
        val token = result.signInAccount?.idToken
        if (token != null) {
            registerPresenter.postLoginGoogle(token)
            // Signs out of the Google client after the token is sent, so the next Google tap
            // starts a new sign-in instead of reusing this account.
            if (mGoogleApiClient!!.isConnected) Auth.GoogleSignInApi.signOut(mGoogleApiClient!!)
        }
    }
}
