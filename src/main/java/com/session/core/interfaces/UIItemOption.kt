/*
 * A white list row that shows an option's text on the left and a gray arrow icon on the right,
 * bound to a DataItemOption through setData. The row's height is fixed no matter what the parent
 * asks for, and setData shows the arrow and wires the click only when the item has a listener.
 */
package com.session.core.interfaces

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.R
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.ListVisualizer

class UIItemOption(context: Context) : RelativeLayout(context), ListVisualizer.DataView<DataItemOption> {
    private var text: TextView
    private var imageLayout: ImageLayout

    init {
        text = TextView(context)
        setBackgroundColor(Color.WHITE)
        Paints.SetText(text, "OpenSans-Regular.ttf", 15, Color.BLACK)
        addView(text, LPR.createWrap().centerV().margins(Dimens.d16).get())

        imageLayout = ImageLayout(context)
        imageLayout.is_clear_on_detach = false
        imageLayout.setOpaque(false)
        imageLayout.Set(R.drawable.ic_spinner_arrow_gray, false)
        addView(imageLayout)
        imageLayout.lpr
                .width(Dimens.d20)
                .height(Dimens.d20)
                .centerV()
                .right()
                .marginRight(Dimens.d8)
                .commit()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to exactly Dimens.d54 and the parent's height spec is ignored, so
        // every row is the same height; the width still follows the parent.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Dimens.d54, View.MeasureSpec.EXACTLY))
    }

    override fun setData(position: Int, data: DataItemOption) {
        text.text = data.text
        if (data.listener != null){
            imageLayout.visibility = View.VISIBLE
            setOnClickListener(data.listener)
        } else {
            // INVISIBLE keeps the arrow's layout slot. Clicks are switched off because a reused
            // row may still hold a listener set for an earlier item.
            imageLayout.visibility = View.INVISIBLE
            isClickable = false
        }
    }
}
