/*
 * Sends a file as an OkHttp request body and reports percent progress on the main thread. writeTo
 * reads 2048-byte chunks and posts a ProgressUpdate for each chunk to a main-looper Handler before
 * writing it. The shared cancelled flag ends the loop after the current chunk.
 */
package app.status.download

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

class ProgressRequestBody(@JvmField val mFile: File, @JvmField val mediaType: String?, @JvmField val listener: ProgressListener?) : RequestBody() {

    /**
     * This flag is shared by every instance, and nothing here clears it; once set, each later
     * upload stops after its first chunk.
     */
    companion object {
        // When set, writing stops after the current chunk; set on the main thread, read on the
        // network thread.
        @JvmField
        @Volatile
        var cancelled = false
    }

    interface ProgressListener {

        fun onProgress(progress: Int)
    }

    override fun contentLength(): Long {
        return mFile.length()
    }

    override fun contentType(): MediaType? {
        return MediaType.parse("$mediaType/*")
    }

    override fun writeTo(sink: BufferedSink) {
        val fileLength = mFile.length()
        val buffer = ByteArray(2048)
        var uploadedBytes = 0L
        val inp = FileInputStream(mFile)
        try {
            val handler = Handler(Looper.getMainLooper())
            var read: Int
            do {
                read = inp.read(buffer)
                if (read == -1) {
                    break
                }
                // Bytes sent with this chunk are counted in, so a 4096-byte file posts 50 and 100.
                uploadedBytes += read.toLong()
                handler.post(ProgressUpdate(uploadedBytes , fileLength))
                sink.write(buffer, 0, read)
            } while (!cancelled)
        } finally {
            // The file stream is closed even if a sink write throws.
            inp.close()
        }
    }

    inner class ProgressUpdate(@JvmField val written: Long, @JvmField val total: Long) : Runnable {
        override fun run() {
            // Multiplying before dividing keeps integer precision: 1024 of 4096 gives 25. An empty
            // file posts no update, so total is never zero here.
            listener!!.onProgress((100 * written / total).toInt())
        }
    }
}
