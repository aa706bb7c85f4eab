/*
 * Turns the result of a pick or capture intent into a local file plus a bitmap and hands it to a
 * callback. handlePickerResult chooses the source URI and resolves a generic pick to image or
 * video by MIME type. It then shows progress and runs the work in a first block, and a second
 * block posts an event, invokes the callback and hides progress. Images are decoded downsampled,
 * rotated by their EXIF orientation and saved as JPEG under PostSrc, while videos are copied there
 * byte by byte and given a thumbnail. The camera path shares the imageTemp/temp.jpg file with
 * checkTempFile.
 */
package com.session.core.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.garraria.AppContext
import com.garraria.DeviceInfo
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.io.IO
import java.io.File
import java.io.InputStream
import kotlin.math.roundToInt

object PickFileUtilsKt {

    /**
     * Opens the URI through the content resolver, and if that throws, reads the URI path as a
     * local file instead, first with a file:/ prefix and then as given. Returns null when the URI
     * has no path or the path starts with neither / nor file, and a missing file makes
     * inputStream() throw to the caller.
     */
    private fun getStream(uri: Uri): InputStream? {
        val path = uri.path ?: return null
        try {
            return AppContext.get().contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            var inputStream: InputStream? = null
            when {
                path.startsWith("/") -> {
                    val f = File("file:/$path")
                    inputStream = if (f.exists()) {
                        f.inputStream()
                    } else {
                        val f1 = File(path)
                        f1.inputStream()
                    }
                }
                path.startsWith("file") -> {
                    val f2 = File(path)
                    inputStream = f2.inputStream()
                }
            }
            return inputStream
        }
    }

    /**
     * Returns a new filtered bitmap, and for 90 or 270 degrees the width and height come out
     * swapped, so 400x300 becomes 300x400.
     */
    private fun rotateImage(src: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
    }

