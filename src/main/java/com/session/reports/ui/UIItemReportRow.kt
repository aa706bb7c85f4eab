/*
 * Displays one row of a report list: a title on the left, a total value and an optional second
 * value on the right, an optional round icon, and either an arrow or a small progress square at
 * the right edge. setData reads colors, type and clickability from the item and sets isFirst. The
 * next onMeasure then builds the three StaticLayouts with their offsets, once, and reuses them
 * until setData runs again. dispatchDraw paints background, stripe, divider and icon circle, then
 * the child views, then the three layouts at the stored offsets.
 */
package com.session.reports.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.view.View
import com.session.core.CoreConst
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.extensions.gone
import com.session.core.extensions.invisible
import com.session.core.extensions.isDarkColor
import com.session.core.extensions.maxLineWidth
import com.session.core.extensions.visible
import com.session.core.utils.FormatHelper
import com.session.core.utils.ViewHelper
import com.session.reports.api.RequestReportsSelected
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.TimeUtils
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmapCache
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.ui.Backgrounds as ViewBackgroundShape
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import kotlin.math.abs
import kotlin.math.max

class UIItemReportRow(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    /**
     * Small square shown at the right edge while a countable or filter value is missing or out of
     * date; it and the arrow are toggled against each other in onMeasure.
     */
    private var progress: View = View(context)
    private var paintCircle: Paint = Paint().apply {
        color = -0x6a9a2c
        isAntiAlias = true
    }
    /**
     * True only when setData found an icon, which shifts the title right and draws the circle
     * behind the image.
     */
    private var hasIcon = false

    /**
     * Offsets are relative to the row's top-left; each slX layout is null when that block is not
     * shown.
     */
    private var xTitle = 0
    private var yTitle = 0
    private var slTitle: StaticLayout? = null

    private var xTotal = 0
    private var yTotal = 0
    private var slTotal: StaticLayout? = null

    private var xPlace = 0
    private var yPlace = 0
    private var slPlace: StaticLayout? = null
    /**
     * Set by setData and by a failed build. While false, onMeasure skips all text work and only
     * forces the height.
     */
    private var isFirst = true
    /**
     * True for types "string" and "filter". These drop the second value and right-align the total
     * with ALIGN_OPPOSITE.
     */
    private var toRightAlign = false
    private var type = ""
    private var colorText = -0x1000000
    private val imageLayout: ImageLayout
    private var isClickableReport = false
    private var isTable = false

    /**
     * Row height passed to super.onMeasure as an EXACTLY spec, so the parent's height spec is
     * ignored.
     */
    var h = Dimens.d60
    internal var backgroundColor: Int? = null
    /**
     * Icon child whose bounds line up with the circle: left margin d21 plus half of d30 gives the
     * circle's x of d16 + d20, and the vertical center d15 + d15 matches f30.
     */
    internal var image: ImageLayout = ImageLayout(context)

    override fun dispatchDraw(canvas: Canvas) {
        backgroundColor?.let {
            canvas.drawColor(backgroundColor!!)
        }
        // Stripes follow the row's position in the enclosing recycler; a row outside one gets no
        // stripe.
        val uiArrayRecycle: UIArrayRecycle? =
            ViewHelper.SearchParent(UIArrayRecycle::class.java, this)
        // Shade every odd row of the list
        if (uiArrayRecycle != null && uiArrayRecycle.getPosition(this) % 2 == 1) {
            canvas.drawColor(0x0800_0000)
        }
        val r = Paints.Rect
        // Bottom divider d1 high across the full width, written into the shared rect as left, top,
        // right, bottom.
        r[0, measuredHeight - Dimens.d1, measuredWidth] = measuredHeight
        canvas.drawRect(r, Paints.FillPaint.apply { color = 0x1000_0000 })
        var x: Int
        // The circle is drawn before the children, so the loaded icon image paints over it.
        if (hasIcon) {
            x = Dimens.d16 + Dimens.d20
            canvas.drawCircle(
                x.toFloat(),
                Dimens.f30,
                Dimens.d20.toFloat(),
                paintCircle
            )
        }
        // Children draw here, so the text layouts below are painted on top of them.
        super.dispatchDraw(canvas)
        var l = slTitle
        if (l != null) {
            // save/translate/restore keeps each layout's offset from leaking into the next draw.
            canvas.save()
            canvas.translate(xTitle.toFloat(), yTitle.toFloat())
            l.draw(canvas)
            canvas.restore()
        }
        l = slTotal
        if (l != null) {
            canvas.save()
            canvas.translate(xTotal.toFloat(), yTotal.toFloat())
            l.draw(canvas)
            canvas.restore()
        }
        l = slPlace
        if (l != null) {
            canvas.save()
            canvas.translate(xPlace.toFloat(), yPlace.toFloat())
            l.draw(canvas)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            // Everything in this block runs once per setData; the computed layouts and offsets
            // stay until isFirst is set again.
            if (isFirst) {
                h = if (type != "table") Dimens.d60 else Dimens.d25
                isFirst = false
                val fullWidth = View.MeasureSpec.getSize(widthMeasureSpec)
                // The local xPlace hides the field and only feeds pureTitle. The d5 terms cancel
                // there, so for a width of 402, pureTitle = 402 − (201 + d5) − (100 − d5) = 101,
                // about a quarter of the row.
                val xPlace = fullWidth / 2 - -Dimens.d5
                var purePlace = fullWidth / 4 - Dimens.d5
                val pureTitle = fullWidth - xPlace - purePlace
                // Keeps the text's RGB at alpha 128, because alpha − 128 never exceeds 127. Used
                // for units, sub lines and near-zero amounts.
                val mutedColor = Color.argb(
                    max(Color.alpha(colorText) - 128, 128),
                    Color.red(colorText),
                    Color.green(colorText),
                    Color.blue(colorText)
                )
                var str = ""
                var color = colorText
                if (toRightAlign) {
                    slPlace = null
                } else {
                    if (isTable) {
                        str = data.getString("", "name_second")
                    } else {
                        val dPlace = data.getDouble(null, "value2")
                        if (dPlace != null) {
                            str = FormatHelper.getPrice(dPlace)
                            // Amounts that round to zero, such as 0.004 or −0.009, are drawn
                            // muted.
                            if (abs(dPlace) < 0.01)
                                color = mutedColor
                        } else str = data.getString("-", "value2")
                    }
                    val sPlace = CharsStyler.createWithSize(str, if (isTable) 12 else 14)
                    if (!isTable) {
                        val unit2 = data.getString(null, "unit2")
                        if (unit2 != null && unit2.isNotEmpty()) {
                            sPlace.append(" ")
                            sPlace.append(unit2, 10, mutedColor)
                        }
                        val sub2 = data.getString(null, "sub2")
                        if (sub2 != null && sub2.isNotEmpty()) {
                            sPlace.append("\n")
                            sPlace.append(sub2, 10, mutedColor)
                        }
                    }
                    slPlace = Paints.GetSL(
                        sPlace.get(),
                        purePlace,
                        "OpenSans-SemiBold.ttf",
                        if (isTable) 12 else 14,
                        color
                    )
                    // Right-aligns the second block d5 from the right edge and reserves at least
                    // purePlace even when the text is narrower.
                    this.xPlace = fullWidth - Dimens.d5 - max(
                        purePlace,
                        slPlace!!.maxLineWidth.toInt()
                    )
                    // Centers the block vertically in the row; a two-line block (with sub2) gets a
                    // smaller top offset.
                    yPlace = (h - slPlace!!.height) / 2
                }
                color = colorText
                if (isTable) {
                    str = data.getString("", "name_first")
                } else {
                    val dTotal = data.getDouble(null, "value")
                    if (dTotal != null) {
                        str = FormatHelper.getPrice(dTotal)
                        if (abs(dTotal) < 0.01) color = mutedColor
                    } else str = data.getString(if (toRightAlign) "" else "-", "value")
                }
                val countable = data.getBoolean(false, "countable")
                // For countable or filter rows, a real value younger than the request timeout
                // hides the progress square. A missing or stale one shows it and hides the arrow,
                // which stays hidden until setData runs again.
                if (countable || type == "filter") {
                    if (str.isNotEmpty() && str != "-") {
                        val curTime = TimeUtils.getNow().time
                        val dataTime = data.getLong(0L, "time")
                        if ((curTime - dataTime) <= RequestReportsSelected.TimeoutRequestReportsSelected) {
                            progress.gone()
                        } else {
                            progress.visible()
                            imageLayout.invisible()
                        }
                    } else {
                        progress.visible()
                        imageLayout.invisible()
                    }
                } else {
                    progress.gone()
                }
                val sTotal = CharsStyler.createWithSize(str, if (isTable) 12 else 14)
                if (!isTable) {
                    // The unit is appended only after a non-empty value, but the sub line is added
                    // even when the value is empty.
                    if (str.isNotEmpty()) {
                        val unit = data.getString(null, "unit")
                        if (unit != null && unit.isNotEmpty()) {
                            sTotal.append(" ")
                            sTotal.append(unit, 10, mutedColor)
                        }
                    }
                    val sub = data.getString(null, "sub")
                    if (sub != null && sub.isNotEmpty()) {
                        sTotal.append("\n")
                        sTotal.append(sub, 10, mutedColor)
                    }
                }
                if (toRightAlign) {
                    // Width left for the total: two thirds of the row minus two d16 margins, and
                    // minus d48 more when an icon is present.
                    val mx = (fullWidth - fullWidth / 3 - Dimens.d16 -
                            (if (hasIcon) Dimens.d48 else 0) -
                            Dimens.d16)
                    slTotal = Paints.GetSL(
                        sTotal.get(),
                        mx,
                        Layout.Alignment.ALIGN_OPPOSITE,
                        "OpenSans-SemiBold.ttf",
                        14,
                        color
                    )
                    // The layout is mx wide with ALIGN_OPPOSITE, so its text ends flush at
                    // fullWidth − 2·d16.
                    xTotal = fullWidth - Dimens.d16 - slTotal!!.width - Dimens.d16
                    yTotal = (h - slTotal!!.height) / 2
                } else {
                    slTotal = Paints.GetSL(
                        sTotal.get(),
                        purePlace,
                        "OpenSans-SemiBold.ttf",
                        if (isTable) 12 else 14,
                        color
                    )
                    // purePlace is reused as the total's drawn width plus d5. The total column
                    // ends where the second column starts and is at least pureTitle wide.
                    purePlace = slTotal!!.maxLineWidth.toInt() + Dimens.d5
                    this.xTotal = this.xPlace - max(purePlace, pureTitle)
                    yTotal = (h - slTotal!!.height) / 2
                }
                if (isTable) {
                    slTitle = null
                } else {
                    // The title starts after the icon area when there is one.
                    xTitle = if (!hasIcon) Dimens.d16 else Dimens.d64
                    purePlace =
                        if (toRightAlign) xTotal - Dimens.d5 + (slTotal!!.width - slTotal!!.maxLineWidth.toInt()) else xTotal - Dimens.d5
                    slTitle = Paints.GetSL(
                        data.getString("", "name"),
                        purePlace - xTitle,
                        "OpenSans-Regular.ttf",
                        14,
                        colorText
                    )
                    // Table rows skip the title entirely and use name_first and name_second in the
                    // two value columns.
                    yTitle = (h - slTitle!!.height) / 2
                }
            }
        } catch (e: Throwable) {
            // On failure the row still measures at height h below, and the next measure rebuilds.
            isFirst = true
            // isFirst is set again above, so a failed build is retried on the next measure pass.
            e.printStackTrace()
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    }

    override fun changeData(data: DataItemDynamic) {
        super.changeData(data)
        // Schedules a new onMeasure; the texts are rebuilt there only if isFirst has been set,
        // which setData does.
        requestLayout()
    }

    override fun setData(d: DataItemDynamic) {
        // Forces the next onMeasure to rebuild every layout from the new item.
        isFirst = true
        backgroundColor = try {
            // A missing key falls back to "#ffffff". A malformed string makes parseColor throw,
            // leaving null, so no background fill is drawn.
            Color.parseColor(d.getString("#ffffff", "backgroundColor"))
        } catch (e: Throwable) {
            null
        }
        paintCircle.color = try {
            // A missing or unparsable value throws inside the try and falls back to the default
            // circle color, the same value the field starts with.
            Color.parseColor(d.getString(null, "iconBackgroundColor"))
        } catch (e: Throwable) {
            null
        } ?: -0x6a9a2c
        colorText = try {
            Color.parseColor(d.getString(null, "textColor"))
        } catch (e: Throwable) {
            null
        } ?: -0x1000000
        type = d.getString("", "type")
        toRightAlign = type == "string" || type == "filter"
        // The row is clickable when it has a filterId, has hasChilds true, has a positive childs
        // length, or has a link. Only a row lacking all four is not clickable.
        isClickableReport = if (d.getInteger(null, "filterId") == null) {
            if (!d.getBoolean(false, "hasChilds")) {
                if (d.getLength(0, "childs")?.toInt()!! <= 0 && d.getString(
                        null,
                        "link"
                    ) == null
                ) {
                    false
                } else {
                    true
                }
            } else {
                true
            }
        } else {
            true
        }


        isTable = type == "table"

        val visibilityArrow: Int
        if (isClickableReport) {
            visibilityArrow = VISIBLE
            // Dark text gets the accent arrow; light text gets the plain arrow.
            imageLayout.Set(
                ResourceBitmapCache.get(if (colorText.isDarkColor()) R.drawable.ic_spinner_accent_arrow else R.drawable.ic_spinner_arrow),
                false
            )
        } else {
            visibilityArrow = INVISIBLE
        }
        imageLayout.visibility = visibilityArrow
        // Clearing the image and resetting hasIcon first stops a reused row from showing the
        // previous item's icon; tables never load one.
        image.Clear()
        hasIcon = false
        if (!isTable) {
            val icon = d.getString(null, "icon")
            if (icon != null) {
                hasIcon = true
                // The icon value is treated as a path appended to the domain returned by
                // CoreConst.DomainOnly().
                ImageLoader.Load(image, CoreConst.DomainOnly() + icon)
            }
        }
    }

    init {
        image.setOpaque(false)
        image.is_clear_on_detach = false
        addView(image, LPR.create(Dimens.d30, Dimens.d30).marginTop(Dimens.d15).marginLeft(Dimens.d21).get())
        imageLayout = ImageLayout(context)
        // The arrow starts hidden; setData shows it only for clickable rows.
        imageLayout.visibility = INVISIBLE
        addView(imageLayout)
        imageLayout.lpr.width(Dimens.d20).height(Dimens.d20).centerV().right().marginRight(Dimens.d8).commit()
        // The listener is always attached, but it only forwards the current data to ReportClicks
        // when setData marked the row clickable.
        click {
            if (isClickableReport) ReportClicks.reportClick(context, data)
        }
        // The progress square sits on the right edge, centered vertically, in the same area as the
        // arrow; onMeasure shows one and hides the other.
        addView(progress, LPR.create(Dimens.d15, Dimens.d15).centerV().right().marginRight(Dimens.d12).get())
        ViewBackgroundShape.Set(progress, -0x555556, Dimens.d2)
        progress.gone()
    }
}
