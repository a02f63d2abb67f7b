/*
 * Runs the login screen: it checks the email and password fields, sends email or Google
 * credentials to LoginPresenter, and reacts to the presenter through the LoginContract.View
 * callbacks. Email login flows from postLogin to setupToken; Google login flows from the sign-in
 * intent through onActivityResult, googleResult and postLoginGoogle to setupTokenGoogle. Both then
 * call getUserByToken, and setupUser stores the profile in Prefs and Helper, asks for reminders
 * (answered in setupReminder), opens the next screen and finishes. The forgot-password path reads
 * the stored "forgot_email", asks the presenter via getRefresh and continues in setupForgotCheck,
 * setupForgot and request code 9 in onActivityResult.
 */
package nozero.apps1.ui.login

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View

import com.amplitude.api.Amplitude
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.GoogleApiClient
import com.pixplicity.easyprefs.library.Prefs

import kotlinx.android.synthetic.main.activity_login.*

import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.ReminderMeditation
import nozero.apps1.data.model.auth.AuthResponse
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.response.AuthSocialResponse
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.onboarding.OnboardingActivity
import nozero.apps1.ui.register.RegisterActivity
import nozero.apps1.utils.Helper

class LoginActivity : BaseActivity(), View.OnClickListener, LoginContract.View {
    /**
     * True while the password is masked; the pass_layout click flips it together with the field's
     * transformation method and the toggle icon, so the three stay in step.
     */
    private var isHide = true
    private lateinit var loginPresenter: LoginPresenter
    override fun getLayout(): Int = R.layout.activity_login
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Request code for the Google sign-in intent; it must differ from the literal 9 used for the
     * forgot-password verify screen, because onActivityResult tells the two results apart only by
     * this code.
     */
    private val rCSignIn = 9001

    /**
     * Order matters: the presenter must exist before listeners are set, and initGoogle must run
     * before a btn_google click, which force-unwraps mGoogleApiClient.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))

        loginPresenter = LoginPresenter(applicationContext, this, this)
        setOnClick()

        Amplitude.getInstance().logEvent("view_login", null)
        Helper.logFirebaseEvent(applicationContext, "view_login", null)

        initGoogle()

        initEditText()
    }


    /**
     * Both watchers call isValidate only once neither field is empty, so error labels and the
     * button look are left as they were while either field is blank; the login click still
     * validates in full.
     */
    private fun initEditText() {
        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (!Helper.isEmptyEditText(et_email))
                    if (!Helper.isEmptyEditText(et_password))
                        isValidate()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (!Helper.isEmptyEditText(et_email))
                    if (!Helper.isEmptyEditText(et_password))
                        isValidate()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_forgot_password.setOnClickListener(this)
        pass_layout.setOnClickListener(this)
        btn_google.setOnClickListener(this)
    }

