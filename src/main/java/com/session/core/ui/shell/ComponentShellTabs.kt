package com.session.core.ui.shell

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.session.core.data.DataTab
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.ui.UIShell
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.Display

/**
 * The bottom tab bar of the shell. Each tab shows its icon and text; the selected one is opaque.
 */
class ComponentShellTabs(private val shell: UIShell) {
    private val bar = LinearLayout(shell.context).apply {
        orientation = LinearLayout.HORIZONTAL
        visibility = View.GONE
    }
    private var tabs: List<DataTab>? = null

    init {
        shell.addView(bar, createLayoutParams())
    }

    private fun createLayoutParams() = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIShell.tabsBottomHeight).apply {
        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        bottomMargin = Display.bottomPadding
    }

    fun hasTabs(): Boolean = tabs != null

    fun setBottomTabs(tabs: List<DataTab>, selected: Int, onClick: (Int) -> Unit) {
        this.tabs = tabs
        bar.removeAllViews()
        tabs.forEachIndexed { index, tab ->
            val view = UITabBottom(shell.context, tab, index == selected)
            view.setOnClickListener { if (tab.enabled) onClick(index) }
            bar.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        // Hidden while the keyboard is open, like the content's reserved space for it.
        bar.visibility = if (shell.isKeyBoardVisible()) View.GONE else View.VISIBLE
        bar.bringToFront()
    }

    fun hideBottomTabs() {
        tabs = null
        bar.removeAllViews()
        bar.visibility = View.GONE
    }

    /**
     * Follows the navigation bar height and the keyboard.
     */
    fun relayout() {
        bar.layoutParams = createLayoutParams()
        bar.visibility = if (tabs != null && !shell.isKeyBoardVisible()) View.VISIBLE else View.GONE
    }

    @SuppressLint("ViewConstructor")
    private class UITabBottom(context: Context, private val tab: DataTab, private val selected: Boolean) : View(context) {
        private val getter = BitmapPaintGetter(this)
        private val paint = TextPaint().apply {
            isAntiAlias = true
            typeface = Typeface.DEFAULT
            textSize = AppResources.getRealSizeInt(10).toFloat()
            color = Color.BLACK
        }
        private val rect = Rect()

        init {
            isClickable = true
            when (val icon = tab.icon) {
                is String -> getter.setResource(icon, 2.0, null)
            }
            alpha = if (!tab.enabled) 0.3f else if (selected) 1f else 0.5f
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val iconSize = Dimens.d24
            val text = tab.text ?: ""
            val textHeight = if (text.isEmpty()) 0 else (paint.descent() - paint.ascent()).toInt()
            val top = (measuredHeight - iconSize - textHeight) / 2
            val bitmap = getter.getBitmap()
            val iconRes = tab.icon as? Int
            val left = (measuredWidth - iconSize) / 2
            rect.set(left, top, left + iconSize, top + iconSize)
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, null)
            } else if (iconRes != null && iconRes != 0) {
                context.resources.getDrawable(iconRes, null)?.let {
                    it.bounds = rect
                    it.draw(canvas)
                }
            }
            if (text.isNotEmpty()) {
                val line = TextUtils.ellipsize(text, paint, measuredWidth.toFloat(), TextUtils.TruncateAt.END).toString()
                canvas.drawText(line, (measuredWidth - paint.measureText(line)) / 2, top + iconSize - paint.ascent(), paint)
            }
        }
    }
}
