package com.session.posts.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.garraria.Paints
import com.garraria.shorts.LPR

/**
 * A tile of a post whose first file is a video: its preview with a play mark.
 */
class UIItemPostSmallVideo(context: Context) : UIItemPostSmall(context) {
    init {
        addView(TextView(context).apply {
            Paints.SetText(this, "OpenSans-SemiBold.ttf", 24, Color.WHITE)
            gravity = Gravity.CENTER
            text = "▶"
        }, LPR.create().get())
    }
}