    private fun isValidate(): Boolean {
        var isValid = false

        if (Helper.isEmptyEditText(et_email)) {
            tv_error_email.visibility = View.VISIBLE
            tv_error_email.text = resources.getString(R.string.error_input_email)
            btn_login.background = resources.getDrawable(R.drawable.bg_button_disable)
        } else {
            if (!isValidEmail(et_email.text)) {
                tv_error_email.visibility = View.VISIBLE
                tv_error_email.text = "Alamat email tidak valid"
                btn_login.background = resources.getDrawable(R.drawable.bg_button_disable)
            } else {
                if (Helper.isEmptyEditText(et_password)) {
                    tv_error_email.visibility = View.GONE
                    tv_error_password.visibility = View.VISIBLE
                    tv_error_password.text = resources.getString(R.string.error_input_password)
                    btn_login.background = resources.getDrawable(R.drawable.bg_button_disable)
                } else {
                    tv_error_email.visibility = View.GONE
                    tv_error_password.visibility = View.GONE
                    isValid = true
                    btn_login.background = resources.getDrawable(R.drawable.bg_button_secondary)
                }
            }

        }

        return isValid
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.tv_register -> {
                // Finishing first removes the login screen from the back stack, so backing out of
                // registration does not return here.
                finish()
                startActivity(Intent(applicationContext, RegisterActivity::class.java))
            }
            R.id.btn_google -> {
                Helper.sendAmplitude(applicationContext, "click_login", "login_type", "google")

                // Relies on initGoogle having built the client; the result comes back in
                // onActivityResult under rCSignIn.
                val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient!!)

                startActivityForResult(signInIntent, rCSignIn)
            }
            R.id.btn_login -> {
                if (isValidate()) {
                    loginPresenter.postLogin(
                        Helper.getTextEditText(et_email),
                        Helper.getTextEditText(et_password)
                    )
                }
            }
            R.id.tv_forgot_password -> {
                Helper.sendAmplitude(this, "lupa_password", "source", "login")

                // A missing or empty stored email both open ForgotPasswordActivity; only a
                // non-empty one goes to getRefresh, whose answer arrives in setupForgotCheck.
                if (Helper.getDecrypt("forgot_email") == null) {
                    startActivity(
                        Intent(
                            applicationContext,
                            ForgotPasswordActivity::class.java
                        )
                    )

                } else if (Helper.getDecrypt("forgot_email")!! == "") {
                    startActivity(
                        Intent(
                            applicationContext,
                            ForgotPasswordActivity::class.java
                        )
                    )

                } else {
                    loginPresenter.getRefresh(Helper.getDecrypt("forgot_email")!!)
                }
            }
            R.id.pass_layout -> {
                if (isHide) {
                    // A null transformation method shows the password as plain text; the selection
                    // call that follows puts the cursor back at the end of the text.
                    et_password.transformationMethod = null
                    et_password.setSelection(et_password.text.length)
                    iv_toggle_password.background = resources.getDrawable(R.drawable.ic_pass_show)

                    isHide = false
                } else {
                    et_password.transformationMethod = Helper.AsteriskPasswordTransformationMethod()
                    et_password.setSelection(et_password.text.length)
                    iv_toggle_password.background = resources.getDrawable(R.drawable.ic_pass_hide)

                    isHide = true
                }
            }
        }
    }

    override fun showProgressDialog(isLoading: Boolean) {
        if (isLoading)
            showDialog()
        else hideDialog()
    }

    /**
     * The token is written to Prefs before the user request is made.
     */
    override fun setupToken(data: AuthResponse) {
        Helper.showToast(applicationContext, data.message)
        Prefs.putString("token", data.token)
        loginPresenter.getUserByToken()
    }

    override fun setupTokenGoogle(data: AuthSocialResponse) {
        Helper.showToast(applicationContext, data.getMessage())
        Prefs.putString("token", data.getData()!!.getTokens())
        loginPresenter.getUserByToken()
    }

    /**
     * The reminder request is started before the profile is stored; its answer lands in
     * setupReminder. Data and role are force-unwrapped, so a null user or role throws here.
     */
    override fun setupUser(data: User?) {
        loginPresenter.getReminder()
        Helper.saveEncrypt("user_id", "${data?.id}")
        Helper.saveEncrypt("user", data!!.name)
        Helper.saveEncrypt("email", data.email)
        Helper.saveEncrypt("phone", data.phone)
        Helper.saveEncrypt("avatar", data.link)
        Helper.saveEncrypt("address", data.address)
        Helper.saveEncrypt("born_day", data.bornDay)
        Helper.saveEncrypt("gender", data.gender)
        Helper.saveEncrypt("qiscus_password", data.qiscusSecret)
        Prefs.putInt("role_id", data.roleId)

        if (data.role!!.name == "member")
            Prefs.putBoolean("is_member", true)
        else Prefs.putBoolean("is_member", false)

        Prefs.putBoolean("is_login", true)

        var intent: Intent

        // Comparing with true treats a null flag like false, which leads to MainActivity with
        // every tooltip flag off.
        if (data.showPenggunaanAplikasi == true) {
            Prefs.putBoolean("is_first_login", true)
            Prefs.putBoolean("tooltip_home", true)
            Prefs.putBoolean("tooltip_meditasi", true)
            Prefs.putBoolean("tooltip_konseling", true)
            Prefs.putBoolean("tooltip_profile", true)
            Prefs.putBoolean("tooltip_reward", true)
            Prefs.putBoolean("tooltip_journal", true)
            Prefs.putBoolean("tooltip_journey", true)

            intent = Intent(applicationContext, OnboardingActivity::class.java)
        } else {
            Prefs.putBoolean("tooltip_home", false)
            Prefs.putBoolean("tooltip_meditasi", false)
            Prefs.putBoolean("tooltip_konseling", false)
            Prefs.putBoolean("tooltip_profile", false)
            Prefs.putBoolean("tooltip_reward", false)
            Prefs.putBoolean("tooltip_journal", false)
            Prefs.putBoolean("tooltip_journey", false)

            intent = Intent(applicationContext, MainActivity::class.java)
        }

        // These flags clear the existing task, so the new screen becomes the task's only activity
        // and Back cannot return to login.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                .or(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .or(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        intent.putExtra("source_type", "success_login")
        startActivity(intent)

        Helper.sendAmplitude(applicationContext, "click_login", "login_type", "email")

        finish()
    }

    override fun showInternetDialog() = showConnectionFailedDialog()

    /**
     * An expiry of zero or less requests a fresh code via postForgot with the stored email,
     * answered in setupForgot; otherwise the verify screen opens with the refresh value from the
     * response. Example: expiry 0 leads to postForgot, expiry 45 opens the verify screen.
     */
    override fun setupForgotCheck(data: AuthResponse) {

        if (data.data!!.expiry <= 0) {
            loginPresenter.postForgot(Helper.getDecrypt("forgot_email")!!)
        } else {
            val intent = Intent(applicationContext, ForgotPasswordVerifyActivity::class.java)
            intent.putExtra("refresh", data.data!!.refresh)
            startActivityForResult(intent, 9)
        }
    }

    /**
     * Empty or null input fails before the pattern is tried.
     */
    private fun isValidEmail(target: CharSequence?): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Always opens the verify screen with a fixed refresh value of 180 and the "new" flag, under
     * the same request code 9 as setupForgotCheck.
     */
    override fun setupForgot(data: AuthResponse) {
        val intent = Intent(applicationContext, ForgotPasswordVerifyActivity::class.java)
        intent.putExtra("refresh", 180)
        intent.putExtra("new", true)
        startActivityForResult(intent, 9)
    }

    /**
     * For code 9, only RESULT_OK with a "wantEmail" extra opens ForgotPasswordActivity; any other
     * result is ignored. For the Google code, a missing intent or result shows a failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (data != null) {
                        if (data.extras != null) {
                            if (data.hasExtra("wantEmail")) {
                                startActivity(
                                    Intent(
                                        applicationContext,
                                        ForgotPasswordActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                }
            }
        } else if (requestCode == rCSignIn) {
            if (data == null)
                Helper.showToast(applicationContext, "Login gagal")
            else {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
                if (result != null) {
                    googleResult(result)
                } else {
                    Helper.showToast(applicationContext, "Login gagal")
                }
            }
        }
    }

    /**
     * The id token is force-unwrapped inside the inner try, so a missing token is caught and
     * printed and the presenter is never called. After the token is handed over, the client signs
     * out when connected, so it keeps no signed-in account.
     */
    private fun googleResult(result: GoogleSignInResult) {
        try {
            setLog("Result is " + result.status)

            if (result.isSuccess) {
                try {
                    val acct = result.signInAccount

                    if (acct != null) {
                        val token = acct.idToken!!

                        loginPresenter.postLoginGoogle(token)

                        setLog("email = " + acct.email!!)
                        setLog("displayName = " + acct.displayName)
                        setLog("familyName = " + acct.familyName)
                        setLog("givenName = " + acct.givenName)
                        setLog("id = " + acct.id)
                        setLog("serverAuthCode = " + acct.serverAuthCode)
                        setLog("expired = " + acct.isExpired)
                        setLog("photoUrl = " + acct.photoUrl)

                        if (mGoogleApiClient!!.isConnected) {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient!!)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Helper.showToast(applicationContext, "Sorry. Please try again or use another account")
                setLog("LOGIN GOOGLE onFailed: " + result.signInAccount)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the last list element is used. It sets a daily repeating alarm and is stored as types,
     * time and id joined by "===" with literal false and true appended. Example: types "a", time
     * "07:00", id 3 give "a===07:00===3===false===true". An empty list stores null instead.
     */
    override fun setupReminder(data: List<ReminderMeditation.Data>) {
        if (Helper.isLog())
            Log.e("tag", "================== setupreminder $data")

        if (data.isNotEmpty()) {
            AlarmReceiver().setRepeatingAlarm(
                applicationContext,
                data[data.size - 1].types,
                data[data.size - 1].time,
                AlarmManager.INTERVAL_DAY
            )

            Prefs.putString(
                "reminder_time",
                "${data[data.size - 1].types}===${data[data.size - 1].time}===${data[data.size - 1].id}===false===true"
            )

        } else Prefs.putString(
            "reminder_time",
            null
        )
    }

    /**
     * Requesting an id token for the web client id is what makes idToken available in
     * googleResult. enableAutoManage ties the client's connection to this activity's lifecycle,
     * and the failure callback only logs.
     */
    private fun initGoogle() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        mGoogleApiClient = GoogleApiClient.Builder(this)
            .enableAutoManage(this) { if (Helper.isLog()) Log.d("GOOGLE", "onConnectionFailed: ") }
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
    }
}
