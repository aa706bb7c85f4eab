/*
 * Splash screen that gives the base splash its two drawables: a gradient background, and a white
 * logo built by the shared progress factory with the CURVES_F type.
 */
package com.session.business.activity

import android.graphics.Color
import android.graphics.drawable.Drawable

import com.session.core.drawable.DrawableSessiaGradient
import com.session.core.interfaces.ProgressType
import com.session.core.interfaces.sessiaProgress
import com.session.registration.activity.BaseActivitySplash

class ActivitySplash : BaseActivitySplash(){
    override fun createBackground(): Drawable {
        return DrawableSessiaGradient()
    }

    override fun createLogo(): Drawable {
        return sessiaProgress.createSessiaProgressDrawable(
            this,
            ProgressType.CURVES_F,
            Color.WHITE
        )
    }

}
