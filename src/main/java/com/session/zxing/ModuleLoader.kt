/*
 * Encodes strings as QR code bitmaps with ZXing and registers itself as the IZxingHelper when the
 * module loader calls onLoad. The encodeAsBitmap overloads chain into the five-argument version,
 * filling in opaque black for on modules, 0xFFFFFF for off modules and a border of 4. That version
 * returns null if encoding or bitmap creation throws. createView supplies a QrCodeView.
 */
package com.session.zxing

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.Keep

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

import com.session.core.interfaces.IZxingHelper
import com.session.core.interfaces.IZxingView
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

/**
 * Implementation of the IModuleLoader, registers itself as the IZxingHelper and encodes QR codes
 */
@Keep
class ModuleLoader : IModuleLoader(), IZxingHelper {

    override fun createView(context: Context): IZxingView {
        return QrCodeView(context)
    }

    override fun encodeAsBitmap(str: String, size: Int): Bitmap? {
        // 0xFFFFFF has a zero alpha byte, so off modules come out transparent while on modules are
        // opaque black.
        return encodeAsBitmap(str, size, 0xFF000000.toInt(), 0xFFFFFF)
    }

    override fun onLoad() {
        super.onLoad()
        Helpers.register(IZxingHelper::class.java.name, this)
    }

    override fun encodeAsBitmap(str: String, size: Int, onColor: Int, offColor: Int): Bitmap? {
        return encodeAsBitmap(str, size, onColor, offColor, 4)
    }

    override fun encodeAsBitmap(
        str: String,
        size: Int,
        onColor: Int,
        offColor: Int,
        border: Int
    ): Bitmap? {
        try {
            // MARGIN sets the width of the quiet zone around the code, counted in modules.
            val hints = hashMapOf<EncodeHintType,Any>(Pair(EncodeHintType.MARGIN, border))
            val result: BitMatrix = MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints)

            val w = result.width
            val h = result.height
            // Dimensions come from the matrix rather than from size, and pixels are stored row by
            // row: with w = 200, module (3, 2) lands at index 2 * 200 + 3 = 403.
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (result[x, y]) onColor else offColor
                }
            }

            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
            return bitmap
        } catch (iae: Exception) {
            // Encoding or bitmap creation failed
            return null
        }
    }

    /**
     * Gets friendly name of the module.
     *
     * @return Name of the module
     */
    override val name: String get() {
        return "Zxing"
    }
}
