/*
 * Drives one real start against a local server and dumps what the user would land on. A
 * try/finally keeps the server up for the whole run. After the splash's delayed work, the next
 * started intent, if any, is rebuilt into a live activity by its class name. That screen's decor
 * view is then printed as text and drawn into an ARGB bitmap of fixed size.
 */
package nozero.apps1

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import nozero.apps1.ui.splash.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.ApiServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The README's start example: the host's part only. Starts the stand-in server, launches the
 * launcher activity under Robolectric, follows where it routes, prints the texts the screen shows
 * and saves a PNG of it as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    @Test
    fun start() {
        // seed() gives the server its starting data; DEFAULT_PORT is also the port TestServer uses
        // for the app's requests.
        val server = ApiServer(ApiServer.seed())
        server.start(ApiServer.DEFAULT_PORT)
        try {
            val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            val next = shadowOf(splash).nextStartedActivity
            // If the splash started nothing, the splash itself is captured. Otherwise the class
            // named in the intent is loaded and built with that same intent, so its extras reach
            // it.
            val screen = if (next == null) splash else Robolectric.buildActivity(
                Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next
            ).setup().get()
            val root = screen.window.decorView
            println("Screen: " + screen.javaClass.simpleName)
            printTexts(root)
            // An exact 1080 by 1920 measure and layout give the drawing the same size as the
            // bitmap it is drawn into.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            // The quality of 100 has no effect on PNG output, which is lossless.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/start.png")
        } finally {
            // Stops the server even when building or drawing fails, which frees the port for later
            // tests.
            server.stop()
        }
    }

    private fun printTexts(v: View) {
        // Prints only texts that are shown and not empty, unlike AppStartTest's collect, which
        // gathers every text.
        if (v is TextView && v.isShown && v.text.isNotEmpty()) println("  " + v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
