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
    /** With the network up, starts MainActivity and, once [ready] holds (home has loaded), taps the counseling tab. */
    fun openTab(server: TestServer, ready: () -> Boolean = { true }): Pair<MainActivity, CounselingFragment> {
        nozero.apps1.meditation.Med.online()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) != null && ready() }
        main.findViewById<View>(R.id.btn_konseling).performClick()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) is CounselingFragment }
        val f = main.supportFragmentManager.findFragmentById(R.id.rv_content) as CounselingFragment
        return main to f
    }

    /** The next started intent, MainActivity's permission screen (Dexter) passed over. */
    fun peek(from: Activity): Intent? {
        val s = shadowOf(from)
        while (s.peekNextStartedActivity()?.component?.className == "com.karumi.dexter.DexterActivity") s.nextStartedActivity
        while (s.peekNextStartedActivityForResult()?.intent?.component?.className == "com.karumi.dexter.DexterActivity") s.nextStartedActivityForResult
        return s.peekNextStartedActivity()
    }

    /** The statuses of the sessions the tab's list holds now. */
    fun statuses(f: CounselingFragment): List<String?> {
        val field = nozero.apps1.ui.counseling.adapter.ClientCounselingAdapter::class.java.getDeclaredField("data").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(f.clientCounselingAdapter) as List<nozero.apps1.data.model.view.UserPackage>).flatMap { it.sessionHistory.orEmpty() }.map { it.status }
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

    /** Waits until the view [id] under [root] shows with a size, as a user finds it, and taps it. */
    fun tap(server: TestServer, root: View, id: Int) {
        var v: View? = null
        server.await { lay(root); v = find(root) { it.id == id && it.width > 0 && it.height > 0 }; v != null }
        v!!.performClick()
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
        cat.addProperty("counselingType", pkg.getAsJsonObject("cluster").get("counselingType").asString)
        up.add("konselingCategory", cat)
        st.insert("user_packages", up)
        val session = JsonObject()
        session.addProperty("id", up.get("id").asInt * 10 + 1)
        session.addProperty("userPackageId", up.get("id").asInt)
        session.addProperty("packageId", up.get("id").asInt)
        session.addProperty("packageType", pkg.get("packageType").asString)
        session.addProperty("title", "Sesi 1")
        session.addProperty("status", status)
        session.add("package", pkg) // as the server's sessions carry it (schedule reads its duration)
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

    /** Lays the window out on a tall screen of exact height (lists that fill the rest get room). */
    fun fill(a: Activity): Activity {
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)
        return a
    }

    /** Signs in seed psychologist [id] (under their e-mail) as the signed-in user. */
    fun psychologist(server: TestServer, id: Int = 201): JsonObject {
        val p = server.server.store.byId("psychologists", id)
        val u = server.signIn(p.get("name").asString.substringBefore(" "), 2)
        u.addProperty("email", p.get("email").asString)
        nozero.apps1.utils.Helper.saveEncrypt("email", p.get("email").asString)
        return u
    }

    /** What the other side's app sends: [method] [path] as [user]; returns the reply's body. */
    fun call(server: TestServer, user: JsonObject, method: String, path: String, json: String = "{}"): String {
        val (code, body) = server.call(method, path, json.takeIf { method != "GET" }, token = server.server.store.issueToken(user))
        check(code == 200) { "$method $path: $code $body" }
        return body
    }

    /** Opens MainActivity and its counseling tab, as a member or a psychologist. */
    fun openCounseling(server: TestServer): Pair<MainActivity, androidx.fragment.app.Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) != null }
        main.findViewById<View>(R.id.btn_konseling).performClick()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content).let { it is CounselingFragment || it is nozero.apps1.ui.counseling.PsychologistFragment } }
        return main to main.supportFragmentManager.findFragmentById(R.id.rv_content)!!
    }

    /** Runs [action] and waits until the list [rv] has a new adapter (the answer to the request it made). */
    fun reload(server: TestServer, a: Activity, rv: androidx.recyclerview.widget.RecyclerView, action: () -> Unit) {
        val old = rv.adapter
        action()
        server.await { lay(a); rv.adapter != null && rv.adapter !== old && rv.childCount > 0 }
    }

    /** Unfolds the tab's package and taps its session [title] (the tab may reload its list meanwhile). */
    fun tapSession(server: TestServer, main: Activity, f: CounselingFragment, title: String) {
        val rv = f.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_counseling)
        server.await {
            lay(main)
            val a = rv.adapter as? nozero.apps1.ui.counseling.adapter.ClientCounselingAdapter
            if (a?.idShow == null) find(rv) { it.id == R.id.btn_expand }?.performClick()
            text(rv, title)?.let { click(it); true } ?: false
        }
    }

    /** Waits until [from] starts [cls] (passing over the permission screen) and builds it. */
    fun <T : Activity> await(server: TestServer, from: Activity, cls: Class<T>, tick: () -> Unit = {}): T {
        var found: Intent? = null
        server.await {
            tick()
            while (found == null) {
                val i = shadowOf(from).nextStartedActivity ?: break
                if (i.component?.className == cls.name) found = i
            }
            found != null
        }
        return Robolectric.buildActivity(cls, found).setup().get()
    }
}
