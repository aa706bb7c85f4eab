/*
 * Checks QR support both ways: a code drawn by the app's IZxingHelper must read back to its text,
 * and a camera frame carrying a buyer's code must make the app search for that buyer and show the
 * name. The camera test pumps a loop in which the shadow surface and shadow camera play the
 * device's part, fed with frames built by frame(), while the scanner opens the camera on its own
 * thread.
 */
package com.session.zxing

import android.Manifest
import android.graphics.PixelFormat
import android.hardware.Camera
import android.view.SurfaceView
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.camera.CameraInstance
import com.journeyapps.barcodescanner.camera.CameraManager
import com.session.AppHarness
import com.session.core.interfaces.IZxingHelper
import com.session.core.utils.ViewHelper
import com.garraria.modules.Helpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class ZxingTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun qrCodeDrawnFromText() {
        val bitmap = Helpers.get(IZxingHelper::class.java)!!.encodeAsBitmap("member:M-7", 300)!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Black modules on a transparent background.
        assertTrue(pixels.all { it == 0xFF000000.toInt() || it == 0x00FFFFFF })
        // The corner lies in the quiet margin around the code, so it is transparent.
        assertEquals(0x00FFFFFF, pixels[0])
        // Reading the pixels back with ZXing's own reader shows that the drawing is a valid code.
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("member:M-7", text)
    }

    @Test
    fun cameraFrameWithBuyersCodeFindsTheBuyer() {
        app.backend.put("users/search", """{"id": 7, "fio": "Ann Lee"}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // One camera is registered so the scanner has a device to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        app.start(token = "t")
        val surface = ViewHelper.SearchChild(SurfaceView::class.java, app.screen)!!
        val scanner = ViewHelper.SearchChild(BarcodeView::class.java, app.screen)!!
        // Up to 100 rounds of idle time plus 20 ms each; the loop ends as soon as the search
        // request has gone out.
        for (i in 0 until 100) {
            if (app.sent("GET", "users/search") != null) break
            // The device's surface comes up at the size the preview laid out, which it does once
            // the camera (opened on its own thread) gave its size; the preview then starts.
            if (!scanner.isPreviewActive) shadowOf(surface).fakeSurfaceHolder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.width, surface.height)
            // The camera gives frames of the buyer's code.
            cameraOf(scanner)?.let { shadowOf(it).invokePreviewCallback(frame("M7", it.parameters.previewSize)) }
            app.idle()
            Thread.sleep(20)
        }
        // The scanned text is sent as id, with phone and qr left empty.
        assertEquals("/users/search?id=M7&phone=&qr=", app.sent("GET", "users/search")!!.target)
        assertTrue(app.texts().toString(), "Ann Lee" in app.texts())
    }

    /** The device's camera that the scanner opened, once it has (its camera manager holds it). */
    private fun cameraOf(scanner: BarcodeView): Camera? {
        val instance = scanner.cameraInstance ?: return null
        // The camera manager is reached by reflection on CameraInstance's getCameraManager, made
        // accessible before the call.
        val manager = CameraInstance::class.java.getDeclaredMethod("getCameraManager").apply { isAccessible = true }.invoke(instance)
        return (manager as CameraManager).camera
    }

    /** An NV21 frame of the preview's size, white, with the QR code of text in its middle. */
    private fun frame(text: String, size: Camera.Size): ByteArray {
        val width = size.width
        val height = size.height
        // The code is a square half the preview's height, for example 240×240 in a 640×480
        // preview.
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2)
        // NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes,
        // 460800 in all for 640×480; 128 is neutral chroma, and every luma byte is overwritten
        // below.
        val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            // These offsets centre the code: in 640×480 with a 240 code it starts at x 200, y 120.
            val qx = x - (width - qr.width) / 2
            val qy = y - (height - qr.height) / 2
            val dark = qx in 0 until qr.width && qy in 0 until qr.height && qr[qx, qy]
            // Only luma is written: 0 for a dark module, 255 for white.
            frame[y * width + x] = if (dark) 0 else 255.toByte()
        }
        return frame
    }
}
