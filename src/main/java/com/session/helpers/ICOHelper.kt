/*
 * Builds the receipt as one block of text and lays it out in a StaticLayout narrower than the
 * image by the padding on both sides. It then paints the layout onto a white bitmap sized to fit.
 * Header fields that are missing are left out.
 */
package com.session.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import com.session.core.utils.FormatHelper
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic

/**
 * Draws the receipt of an order as an image: the store name and order number, a line per item of
 * "items" (name, count × price), then the total ("sum"), black on white.
 */
object ICOHelper {

    @JvmStatic
    fun getCheckBitmap(order: DataResultDynamic): Bitmap {
        val width = Dimens.d300
        val pad = Dimens.d16
        val text = StringBuilder()
        order.getString(null, "store", "name")?.let { text.append(it).append('\n') }
        order.getInteger(null, "id")?.let { text.append("№ ").append(it).append('\n') }
        order.getString(null, "created_at")?.let { text.append(it).append('\n') }
        text.append('\n')
        order.itterate("items") { item ->
            val count = item.getInteger(1, "count")
            val price = item.getDouble(0.0, "price")
            // Each item adds one line. A missing count counts as 1, a missing price as 0.0 and a
            // missing name as empty. For example, "Tea", 2, 150.0 gives "Tea  2 × " followed by
            // the formatted price.
            text.append(item.getString("", "name")).append("  ")
                .append(count).append(" × ").append(FormatHelper.getPrice(price)).append('\n')
        }
        order.getDouble(null, "sum")?.let { text.append('\n').append(FormatHelper.getPrice(it)) }
        // trimEnd drops the trailing newline of the last line, so no blank line adds height at the
        // bottom.
        val layout: StaticLayout = Paints.GetSL(text.toString().trimEnd(), width - pad * 2, Layout.Alignment.ALIGN_NORMAL, "OpenSans-Regular.ttf", 14, Color.BLACK)
        // The height is the laid-out text plus the padding above and below.
        val bitmap = Bitmap.createBitmap(width, layout.height + pad * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        // Shifts the origin so the text starts pad pixels in from the left and top.
        canvas.translate(pad.toFloat(), pad.toFloat())
        layout.draw(canvas)
        return bitmap
    }
}
