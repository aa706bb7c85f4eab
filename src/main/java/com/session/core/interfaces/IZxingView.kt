package com.session.core.interfaces

/**
 * A view that shows the camera and reads QR codes, made by IZxingHelper.createView.
 */
interface IZxingView {
    /** Gets the text of each code read; reading then pauses until resume is called. */
    fun setOnRead(callback: (qr: String) -> Unit)

    fun resume()
}
