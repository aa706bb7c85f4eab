/*
 * These Robolectric tests drive the gift screens through AppHarness. Each test registers JSON
 * answers for backend paths, starts the app with a token, and opens an in-app URL or builds a
 * screen directly. It then checks the texts and views shown. The QR test reads the bitmap back out
 * of the QR item and decodes it, so it checks the encoded URL and not just that an image exists.
 */
package com.session.gifts

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.session.AppHarness
import com.session.core.interfaces.IGiftsHelper
import com.session.core.interfaces.IMapsHelper
import com.session.core.toContent
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.session.core.utils.ViewHelper
import com.session.gifts.ui.UIItemGiftQR
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GiftsTest {
    @get:Rule
    val app = AppHarness()

    /**
     * This JSON fragment has no outer braces, so tests can wrap it as {"gift": {...}} and append
     * keys such as "available".
     */
    private val gift = """"name": "Free coffee", "description": "Any size", "qr": "https://gifts.example/g/5",
        "store": {"id": 3, "name": "Cafe", "address": "Main st 1"}"""

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    fun giftShowsItsStoreAndQr() {
        app.backend.put("gifts/5", """{"gift": {$gift}}""")
        app.start(token = "t")
        app.open("/kick/5/get")
        // The assertion message is the whole text list, so a failure shows what the screen
        // actually held.
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Free coffee", "Any size", "Cafe", "Main st 1")))
        // The ImageView is the first child of the first UIItemGiftQR found under the screen. The
        // !! fails the test if no QR item is shown.
        val qr = ViewHelper.SearchChild(UIItemGiftQR::class.java, app.screen)!!.getChildAt(0) as ImageView
        // Decoding the drawable's bitmap proves the QR carries exactly the gift's "qr" URL.
        assertEquals("https://gifts.example/g/5", decode((qr.drawable as BitmapDrawable).bitmap))
    }

    @Test
    fun giftAlreadyAvailableShowsNoQr() {
        // With an "available" entry, its name is expected on screen in place of any QR item.
        app.backend.put("gifts/5", """{"gift": {$gift, "available": {"id": 1, "name": "Yours until May"}}}""")
        app.start(token = "t")
        app.open("/kick/5/get")
        assertTrue("Yours until May" in app.texts())
        // The test expects no UIItemGiftQR anywhere under the screen.
        assertNull(ViewHelper.SearchChild(UIItemGiftQR::class.java, app.screen))
    }

    @Test
    fun swipeShowsTheKicksGifts() {
        // The first kick's store has two gifts (11, 12) and the next kick's store has one (21).
        // The list passed below holds both kicks in that order.
        val kick = DataResultDynamic("""{"store": {"name": "Cafe", "gifts": [{"id": 11, "name": "Free coffee"}, {"id": 12, "name": "Cake"}]}}""")
        val next = DataResultDynamic("""{"store": {"name": "Bar", "gifts": [{"id": 21, "name": "Tea"}]}}""")
        app.start(token = "t")
        // the second kick opens on its own gift, after the first kick's two
        val screen = Helpers.get(IGiftsHelper::class.java)!!.createKickScreen(app.activity!!, NoMap, next, arrayListOf(kick, next))!!
        // The screen is built outside navigation, so toContent puts it on screen and idle lets its
        // pending UI work run.
        toContent(screen)
        app.idle()
        // Identity, not equality: the displayed screen must be the very instance that was created.
        assertTrue(app.screen === screen)
        assertTrue("Tea" in app.texts())
        // The in-app URL follows the gift now shown, id 21, rather than the first kick's gifts.
        assertEquals("/kick/21/swipe", screen.getFullInAppUrl())
    }

    /**
     * Every member returns false or null or does nothing, so the kick screen gets no directions,
     * distance or location.
     */
    private object NoMap : IMapsHelper.IScreenMapsMarketsNear {
        override fun getDirectionsById(id: Int, animateCamera: Boolean) = false
        override fun getDistanceTo(markerData: DataResultDynamic): Double? = null
        override fun getLastLocation(): Pair<Double, Double>? = null
        override fun toRegistration() {}
    }

    /**
     * This copies the ARGB pixels row by row, with stride equal to the width, into one IntArray. A
     * 200×200 bitmap needs 40000 ints. HybridBinarizer turns the luminance into black and white,
     * and MultiFormatReader searches it for any supported code. The reader throws when nothing is
     * found, which fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