    /**
     * Deletes the camera capture file that handlePickerResult falls back to. On API 24 and later
     * the delete goes through the FileProvider URI with authority packageName.provider, earlier it
     * acts on the file directly, and any error is only printed.
     */
    fun checkTempFile() {
        try {
            val appContext = AppContext.get()
            val file = IO.FileFromStoreAndName("imageTemp", "temp.jpg")
            if (DeviceInfo.osVersion >= 24) {
                val imageUri = FileProvider.getUriForFile(appContext, appContext.packageName + ".provider", file)
                appContext.contentResolver.delete(imageUri, null, null)
            } else {
                file.delete()
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }
    }

    fun handlePickerResult(
        context: Context,
        senderId: Int,
        restrictions: DataPickUtilsRestrictions?,
        requestType: Int,
        resultCode: Int,
        data: Intent?,
        callback: ((PickFileUtils.DataPickFile?) -> Unit)?
    ) {
        // Without intent data, only a successful camera request falls back to the temp file, and
        // anything else reports null at once.
        val intentUri = data?.data ?: if (requestType == PickFileUtils.PICK_FROM_CAMERA && resultCode == Activity.RESULT_OK) Uri.fromFile(IO.FileFromStoreAndName("imageTemp", "temp.jpg")) else null
        if (intentUri == null) {
            callback?.invoke(null)
            return
        }
        // Falls back to 600 when no restrictions are given, which is lower than the builder's
        // default of 1400.
        val maxImageSize = restrictions?.waitMaxDimension ?: 600
        var requestType = requestType
        // A generic pick is narrowed by MIME type. An unknown type becomes 0, and if getType
        // throws the generic code stays, so both cases fail the check below and report null.
        if (requestType == PickFileUtils.PICK_IMAGE_OR_VIDEO_FROM_FILE) {
            try {
                val mimeType = context.contentResolver.getType(intentUri) ?: ""
                requestType = when {
                    mimeType.startsWith("image") -> PickFileUtils.PICK_IMAGE_FROM_FILE
                    mimeType.startsWith("video") -> PickFileUtils.PICK_VIDEO_FROM_FILE
                    else -> 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (requestType != PickFileUtils.PICK_IMAGE_FROM_FILE && requestType != PickFileUtils.PICK_VIDEO_FROM_FILE) {
                callback?.invoke(null)
                return
            }
        }
        if (requestType == PickFileUtils.PICK_IMAGE_FROM_FILE || requestType == PickFileUtils.PICK_FROM_CAMERA) {
            showProgress()

            var pickResponse: PickFileUtils.DataPickFile? = null
            // The second block reads pickResponse as written by the first, so it relies on
            // ThreadHelper running them in that order, and every early return@execute leaves
            // pickResponse null and ends as a null callback.
            ThreadHelper.execute({
                val options: BitmapFactory.Options
                try {
                    options = BitmapFactory.Options()
                    // This first pass reads only the dimensions, and the stream is then closed and
                    // reopened because decoding consumed it.
                    options.inJustDecodeBounds = true
                    val inputStream = getStream(intentUri) ?: return@execute
                    BitmapFactory.decodeStream(inputStream, null, options)
                    inputStream.close()

                    var orientation = ExifInterface.ORIENTATION_UNDEFINED
                    try {
                        // ExifInterface built from an InputStream needs API 24, so older devices
                        // keep ORIENTATION_UNDEFINED and the image is not rotated, while EXIF
                        // errors are printed and ignored.
                        if (Build.VERSION.SDK_INT >= 24) {
                            val exif = (getStream(intentUri)?.use { ExifInterface(it) })
                            if (exif != null) {
                                orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // A width or height of -1 means the bounds pass could not decode the stream as
                    // an image.
                    if (options.outHeight == -1 || options.outWidth == -1) {
                        return@execute
                    }
                    options.inJustDecodeBounds = false
                    // The sample size doubles with each halving. For 4000x3000 and a limit of 600
                    // the loop goes 2000x1500, 1000x750, 500x375 and stops with inSampleSize 8,
                    // because 500 is below 600.
                    options.inSampleSize = 1

                    // Halve the decoded size until one side drops below the limit
                    while (options.outWidth >= maxImageSize && options.outHeight >= maxImageSize) {
                        options.outWidth = options.outWidth / 2
                        options.outHeight = options.outHeight / 2
                        options.inSampleSize *= 2
                    }

                    val bitmap: Bitmap
                    val inputStream2 = getStream(intentUri) ?: return@execute
                    bitmap = inputStream2.use { BitmapFactory.decodeStream(it, null, options) } ?: return@execute
                    // The output name is a random non-negative integer plus .jpg.
                    val file = IO.FileFromStoreAndName("PostSrc", (Math.random() * Int.MAX_VALUE).roundToInt().toString() + ".jpg")
                    try {
                        if (file.parentFile?.exists() == false) {
                            file.parentFile?.mkdirs()
                        }
                    } catch (e: Exception) {
                    }

                    // Only the three pure rotations are handled, so mirrored and other EXIF values
                    // keep the decoded bitmap, and whichever bitmap results is the one saved and
                    // returned.
                    val bitmap_ = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(bitmap, 180f)
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(bitmap, 90f)
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(bitmap, 270f)
                        else -> bitmap
                    }
                    IO.BitmapToJPGFile(file, bitmap_)
                    val result = PickFileUtils.DataPickFile()
                    result.senderId = senderId
                    result.bitmap = bitmap_
                    result.sswidth = bitmap_.width
                    result.ssheight = bitmap_.height
                    result.path = file.absolutePath
                    pickResponse = result
                } catch (e: Exception) {
                    pickResponse = null
                    Logger.send(e)
                }


            }, {
                // A result lacking a bitmap or path is turned into null. Otherwise the event is
                // posted before the callback, and progress is hidden last.
                val p = pickResponse
                if (p == null
                    || p.bitmap == null
                    || p.path == null
                ) {
                    pickResponse = null
                } else {
                    EventsUtils.Event(PickFileUtils.EventPhotoFile, p)
                }
                callback?.invoke(pickResponse)
                hideProgress()
            })
        } else if (requestType == PickFileUtils.PICK_VIDEO_FROM_CAMERA || requestType == PickFileUtils.PICK_VIDEO_FROM_FILE) {
            showProgress()

            var pickResponse: PickFileUtils.DataPickFile? = null
            ThreadHelper.execute({
                try {
                    // The stream is opened before the name lookup, so an unreadable URI ends the
                    // work with a null result.
                    val inputStream = getStream(intentUri) ?: return@execute
                    var fileName: String? = null
                    val isContent = intentUri.scheme == android.content.ContentResolver.SCHEME_CONTENT
                    // For content URIs the name comes from the file path in the DATA column, and
                    // any query failure is printed and leaves the name null for the fallback
                    // below.
                    if (isContent) {
                        var cursor: Cursor? = null
                        try {
                            cursor = context.contentResolver.query(intentUri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                            if (cursor != null) {
                                val column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                                cursor.moveToFirst()
                                val pathW = cursor.getString(column_index)
                                val afnW = File(pathW)
                                fileName = afnW.name
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cursor?.close()
                        }
                    }
                    if (fileName == null) {
                        // Keep only the last name part so the copy stays inside the target folder
                        fileName = intentUri.lastPathSegment?.let { File(it).name }
                        if (fileName == null) {
                            // As a last resort the name is a random number with no extension.
                            fileName = (Math.random() * Int.MAX_VALUE).roundToInt().toString()
                        }
                    }
                    // An existing file in PostSrc with the same name is overwritten, since
                    // outputStream() truncates it.
                    val file = IO.FileFromStoreAndName("PostSrc", fileName)
                    try {
                        if (file.parentFile?.exists() == false) {
                            file.parentFile?.mkdirs()
                        }
                    } catch (e: Exception) {
                        Logger.send(e)
                    }
                    val outputStream = file.outputStream()
                    try {
                        outputStream.use { fileOutputStream ->
                            val buffer = ByteArray(4096)
                            // Copies in 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            while (true) {
                                val readed = inputStream.read(buffer)
                                if (readed == -1) break
                                fileOutputStream.write(buffer, 0, readed)
                            }
                            fileOutputStream.flush()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed copy deletes the partial file, so the exists check below yields
                        // no result.
                        file.delete()
                    }
                    inputStream.close()

                    if (file.exists()) {
                        val result = PickFileUtils.DataPickFile()
                        result.senderId = senderId
                        result.path = file.path
                        // The thumbnail can be null for a file that cannot be read as video, and
                        // the completion block then reports null while the copy stays on disk.
                        val videoBitmap = ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Video.Thumbnails.MINI_KIND)
                        result.bitmap = videoBitmap
                        result.sswidth = videoBitmap?.width
                        result.ssheight = videoBitmap?.height
                        pickResponse = result
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, {
                // This uses the same filter as the image branch but posts EventVideoFile.
                val p = pickResponse
                if (p == null
                    || p.bitmap == null
                    || p.path == null
                ) {
                    pickResponse = null
                } else {
                    EventsUtils.Event(PickFileUtils.EventVideoFile, p)
                }
                callback?.invoke(pickResponse)
                hideProgress()
            })
        }
    }
}
