/*
 * Builds bitmaps from MediaStore ids, file paths and content Uris, and writes bitmaps to JPEG
 * files. Most failures come back as null after the exception is swallowed or logged. saveToJpeg
 * differs: it returns the file even when compression failed.
 */
package cloud.ixmerio.sdk.common.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.provider.MediaStore
import android.util.Size
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Uses the older Thumbnails API at MINI_KIND. Any exception is swallowed and gives null.
 */
fun Context.imageThumbnail(id: Long): Bitmap? {
    var bitmap: Bitmap? = null

    try {
        bitmap = MediaStore.Images.Thumbnails.getThumbnail(
            contentResolver,
            id,
            MediaStore.Images.Thumbnails.MINI_KIND,
            null
        )
    } catch (e: Exception) {
    }

    return bitmap
}

fun Context.videoThumbnail(id: Long): Bitmap? {
    var bitmap: Bitmap? = null

    try {
        bitmap = MediaStore.Video.Thumbnails.getThumbnail(
            contentResolver,
            id,
            MediaStore.Video.Thumbnails.MINI_KIND,
            null)
    } catch (e:Exception){}
    return bitmap
}

/**
 * Treats the receiver string as a file path and decodes the image at full size. A failure is
 * logged and gives null, and the stream is closed either way.
 */
fun String.makeBitmap(): Bitmap? {
    var stream: FileInputStream? = null
    return try {
        stream = FileInputStream(File(this))
        val opts = BitmapFactory.Options()
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        BitmapFactory.decodeStream(stream, null, opts)
    } catch (e: Exception) {
        debugIxmeRioLog(e.localizedMessage)
        null
    } finally {
        stream?.close()
    }
}

/**
 * The file name is built from the current millis. Errors from createNewFile or opening the stream
 * reach the caller, while compress errors are only logged.
 */
fun Bitmap.saveToJpeg(parent: File): File {
    return File(parent, "thumbnail_${System.currentTimeMillis()}.jpg").also {
        it.createNewFile()
        val fos = FileOutputStream(it)

        try {
            this.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: FileNotFoundException) {
            debugIxmeRioLog(e.localizedMessage)
        } catch (e: IOException) {
            debugIxmeRioLog(e.localizedMessage)
        } finally {
            fos.close()
        }
    }
}

@Suppress("DEPRECATION")
fun Uri.thumbnail(context: Context, width: Int, height: Int, cancellationSignal: CancellationSignal): Bitmap? {
    // Below Android Q this always returns null. From Q on, a failure or cancellation prints the
    // stack trace and also gives null.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            context.contentResolver.loadThumbnail(this, Size(width, height), cancellationSignal)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    } else {
        null
    }
}
