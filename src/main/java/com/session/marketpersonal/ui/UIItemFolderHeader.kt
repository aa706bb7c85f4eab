/*
 * A folder header row for a recycled list, showing a name indented by nesting level and an
 * optional folder icon. The icon and the name live in one RelativeLayout frame. Each setData call
 * recomputes the frame's left margin from relative_level and sets the icon's visibility from
 * view_type, because reused rows must not keep the previous item's state.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.marketpersonal.MarketPersonalIcons
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemFolderHeader(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    private val space = Dimens.d8

    private val textName = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
    }

    @SuppressLint("ResourceType")
    private val imageFolder = ImageView(context).apply {
        // Id 1 lets the name be placed rightOf this icon inside the RelativeLayout.
        id = 1
        setImageResource(MarketPersonalIcons.ic_folder_accent_2)
    }

    private val frame = RelativeLayout(context).apply {
        val sizeIcon = Dimens.d30
        addView(imageFolder, LPR.create(sizeIcon, sizeIcon).centerV().marginLeft(space).get())
        addView(textName, LPR.createMW().rightOf(imageFolder.id).margins(space, Dimens.d10, space, Dimens.d10).get())
    }


    init {
        addView(frame)
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Indent one step per nesting level
        var leftMargin = Dimens.d8
        // For example, a level of 2 gives d8 + 2 × space. A missing, zero or negative level leaves
        // the loop unrun, so the margin stays d8.
        val relativeLevel: Int = data.getInteger(0, "relative_level")
        for (l in 0 until relativeLevel) {
            leftMargin += space
        }
        textName.text = data.getString("", "name")
        // Fresh layout params are set on every bind, so the indent of a reused row is replaced
        // rather than added to.
        frame.layoutParams = LPR.createMW().margins(leftMargin, Dimens.d2, Dimens.d8, Dimens.d2).get()

        // Only view_type 2 shows the icon. Both branches set visibility explicitly so a recycled
        // row cannot keep a stale icon.
        when(data.getInteger(0, "view_type")){
            2 -> {
                imageFolder.visible()
            }
            else -> {
                imageFolder.gone()
            }
        }
    }
}
