/*
 * Subclass that halves the image width through imageWidth, so the inherited height becomes half
 * the width times the aspect. It moves the image left, right or to the centre using RelativeLayout
 * rules. Example: width 1080 and aspect 0.75 give a 540 by 405 image.
 */
package com.session.posts.ui

import android.content.Context
import android.widget.RelativeLayout
import com.session.posts.data.DataItemTagImage
import com.session.posts.data.DataItemTagImageAligned
import com.session.posts.data.ImageAlign

/**
 * An image of a post's text that takes half of the width, placed by its alignment.
 */
class UIItemPostAttachImageAligned(context: Context) : UIItemPostAttachImage(context) {

    override fun setData(data: DataItemTagImage) {
        super.setData(data)
        val align = (data as? DataItemTagImageAligned)?.align ?: ImageAlign.Center
        (image.layoutParams as RelativeLayout.LayoutParams).apply {
            removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
            removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            removeRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(when (align) {
                ImageAlign.Left -> RelativeLayout.ALIGN_PARENT_LEFT
                ImageAlign.Right -> RelativeLayout.ALIGN_PARENT_RIGHT
                ImageAlign.Center -> RelativeLayout.CENTER_HORIZONTAL
            })
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        image.layoutParams.width = imageWidth(MeasureSpec.getSize(widthMeasureSpec))
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun imageWidth(width: Int): Int = width / 2
}
