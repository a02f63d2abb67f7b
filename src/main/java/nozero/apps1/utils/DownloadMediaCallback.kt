/*
 * Handles the result of preparing an ExoPlayer DownloadHelper. On success it packs the category,
 * class, session and name into JSON, attaches the UTF-8 bytes as the request's custom data and
 * queues the request on AudioDownloadService as a foreground download. On failure it shows a
 * toast. Both paths release the helper once it is no longer needed.
 */
package nozero.apps1.utils

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.util.Util

import java.io.IOException

import nozero.apps1.service.AudioDownloadService

import org.json.JSONObject

class DownloadMediaCallback(
        private val categoryId: Int,
        private val classId: Int,
        private val sessionId: Int,
        private val name: String,
        private val context: Context
    ) : DownloadHelper.Callback {
        override fun onPrepared(helper: DownloadHelper) {
            val json = JSONObject()
            json.put("categoryId", categoryId)
            json.put("classId", classId)
            json.put("sessionId", sessionId)
            json.put("name", name)
            // The request id is the session id as decimal text, so sessionId 42 gives id "42". The
            // JSON bytes travel with the request so the session details can be read back from the
            // stored download.
            val downloadRequest = helper
                .getDownloadRequest("$sessionId", Util.getUtf8Bytes(json.toString()))
            DownloadService.sendAddDownload(
                context,
                AudioDownloadService::class.java,
                downloadRequest,  /* foreground= */
                true
            )
            // The request is built before the helper is released, because building it needs the
            // prepared helper.
            helper.release()
        }
        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            helper.release()
            e.printStackTrace()
            Toast.makeText(context, "Terjadi kesalahan saat download", Toast.LENGTH_SHORT).show()
            if(Helper.isLog()) Log.e("tag", e.localizedMessage)
        }
    }
