/*
 * Wraps one UIButtonGradient in a RelativeLayout and forwards enabled state, click listener, text
 * and color to it, so the container stands in for the button. The button sits inside Dimens.d16
 * side margins and is vertically centered. The container's height is forced to
 * AppConst.HeightButton. Visibility changes are reported to IOnVisibilityChange listeners after
 * they take effect.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.UIButtonGradient
import com.session.core.extensions.getMeasureSpec
import com.session.core.ui.IOnVisibilityChange
import com.garraria.Dimens
import com.garraria.shorts.LPR

open class UIButtonMigration(context: Context) : RelativeLayout(context),IOnVisibilityChange {
    val button = UIButtonGradient(context)

    /**
     * Reads the inner button, so the container's own enabled flag is never consulted or changed.
     */
    override fun isEnabled(): Boolean = button.isEnabled
    override fun setEnabled(enabled: Boolean) {
        button.isEnabled = enabled
    }
    override fun setVisibility(visibility: Int) {
        // super runs first so listeners observe the new visibility.
        super.setVisibility(visibility)
        performVisibilityChangeListener()
    }

    init { 
        addView(
            button,
            LPR
                .create()
                .margins(Dimens.d16, 0, Dimens.d16)
                .centerV()
                .get()
        )
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        button.setOnClickListener(listener)
    }
    var text: CharSequence
        get() = button.text
        /**
         * Renamed for Java because the property setter would clash with setText(CharSequence)
         * below, which has the same JVM signature.
         */
        @JvmName("setTextValue") set(value) {
            button.text = value
        }

    fun setText(text: CharSequence) {
        button.text = text
    }

    fun setColor(color: Int?) {
        button.color = color
    }

    fun setupWhiteButton() {
        button.color = Color.WHITE
        button.setTextColor(Color.BLACK)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec, but the height spec is replaced, so the parent's height
        // constraint is ignored.
        super.onMeasure(widthMeasureSpec, AppConst.HeightButton.getMeasureSpec())
    }
}
