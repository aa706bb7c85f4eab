/*
 * Builds a vertical column that stacks a photo view above a centered title text; both children are
 * created and added once in the constructor and exposed as read-only properties, so callers set
 * the image and text afterwards.
 */
package com.session.staff.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.session.core.extensions.elevationSafe
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.UICircleImage
import com.session.core.utils.PaintsSessia
import com.garraria.DrawableUtils
import com.garraria.Dimens
import com.garraria.shorts.LPL

public class PhotoTitleLayout(context: Context) : LinearLayout(context) {
    public val photo: UICircleImage
    public val title: TextView
    
    init {
        gravity = Gravity.CENTER_HORIZONTAL
        photo = UICircleImage(context).apply {
            setBackgroundSafe(DrawableUtils.Round(0, Dimens.f60))
            elevationSafe(Dimens.f5)
        }
        title = TextView(context).apply {
            PaintsSessia.SetBlack(this, 18)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        // Vertical orientation places the photo, which is added first, above the title.
        orientation = VERTICAL
        setBackgroundColor(-1)
        // The photo gets a fixed square size with space above it.
        addView(photo, LPL.create(Dimens.d120, Dimens.d120).marginTop(Dimens.d16).get())
        addView(title, LPL.createMW().margins(0, Dimens.d8, 0, Dimens.d8).get())
    }
}
