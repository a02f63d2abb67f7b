/*
 * Runs the ExoPlayer download service that fetches session audio for offline use and reacts when
 * each download ends. Every download request carries a UTF-8 JSON payload with sessionId, classId
 * and name. On completion, the listener marks the matching Session row as downloaded and stores
 * its URI. Once every session of that class is downloaded, it posts a completion notification.
 * Both completion and failure are broadcast locally with the classId. The foreground progress
 * notification takes its title from the first listed download, and the listener is kept in a field
 * so onDestroy can detach it from the application-wide manager.
 */
package nozero.apps1.service

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util
import nozero.apps1.MyApplication
import nozero.apps1.R
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Session
import nozero.apps1.ui.meditation.DetailMeditationActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.Helper
import org.json.JSONObject

/**
 * A service to download progressive media streams.
 * This service currently doesn't download HLS or DASH streams.
 */
class AudioDownloadService : DownloadService(
    1, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, "riliv app", R.string.app_name, R.string.app_describe
) {

    /**
     * Holds the service itself, set in onCreate; the progress notification builder uses it as its
     * context.
     */
    private lateinit var context: Context
    /**
     * Built in onCreate with the same channel id passed to the DownloadService constructor, so
     * progress, completed and failed notifications share one channel.
     */
    private lateinit var notificationHelper: DownloadNotificationHelper
    /**
     * The listener added by getDownloadManager; it is null before that and after onDestroy, which
     * is what the check in onCreate reads.
     */
    private var downloadListener: DownloadManager.Listener? = null

    override fun onCreate() {
        super.onCreate()
        context = this
        notificationHelper = DownloadNotificationHelper(context, "riliv app")
        // DownloadService asks for the manager only for the first instance in a process, so a
        // later instance adds its own listener here (onDestroy removed the previous one).
        if (downloadListener == null) getDownloadManager()
    }

    override fun onDestroy() {
        // The manager lives in the application container and outlives this service, so without
        // removing the listener it would keep calling back into a destroyed instance.
        downloadListener?.let { (application as MyApplication).appContainer.downloadManager.removeListener(it) }
        downloadListener = null
        super.onDestroy()
    }

    // Method set max download atau progress download
    override fun getDownloadManager(): DownloadManager {
        // The manager is taken from the application container rather than built here, and each
        // call to this method adds one more listener to it.
        val downloadManager = (application as MyApplication).appContainer.downloadManager
        // Up to ten downloads may run at once; the limit is set on the shared manager every time
        // this method runs.
        downloadManager.maxParallelDownloads = 10
        downloadManager.addListener(object : DownloadManager.Listener {

            // Called on every state change; only COMPLETED and FAILED are handled, so queued,
            // downloading or stopped states pass through both checks untouched.
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {

                if (download.state == Download.STATE_COMPLETED) {
                    // The request's data bytes hold the JSON payload; they are decoded as UTF-8
                    // text before parsing, and sessionId, classId and name are read from it.
                    val gsonString = download?.request?.data?.let { Util.fromUtf8Bytes(it) }
                    val jsonObject = JSONObject(gsonString)

                    val mDb: AppDatabase = AppDatabase.getInstance(applicationContext)
                    // Database work runs on the disk-I/O executor rather than on the thread that
                    // delivers download callbacks.
                    AppExecutors.getInstance().diskIO().execute {
                        val session: Session? = mDb.sessionDao().loadSessionById(jsonObject.getInt("sessionId"));

                        // A sessionId with no matching row is skipped, so neither an update nor a
                        // class notification happens for it.
                        if (session != null) {
                            session.isDownload = true;
                            session.audioData = download?.request?.uri.toString();
                            // The update and the class check run on a new thread started from
                            // inside the executor task.
                            Thread {
                                mDb.sessionDao().updateSession(session);

                                if (Helper.isLog()) Log.e("tag", "======== noted: updateSession onDownloadChanged ${session.sessionId}" +
                                        "=========" + download?.request?.uri)


                                // The class's sessions are loaded after the update, so the session
                                // that just finished already counts as downloaded.
                                val sessionList: List<Session> =
                                    mDb.sessionDao().loadSessionByClassId(jsonObject.getInt("classId"))

                                // check all session in that class have downloaded
                                var downloaded = 0
                                // Counts sessions whose isDownload is true; false or null both
                                // count as not downloaded. Example: a class of 3 sessions with 2
                                // already downloaded reaches 3 here and posts the notification.
                                sessionList.forEach { s ->
                                    if (s.isDownload == true) {
                                        downloaded++
                                    }
                                }

                                // set notification download class meditasi completed.
                                if (downloaded == sessionList.size) {
                                    // Tapping opens SplashScreenActivity with downloadRiliv set;
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance, and
                                    // NEW_TASK is needed because a service is not an activity
                                    // context.
                                    val notificationIntent = Intent(applicationContext, SplashScreenActivity::class.java)
                                    notificationIntent.putExtra("downloadRiliv", true)
                                    notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // FLAG_UPDATE_CURRENT swaps in this intent's extras when a
                                    // PendingIntent with request code 6000 already exists;
                                    // FLAG_IMMUTABLE is required for PendingIntents on recent
                                    // Android versions.
                                    val pendingIntent: PendingIntent = PendingIntent.getActivity(applicationContext, 6000, notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                                    val notification: Notification =
                                        notificationHelper.buildDownloadCompletedNotification(
                                            applicationContext,
                                            R.drawable.appicon3,
                                            pendingIntent,
                                            "Berhasil download ${jsonObject.getString("name")}"
                                        )

                                    // Posting under id 6000, the same id the failure path uses,
                                    // replaces any earlier outcome notification, so only the
                                    // latest one stays visible.
                                    NotificationUtil.setNotification(applicationContext, 6000, notification)
                                }

                            }.start()
                        }
                    }

                    // send result completed to detail meditasi fragment
                    val intent = Intent(DetailMeditationActivity.getInstance().MESSAGE_PROGRESS)
                    // This broadcast is sent without waiting for the database task above, so it
                    // can reach the receiver before the session row is updated.
                    intent.putExtra("id_meditasi", jsonObject.getInt("classId"))
                    LocalBroadcastManager.getInstance(this@AudioDownloadService).sendBroadcast(intent)
                }

                // The failure path only reports the outcome; no Session row is changed.
                if (download.state == Download.STATE_FAILED) {
                    val gsonString = download?.request?.data?.let { Util.fromUtf8Bytes(it) }
                    val jsonObject = JSONObject(gsonString)

                    // send alert failed to detail meditasi fragment
                    val intent = Intent(DetailMeditationActivity.getInstance().MESSAGE_PROGRESS)
                    intent.putExtra("id_meditasi", jsonObject.getInt("classId"))
                    // The error flag tells the receiver this is a failure, since completion uses
                    // the same action and classId extra.
                    intent.putExtra("error", true)
                    LocalBroadcastManager.getInstance(this@AudioDownloadService).sendBroadcast(intent)

                    // notification failed
                    val notificationIntent = Intent(applicationContext, SplashScreenActivity::class.java)
                    notificationIntent.putExtra("downloadRiliv", true)
                    notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    val pendingIntent: PendingIntent = PendingIntent.getActivity(applicationContext, 6000, notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                    val notification: Notification =
                        notificationHelper.buildDownloadFailedNotification(
                            applicationContext,
                            R.drawable.appicon3,
                            pendingIntent,
                            "Gagal mendownload class meditasi"
                        )
                    // Uses id 6000 like the completion path, so a failure replaces a previous
                    // completion notice and vice versa.
                    NotificationUtil.setNotification(applicationContext, 6000, notification)


                }

            }

            // Removal and pause changes need no handling here.
            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {

            }

            override fun onDownloadsPausedChanged(
                downloadManager: DownloadManager,
                downloadsPaused: Boolean
            ) {

            }
        }.also { downloadListener = it })

        return downloadManager
    }

    /**
     * DownloadService calls this to refresh the foreground notification while downloads are
     * active.
     */
    override fun getForegroundNotification(
        downloads: MutableList<Download>,
        notMetRequirements: Int
    ): Notification {
        val gsonString: String

        // Example: with two active downloads, the title is the name from the first one's JSON;
        // with an empty list, it falls back to "Audio Download".
        val name = if (downloads.size > 0) {
            gsonString = downloads.get(0).request?.data?.let { Util.fromUtf8Bytes(it) }.toString()
            val jsonObject = JSONObject(gsonString)
            jsonObject.getString("name")
        } else {
            "Audio Download"
        }
        if (Helper.isLog()) Log.e("tag", "========= noted: foreground notification ${name}")

        val notificationIntent = Intent(applicationContext, SplashScreenActivity::class.java)
        notificationIntent.putExtra("downloadRiliv", true)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 5000 differs from the 6000 used for outcome notifications, so the progress
        // PendingIntent and the outcome PendingIntents do not overwrite each other's extras.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(applicationContext, 5000, notificationIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return notificationHelper.buildProgressNotification(
            context,
            R.drawable.appicon3,
            pendingIntent,
            name,
            downloads
        )
    }

    /**
     * With no scheduler, nothing restarts this service to resume downloads later; downloads
     * progress only while the service is running.
     */
    override fun getScheduler(): Scheduler? {
        return null;
    }
}
