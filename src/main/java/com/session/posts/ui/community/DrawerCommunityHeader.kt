/*
 * Draws the community header, moving a round avatar and a name image between an expanded layout
 * below the top bar (kScroll = 1) and a collapsed one inside it (kScroll = 0). setCommunityData
 * stores the title, logo and subscription flag, drops the cached name layout when the title
 * changes and invalidates the header. onDraw then builds the name layout if needed and draws the
 * name, with a subscribe or unsubscribe button beneath it when the flag is known. It draws the
 * avatar last, or a translucent circle placeholder when no logo is loaded. When the button is
 * drawn, its bounds are left in rectButton in header coordinates.
 */
package com.session.posts.ui.community

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.StaticLayout

import com.session.core.AppConst
import com.session.core.createGradient
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.displayWidth
import com.session.core.extensions.restoreAlpha
import com.session.core.extensions.setAlphaSafety
import com.session.core.extensions.setWH
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.scrollheader.DrawerDynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerDrawConst
import com.session.core.utils.scrollheader.UIPanelDynamicHeader
import com.garraria.Dimens.d10
import com.garraria.Dimens.d16
import com.garraria.Dimens.d20
import com.garraria.Dimens.d30
import com.garraria.Dimens.d36
import com.garraria.Dimens.d400
import com.garraria.Dimens.d50
import com.garraria.Dimens.d8
import com.garraria.Dimens.d80
import com.garraria.Dimens.f12
import com.garraria.Dimens.f6
import com.garraria.Dimens.f8
import com.garraria.Display
import com.garraria.ImageUtils as DrawUtils
import com.garraria.Paints
import com.garraria.Paints.FillPaint
import com.garraria.Paints.Rect
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.string

import kotlin.math.max
import kotlin.math.min

class DrawerCommunityHeader(manager: DynamicHeaderManager) : DrawerDynamicHeaderManager(manager) {

    private val header: UIPanelDynamicHeader = manager.header

    /**
     * Start values describe the expanded avatar and end values the collapsed one; onDraw blends
     * them linearly, so at kScroll = 0.5 the size is halfway between d80 and d36.
     */
    private val startImgW = d80
    private val startImgX = d16 + padSide
    private val startImgY = d10 + UIScreenCommunity.heightTop

    private val endImgW = d36
    private val endImgX = d16 + padSide + d30
    /**
     * Centres the collapsed avatar vertically within the top bar height plus the display's top
     * padding.
     */
    private val endImgY = (UIScreenCommunity.heightTop - endImgW + Display.topPadding) / 2

    private val slButtonSubscribe: StaticLayoutWrapper by lazy {
        Paints.GetSL(
            "community_subscribe_button".str,
            "OpenSans-SemiBold.ttf", 14, -1
        ).wrap()
    }

    private val slButtonUnsubscribe: StaticLayoutWrapper by lazy {
        Paints.GetSL(
            "community_unsubscribe_button".str,
            "OpenSans-SemiBold.ttf", 14, -0x9ec402
        ).wrap()
    }

    /**
     * The gradient is sized to the subscribe button's full width, which is the text width plus
     * padding on both sides, so it needs slButtonSubscribe first; being lazy keeps that order.
     */
    private val paintButtonSubscribe: Paint by lazy {
        val gradient = AppConst.createGradient(
            SubscribeButtonStyle.subscribeButtonPadding * 2 + slButtonSubscribe.width
        )
        gradient
    }

    val getterUserImageLogo = BitmapPaintGetter(header)
        .setAnimation()
        .setRemoveImageAfterChangeSrc(false)
    private val getterName = BitmapPaintGetter(header)

    private var currentStoreName: String? = null
    private var slName: StaticLayout? = null
    private var data: DataResultDynamic? = null

    /**
     * Null means the flag was absent from the data: no button is drawn and no room for it is
     * reserved when the name is centred.
     */
    private var hasSubscription: Boolean? = null

