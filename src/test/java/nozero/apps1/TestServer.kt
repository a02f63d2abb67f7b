package nozero.apps1

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiServer

/**
 * Runs the stand-in API server on the port the app's settings name, for one test. signIn() puts a
 * user into the server's store and the app's Prefs as a finished login would; await() lets the
 * main looper run until the app has handled the server's answers.
 */
class TestServer : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        server = ApiServer(ApiServer.seed())
        server.start(ApiServer.DEFAULT_PORT)
    }

    override fun after() {
        server.stop()
        // A test that ends on the offline home leaves its connectivity timer running past the
        // test (nothing pauses the screen): stop it, or it switches a later test's screen to home.
        org.robolectric.util.ReflectionHelpers.getStaticField<nozero.apps1.ui.main.MainActivity?>(nozero.apps1.ui.main.MainActivity::class.java, "instance")
            ?.supportFragmentManager?.fragments?.filterIsInstance<nozero.apps1.ui.home.HomeOfflineFragment>()
            ?.forEach { it.timer2?.cancel(); it.handler2.removeCallbacksAndMessages(null) }
    }

    /** A signed-in member (role 1) or psychologist (role 2); returns the stored user. */
    fun signIn(name: String = "Ayu", roleId: Int = 1): JsonObject {
        val user = JsonObject()
        user.addProperty("name", name)
        user.addProperty("email", name.lowercase() + "@example.test")
        user.addProperty("password", "secret12")
        user.addProperty("roleId", roleId)
        server.store.insert("users", user)
        Prefs.putString("token", server.store.issueToken(user))
        Prefs.putBoolean("is_login", true)
        Prefs.putBoolean("is_member", roleId == 1)
        Prefs.putInt("role_id", roleId)
        nozero.apps1.utils.Helper.saveEncrypt("user_id", user.get("id").asString)
        nozero.apps1.utils.Helper.saveEncrypt("user", name)
        nozero.apps1.utils.Helper.saveEncrypt("email", user.get("email").asString)
        return user
    }

    /** Runs the main looper until done() holds, at most 10 seconds. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the app" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    /**
     * Waits until [from] has started another screen and builds it, checking its type. MainActivity's
     * permission screen (Dexter), which may be started at any point, is passed over.
     */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        await {
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className != "com.karumi.dexter.DexterActivity" }
            intent != null
        }
        assertEquals(type.name, intent!!.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * A request to the stand-in server as the app sends it, with the signed-in user's token unless
     * [token] is given; [body] is JSON unless [contentType] says otherwise. Returns the status code
     * and the reply's body.
     */
    fun call(method: String, path: String, body: String? = null, contentType: String = "application/json",
             token: String = Prefs.getString("token", "")): Pair<Int, String> {
        val c = java.net.URL("http://127.0.0.1:${ApiServer.DEFAULT_PORT}/dev/$path").openConnection() as java.net.HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", token)
        c.setRequestProperty("Content-Type", contentType)
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toByteArray()) } }
        return c.responseCode to (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }
}

/** Taps a view as a user can: it shows, with a size, and a text has its word. */
fun View.tap() {
    ShadowLooper.idleMainLooper()
    assertTrue(isShown && width > 0 && height > 0 && (this !is TextView || text.isNotEmpty()))
    performClick()
}
