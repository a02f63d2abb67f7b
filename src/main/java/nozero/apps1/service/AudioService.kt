/*
 * Plays one audio URI through an ExoPlayer instance that reads through the application's download
 * cache, and hands that player to bound clients. Binding prepares the URI paused and builds a
 * media notification. A start command with action 0 loads a URI, seeks and plays. The notification
 * listener moves the service in and out of the foreground as playback changes, and a dismissed
 * notification stops it. Unbinding releases the player and creates a new one, and onDestroy
 * releases whichever player is current.
 */
package nozero.apps1.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import nozero.apps1.MyApplication
import nozero.apps1.R
import nozero.apps1.utils.Helper

class AudioService : Service() {

    companion object {
        /**
         * Used both for the PlayerNotificationManager and for startForeground, so the foreground
         * notification is the player notification itself.
         */
        const val NOTIFICAITON_ID = 109

        /**
         * Extra key for an int action; onStartCommand acts only on the value 0.
         */
        const val PLAY_PAUSE_ACTION = "playPauseAction"

        const val AUDIO_FILE_ID = "AudioRilivFileID"
        const val AUDIO_TITLE = "AudioRilivTitle"
        const val AUDIO_DESC = "AudioRilivDesc"
        /**
         * Read as a long and passed straight to seekTo, which takes milliseconds.
         */
        const val AUDIO_SEC = "AudioSecond"
    }

    // SimpleExoPlayer adalah object atau interface yang mengatur setting player.
    // Bisa juga dibuat object yang terpisah.
    private lateinit var exoPlayer: SimpleExoPlayer

    /**
     * Null until the first bind builds it; a later bind builds a new one.
     */
    private var manager: PlayerNotificationManager? = null

    /**
     * The getter reads the field on each access, so a client gets whatever player the service
     * holds at that moment, including one recreated in onUnbind.
     */
    inner class AudioServiceBinder : Binder() {
        val exoPlayerInstance: SimpleExoPlayer
            get() = exoPlayer
    }

    override fun onBind(intent: Intent?): IBinder? {
        intent?.let {
            // Binding leaves the player paused: it prepares the URI without a position.
            // AUDIO_FILE_ID must be present, or the !! throws.
            exoPlayer.playWhenReady = false

            loadMeditasi(it.getStringExtra(AUDIO_FILE_ID)!!, null)

            displayNotification(it)
        }

        return AudioServiceBinder()
    }

    override fun onCreate() {
        super.onCreate()

        // Created once per service instance; onUnbind replaces it after releasing the old one.
        exoPlayer = SimpleExoPlayer.Builder(this).build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val action: Int = it.getIntExtra(PLAY_PAUSE_ACTION, -1)
            // Any other value, including -1 when the extra is missing, does nothing.
            if (action == 0) { // 0 adalah play
                loadMeditasi(it.getStringExtra(AUDIO_FILE_ID)!!, it.getLongExtra(AUDIO_SEC, 0L))
            }
        }

        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    private fun loadMeditasi(uri: String, sec: Long?) {

        if (Helper.isLog()) Log.e("tag", "=========== loadMeditasi ${uri}")

        // The factory handles the URI's scheme with the app's user agent and serves as the
        // upstream for the cache below.
        val dataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(
            applicationContext,
            Util.getUserAgent(applicationContext, getString(R.string.app_name))
        )

        // Create a cache data source factory.
        val cacheDataSourceFactory: CacheDataSource.Factory = CacheDataSource.Factory()
            .setCache((application as MyApplication).appContainer.downloadCache)
            .setUpstreamDataSourceFactory(dataSourceFactory)

        // Create a progressive media source pointed to the stream uri.
        val mediaSource: ProgressiveMediaSource =
            ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))

        // Data already in the download cache is read from it, and other ranges come from the
        // upstream factory; prepare replaces any previously prepared source.
        exoPlayer.prepare(mediaSource)

        // The bind path passes null and only prepares. Start commands seek and play; for example,
        // AUDIO_SEC 30000 starts 30000 ms in, and a missing extra defaults to 0, the beginning.
        if(sec != null) {
            exoPlayer.seekTo(sec)
            exoPlayer.playWhenReady = true
            exoPlayer.playbackState
        }
    }

    private fun displayNotification(it: Intent) {
        // Each bind builds a new manager and overwrites the field.
        manager = PlayerNotificationManager.Builder(
            applicationContext,
            NOTIFICAITON_ID,
            "RILIV_CHANNEL_ID"
        ).setChannelNameResourceId(R.string.riliv_channel)
            .setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
                // The title and text come from the bind intent captured here; a missing title
                // shows as empty text.
                override fun getCurrentContentTitle(player: Player): CharSequence {
                    return it.getStringExtra(AUDIO_TITLE) ?: ""
                }

                // With no content intent, tapping the notification opens nothing.
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    return null
                }

                override fun getCurrentContentText(player: Player): CharSequence? {
                    return it.getStringExtra(AUDIO_DESC)
                }

                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    // No artwork is shown.
                    return null
                }
            })
            .setNotificationListener(object : PlayerNotificationManager.NotificationListener {
                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: Notification,
                    ongoing: Boolean
                ) {
                    if (Helper.isLog()) Log.e("tag", "========== noted: ongoing ${ongoing}")
                    // Ongoing means playing, so the service is promoted to the foreground.
                    // Otherwise it leaves the foreground but keeps the notification visible, since
                    // stopForeground gets false.
                    if (ongoing) {
                        startForeground(NOTIFICAITON_ID, notification)
                    } else {
                        stopForeground(false)
                    }
                }

                override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                    if (Helper.isLog()) Log.e("tag", "========== noted: onNotificationCancelled ${dismissedByUser}")
                    // A dismissal leaves the foreground and stops the service.
                    stopForeground(false)
                    stopSelf()
                }
            }).build()

        manager?.apply {
            // Max priority, with every transport button except play/pause turned off.
            setPriority(NotificationCompat.PRIORITY_MAX)
            setUseNextAction(false)
            setUsePreviousAction(false)
            setUseFastForwardAction(false)
            setUseRewindAction(false)
            setUseStopAction(false)
            // The notification tracks the player present at this bind; a player created later in
            // onUnbind is not attached until the next bind.
            setPlayer(exoPlayer)
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        if (Helper.isLog()) Log.e("tag", "============ noted: unbindservice")
        // Unbinding stops the service and swaps in a fresh player, so a later bind starts from a
        // new instance with no prepared source.
        stopSelf()
        exoPlayer.release()

        exoPlayer = SimpleExoPlayer.Builder(this).build()

        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        try {
            // The notification is detached before the player is released; any exception is printed
            // rather than rethrown, so super.onDestroy still runs.
            manager?.setPlayer(null)
            exoPlayer.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }
}
