package nozero.apps1

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors

/**
 * Process-wide audio download objects: the cache that holds downloaded meditation audio (keys are
 * the audio URLs) and the ExoPlayer download manager that fills it.
 */
class AppContainer(context: Context) {
    private val databaseProvider = StandaloneDatabaseProvider(context)

    val downloadCache: SimpleCache = cacheFor(
        File(context.getExternalFilesDir(null) ?: context.filesDir, "downloads"), databaseProvider
    )

    val downloadManager: DownloadManager = DownloadManager(
        context,
        databaseProvider,
        downloadCache,
        DefaultHttpDataSource.Factory(),
        Executors.newFixedThreadPool(6)
    )

    companion object {
        private val caches = HashMap<String, SimpleCache>()

        /** A folder can back only one SimpleCache per process, so a second container reuses it. */
        @Synchronized
        private fun cacheFor(dir: File, databaseProvider: StandaloneDatabaseProvider): SimpleCache =
            caches.getOrPut(dir.absolutePath) { SimpleCache(dir, NoOpCacheEvictor(), databaseProvider) }
    }
}
