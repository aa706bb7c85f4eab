package com.session.zxing

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import com.session.core.interfaces.IZxingView

/**
 * The scanning view made by the module, in the place of the camera preview. The camera is the
 * device's: here the view is a dark frame, and each code the camera decodes comes in through
 * onCodeRead. After a code is passed on, reading pauses until resume.
 */
class QrCodeView(context: Context) : FrameLayout(context), IZxingView {
    private var onRead: ((qr: String) -> Unit)? = null
    private var isPaused = false

    init {
        setBackgroundColor(Color.BLACK)
    }

    override fun setOnRead(callback: (qr: String) -> Unit) {
        onRead = callback
    }

    override fun resume() {
        isPaused = false
    }

    /**
     * A code decoded from the camera; dropped while reading is paused.
     */
    fun onCodeRead(qr: String) {
        if (isPaused) return
        isPaused = true
        onRead?.invoke(qr)
    }
}
