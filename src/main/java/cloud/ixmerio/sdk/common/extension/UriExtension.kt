/*
 * Reads video frames, duration, dimensions and MIME type through MediaMetadataRetriever, decodes
 * images from content URIs, and resolves a content URI to a file path through MediaStore. Each
 * retriever-based function creates its own retriever, sets a data source, reads what it needs and
 * releases it, so no state is shared between calls. Exceptions raised inside the try blocks are
 * swallowed, and the functions return null, 0, a 0x0 size or false instead. The suspend functions
 * move the blocking retriever work onto Dispatchers.IO, while getFrame, getBitmap and
 * toAbsolutePath run on the caller's thread.
 */
package cloud.ixmerio.sdk.common.extension

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns a frame near timeMs from a content URI, or null when the URI is null or reading fails.
 * The catch swallows every exception, so callers get null rather than the declared IOException.
 */
@Throws(IOException::class)
internal fun getFrame(uri: Uri?, context: Context, timeMs: Long, max: Int = 720): Bitmap? {
    uri?.let { uri ->
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            // The finally block still releases the retriever after this return value has been
            // computed.
            return extractFrameOriginal(retriever, timeMs, max)
        } catch (e: Exception) {

        } finally {
            // The retriever is released on every version.
            retriever.release()
        }
    }
    return null
}

/**
 * Works like the URI overload, but hands the path or URL string straight to the retriever.
 */
@Throws(IOException::class)
internal fun getFrame(url: String?, timeMs: Long, max: Int = 720): Bitmap? {
    url?.let { url ->
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(url)
            return extractFrameOriginal(retriever, timeMs, max)
        } catch (e: Exception) {

        } finally {
            retriever.release()
        }
    }
    return null
}

/**
 * Multiplies timeMs by 1000 because the retriever takes microseconds, and picks the nearest sync
 * frame. On API 27 and up it scales the frame so its shorter side equals max while keeping the
 * aspect ratio.
 */
private fun extractFrameOriginal(
    retriever: MediaMetadataRetriever,
    timeMs: Long,
    max: Int = 720
): Bitmap? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
        val width =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                ?.toDoubleOrNull() ?: 0.0
        val height =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                ?.toDoubleOrNull() ?: 0.0

        // Example with max 720: a 1920x1080 video gives 1920/1080*720 = 1280, so a 1280x720 frame.
        // A 1080x1920 video takes the else branch and gives 720x1280, and a square 1000x1000 video
        // gives 720x720.
        if (width > height) { // 비율 맞춰서 리사이징
            retriever.getScaledFrameAtTime(
                timeMs * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                (width / height * max).toInt(),
                max
            )
        } else { // 비율 맞춰서 리사이징
            retriever.getScaledFrameAtTime(
                timeMs * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                max,
                (height / width * max).toInt()
            )
        }
    } else {
        // Below API 27 the scaled call is unavailable, so the frame comes back at its full size.
        retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
    }
}

/**
 * Decodes the image at the URI as 32-bit ARGB. A null URI, a stream that cannot be opened, or a
 * decoding error all yield null.
 */
internal fun getBitmap(uri: Uri?, context: Context): Bitmap? {
    try {
        return uri?.let {
            val stream = context.contentResolver.openInputStream(it)
            // use closes the stream once decoding finishes, even if decoding throws.
            stream.use { s ->
                BitmapFactory.decodeStream(
                    s,
                    null,
                    BitmapFactory.Options().apply {
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    })
            }
        }
    } catch (e: Exception) {
    }
    return null
}

/**
 * Reads the duration metadata, in milliseconds, on the IO dispatcher. It returns 0 for a null URI,
 * for any failure, and for metadata that is missing or not numeric.
 */
internal suspend fun getDuration(uri: Uri?, context: Context): Long = uri?.let {
    withContext(Dispatchers.IO) {
        var res = 0L
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            val duration =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            retriever.release()
            res = duration?.toLongOrNull() ?: 0
        } catch (e: Exception) {

        } finally {
            retriever.release()
        }
        res
    }
} ?: 0

/**
 * Reads the video width and height metadata on the IO dispatcher. Each side falls back to 0 when
 * it is absent or not numeric, and the whole result is 0x0 for a null URI or any failure.
 */
internal suspend fun getSize(uri: Uri?, context: Context): IxmeRioSize = uri?.let {
    withContext(Dispatchers.IO) {
        var res = IxmeRioSize(0, 0)

        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            val width =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            retriever.release()
            res = IxmeRioSize(width?.toIntOrNull() ?: 0, height?.toIntOrNull() ?: 0)
        } catch (e: Exception) {

        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                retriever.release()
            }
        }
        res
    }
} ?: IxmeRioSize(0, 0)

/**
 * Returns true only when the retriever reports a MIME type starting with "video/". Audio, images,
 * a null URI or a failed read all give false.
 */
internal suspend fun isVideoFile(uri: Uri?, context: Context): Boolean = uri?.let {
    withContext(Dispatchers.IO) {
        var res = false

        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            val mimeType =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            retriever.release()
            res = mimeType?.startsWith("video/") ?: false
        } catch (e: Exception) {

        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                retriever.release()
            }
        }
        res
    }
} ?: false

/**
 * Looks up the MediaStore DATA column for this URI and returns its string. It returns null when
 * the URI or cursor is null, the column is absent, or reading fails.
 */
internal fun Uri?.toAbsolutePath(context: Context): String? {
    this ?: return null
    val projection = arrayOf(MediaStore.Images.Media.DATA)
    val cursor: Cursor? = context.contentResolver.query(this, projection, null, null, null)
    // use closes the cursor whichever branch produces the result.
    return cursor?.use {
        // The result of moveToFirst is not checked; on an empty cursor getString throws, and the
        // catch turns that into null.
        it.moveToFirst()
        try {
            val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
            if (columnIndex < 0) {
                null
            } else {
                it.getString(columnIndex)
            }
        } catch (e: Exception) {
            null
        }
    }
}
