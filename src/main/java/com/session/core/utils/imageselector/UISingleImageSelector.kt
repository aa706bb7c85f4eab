package com.session.core.utils.imageselector

import android.content.Context
import android.widget.TextView
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileUtils
import com.garraria.ToastHelper
import com.garraria.io.IO

/**
 * Picks one picture. onChange gets it as a JPEG in base64, or, with setMultipart(true), the storage
 * key of its upload.
 */
class UISingleImageSelector(context: Context) : BaseUISingleSelector(context, false, false) {
    private var isMultipart = false

    val titleText: TextView
        @JvmName("titleText") get() = titleView

    fun getTitleText(): TextView = titleView

    /** Longest side of the picture. */
    var size: Int = 1200
        @JvmName("setSizeValue") set(value) {
            field = value
            setMaxSize(value)
        }

    fun setSize(size: Int) {
        this.size = size
    }

    var onChange: ((String?) -> Unit)? = null
        @JvmName("setOnChangeValue") set

    fun setOnChange(callback: (String?) -> Unit) {
        onChange = callback
    }

    fun setMultipart(isMultipart: Boolean) {
        this.isMultipart = isMultipart
    }

    /** Shows the picture at url (already chosen). */
    fun setImage(url: String) = showUrl(url)

    override fun onPicked(file: PickFileUtils.DataPickFile) {
        showPicked(file)
        if (isMultipart) {
            showProgress()
            PickFileHelper.uploadPickedFile(file) { result ->
                hideProgress()
                if (result.key != null) onChange?.invoke(result.key) else ToastHelper.show(result.error ?: uploadError())
            }
        } else {
            onChange?.invoke(IO.BitmapToJPGString(file.bitmap))
        }
    }
}
