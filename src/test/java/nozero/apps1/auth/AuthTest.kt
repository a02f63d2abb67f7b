/*
 * Exercises sign-up, sign-in, Google sign-in, password reset, token expiry, the launcher's routing
 * and first-login onboarding through the real activities under Robolectric, with the TestServer
 * rule's API behind them. Screens are reached the way a user reaches them: registerScreen and
 * loginScreen start from the intro screen, and next and open follow each started intent after
 * checking its target class. Outcomes are checked through the next intent, the alert message
 * shown, Prefs, the values Helper keeps encrypted and the server's user store. Robolectric does
 * not carry results between activities on its own, so passBack returns each finished onboarding
 * step's result to its parent, innermost first.
 */
package nozero.apps1.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.tap
import nozero.apps1.ui.intro.IntroActivity
import nozero.apps1.ui.login.ForgotPasswordActivity
import nozero.apps1.ui.login.ForgotPasswordVerifyActivity
import nozero.apps1.ui.login.LoginActivity
import nozero.apps1.ui.login.ResetPasswordActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.onboarding.OnboardingActivity
import nozero.apps1.ui.onboarding.OnboardingDataActivity
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.ui.onboarding.OnboardingFactorActivity
import nozero.apps1.ui.onboarding.OnboardingMoodActivity
import nozero.apps1.ui.onboarding.OnboardingProcessActivity
import nozero.apps1.ui.register.RegisterActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.Helper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Sign-up, sign-in, password reset and logout, each from the screen the app reaches it by. */
@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule val server = TestServer()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Waits until the activity starts another and returns that intent. */
    private fun next(a: Activity): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept in
        // started; asking again would give the next start or null.
        server.await { started = shadowOf(a).nextStartedActivity; started != null }
        return started!!
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        // Fails at once if the intent targets another screen; setup() then takes the new activity
        // through create, start and resume.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The message of the alert the app shows (the progress dialog has none). */
    private fun dialogMessage(): String {
        server.await { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } != null }
        // Reads the latest alert again after the wait, so the message returned is the one the
        // condition saw.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /** Intro -> register, as the app leads a user without an account. */
    private fun registerScreen(): RegisterActivity {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<View>(R.id.btn_register).performClick()
        return open(RegisterActivity::class.java, next(intro))
    }

    /** Intro -> register -> its "log in" link. */
    private fun loginScreen(): LoginActivity {
        val register = registerScreen()
        register.findViewById<View>(R.id.tv_login).tap()
        return open(LoginActivity::class.java, next(register))
    }

    /**
     * Exact, case-sensitive match on the stored email; null when no user has it, which the
     * validation test relies on.
     */
    private fun stored(email: String): JsonObject? =
        server.server.store.find("users") { it.get("email").asString == email }

    /**
     * Puts a user straight into the store, bypassing registration. Later tests read fields that
     * the app's requests changed, such as password or address, from this returned object. With
     * firstLogin the record carries showPenggunaanAplikasi, which sends login to onboarding.
     */
    private fun member(email: String, password: String, firstLogin: Boolean = false): JsonObject {
        val u = JsonObject()
        u.addProperty("name", "Sari")
        u.addProperty("email", email)
        u.addProperty("password", password)
        u.addProperty("roleId", 1)
        if (firstLogin) u.addProperty("showPenggunaanAplikasi", true)
        return server.server.store.insert("users", u)
    }

    @Test fun registerWithEmailKeepsUserAndStartsOnboarding() {
        val register = registerScreen()
        register.type(R.id.et_name, "Budi")
        register.type(R.id.et_email, "budi@example.test")
        register.type(R.id.et_password, "rahasia123")
        register.findViewById<View>(R.id.btn_register).performClick()
        open(OnboardingActivity::class.java, next(register))
        val stored = stored("budi@example.test")!!
        assertEquals("Budi", stored.get("name").asString)
        // Registering both logs the user in and marks a first login, which is why onboarding
        // opens.
        assertTrue(Prefs.getBoolean("is_login", false) && Prefs.getBoolean("is_first_login", false))
        // The email is kept encrypted; Helper.getDecrypt gives back the typed address.
        assertEquals("budi@example.test", Helper.getDecrypt("email"))
    }

    @Test fun registerChecksEmptyNameAndShortPasswordBeforePosting() {
        // Built directly, since only the screen's own checks are under test here.
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.type(R.id.et_email, "budi@example.test")
        register.type(R.id.et_password, "rahasia123")
        register.findViewById<View>(R.id.btn_register).performClick()
        assertEquals(View.VISIBLE, register.findViewById<View>(R.id.tv_error_name).visibility)
        register.type(R.id.et_name, "Budi")
        // "rahasia123" (10 characters) passes and "pendek" (6) is refused, so the minimum password
        // length lies between 7 and 10.
        register.type(R.id.et_password, "pendek")
        register.findViewById<View>(R.id.btn_register).performClick()
        assertEquals(View.VISIBLE, register.findViewById<View>(R.id.tv_error_password).visibility)
        // A second of looper time lets any request the click might have posted reach the server
        // before the store is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(stored("budi@example.test"))
    }

    @Test fun loginWithEmailOpensMainScreen() {
        val user = member("sari@example.test", "sandi1234")
        val login = loginScreen()
        // The email is typed with capitals that the stored lower-case address lacks; login must
        // still succeed.
        login.type(R.id.et_email, "Sari@Example.test")
        login.type(R.id.et_password, "sandi1234")
        login.findViewById<View>(R.id.btn_login).performClick()
        assertEquals(MainActivity::class.java.name, next(login).component!!.className)
        assertTrue(Prefs.getBoolean("is_login", false) && Prefs.getBoolean("is_member", false))
        assertEquals(user.get("id").asString, Helper.getDecrypt("user_id"))
        // The token saved in Prefs must map back to the very user record inserted above.
        assertEquals(user, server.server.store.userByToken(Prefs.getString("token", "")))
    }

    @Test fun loginOnATurkishDeviceSendsTheEmailAsTyped() {
        member("indah@example.test", "sandi1234")
        val login = loginScreen()
        val before = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale("tr", "TR"))
        try {
            login.type(R.id.et_email, "Indah@example.test")
            login.type(R.id.et_password, "sandi1234")
            login.findViewById<View>(R.id.btn_login).performClick()
            assertEquals(MainActivity::class.java.name, next(login).component!!.className)
        } finally {
            java.util.Locale.setDefault(before)
        }
    }

    @Test fun wrongPasswordIsRefusedWithTheServersMessage() {
        member("sari@example.test", "sandi1234")
        val login = loginScreen()
        login.type(R.id.et_email, "sari@example.test")
        login.type(R.id.et_password, "salah1234")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The alert shows the server's own message text, and the user is neither logged in nor
        // moved on.
        assertEquals("Email atau kata sandi salah", dialogMessage())
        assertFalse(Prefs.getBoolean("is_login", false))
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test fun googleAccountIsPostedAndTheStandInRefusesIt() {
        val login = loginScreen()
        login.findViewById<View>(R.id.btn_google).performClick()
        val signIn = shadowOf(login).nextStartedActivityForResult
        // The account is built directly and delivered as the sign-in screen's result under the
        // googleSignInAccount extra, so no sign-in UI runs.
        val account = GoogleSignInAccount.zaa("1", "id-token", "sari@example.test", "Sari", null, null, null, 0L, "1", HashSet())
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // The server refuses the Google login, and the alert's message starts with that prefix.
        assertTrue(dialogMessage().startsWith("Login Google tidak tersedia"))
        assertFalse(Prefs.getBoolean("is_login", false))
    }

    @Test fun forgotPasswordResetsItWithTheCodeTheServerSent() {
        val user = member("sari@example.test", "sandi1234")
        val login = loginScreen()
        login.findViewById<View>(R.id.tv_forgot_password).tap()
        val forgot = open(ForgotPasswordActivity::class.java, next(login))
        forgot.type(R.id.et_email, "sari@example.test")
        forgot.findViewById<View>(R.id.btn_submit).performClick()
        val verify = open(ForgotPasswordVerifyActivity::class.java, next(forgot))
        // The code is the forgotToken the server set on the user record. Typing it fills the pin
        // entry, which moves on to the reset screen without a button press.
        verify.type(R.id.txt_pin_entry, user.get("forgotToken").asString)
        val reset = open(ResetPasswordActivity::class.java, next(verify))
        reset.type(R.id.et_password, "baru12345")
        reset.type(R.id.et_password_confirm, "baru12345")
        reset.findViewById<View>(R.id.btn_save).performClick()
        // The reset screen finishing is the sign that the server accepted the new password.
        server.await { reset.isFinishing }
        assertEquals("baru12345", user.get("password").asString)
        // The server drops the token once it has been used.
        assertFalse(user.has("forgotToken"))
    }

    @Test fun wrongResetCodeIsRefused() {
        val user = member("sari@example.test", "sandi1234")
        Helper.saveEncrypt("forgot_email", "sari@example.test")
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.type(R.id.et_email, "sari@example.test")
        forgot.findViewById<View>(R.id.btn_submit).performClick()
        val verify = open(ForgotPasswordVerifyActivity::class.java, next(forgot))
        // Picks a code that surely differs from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        val wrong = if (user.get("forgotToken").asString == "0000") "1111" else "0000"
        verify.type(R.id.txt_pin_entry, wrong)
        assertEquals("Kode verifikasi salah", dialogMessage())
        // A wrong code shows the alert and starts no reset screen.
        assertNull(shadowOf(verify).nextStartedActivity)
    }

    @Test fun expiredTokenLogsOutToTheLauncherWithPrefsCleared() {
        server.signIn()
        // The token is replaced by one the server does not know, so the data screen's first
        // request is refused.
        Prefs.putString("token", "expired")
        val data = Robolectric.buildActivity(OnboardingDataActivity::class.java, Intent().putExtra("name", "Ayu")).setup().get()
        assertEquals(data.getString(R.string.dialog_logout_message), dialogMessage())
        // Confirming the logout dialog returns to the launcher with the login flag and token
        // cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(data).nextStartedActivity.component!!.className)
        assertFalse(Prefs.getBoolean("is_login", false))
        assertEquals("", Prefs.getString("token", ""))
    }

    @Test fun launcherSendsSignedInUserToMainOrFirstLoginOnboarding() {
        server.signIn()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // The launcher routes only after a delay; two seconds of looper time run it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The same signed-in user with is_first_login set is sent to onboarding instead of the
        // main screen.
        Prefs.putBoolean("is_first_login", true)
        val again = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(OnboardingActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    /** Hands the finished child's result to the activity that started it, as the system would. */
    private fun passBack(parent: Activity, request: Intent, child: Activity) {
        // The child must have finished already, or its result code and intent would not be final.
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** The row of a list in the latest sheet that shows text, once the server's page has arrived. */
    private fun rowOf(list: Int, text: String): View {
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(list)
        var row: View? = null
        server.await {
            // Rows arrive with the server's page, so measure and layout are repeated on every
            // poll. Only laid-out children are searched, so the wanted row must fit in the 2000 px
            // square.
            val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
            rv.measure(spec, spec); rv.layout(0, 0, 2000, 2000)
            row = (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_nama).text.toString() == text }
            row != null
        }
        return row!!
    }

    private fun sheetClick(opener: Int, activity: Activity, vararg then: Int) {
        activity.findViewById<View>(opener).tap()
        // Each id is looked up in the latest dialog at the moment it is tapped, because a tap may
        // close one sheet or open another.
        for (id in then) ShadowDialog.getLatestDialog().findViewById<View>(id).tap()
    }

    @Test fun firstLoginOnboardingKeepsBiodataAndFirstMoodThenOpensMain() {
        val user = member("sari@example.test", "sandi1234", firstLogin = true)
        val login = loginScreen()
        login.type(R.id.et_email, "sari@example.test")
        login.type(R.id.et_password, "sandi1234")
        login.findViewById<View>(R.id.btn_login).performClick()
        val onboarding = open(OnboardingActivity::class.java, next(login))
        onboarding.findViewById<View>(R.id.btn_next).performClick()
        val toData = next(onboarding)
        val data = open(OnboardingDataActivity::class.java, toData)
        sheetClick(R.id.ll_gender, data, R.id.ll_gender_female, R.id.btn_save)
        // The birth date sheet is saved with the date it opens with.
        sheetClick(R.id.ll_birth_date, data, R.id.btn_save)
        sheetClick(R.id.ll_country, data)
        rowOf(R.id.rv_country, "Indonesia").performClick()
        sheetClick(R.id.ll_city, data)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_search_city).setText("band")
        // Typing in the search posts delayed work; 600 ms of looper time let it run before the
        // city row is looked for.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        rowOf(R.id.rv_city, "Kota Bandung, Jawa Barat").performClick()
        data.findViewById<View>(R.id.btn_next).performClick()
        val toMood = next(data)
        // The address is kept as country and city joined by a semicolon.
        assertEquals("Indonesia;Kota Bandung, Jawa Barat", user.get("address").asString)
        assertEquals("female", user.get("gender").asString)
        // After the biodata step, the server flag and the is_first_login pref are both cleared.
        assertFalse(user.get("showPenggunaanAplikasi").asBoolean || Prefs.getBoolean("is_first_login", true))

        val mood = open(OnboardingMoodActivity::class.java, toMood)
        val labels = listOf(R.id.tv_mood_very_sad, R.id.tv_mood_sad, R.id.tv_mood_neutral, R.id.tv_mood_happy, R.id.tv_mood_very_happy)
            .map { mood.findViewById<TextView>(it) }
        // Every mood label is visible, and the view holding it is at least 48 px high.
        assertTrue(labels.all { it.isShown && (it.parent as View).height >= 48 })
        assertEquals(listOf("Sangat Buruk", "Buruk", "Biasa", "Baik", "Sangat Baik"), labels.map { it.text.toString() })
        mood.findViewById<View>(R.id.mood_very_sad).performClick()
        val toEmotion = next(mood)
        val emotion = open(OnboardingEmotionalActivity::class.java, toEmotion)
        val emotions = emotion.findViewById<ViewGroup>(R.id.fl_layout_positive)
        server.await { emotions.childCount > 0 }
        emotions.getChildAt(0).performClick()
        emotion.findViewById<View>(R.id.btn_next).performClick()
        val toFactor = next(emotion)
        val factor = open(OnboardingFactorActivity::class.java, toFactor)
        val factors = factor.findViewById<ViewGroup>(R.id.fl_layout_factor)
        server.await { factors.childCount > 0 }
        factors.getChildAt(0).performClick()
        factor.findViewById<View>(R.id.btn_next).performClick()
        val toProcess = next(factor)
        // The mood entry belongs to this user and holds the label of the mood tapped.
        val entry = server.server.store.find("mood_entries") { it.get("userId").asInt == user.get("id").asInt }!!
        assertEquals("Sangat Buruk", entry.get("feeling").asString)

        val process = open(OnboardingProcessActivity::class.java, toProcess)
        // The process screen finishes itself after a delay; two seconds of looper time let it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Results go back innermost first; each parent then finishes, so it can be passed to its
        // own parent, until onboarding starts the main screen.
        passBack(factor, toProcess, process)
        passBack(emotion, toFactor, factor)
        passBack(mood, toEmotion, emotion)
        passBack(data, toMood, mood)
        passBack(onboarding, toData, data)
        assertEquals(MainActivity::class.java.name, next(onboarding).component!!.className)
    }

    @Test fun customGenderReopenedAndSavedAsItIsIsStillSent() {
        val user = server.signIn()
        val data = Robolectric.buildActivity(OnboardingDataActivity::class.java, Intent().putExtra("name", "Ayu")).setup().get()
        sheetClick(R.id.ll_gender, data, R.id.ll_gender_custom)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_gender_custom).setText("Nonbiner")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_save).tap()
        // The sheet is reopened and saved without a change; the custom text must survive that.
        sheetClick(R.id.ll_gender, data, R.id.btn_save)
        sheetClick(R.id.ll_birth_date, data, R.id.btn_save)
        sheetClick(R.id.ll_country, data)
        // A country is chosen with no city, and the next button still goes on.
        rowOf(R.id.rv_country, "Japan").performClick()
        data.findViewById<View>(R.id.btn_next).performClick()
        next(data)
        assertEquals("Nonbiner", user.get("gender").asString)
    }
}
