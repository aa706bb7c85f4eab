/*
 * Renders one employee card from a dynamic data item, with a round photo on the left, a
 * fixed-width role badge pinned right, and the name and member id filling the space between them.
 * setData reads fields by key path and picks the badge background from the role's own hex color or
 * a per-role fallback. It then sets the badge text white or black so it contrasts with that
 * background.
 */
package com.session.staff.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.isDarkColor
import com.session.core.extensions.notEmpty
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.DateFormats
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("ResourceType")
class UIItemEmployee(context: Context): BaseViewItem<DataResultDynamic.DataItemDynamic>(context){
    private val itemHeight = Dimens.d80
    /**
     * Fixed ids let text1's layout params anchor to the photo and the badge by id.
     */
    private val photoImage = UICircleImage(context).also { it.id = 101 }
    private val text1 = TextView(context).also {
        it.id = 102
        PaintsSessia.SetBlack(it, 15)
    }
    private val text2 = TextView(context).also {
        it.id = 103
        it.setPadding(Dimens.d5, 0,Dimens.d5, 0)
        it.gravity = Gravity.CENTER
        PaintsSessia.SetBlack(it, 15)
        // The badge takes the full row height, so its background covers the whole right edge of
        // the card.
        it.height = this.itemHeight
        it.maxLines = 4
    }

    init {
        this.setBackgroundSafe(DrawableUtils.Round(Color.WHITE, Dimens.f10))
        // Clipping to the rounded background keeps the square badge color inside the card's
        // corners.
        this.setClipToOutlineSafe(true)
        minimumHeight = this.itemHeight
        addView(photoImage, LPR.create(Dimens.d60, Dimens.d60).marginLeft(Dimens.d8).centerV().get())
        addView(text2, LPR.createW(Dimens.d110).right().marginLeft(Dimens.d8).get())
        // The name column is bounded on both sides, so long text wraps instead of running under
        // the photo or the badge.
        addView(text1, LPR.create().rightOf(photoImage.id).leftOf(text2.id).centerV().marginLeft(Dimens.d10).get())
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {

        val photo = data.getString(null, "photo")
        // When fio gives no value, the first entry of phone_list is shown as the name instead.
        val name = data.getString(null, "fio")?.notEmpty() ?: data.getString(null, "phone_list", 0)?.notEmpty()
        val id = data.getString(null, "member_id")

        BitmapHelper.Load(photoImage, name, null, photo)

        text1.text = CharsStyler.create()
            .apply {
                if(name != null) append(name, 15, Color.BLACK)
                if(id != null) {
                    // The newline is added only when a name precedes the id, so an id alone starts
                    // on the first line.
                    if(name != null) append("\n")
                    append(id, 15, 0xff777777.toInt())
                }
            }.get()

        // White stays the text color when the item has no role id.
        var colorText: Int = Color.WHITE

        (data.getInteger(100, "business_company_role", "id")?.toInt())?.also {
            // The role color string is prefixed with # and parsed; a malformed string makes
            // parseColor throw, runCatching turns that into null, and the id-based fallback
            // applies, so role id 3 gives 0xffefbb1c.
            val color =
                data.getString(null, "business_company_role", "color")
                    ?.let { runCatching { Color.parseColor("#$it") }.getOrNull() }
                    ?: getRoleColor(it)
            // Dark backgrounds get white text and light ones get black, keeping the role name
            // readable.
            colorText = if(color.isDarkColor()) Color.WHITE else Color.BLACK

            text2.setBackgroundColor(color)
        }

        text2.text = CharsStyler.create()
            .apply {
                data.getString(null, "business_company_role", "name")?.also { name ->
                    append(name, 15, colorText)
                }
                // The visit date must match the pattern with a numeric zone offset, and it appears
                // on a second, smaller line as a relative date.
                data.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "last_visit_date")?.let {
                    append("\n${DateFormats.getRelativeDate(it)}", 13, colorText)
                }
            }.get()
    }

    // Fallback badge color for a role that has no color of its own
    private fun getRoleColor(id: Int): Int = when(id){
        // Any other id, such as 7, gets light grey 0xffcccccc; toInt keeps the ARGB bits, so
        // opaque colors become negative Ints.
        1 -> 0xff4f47d7
        2 -> 0xff5fa7fc
        3 -> 0xffefbb1c
        4 -> 0xfff7cd45
        else -> 0xffcccccc
    }.toInt()




}