    override fun onDraw(
        canvas: Canvas,
        shell: UINavShell,
        drawingConst: DynamicHeaderManagerDrawConst
    ) {
        val kScroll = drawingConst.kScroll
        val width = drawingConst.width

        // The collapsed avatar never starts further left than the shell's left icons plus d16.
        val endX = max(endImgX, shell.leftIconsOffset + d16)

        var tmpXLeft = startImgX + (1f - kScroll) * (endX - startImgX)
        val tmpY = startImgY + (1f - kScroll) * (endImgY - startImgY)
        val tmpSize = startImgW + (1f - kScroll) * (endImgW - startImgW)

        canvas.save()

        // The name layout is built when the name becomes known or changes. Its width leaves
        // room for the avatar and margins inside widthUsed.
        if (slName == null && currentStoreName != null) {
            slName = DrawUtils.trimChars(
                currentStoreName!!,
                2,
                Paints.GetPaint("OpenSans-SemiBold.ttf", 18, -1),
                widthUsed - d16 - startImgW - d50
            ).also { getterName.setStaticLayout(it) }
        }

        val imgName = getterName.bitmap
        var nameXOffset = f12

        if (imgName != null) {
            val pad = d10
            // The name bitmap is rendered at lastSlscale; dividing by it gives the size in drawing
            // units.
            val w = (imgName.width / getterName.lastSlscale).toInt()
            val h = (imgName.height / getterName.lastSlscale).toInt()
            // Centres the name block on the expanded avatar's height; the block is the name, plus
            // the button and its gap only when a subscription flag is known.
            val centerImgName = (startImgW - ((if (hasSubscription != null) SubscribeButtonStyle.subscribeButtonHeight + pad else 0) + h)) / 2
            val yName = startImgY + centerImgName

            val startX = endX + endImgY
            var arrowCenterOffset = 0.9f

            // Taken when the free space between startX + f12 and the right icons is under 90% of
            // the name width.
            if (width - shell.rightIconsOffset - (startX + f12) < w * 0.9f) {
                // The name does not fit between the icons: move it closer and scale it to the free space
                val endX = max(endImgX, shell.leftIconsOffset + d8)
                val startX = endX + endImgY + f6
                tmpXLeft = startImgX + (1f - kScroll) * (endX - startImgX)

                val arrowOffset = width - shell.rightIconsOffset - startX
                nameXOffset = f8
                // The collapsed scale then makes the name exactly fill the free space, e.g. 180
                // free over a 240 wide name gives 0.75.
                arrowCenterOffset = arrowOffset / w
            }

            // In the collapsed state the name, scaled by arrowCenterOffset, is centred vertically
            // on the collapsed avatar.
            val startY = endImgY + (endImgW - h * arrowCenterOffset) / 2f
            val nameY = yName + (1f - kScroll) * (startY - yName)

            // The gap between avatar and name runs from d16 when expanded to nameXOffset when
            // collapsed.
            val nameAlphaX = d16 - (d16 - nameXOffset) * (1f - kScroll)
            val nameX = tmpXLeft + tmpSize + nameAlphaX

            canvas.translate(nameX, nameY)
            canvas.save()
            // Scale is 1 when expanded and arrowCenterOffset when collapsed; with the default 0.9
            // and kScroll = 0.5 it is 0.95. The inner restore after the button undoes the scale,
            // and the outer restore before the avatar undoes the translation.
            canvas.scale(
                1f + (1f - kScroll) * (arrowCenterOffset - 1),
                1f + (1f - kScroll) * (arrowCenterOffset - 1)
            )
            Rect.set(0, 0, w, h)
            DrawUtils.DrawImage(canvas, imgName, Rect, false)

            val hasSub = hasSubscription
            if (drawingConst.alphaText > 0 && hasSub != null) {
                val paint = if (hasSub) slButtonUnsubscribe else slButtonSubscribe
                val pad = SubscribeButtonStyle.subscribeButtonPadding
                val height = SubscribeButtonStyle.subscribeButtonHeight
                val round = SubscribeButtonStyle.subscribeButtonRound
                // The unsubscribe button sets its colour on the shared FillPaint, and the alpha
                // below is written to whichever paint is chosen, so both changes persist after
                // this draw.
                val paintColor = if (hasSub) FillPaint.apply {
                    color = -0x1
                } else paintButtonSubscribe
                paintColor.alpha = drawingConst.alphaText
                val top = h + d10
                // The button sits d10 below the name and is as wide as its text plus padding on
                // each side.
                rectButton.setWH(0, top, pad + pad + paint.width, height)
                canvas.drawRoundRect(
                    rectButton,
                    round, round, paintColor
                )
                // rectButton is kept in header coordinates by applying the scale and adding the translation. It is drawn
                // first in the translated canvas space.
                val scale = 1f + (1f - kScroll) * (arrowCenterOffset - 1)
                rectButton.set(rectButton.left * scale, rectButton.top * scale, rectButton.right * scale, rectButton.bottom * scale)
                rectButton.offset(nameX, nameY)

                paint.setAlphaSafety(drawingConst.alphaText)
                paint.draw(canvas, pad, top, height)
                paint.restoreAlpha()
            }
            canvas.restore()
        }

        // Balances the save at the top, so the avatar is drawn in untranslated header coordinates.
        canvas.restore()

        val logoImage = getterUserImageLogo

        Rect.set(
            tmpXLeft.toInt(), tmpY.toInt(),
            (tmpXLeft + tmpSize).toInt(),
            (tmpY + tmpSize).toInt()
        )

        // Without a loaded logo, a translucent circle of the same size is drawn and no clipping
        // happens.
        val source = logoImage.bitmap ?: run {
            Paints.RectF.set(tmpXLeft, tmpY, tmpXLeft + tmpSize, tmpY + tmpSize)
            FillPaint.color = 0x22ffffff
            canvas.drawRoundRect(Paints.RectF, Paints.RectF.width() / 2, Paints.RectF.height() / 2, FillPaint)
            null
        }
        if (source != null) {
            // pathAvatar lives in the companion and is shared by all instances, so it is reset
            // before each circle is added.
            pathAvatar.reset()
            pathAvatar.addCircle(
                Rect.centerX().toFloat(),
                Rect.centerY().toFloat(),
                Rect.height() / 2f,
                Path.Direction.CW
            )
            canvas.save()
            canvas.clipPath(pathAvatar)
            // The logo is clipped to the circle and faded in using the getter's animation alpha.
            DrawUtils.DrawImage(canvas, source, Rect, true, true, logoImage.getAnimationAlpha(), false)
            canvas.restore()
        }
    }

    internal val rectButton = RectF()

    /**
     * A missing title becomes an empty string, so the name layout is still built; a missing logo
     * shows a placeholder made from that title.
     */
    internal fun setCommunityData(data: DataResultDynamic) {
        this.data = data
        val name = data.string("title") ?: ""

        val logoImage = data.string("logo_image")
        if (logoImage == null) {
            getterUserImageLogo.setPlaceholder(name)
        } else {
            getterUserImageLogo.setUrl(logoImage)
        }

        hasSubscription = data.bool("is_subscribe")

        // Compares before assigning so the cached name layout is dropped only on a real title
        // change; onDraw rebuilds it on the next frame.
        if (currentStoreName != name) slName = null
        currentStoreName = name
        header.invalidate()
    }

    companion object {

        /**
         * widthUsed is capped at d400 and otherwise leaves d10 on each side of the display.
         */
        @JvmField
        var widthUsed = min(d400, displayWidth - d20)
        /**
         * padSide is computed once at initialisation from the initial widthUsed and does not
         * follow later changes to it.
         */
        @JvmField
        val padSide = (displayWidth - widthUsed) / 2

        private val pathAvatar = Path()
    }
}
