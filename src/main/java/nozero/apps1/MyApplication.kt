/*
 * Initializes app-wide services when the process starts: preferences, the environment, chat and
 * analytics libraries, push notifications, date-time support, a dependency container and a
 * notification channel, then prunes cached downloads in the background. onCreate stores the
 * instance in a static field, so getInstance and getComponent return it only once onCreate has
 * run. When the user opens a push notification, its launch URL goes either into a shared global
 * field or straight into a web view activity, and each open is logged to analytics. Order matters:
 * Prefs is built before the environment is read, and appContainer is assigned before clearCache,
 * whose background task reads it.
 */
package nozero.apps1

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.multidex.MultiDex

import com.amplitude.api.Amplitude
import com.facebook.stetho.Stetho
import com.google.android.exoplayer2.util.Log
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.onesignal.OSNotification
import com.onesignal.OneSignal
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.QiscusCore

import java.util.Locale

import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import org.json.JSONObject

class MyApplication : Application() {

    /**
     * Assigned in onCreate just before clearCache; reading it earlier throws an
     * uninitialized-property exception.
     */
    lateinit var appContainer: AppContainer

    private var component: AppComponent? = null
    /**
     * Used as the notification channel id in createNotificationChannels.
     */
    var ID: String = "example app"

    companion object {
        private var instance: MyApplication? = null

        /**
         * Throws NullPointerException if called before onCreate has set instance.
         */
        fun getInstance(): MyApplication {
            return instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        component = AppComponent(this)
        if (Helper.isDev()) {
            Stetho.initializeWithDefaults(this)
        }
        // Cleared at startup; the notification-opened handler below sets it only for launch URLs
        // with the in-app link prefix.
        GlobalVar.getInstance().onesignalUrl = null
        Prefs.Builder()
            .setContext(this)
            .setMode(MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()

        // Prefs must be built first; when no "envi" value is stored, Helper.defaultEnvi is used.
        val envi = Prefs.getString("envi", Helper.defaultEnvi)
        Helper.setEnvironment(envi)
        setupLibrary()

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true)
        OneSignal.setNotificationWillShowInForegroundHandler { notificationReceivedEvent ->
            OneSignal.onesignalLog(
                OneSignal.LOG_LEVEL.VERBOSE,
                "NotificationWillShowInForegroundHandler fired! with notification event: $notificationReceivedEvent"
            )
            val notification: OSNotification = notificationReceivedEvent.notification
            val data: JSONObject? = notification.additionalData
            // Handing the notification back to complete lets OneSignal show it while the app is in
            // the foreground.
            notificationReceivedEvent.complete(notification)
            if (Helper.isLog()) Log.e("tag", "============ noted: onesignal setNotificationWillShowInForegroundHandler $data")
        }
        OneSignal.setNotificationOpenedHandler { result ->
            if (Helper.isLog()) Log.e("tag", "============ noted: onesignal setNotificationOpenedHandler $result")
            OneSignal.onesignalLog(
                OneSignal.LOG_LEVEL.VERBOSE,
                "OSNotificationOpenedResult result: $result"
            )
            // Launch URLs with the link prefix are only stored in GlobalVar for other code to act
            // on; any other URL opens WebViewActivity right away.
            if (result.notification != null) {
                if (result.notification.launchURL != null) {
                    val link = result.notification.launchURL
                    if (link.startsWith("https://links.example/")) {
                        GlobalVar.getInstance().onesignalUrl = result.notification.launchURL.toString()
                    } else {
                        val intent = Intent(applicationContext, WebViewActivity::class.java)
                        // NEW_TASK is needed because the activity starts from the application
                        // context, and REORDER_TO_FRONT brings an existing instance forward rather
                        // than stacking a new one.
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("url", result.notification.launchURL)
                        intent.putExtra("title", "App Page")
                        intent.putExtra("onesignal", true)
                        startActivity(intent)
                    }
                }
            }
            // The title is lowercased, spaces become underscores, and it is cut to 40 characters,
            // so "Big Sale Today" gives "big_sale_today". A null title gives an empty string, a
            // null notification sends only the source, and any exception is printed so it cannot
            // break the open handling.
            try {
                val event = JSONObject()
                event.put("source", "onesignal")
                if (result.notification != null) {
                    var notifTitle = result.notification.title ?: ""
                    notifTitle = notifTitle.lowercase(Locale.getDefault()).replace(" ", "_")
                    if (notifTitle.length > 40) {
                        notifTitle = notifTitle.substring(0, 40)
                    }
                    event.put("notif", notifTitle)
                }
                Amplitude.getInstance().logEvent("click_push_notif", event)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        OneSignal.pauseInAppMessages(true)
        OneSignal.setLocationShared(false)

        AndroidThreeTen.init(this)

        appContainer = AppContainer(this)


        createNotificationChannels()
        clearCache()

        FirebaseApp.initializeApp(this)
    }

    /**
     * Sets up Qiscus and Amplitude with keys from Helper.getDecrypt; onCreate calls it after
     * setEnvironment.
     */
    fun setupLibrary() {
        QiscusCore.setup(this, Helper.getDecrypt("qiscus_key_id"))
        QiscusCore.getChatConfig().enableDebugMode(true)
        Amplitude.getInstance().initialize(this, Helper.getDecrypt("amplitude_id")).enableForegroundTracking(this)
            .trackSessionEvents(true)
        Amplitude.getInstance().setLogLevel(0)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate so classes in secondary dex files can be loaded on devices without
        // native multidex support.
        MultiDex.install(this)
    }

    fun getComponent(): AppComponent {
        return component!!
    }

    /**
     * Channels exist only from API 26 onward, so older versions skip this. Registering an id that
     * already exists keeps that channel's importance.
     */
    private fun createNotificationChannels() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "example app"
            val description = getString(R.string.app_describe)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(ID, name, importance)

            channel.description = description

            // Register the channel with the system
            val notificationManager = getSystemService(
                NotificationManager::class.java
            )
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * On the disk IO executor, every downloadCache key that matches no stored session's audioData
     * is removed. For keys {a, b} and sessions whose audioData is [a], only b is removed. The
     * try/catch covers only getting the database and submitting the task, not errors inside the
     * task.
     */
    fun clearCache() {
        try {
            val db: AppDatabase = AppDatabase.getInstance(applicationContext)
            AppExecutors.getInstance().diskIO().execute {
                val cacheShortAudio = db.sessionDao().loadAllSession()
                for (key in MyApplication.getInstance().appContainer.downloadCache.keys) {
                    // Compares every session with every key, so the cost is keys times sessions.
                    var used = false
                    for (obj in cacheShortAudio) {
                        if (obj.audioData == key) {
                            used = true
                        }
                    }
                    if (!used) {
                        MyApplication.getInstance().appContainer.downloadCache.removeResource(key!!)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
