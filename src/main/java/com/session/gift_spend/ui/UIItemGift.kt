/*
 * Renders one gift card for a grid: an image or name placeholder, a price badge, a title with the
 * gift's activation state and remaining stock, and an optional edit icon. setData reads fields
 * from a DataItemDynamic and fills the child views. The edit click reads the item back through
 * getData, so it acts on whatever data was set last. The rounded background, clip-to-outline and
 * the grid overlay drawn after the children give the card its shape.
 */
package com.session.gift_spend.ui

import android.content.Context
import android.graphics.Canvas
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.runUrl
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.noZero
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.extensions.visible
import com.session.core.utils.DateFormats
import com.session.core.utils.black
import com.session.core.utils.medium
import com.session.gift_spend.GiftSpendDrawables
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.DrawableUtils
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.TimeUtils as Times
import com.garraria.image.ImageUrls
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.bool
import com.garraria.updater.double
import com.garraria.updater.int
import com.garraria.updater.string
import com.garraria.text.PluralUtils

class UIItemGift(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    private val topPaddingCost = Dimens.d5
    private val leftMarginCost = Dimens.d10
    private val sidePadding = Dimens.d16

    /**
     * The fixed 4f / 3f proportion ties the image size to the card width instead of to the loaded
     * bitmap.
     */
    private val imageGetterView = BitmapPaintGetterView(context).apply {
        setFixedProportion(4f / 3f)
    }
    private val imageEdit = ImageView(context).apply {
        gone()
        setImageResource(GiftSpendDrawables.img_edit_mode_goods)
        click {
            // Builds the editor URL from the nested store.id and the item's id; when store.id is
            // missing, the click does nothing.
            getData().run {
                getInteger(null, "store", "id")?.let { storeId ->
                    runUrl("/market/$storeId/gift/$id")
                }
            }
        }
    }

    private val priceView = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 20, -16777216)
        setPadding(sidePadding, topPaddingCost, sidePadding, topPaddingCost)
    }
    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER_HORIZONTAL
    }

    init {
        setClipToOutlineSafe(true)
        setBackgroundSafe(DrawableUtils.Round(-1, AppConstKt.roundGridConst))

        // Later children draw over earlier ones, so the edit icon (at the right) and the price
        // badge (unpositioned) overlay the image, while only the title is laid out below it.
        addView(imageGetterView, LPR.createMW().get())
        addView(imageEdit, LPR.create(Dimens.d30, Dimens.d30).right().margins(0, Dimens.d8, Dimens.d8, 0).get())
        addView(priceView, LPR.createWrap().get())
        addView(titleView, LPR.createMW().below(imageGetterView).margin(Dimens.d8).get())
    }

    /**
     * Under one day the value is rounded to the nearest hour: 5,400,000 ms is 0.0625 days, so
     * 0.0625 * 24 + 0.5 = 2.0 and it shows 2. From one day up, days are truncated, so 1.9 days
     * shows 1. PluralUtils picks one of the three word forms by the count.
     */
    private fun daysHoursFromMs(diff: Long): String {
        val days = diff.toDouble() / Times.dayInMilliseconds
        return if (days < 1.0) {
            val hours = (days * 24 + 0.5).toInt()
            "$hours ${PluralUtils.plurals(hours, getStr("target_level_hour_one"), getStr("target_level_hour_some"), getStr("target_level_hour_many"))}"
        } else {
            val daysInt = days.toInt()
            "$daysInt ${PluralUtils.plurals(daysInt, getStr("days_1x"), getStr("days_2x"), getStr("days_5x"))}"
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Drawn after super so the grid corner overlay sits above the image and the badge.
        AppConstKt.drawGridRound(canvas, this)
    }

    override fun setData(data: DataItemDynamic) = data.run {
        // A missing isEditMode flag counts as false, so the icon stays hidden.
        if (getBoolean(false, "isEditMode"))
            imageEdit.visible()
        else
            imageEdit.gone()

        val image = string("image")
        // A missing or blank image falls back to a placeholder built from the name, or from an
        // empty string when the name is also absent.
        if (image.isNullOrBlank())
            imageGetterView.getter.setPlaceholder(string("name") ?: "")
        else
            imageGetterView.getter.setUrl(ImageUrls.createImageUrl(image))

        val price = CharSequenceFactory.chars()
        val costDouble = double("price") ?: 0.0
        val discount = int("discount") ?: 0

        // The first color applies only to a nonzero price with no positive discount; every other
        // case, including price 0 with discount 0, gets the second.
        val backColor = if (costDouble != 0.0 && discount <= 0) -10271243 else -2795707

        // When noZero yields null, the discount number is shown instead. The unit is "%" only when
        // the price is exactly 0.0 and the discount is positive; otherwise it is store.currency.
        price.appendPriceText(
            noZero(costDouble) ?: discount,
            if (costDouble == 0.0 && discount > 0) "%" else string("store", "currency"),
            16,
            -1
        )

        priceView.setBackgroundSafe(
            DrawableUtils.Round(backColor, Dimens.f5)
        )

        priceView.text = price

        // The title is the bold name, a gap, then a status line whose color and text depend on
        // active, the date window and the stock.
        val name = medium(black(CharSequenceFactory.chars())).text(string("name") ?: "").space(Dimens.d8).also { title ->
            if (bool("active") == true) {
                // Both dates parse with a zone offset; if either is missing or fails to parse, its
                // millisecond value is null and that branch is skipped.
                val timeFrom = getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_from")
                val timeTo = getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date_to")
                val fromLong = timeFrom?.time
                val toLong = timeTo?.time
                val current = Times.nowLong
                var color = -10404866
                // A start date still in the future wins over the end date. Within a week the text
                // shows a relative time, and beyond that a day-month date. For example, date_from
                // three days ahead gives the turn-on text with 3 and the day word, in the warning
                // color.
                val outText = if (fromLong != null && current < fromLong) {
                    //Turn on auto on timer count
                    val diff = fromLong - current
                    if (diff <= Times.weekInMilliseconds) {
                        val prefix = getStr("event_time_prefix_less1h")
                        color = -1684420
                        "${getStr("gift_business_list_turn_on")} $prefix ${daysHoursFromMs(diff)}"
                    } else {
                        color = -10404866
                        "${getStr("gift_business_list_turn_on")} ${DateFormats.DayMonth.format(timeFrom)}"
                    }
                } else if (toLong != null) {
                    //Turn off auto on timer count
                    val diff = toLong - current
                    val text = if (diff <= Times.weekInMilliseconds) {
                        val prefix = getStr("event_time_prefix_less1h")
                        "${getStr("gift_business_list_turn_off")} $prefix ${daysHoursFromMs(diff)}"
                    } else {
                        "${getStr("gift_business_list_turn_off")} ${DateFormats.DayMonth.format(timeTo)}"
                    }
                    text
                } else
                    "${getStr("gift_business_list_is_turn_on")}"

                // Each count defaults to 0. With limit 50 and issued 40, left is 10, which is
                // below 20 and so gets the warning color. The line is skipped when unlimit is true
                // or left is negative.
                val left = (int("quantity_limit") ?: 0) - (int("issued") ?: 0)
                title.color(color).text(outText)
                if (bool("unlimit") != true && left >= 0) {
                    val leftColor = if (left >= 20) {
                        -16777216
                    } else {
                        -1684420
                    }
                    title.color(leftColor).text("\n${getStr("gift_business_list_left")} $left")
                }
            } else {
                // An inactive gift shows only the turned-off label in grey, with no dates or
                // stock.
                val label = "${getStr("gift_business_list_turned_off")}"
                title.color(-6710887).text(label)
            }
        }
        titleView.text = name
    }

}
