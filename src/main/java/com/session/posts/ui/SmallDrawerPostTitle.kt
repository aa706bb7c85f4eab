/*
 * Drawer that shows a post's community when it has one, and otherwise its author. setData picks
 * the name, avatar and target url. draw paints the avatar inside a circle with the name centred
 * beside it, and onClick opens the url.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.text.StaticLayout
import com.session.core.data.DataPost
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.runUrl
import com.session.core.ui.DataItemSmallDrawer
import com.session.core.ui.UIItemSmall
import com.garraria.Dimens
import com.garraria.ImageUtils
import com.garraria.Paints

/**
 * The top row of a post: the avatar and name of its community, or of its author. A tap opens
 * the community (or the author's profile).
 */
class SmallDrawerPostTitle(parent: UIItemSmall) : DataItemSmallDrawer(parent) {

    private val avatarSize = Dimens.d36
    private val margin = Dimens.d16
    private val avatar = BitmapPaintGetter(parent)
    private val clip = Path()
    private var slName: StaticLayout? = null
    private var url: String? = null

    fun setData(post: DataPost) {
        val community = post.community
        val user = post.user
        val name = community?.title
            ?: listOfNotNull(user?.name, user?.surname).joinToString(" ").ifBlank { user?.username ?: "" }
        avatar.setUserPhoto(if (community == null) user?.photo else community.logo_image, name)
        // A community id takes precedence over the user id. With neither, url stays null and
        // onClick returns false, so the tap is left unhandled.
        url = community?.id?.let { "/community/$it" } ?: user?.id?.let { "/user/$it" }
        slName = Paints.GetSL(name, "OpenSans-SemiBold.ttf", 15, Color.BLACK)
        invalidate()
    }

    override fun calculateHeight(width: Int): Int = avatarSize + Dimens.d10

    override fun draw(canvas: Canvas, data: UIItemSmall.DataItemSmall) {
        Paints.Rect.set(margin, Dimens.d10, margin + avatarSize, Dimens.d10 + avatarSize)
        avatar.bitmap?.let {
            clip.reset()
            // The circular clip around the avatar square makes the bitmap round. save and restore
            // keep the clip from cutting off the name drawn next.
            clip.addCircle(Paints.Rect.exactCenterX(), Paints.Rect.exactCenterY(), avatarSize / 2f, Path.Direction.CW)
            canvas.save()
            canvas.clipPath(clip)
            ImageUtils.DrawImage(canvas, it, Paints.Rect, true)
            canvas.restore()
        }
        slName?.let {
            canvas.save()
            // The name starts Dimens.d10 right of the avatar and is centred on its height: it sits
            // (avatarSize - layout height) / 2 below the avatar's top.
            canvas.translate((margin + avatarSize + Dimens.d10).toFloat(), Dimens.d10 + (avatarSize - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
    }

    override fun onClick(x: Float, y: Float): Boolean {
        val url = url ?: return false
        runUrl(url)
        return true
    }
}
