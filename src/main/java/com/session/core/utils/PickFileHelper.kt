/*
 * Lets a view offer photo, video and custom pick options, then receive the picked file, optionally
 * cropped, and upload it to the server. Each choice from the selector tags the view with a fresh
 * random sender id and its PickFileParams, and stores the view as the one weakly held waiter. Pick
 * events reach handle, which accepts only a file whose sender id matches the waiter's tag. It
 * posts the work to the view, which may open the cropper before clearing the tags. The file then
 * goes either straight to callbackFile or through uploadPickedFile to callbackUrl. Uploads choose
 * a route by file extension, and video routes also upload a JPEG thumbnail as a preview.
 */
package com.session.core.utils

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Build
import android.provider.MediaStore
import android.view.View
import com.session.core.BaseApp
import com.session.core.CoreConst
import com.session.core.R
import com.session.core.api.RequestMultipart
import com.session.core.extensions.sendAsync
import com.session.core.extensions.str
import com.session.core.interfaces.parseHelper
import com.session.core.utils.PickFileUtils.DataPickFile
import com.garraria.EventsUtils
import com.garraria.EventsUtils.EventHandler
import com.garraria.Logger
import com.garraria.image.ImageLoader
import com.garraria.io.IO
import com.garraria.updater.EMethod
import com.garraria.updater.string
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.getRandomInt
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.extensions.showSelector
import com.session.core.interfaces.IBillingHelper
import com.session.core.interfaces.ICropperHelper
import com.garraria.ThreadHelper
import com.garraria.ToastHelper
import com.garraria.image.CropType
import com.garraria.modules.Helpers

@Suppress("unused")
object PickFileHelper : EventHandler {
    /**
     * Global switch: when true, videos go through parseHelper instead of the multipart video
     * upload.
     */
    var isParseVideo = false

    /**
     * The id is sent as the "location" field of every upload request built by getArgs.
     */
    enum class FileType(val id: Int) {
        REGULAR(1),
        VIDEO(2),
        AUDIO(3),
        DOCUMENT(4);
    }

    /**
     * Kotlin runs this on first access to the object, so handle only receives pick events after
     * something has touched PickFileHelper.
     */
    init {
        EventsUtils.Bind(this)
    }

    /**
     * Keys for View.setTag: the first holds the pending pick's sender id, the second the
     * PickFileParams of that pick.
     */
    val tagSenderId = -369098752
    val tagPickParams = 1090519040
    val imageFormats = arrayOf(".png", ".jpg", ".jpeg", ".gif")
    val videoFormats = arrayOf(".mp4", ".3gp", ".mpeg", ".mpg", ".mov")
    val allFormats = imageFormats + videoFormats

    /**
     * Only the view that started the latest pick is kept, and weakly, so a pending pick does not
     * keep a closed screen alive; starting a new pick replaces it.
     */
    var currentWaiter: WeakReference<View>? = null

    /**
     * Case-insensitive substring test, so "photo.JPG.txt" matches imageFormats even though its
     * real extension is ".txt".
     */
    fun String.containsWithAnyOf(array: Array<String>): Boolean {
        array.forEach {
            if (this.contains(it, true)) {
                return true
            }
        }
        return false
    }

    fun String.endsWithAnyOf(array: Array<String>): Boolean {
        array.forEach {
            if (this.endsWith(it, true)) {
                return true
            }
        }
        return false
    }

