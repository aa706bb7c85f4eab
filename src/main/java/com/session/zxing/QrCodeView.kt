package com.session.zxing

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import com.session.core.interfaces.IZxingView
import com.session.core.utils.PermissionHelper
import com.garraria.AbstractActivity

/**
 * The scanning view made by the module: the camera's preview (zxing-android-embedded's
 * BarcodeView), whose frames are decoded as QR codes; each code read comes in through onCodeRead.
 * After a code is passed on, reading pauses until resume. The camera is open while the view is
 * attached, its activity resumed and the camera permission granted.
 */
class QrCodeView(context: Context) : FrameLayout(context), IZxingView, AbstractActivity.LifecycleListener {
    private var onRead: ((qr: String) -> Unit)? = null
    private var isPaused = false
    private val barcodeView = BarcodeView(context)

    init {
        setBackgroundColor(Color.BLACK)
        // The preview goes to a SurfaceView (Robolectric, the app's host in tests, has no TextureView).
        barcodeView.isUseTextureView = false
        barcodeView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        addView(barcodeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        barcodeView.decodeContinuous { onCodeRead(it.text) }
    }

    override fun setOnRead(callback: (qr: String) -> Unit) {
        onRead = callback
    }

    override fun resume() {
        isPaused = false
    }

    override fun onStart() = Unit
    override fun onResume() {
        if (PermissionHelper.hasPermission(Manifest.permission.CAMERA)) barcodeView.resume()
    }
    override fun onPause() = barcodeView.pause()
    override fun onStop() = Unit

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The camera is the activity's while it is resumed and the view is attached; the
        // permission is asked for when the view is attached.
        AbstractActivity.AddHandler(this)
        PermissionHelper.checkPermission(context, Manifest.permission.CAMERA) { granted ->
            if (granted && isAttachedToWindow) barcodeView.resume()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AbstractActivity.RemoveHandler(this)
        barcodeView.pause()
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
