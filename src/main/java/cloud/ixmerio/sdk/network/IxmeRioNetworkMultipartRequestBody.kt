/*
 * Wraps another RequestBody to report upload progress, while taking its length and content type
 * unchanged. writeTo sends the wrapped body's bytes through CountingSink, which calls
 * Listener.onRequestProgress after each write with the running total and the full length.
 */
package cloud.ixmerio.sdk.network

import androidx.annotation.Keep
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer
import java.io.IOException

@Keep
class IxmeRioNetworkMultipartRequestBody(
    private val requestBody: RequestBody,
    private val listener: Listener
) : RequestBody() {

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink)
        val bufferedSink = countingSink.buffer()

        requestBody.writeTo(bufferedSink)

        // Without this flush, bytes still held in the buffer would not reach the counting sink, so
        // both the upload and the last progress call would fall short.
        bufferedSink.flush()
    }

    @Keep
    interface Listener {
        fun onRequestProgress(bytesWritten: Long, contentLength: Long)
    }

    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {
        private var bytesWritten: Long = 0
        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // A 20000-byte body written in chunks of 8192, 8192 and 3616 reports 8192, 16384 and
            // 20000 against 20000.
            bytesWritten += byteCount
            listener.onRequestProgress(bytesWritten, contentLength())
        }
    }
}
