/*
 * Renders one list row: an optional circular image on the left, multi-line text in the middle and,
 * on the right, either a value text or an arrow that hints the row is clickable. Views are added
 * once in the constructor. For each item, setData then decides whether the image and arrow show
 * and places the middle text between the image and the value.
 */
package com.session.wallet.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.click
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.session.wallet.R
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
internal class UIItemTransactionRow(context: Context) : BaseViewItem<ActionItem>(context) {

    private val image = UICircleImage(context)
    private val text: TextView = TextView(context).apply {
        maxLines = 4
        PaintsSessia.SetBlack(this, 16)
    }
    private val value: TextView = TextView(context).apply {
        gravity = Gravity.END
        PaintsSessia.SetBlack(this, 18)
        maxLines = 4
    }
    private val arrow = ImageView(context).apply {
        setImageResource(R.drawable.ic_spinner_accent_arrow)
        gone()
    }

    init {
        setBackgroundSafe(DrawableUtils.Combine(
            ColorDrawable(Color.WHITE),
            DrawableLine(),
        ))
        val height = Dimens.d60
        val width = height
        addView(image, LPR.create(width, height)
            .marginLeft(Dimens.d8)
            .centerV()
            .get()
        )
        addView(arrow, LPR.create(Dimens.d20, Dimens.d20)
            .right()
            .marginLeft(Dimens.d8)
            .marginRight(Dimens.d8)
            .centerV()
            .get())
        addView(value, LPR.createWrap()
            .right()
            .marginRight(Dimens.d16)
            .centerV()
            .get())
        // Added without layout params because its position depends on whether the image is
        // visible, and that is known only in setData.
        addView(text)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height spec is always replaced by a fixed Dimens.d80, so four-line texts never make
        // the row taller.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(Dimens.d80))
    }

    override fun setData(data: ActionItem) {
        val imageUrl = data.imageUrl
        // A name alone is enough to show the image, which BitmapHelper then loads. Without an
        // image, the text's first margin widens from d8 to d16.
        val linePaddingLeft = if (imageUrl.isNullOrBlank() == false || data.name.isNullOrBlank() == false) {
            image.visible()
            BitmapHelper.Load(image, data.name, null, imageUrl)
            Dimens.d8
        } else {
            image.gone()
            Dimens.d16
        }
        text.layoutParams = LPR.createMW()
            .rightOf(image)
            .leftOf(value)
            .centerV()
            .margins(linePaddingLeft, 0, Dimens.d8)
            .get()
        text.text = data.text
        // The arrow shows only when value is null and onClick is set. A row that has both a value
        // and an onClick stays clickable but shows no arrow.
        if (data.value != null || data.onClick == null) {
            arrow.gone()
            data.value?.let { value.text = it }
        } else {
            arrow.visible()
        }
        // Installed for every item; it does nothing when onClick is null.
        click { data.onClick?.invoke() }
    }
}
