package nozero.apps1.meditation

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.DetailCategoryMeditationActivity
import nozero.apps1.ui.meditation.DetailMeditationActivity
import nozero.apps1.ui.meditation.MeditationFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Lays the list out and taps the row at [i]. */
fun RecyclerView.clickAt(i: Int) {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, 4000)
    findViewHolderForAdapterPosition(i)!!.itemView.performClick()
}

/** Ways through the meditation screens, as a user takes them from the main screen. */
object Med {
    /** A connected, validated network (the app checks INTERNET; ExoPlayer's downloads VALIDATED). */
    fun online() {
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(cm).setDefaultNetworkActive(true)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The next activity started, passing over the permission screen MainActivity opens. */
    fun started(from: Activity): Intent {
        while (true) {
            val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from ${from.javaClass.simpleName}")
            if (intent.component?.className != "com.karumi.dexter.DexterActivity") return intent
        }
    }

    /** Waits (running [tick] each round) until an activity other than that screen is started. */
    fun awaitStarted(server: TestServer, from: Activity, tick: () -> Unit = {}): Intent {
        var found: Intent? = null
        server.await {
            tick()
            while (found == null) {
                val i = shadowOf(from).nextStartedActivity ?: break
                if (i.component?.className != "com.karumi.dexter.DexterActivity") found = i
            }
            found != null
        }
        return found!!
    }

    fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /** Main -> the meditation tab. */
    fun openTab(server: TestServer): MeditationFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) != null }
        main.findViewById<View>(R.id.btn_mediasi).performClick()
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) is MeditationFragment }
        return main.supportFragmentManager.findFragmentById(R.id.rv_content) as MeditationFragment
    }

    /** Main -> meditation tab -> [tab] (meditation or sleep topics) -> the topic at [topic]. */
    fun openTopic(server: TestServer, topic: Int, tab: Int = R.id.meditation_button): Pair<MeditationFragment, DetailCategoryMeditationActivity> {
        val f = openTab(server)
        val main = f.requireActivity()
        val topics = f.requireView().findViewById<RecyclerView>(R.id.recycle_meditation)
        server.await { (topics.adapter?.itemCount ?: 0) > 0 }
        f.requireView().findViewById<View>(tab).performClick()
        topics.clickAt(topic)
        val cat = server.next(main, DetailCategoryMeditationActivity::class.java)
        server.await { count(cat, R.id.recycle_meditation) > 0 }
        return f to cat
    }

    /** The class at [index] of a topic, as its detail screen with the sessions loaded. */
    fun openClass(server: TestServer, topic: Int, index: Int, tab: Int = R.id.meditation_button): DetailMeditationActivity {
        val (_, cat) = openTopic(server, topic, tab)
        cat.findViewById<RecyclerView>(R.id.recycle_meditation).clickAt(index)
        val detail = server.next(cat, DetailMeditationActivity::class.java)
        server.await { detail.findViewById<TextView>(R.id.tv_sesi_size).text.isNotEmpty() }
        return detail
    }
}
