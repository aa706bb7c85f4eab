package com.session.core.utils

import android.view.View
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
import com.garraria.io.IO
import com.garraria.modules.Helpers
import java.lang.ref.WeakReference

/**
 * Returns option labels with a handler that takes an index into that label list. When a
 * subscription is required and missing, it returns no labels and a no-op handler.
 */
fun View.createPickFileSelectorData(params: PickFileParams): Pair<List<String>, (Int) -> Unit> {
    if (params.checkSubscription) {
        Helpers.get(IBillingHelper::class.java)?.let { helper ->
            if (!helper.hasSubscription()) {
                helper.subscriptionHelper?.dialogNoSubscription()
                return Pair(listOf()) {}
            }
        }
    }
    if (params.expectedWidth != null) {
        // This changes the caller's params object, so the 1800 limit stays on it for later picks.
        params.waitMaxDimension = 1800
    }
    val fromGaller = getStr("from_gallery")
    val fromCamera = getStr("from_camera")
    val fromVideo = getStr("pick_video")
    val editImage = getStr("edit_image")
    // Label order is gallery, camera, video, edit, then custom titles, and the handler's index
    // refers to this order.
    val list = mutableListOf<String>()
    if (params.withGallery) list += fromGaller
    if (!params.onlyVideo) list += fromCamera
    if (params.withVideo) list += fromVideo
    if (params.editBitmap != null && Helpers.get(ICropperHelper::class.java) != null) {
        list += editImage
    }
    params.customSelectorTitles?.let {
        if (it.isNotEmpty()) {
            // Custom labels are checked after the built-in ones, so a custom key equal to a
            // built-in label never runs its lambda.
            list.addAll(it.keys)
        }
    }
    return Pair(
        list,
        { i ->
            val senderId = getRandomInt()
            // The handler picks an action by comparing label text, so all labels must differ.
            val fromWhat = list[i]
            val view = this
            // The sender id and params are stored on the view so the picked result can be matched
            // and read later.
            PickFileHelper.setCurrentWaiter(WeakReference(view))
            view.setTag(PickFileHelper.tagSenderId, senderId)
            view.setTag(PickFileHelper.tagPickParams, params)
            if (fromWhat == editImage &&
                params.editBitmap != null
            ) {
                val dataPickFile = PickFileUtils.DataPickFile().apply {
                    this.bitmap = params.editBitmap
                }
                editBitmap(view, dataPickFile, true)
            } else if (fromWhat == fromGaller) {
                val restrictions = DataPickUtilsRestrictions(
                    params.waitMaxDimension,
                    params.waitFacing
                )
                // onlyVideo takes precedence over withVideo.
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
                params.customSelectorTitles?.get(fromWhat)?.let { it() }
            }
        }
    )
}

// Opens the cropper when editing is requested, otherwise hands the picked file to the callbacks
private fun editBitmap(view: View, dataPickFile: PickFileUtils.DataPickFile, editNeed: Boolean? = null) {
    // The params tag is cleared below, so a second result for the same pick finds no params and is
    // dropped.
    val params = view.getTag(PickFileHelper.tagPickParams) as? PickFileParams ?: return
    view.setTag(PickFileHelper.tagSenderId, null)
    view.setTag(PickFileHelper.tagPickParams, null)
    // The cropper runs only when the editor is enabled, a bitmap exists and editing was requested.
    if (params.withEditor && dataPickFile.bitmap != null && editNeed == true) {
        Helpers.get(ICropperHelper::class.java)?.let { helper ->
            helper.perform(
                activity = view.context,
                bitmap = dataPickFile.bitmap,
                cropType = params.cropType ?: CropType.RECT,
                expectedWidth = params.expectedWidth
            ) { newBitmap ->
                showProgress()
                val file = IO.FileFromStoreAndName("PostSrc", "${getRandomInt()}.png")
                // The PNG is written off the calling thread, and the callbacks get the cropped
                // bitmap and its file path.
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
        }
    } else {
        editBitmapSetCallbacks(params, dataPickFile)
    }
}

private fun editBitmapSetCallbacks(params: PickFileParams, dataPickFile: PickFileUtils.DataPickFile) {
    // callbackUrl is used only when callbackFile is null.
    params.callbackFile?.let { it(dataPickFile) } ?: params.callbackUrl?.let { callbackUrl ->
        showProgress()
        PickFileHelper.uploadPickedFile(dataPickFile) {
            hideProgress()
            // Without a URL, an error toast is shown and callbackUrl is not called.
            if (it.url != null) {
                dataPickFile.upload = it
                callbackUrl(dataPickFile, it.url!!)
            } else {
                ToastHelper.show(getStr("error"))
            }
        }
    }
}

fun Pair<List<String>, (Int) -> Unit>.pickCustom(text: String) {
    // Does nothing when the label is not offered.
    val index = this.first.indexOf(text)
    if (index != -1) {
        this.second(index)
    }
}

fun View.pickFile(params: PickFileParams) =
    this.pickFile(params.title, this.createPickFileSelectorData(params))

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

fun View.pickFile(title: String?, selector: Pair<List<String>, (Int) -> Unit>) {
    // A single option runs at once without a dialog, and no options do nothing.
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