    fun String.startWithAnyOf(array: Array<String>): Boolean {
        array.forEach {
            if (this.startsWith(it, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Uses containsWithAnyOf, so the format may sit anywhere in the name, unlike the
     * last-extension check in isVideo and uploadPickedFile.
     */
    fun isImageFile(name: String) = name.containsWithAnyOf(imageFormats)
    fun isVideoFile(name: String) = name.containsWithAnyOf(videoFormats)

    /**
     * Takes the text from the last dot on, dot included, lowercased: "/x/Clip.MOV" gives ".mov",
     * which is in videoFormats.
     */
    fun isVideo(dataPickFile: DataPickFile): Boolean {
        val path = dataPickFile.path
        val pos = path.lastIndexOf(".")
        val ext = path.substring(pos).lowercase()
        return ext in videoFormats
    }

    /**
     * Suspends the caller until uploadPickedFile hands its DataUploadingResult to the callback.
     */
    suspend fun uploadPickedFileAsync(file: DataPickFile) = suspendCoroutine { s ->
        uploadPickedFile(file) {
            s.resume(it)
        }
    }

    /**
     * Routing: ".mp4" goes to uploadParseVideo or uploadVideo depending on isParseVideo, ".jpeg"
     * goes to uploadPhoto, and anything else, e.g. ".pdf", goes to uploadFile.
     */
    fun uploadPickedFile(dataPickFile: DataPickFile, callback: (DataUploadingResult) -> Unit) {
        val path = dataPickFile.path
        val pos = path.lastIndexOf(".")
        val ext = path.substring(pos).lowercase()
        when {
            ext in videoFormats -> when {
                isParseVideo -> uploadParseVideo(dataPickFile, callback)
                else -> uploadVideo(dataPickFile, callback)
            }
            ext in imageFormats -> uploadPhoto(dataPickFile, callback)
            else -> uploadFile(path, callback)
        }
    }

    @Suppress("DEPRECATION")
    private fun uploadFile(path: String, callback: (DataUploadingResult) -> Unit) {
        val file = File(path)
        val task = RequestMultipart.sendAsync(*getArgs(file, FileType.REGULAR))
        GlobalScope.launch(Dispatchers.Main) {
            val respContent = task.await()
            val key = respContent?.data?.getString(null, "responce", "key")
            when {
                key != null -> {
                    val pos = path.lastIndexOf(".")
                    val ext = path.substring(pos).lowercase()
                    // On success the URL is the download address of key plus the local extension,
                    // e.g. key "abc" and "/x/a.pdf" give ".../download/abc.pdf".
                    callback(
                        DataUploadingResult(
                            "${getMultipartDownloadUrl(key + ext)}",
                            key
                        )
                    )
                }
                else -> {
                    val text = "error_upload_file".str
                    // Reports whether the local file still exists next to the error.
                    val isMulti = file.exists()
                    // The error flag is true when the server code is 600 or higher, or when there
                    // is no response code at all, because a missing code counts as 600.
                    val error_raw = (respContent?.data?.code_raw?.toInt() ?: 600) >= 600
                    callback(DataUploadingResult(null, null, null, text, error_raw, isMulti))
                }
            }
        }
    }

    /**
     * Uploads the video through parseHelper and a JPEG thumbnail through the multipart endpoint,
     * then joins both into one URL.
     */
    private fun uploadParseVideo(file: DataPickFile, callback: (DataUploadingResult) -> Unit) {
        var bitmap = file.bitmap
        // Started before the thumbnail is made, so the video upload runs while the thumbnail is
        // extracted and sent.
        val taskVideo = parseHelper.sendParseFileAsync(File(file.path))
        GlobalScope.launch(Dispatchers.Main) {
            if (bitmap == null) {
                // Without a bitmap from the picker, a small thumbnail is extracted on the IO
                // dispatcher, and any exception there counts as no thumbnail.
                bitmap = withContext(Dispatchers.IO) {
                    try {
                        ThumbnailUtils.createVideoThumbnail(
                            file.path,
                            MediaStore.Video.Thumbnails.MINI_KIND
                        )
                    } catch (ignored: Throwable) {
                        null
                    }
                }
            }
            // With no thumbnail at all the upload fails with both flags false, whatever happens to
            // the video request already started.
            if (bitmap == null) {
                val text = "error_upload_file".str
                callback(DataUploadingResult(null, null, null, text, false, false))
                return@launch
            }
            val taskImage = RequestMultipart.sendAsync(
                *getArgs(IO.BytesJPEGFromBitmap(bitmap!!), FileType.REGULAR)
            )

            // Both requests are awaited, and a missing video url or a missing preview key leads to
            // the error branch.
            val url = taskVideo.await()?.string("url")
            val image = taskImage.await()
            val preview = image?.data?.getString(null, "responce", "key")
            when {
                url != null && preview != null -> {
                    // For example url "u", sizes 640 and 480 and preview "p" give
                    // "u?sswidth=640&ssheight=480&sspreview=p".
                    val newUrl = "${url}?sswidth=${file.sswidth}&ssheight=${(file.ssheight)}&sspreview=$preview"
                    val imagePreviwPath = getMultipartDownloadUrl(preview)
                    // Preloads the preview image from its ".jpg" address and caches the local
                    // thumbnail under the new URL, so the uploaded video can show at once.
                    ImageLoader.DownLoadOnly("$imagePreviwPath.jpg")
                    ImageLoader.addBitmapToMemoryCache(newUrl, bitmap)
                    callback(DataUploadingResult(newUrl, null, preview))
                }
                else -> {
                    val text = "error_upload_file".str
                    // The error flag comes from the thumbnail response's code only, with a missing
                    // code counted as 600.
                    val error_raw = image?.data?.code_raw ?: 600
                    callback(DataUploadingResult(null, null, null, text, error_raw >= 600))
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun uploadPhoto(file: DataPickFile, callback: (DataUploadingResult) -> Unit) {
        val path = file.path
        val bitmap = file.bitmap
        val file1 = File(path)
        val task = RequestMultipart.sendAsync(*getArgs(file1, FileType.REGULAR))
        GlobalScope.launch(Dispatchers.Main) {
            val respContent = task.await()
            val key = respContent?.data?.getString(null, "responce", "key")
            when {
                key != null -> {
                    val pos = path.lastIndexOf(".")
                    val ext = path.substring(pos).lowercase()
                    // The sswidth and ssheight query is part of the exact string under which the
                    // bitmap is cached, so a lookup must use the same full URL.
                    val newPath = "${getMultipartDownloadUrl(key + ext)}?sswidth=${file.sswidth}&ssheight=${(file.ssheight)}"
                    ImageLoader.DownLoadOnly(newPath)
                    bitmap?.let {
                        ImageLoader.addBitmapToMemoryCache(newPath, it)
                    }
                    callback(DataUploadingResult(newPath, key))
                }
                else -> {
                    val text = "error_upload_file".str
                    val isMulti = file1.exists()
                    val error_raw = (respContent?.data?.code_raw?.toInt() ?: 600) >= 600
                    callback(DataUploadingResult(null, null, null, text, error_raw, isMulti))
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun uploadVideo(file: DataPickFile, callback: (DataUploadingResult) -> Unit) {
        val path = file.path
        val bitmap = file.bitmap
        val file1 = File(path)
        val taskVideo = RequestMultipart.sendAsync(*getArgs(file1, FileType.VIDEO))
        BaseApp.launch {
            // Thumbnail extraction runs on the IO dispatcher, and any exception yields null so
            // that the fallbacks below are tried.
            val bitmpa0 = withContext(Dispatchers.IO) {
                try {
                    // On Android Q and later the thumbnail size comes from the video's own
                    // metadata, and the retriever is released in finally even when reading fails.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val retriever = MediaMetadataRetriever()
                        try {
                            retriever.setDataSource(file.path)
                            // Each side is capped at 1400, and a missing value also becomes 1400,
                            // so a 1920x1080 video asks for a 1400x1080 thumbnail.
                            val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                                ?.toIntOrNull()?.coerceAtMost(1400) ?: 1400
                            val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                                ?.toIntOrNull()?.coerceAtMost(1400) ?: 1400
                            ThumbnailUtils.createVideoThumbnail(
                                File(file.path),
                                android.util.Size(width, height),
                                null
                            )
                        } finally {
                            retriever.release()
                        }
                    } else {
                        ThumbnailUtils.createVideoThumbnail(file.path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
                    }
                } catch (ignored: Throwable) {
                    null
                }
            }

            // Fallback order: the full-size thumbnail, then a small MINI_KIND thumbnail, then the
            // bitmap that came with the picked file.
            val bitmap0 = when {
                bitmpa0 != null -> bitmpa0
                else -> withContext(Dispatchers.IO) {
                    try {
                        ThumbnailUtils.createVideoThumbnail(
                            file.path,
                            MediaStore.Video.Thumbnails.MINI_KIND
                        )
                    } catch (ignored: Throwable) {
                        null
                    }
                }
            } ?: bitmap

            // Without any thumbnail the callback gets an error with both flags false, even though
            // the video upload is already running.
            if (bitmap0 == null) {
                val text = "error_upload_file".str
                callback(DataUploadingResult(null, null, null, text, false, false))
                return@launch
            }
            val previewTask = RequestMultipart.sendAsync(
                *getArgs(IO.BytesJPEGFromBitmap(bitmap0), FileType.REGULAR)
            )

            // The preview response is awaited before the video response, and both keys must be
            // present for success.
            val preview = previewTask.await()
            val taskVideo1 = taskVideo.await()
            val video = taskVideo1?.data?.string("responce", "key")
            val preview0 = preview?.data?.string("responce", "key")

            when {
                preview0 != null && video != null -> {
                    val pos = path.lastIndexOf(".")
                    val ext = path.substring(pos).lowercase()
                    // The video's URL carries the picked size and the preview key, the same query
                    // shape as uploadParseVideo.
                    val newPath = "${getMultipartDownloadUrl(video + ext)}?sswidth=${file.sswidth}&ssheight=${(file.ssheight)}&sspreview=$preview0"
                    val imagePreviwPath = getMultipartDownloadUrl(preview0)
                    ImageLoader.DownLoadOnly("$imagePreviwPath.jpg")
                    ImageLoader.addBitmapToMemoryCache(newPath, bitmap0)
                    callback(DataUploadingResult(newPath, video, preview0))
                }
                else -> {
                    val text = "error_upload_file".str
                    // Only the preview response's code decides the error flag, and a missing code
                    // counts as 600.
                    val error_raw = (preview?.data?.code_raw?.toInt() ?: 600) >= 600
                    callback(DataUploadingResult(null, null, null, text, error_raw))
                }
            }
        }
    }

    @JvmStatic
    fun getMultipartDownloadUrl(key: String) = "${CoreConst.Domain()}sim/files/download/$key"

    fun MultipartUpload() = "${CoreConst.Domain()}sim/files/upload-file-part"

    // Arguments of a single-part multipart upload request
    fun getArgs(fileData: Any, fileType: FileType): Array<Any> = arrayOf(
        MultipartUpload(),
        EMethod.Post,
        "file_id", (Math.random() * Int.MAX_VALUE).toInt(),
        "location", fileType.id,
        "file_total_parts", 1,
        "file_part", 0,
        "file_data", fileData
    )

    /**
     * Receives the photo and video events from PickFileUtils and routes each one to the view that
     * is still waiting for it.
     */
    override fun handle(event: Int, data: Any?) {
        if (event != PickFileUtils.EventPhotoFile && event != PickFileUtils.EventVideoFile) {
            return
        }
        // Events are dropped silently when the waiter has been collected, has no sender id tag, or
        // the data is not a DataPickFile.
        val waiter = currentWaiter?.get() ?: return
        val senderId = waiter.getTag(tagSenderId) as? Int ?: return
        val file = (data as? DataPickFile) ?: return
        // Only the file answering the latest pick on this view passes, because every pick stores a
        // new random sender id.
        if (file.senderId != senderId) {
            return
        }

        // Posting runs the edit on the view's UI queue, and an exception there is logged instead
        // of being thrown.
        waiter.post {
            try {
                editBitmap(waiter, file, event == PickFileUtils.EventPhotoFile)
            } catch (e: Throwable) {
                Logger.send("ErrorPickFile", e)
            }
        }
    }
}

/**
 * Checks a picked photo, then gives it to a parent IPhotoPickedCallback, to the ratio-based
 * setPhotoFile, or to the crop and upload flow.
 */
fun editBitmap(waiter: View, file: DataPickFile, isPhoto: Boolean) {
    val callback = waiter.parent as? IPhotoPickedCallback
    val bitmap = file.bitmap
    // Any photo that BitmapFactory cannot decode stops here with an error message.
    if (isPhoto && BitmapFactory.decodeFile(file.path) == null) {
        val text = R.string.error_invalid_file.str
        waiter.showMsg(msg = text)
        return
    }
    // A photo that decodes but came without a bitmap only shows a warning and carries on.
    if (bitmap == null && isPhoto) {
        waiter.showMsg(R.string.pic_not_saved_to_gallery.str, "pic_not_saved_to_gallery")
    }

    val params = waiter.getTag(PickFileHelper.tagPickParams) as? DataPickFileParams
    val photoCircleMask = params?.photoCircleMask ?: false
    // An optional ratio string, kept under its own tag key, chooses setPhotoFile over the crop and
    // upload flow.
    val ratioStr = waiter.getTag(-1939306369) as? String

    // When there is no IPhotoPickedCallback parent, a missing ratio sends the file to the crop and
    // upload flow and a set ratio calls setPhotoFile; setPhotoFile is skipped when the bitmap is
    // null.
    callback?.run { setUri(file.path, file.senderId) } ?: when {
        // The named editNeed argument resolves to the private overload below, and cropping is
        // requested only for photos.
        ratioStr == null -> { editBitmap(waiter, file, editNeed = isPhoto); return }
        else -> setPhotoFile(
            waiter,
            ratioStr,
            bitmap ?: return,
            file.path,
            photoCircleMask
        )
    }
}

/**
 * Read back from the view's params tag, and photoCircleMask counts as false when that tag is not
 * this type.
 */
interface DataPickFileParams {
    val photoCircleMask: Boolean
    val isParseVideo: Boolean
}

/**
 * Returns the option labels and a handler that runs the option at a given index; View.pickFile
 * turns the pair into a dialog or a direct pick.
 */
fun View.createPickFileSelectorData(params: PickFileParams): Pair<List<String>, (Int) -> Unit> {
    // Without a subscription, the subscription dialog opens and an empty list comes back, so
    // pickFile shows nothing.
    if (params.checkSubscription) {
        Helpers.get(IBillingHelper::class.java)?.let { helper ->
            if (!helper.hasSubscription()) {
                helper.subscriptionHelper?.dialogNoSubscription()
                return Pair(listOf()) {}
            }
        }
    }
    // Asking for an expected width forces the pick size limit to 1800, whatever waitMaxDimension
    // held before.
    if (params.expectedWidth != null) {
        params.waitMaxDimension = 1800
    }
    val fromGaller = getStr("from_gallery")
    val fromCamera = getStr("from_camera")
    val fromVideo = getStr("pick_video")
    val editImage = getStr("edit_image")
    // Labels are listed as gallery, camera (unless onlyVideo), video, edit image (only with an
    // editBitmap and a cropper), then the custom titles.
    val list = mutableListOf<String>()
    if (params.withGallery) list += fromGaller
    if (!params.onlyVideo) list += fromCamera
    if (params.withVideo) list += fromVideo
    if (params.editBitmap != null && Helpers.get(ICropperHelper::class.java) != null) {
        list += editImage
    }
    params.customSelectorTitles?.let {
        if (it.isNotEmpty()) {
            list.addAll(it.keys)
        }
    }
    return Pair(
        list,
        { i ->
            val senderId = getRandomInt()
            val fromWhat = list[i]
            val view = this
            PickFileHelper.currentWaiter = WeakReference(view)
            view.setTag(PickFileHelper.tagSenderId, senderId)
            view.setTag(PickFileHelper.tagPickParams, params)
            // Options are told apart by label text, so a custom title equal to a built-in label
            // runs the built-in branch.
            if (fromWhat == editImage &&
                params.editBitmap != null
            ) {
                // Editing an existing bitmap needs no picker: it goes straight to the cropper flow
                // with editing requested.
                val dataPickFile = PickFileUtils.DataPickFile().apply {
                    this.bitmap = params.editBitmap
                }
                editBitmap(view, dataPickFile, editNeed = true)
            } else if (fromWhat == fromGaller) {
                val restrictions = DataPickUtilsRestrictions(
                    params.waitMaxDimension,
                    params.waitFacing
                )
                // onlyVideo wins over withVideo: the gallery offers video only, image or video, or
                // image only.
                val typeWaiting = if (params.onlyVideo) PickFileUtils.PICK_VIDEO_FROM_FILE else if (params.withVideo) PickFileUtils.PICK_IMAGE_OR_VIDEO_FROM_FILE else PickFileUtils.PICK_IMAGE_FROM_FILE
                PickFileUtils.takeFromGallery(
                    context,
                    senderId,
                    restrictions,
                    typeWaiting
                )
            } else if (fromWhat == fromCamera) {
                val restrictions = DataPickUtilsRestrictions(
                    params.waitMaxDimension,
                    params.waitFacing
                )
                PickFileUtils.takePictureFromCamera(
                    context,
                    senderId,
                    restrictions
                )
            } else if (fromWhat == fromVideo) {
                PickFileUtils.takeVideoFromCamera(
                    context,
                    senderId
                )
            } else if (!params.customSelectorTitles.isNullOrEmpty()) {
                // Custom titles run their own action, and these picks get a sender id but no file
                // event is expected from this code.
                params.customSelectorTitles?.get(fromWhat)?.let { it() }
            }
        }
    )
}

// Opens the cropper when editing is requested, otherwise hands the picked file to the callbacks
private fun editBitmap(view: View, dataPickFile: PickFileUtils.DataPickFile, editNeed: Boolean? = null) {
    // Stops when the params tag is gone, and clearing both tags next makes handle ignore any later
    // event for this pick.
    val params = view.getTag(PickFileHelper.tagPickParams) as? PickFileParams ?: return
    view.setTag(PickFileHelper.tagSenderId, null)
    view.setTag(PickFileHelper.tagPickParams, null)
    // The cropper opens only when the params allow editing, a bitmap exists and editing was
    // requested.
    if (params.withEditor && dataPickFile.bitmap != null && editNeed == true) {
        Helpers.get(ICropperHelper::class.java)?.let { helper ->
            helper.perform(
                view.context,
                dataPickFile.bitmap,
                params.cropType ?: CropType.RECT,
                params.expectedWidth
            ) { newBitmap ->
                showProgress()
                // The cropped bitmap is written as a PNG with a random name off the main thread,
                // and only after that are the file's bitmap and path replaced.
                val file = IO.FileFromStoreAndName("PostSrc", "${getRandomInt()}.png")
                ThreadHelper.executeHttp(
                    run = {
                        IO.BitmapToPNGFile(file, newBitmap)
                    },
                    completion = { _ ->
                        hideProgress()
                        dataPickFile.bitmap = newBitmap
                        dataPickFile.path = file.path
                        editBitmapSetCallbacks(params, dataPickFile)
                    }
                )
            }
        } ?: editBitmapSetCallbacks(params, dataPickFile) // no cropper in the app: the file as picked
    } else {
        editBitmapSetCallbacks(params, dataPickFile)
    }
}

/**
 * Delivers the final file to callbackFile, or else uploads it and gives the result URL to
 * callbackUrl.
 */
private fun editBitmapSetCallbacks(params: PickFileParams, dataPickFile: PickFileUtils.DataPickFile) {
    params.callbackFile?.let { it(dataPickFile) } ?: params.callbackUrl?.let { callbackUrl ->
        showProgress()
        PickFileHelper.uploadPickedFile(dataPickFile) {
            hideProgress()
            // On success the upload result is kept on the file before the callback, and on failure
            // only a generic error toast is shown.
            if (it.url != null) {
                dataPickFile.upload = it
                callbackUrl(dataPickFile, it.url!!)
            } else {
                ToastHelper.show(getStr("error"))
            }
        }
    }
}

/**
 * Runs the option whose label equals text, and does nothing when no option has that label.
 */
fun Pair<List<String>, (Int) -> Unit>.pickCustom(text: String) {
    val index = this.first.indexOf(text)
    if (index != -1) {
        this.second(index)
    }
}

/**
 * Builds the options for these params and shows or runs them on this view.
 */
fun View.pickFile(params: PickFileParams) =
    this.pickFile(params.title, this.createPickFileSelectorData(params))

/**
 * Uses the same string key as the selector label, so the camera option is found only when it was
 * listed.
 */
fun Pair<List<String>, (Int) -> Unit>.pickFromCamera() {
    this.pickCustom(getStr("from_camera"))
}

fun Pair<List<String>, (Int) -> Unit>.pickFromGallery() {
    this.pickCustom(getStr("from_gallery"))
}

fun Pair<List<String>, (Int) -> Unit>.pickFromVideoCamera() {
    this.pickCustom(getStr("pick_video"))
}

fun PickFileParams.runFor(view: View) = view.pickFile(this)

/**
 * A single option runs at once without a dialog, an empty list does nothing, and two or more open
 * a selector with a default title.
 */
fun View.pickFile(title: String?, selector: Pair<List<String>, (Int) -> Unit>) {
    if (selector.first.size == 1) {
        selector.second(0)
    } else if (selector.first.isNotEmpty()) {
        selector.first.showSelector(
            this.context,
            title = title
                ?: getStr("pick_content_title"),
            searchAble = false,
            width = DialogWidth.Small,
            callback = selector.second
        )
    }
}
