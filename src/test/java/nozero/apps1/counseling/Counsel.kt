package nozero.apps1.counseling

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.counseling.CounselingFragment
import nozero.apps1.ui.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Helpers for the counseling tests: reaching the tab, following intents, and a paid purchase. */
object Counsel {
    /** Signs in a member, starts MainActivity and taps the counseling tab. */
    fun openTab(server: TestServer): Pair<MainActivity, CounselingFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) != null }
        main.findViewById<View>(R.id.btn_konseling).performClick()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) is CounselingFragment }
        val f = main.supportFragmentManager.findFragmentById(R.id.rv_content) as CounselingFragment
        return main to f
    }

    /** Builds the activity the given one started last (checks its class). */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}")
        check(intent.component!!.className == cls.name) { "started ${intent.component!!.className}, not ${cls.name}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Lays the window out at phone size, so lists bind their rows. */
    fun lay(a: Activity) = lay(a.window.decorView)

    fun lay(v: View) {
        val root = v.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
    }

    /** The first shown view under v that holds. */
    fun find(v: View, test: (View) -> Boolean): View? {
        if (v.isShown && test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Clicks the nearest clickable view holding v. */
    fun click(v: View) {
        var c = v
        while (!c.hasOnClickListeners()) c = c.parent as View
        c.performClick()
    }

    fun text(v: View, text: String) = lay(v).let { find(v) { it is TextView && it.text.toString() == text } }

    fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    fun shows(a: Activity, text: String) = texts(a.window.decorView).any { it.contains(text) }

    /**
     * What a paid purchase leaves on the server (the payment stand-in never reaches it): an active
     * user package of seed package [packageId] with one session in [status], with psychologist
     * [psychologistId] when given.
     */
    fun paidPackage(server: TestServer, user: JsonObject, packageId: Int, status: String, psychologistId: Int? = null): JsonObject {
        val st = server.server.store
        val pkg = st.byId("counseling_packages", packageId).deepCopy()
        val up = JsonObject()
        up.addProperty("userId", user.get("id").asInt)
        up.addProperty("packageId", packageId.toString())
        up.addProperty("packageType", pkg.get("packageType").asString)
        up.addProperty("status", "active")
        up.addProperty("endDate", "2099-01-01T00:00:00.000Z")
        up.add("package", pkg)
        up.add("user", user)
        val cat = JsonObject()
        cat.addProperty("counselingType", pkg.get("counselingType").asString)
        up.add("konselingCategory", cat)
        st.insert("user_packages", up)
        val session = JsonObject()
        session.addProperty("id", up.get("id").asInt * 10 + 1)
        session.addProperty("userPackageId", up.get("id").asInt)
        session.addProperty("packageId", up.get("id").asInt)
        session.addProperty("packageType", pkg.get("packageType").asString)
        session.addProperty("title", "Sesi 1")
        session.addProperty("status", status)
        if (psychologistId != null) {
            val p = st.byId("psychologists", psychologistId).deepCopy()
            p.remove("hours"); p.remove("instant")
            session.add("psikolog", p)
            up.add("psikolog", p)
        }
        val list = JsonArray()
        list.add(session)
        up.add("sessionHistory", list)
        return session
    }
}
