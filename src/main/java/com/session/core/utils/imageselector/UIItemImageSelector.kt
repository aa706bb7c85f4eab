package com.session.core.utils.imageselector

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.drawable.BitmapPaintGetterView
import com.session.core.utils.ViewHelper
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * A cell of UIImageSelector: the picked picture with a button to remove it, or an empty cell with
 * a button to add one. The button sends UIImageSelector.ActionAddOrDelete to the list.
 */
class UIItemImageSelector(context: Context) : BaseViewItem<DataItemImageSelector>(context) {
    private val image = BitmapPaintGetterView(context).apply {
        background = DrawableUtils.Round(0xFFF2F3F7.toInt(), Dimens.f8)
        clipToOutline = true
    }
    private val button = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 16f
        background = DrawableUtils.Round(0xFF613BFE.toInt(), Dimens.f12)
        setOnClickListener {
            val item = data ?: return@setOnClickListener
            ViewHelper.SearchParent(UIArrayRecycle::class.java, this@UIItemImageSelector)?.let { list ->
                list.performAction(this@UIItemImageSelector, UIImageSelector.ActionAddOrDelete, list.getPosition(this@UIItemImageSelector), item)
            }
        }
    }

    init {
        addView(image, LPR.create().margins(Dimens.d6, Dimens.d6, Dimens.d6, Dimens.d6).get())
        addView(button, LPR.create(Dimens.d24, Dimens.d24).right().get())
    }

    override fun setData(data: DataItemImageSelector) {
        val bitmap = data.data?.bitmap
        val url = data.url
        when {
            bitmap != null -> image.getter.setBitmap(bitmap)
            url != null -> image.getter.setUrl(url)
            else -> image.getter.reset()
        }
        button.text = if (data.isEmpty() && url == null) "+" else "\u00D7"
        image.invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val aspect = data?.cellAspect?.takeIf { it > 0.0 } ?: 1.0
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((width / aspect).toInt(), MeasureSpec.EXACTLY))
    }
}
