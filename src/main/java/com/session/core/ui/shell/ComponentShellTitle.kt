package com.session.core.ui.shell

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import com.session.core.ui.UIShell
import com.garraria.AppResources
import com.garraria.Display
import kotlin.math.max

/**
 * Draws the shell's title centred in the top panel, between the left and right icons.
 */
class ComponentShellTitle(private val shell: UIShell) {
    private val paint = TextPaint().apply {
        isAntiAlias = true
        typeface = Typeface.DEFAULT_BOLD
    }

    fun draw(canvas: Canvas) {
        val title = shell.titleText
        if (title.isEmpty() || shell.componentSearch.isVisible) return
        if (shell.topBarContainer.visibility != android.view.View.VISIBLE) return
        paint.textSize = AppResources.getRealSizeInt(18).toFloat()
        paint.color = shell.topBarForegroundColor ?: Color.WHITE
        // The free width is symmetric around the centre, so the title stays centred.
        val side = max(shell.leftIconsOffset, shell.rightIconsOffset)
        val available = (shell.measuredWidth - side * 2).toFloat()
        if (available <= 0) return
        val text = TextUtils.ellipsize(title, paint, available, TextUtils.TruncateAt.END).toString()
        val x = (shell.measuredWidth - paint.measureText(text)) / 2
        val y = Display.topPadding + (shell.panelHeight - paint.descent() - paint.ascent()) / 2
        canvas.drawText(text, x, y, paint)
    }
}
