/*
 * Shows at most one help overlay over the navigation shell and records, per help key, that it was
 * dismissed. showOverlay keeps, replaces or skips the overlay. hideOverlay removes the view and
 * clears overlay and current together. relayout reapplies the top margin using current.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.Paints

/**
 * Help shown over a screen the first time it is opened: the translated text of the screen's help
 * key on a dark veil. A tap closes it for good. Keys without a translation show nothing.
 */
class ComponentShellHelp(private val shell: UINavShell) {
    private val preferences by lazy { shell.context.getSharedPreferences("ComponentShellHelp", Context.MODE_PRIVATE) }
    private var overlay: View? = null
    private var current: IScreenHelpOverlay.DataHelpOverlay? = null

    fun hasHelpOverlay(): Boolean = overlay != null

    fun showOverlay(screen: IScreenHelpOverlay) {
        val data = screen.helpOverlay
        if (data == null) {
            hideOverlay()
            return
        }
        // The same help already on screen is kept as it is, so repeated calls do not add it again.
        if (current?.prefix == data.prefix && overlay != null) return
        // Another screen's overlay is removed even if the new help is then skipped.
        hideOverlay()
        if (preferences.getBoolean(data.prefix, false)) return
        val text = AppResources.getStr(data.prefix)
        // An empty string, or the key returned unchanged, counts as no translation.
        if (text.isEmpty() || text == data.prefix) return
        current = data
        val view = RelativeLayout(shell.context).apply {
            setBackgroundColor(0xCC000000.toInt())
            // The veil is clickable, so taps on it close it instead of reaching the screen below.
            isClickable = true
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.WHITE)
                this.text = text
            }, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = Dimens.d30
                rightMargin = Dimens.d30
            })
            setOnClickListener {
                // The flag is stored before removal, so a later showOverlay for this key stops at
                // the seen check.
                preferences.edit().putBoolean(data.prefix, true).apply()
                hideOverlay()
                data.callback?.invoke()
            }
        }
        overlay = view
        shell.addView(view, createLayoutParams(data))
    }

    private fun createLayoutParams(data: IScreenHelpOverlay.DataHelpOverlay) =
        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            // For example, topPadding 48 and topOffset 56 put the top of the veil 104 px down.
            topMargin = Display.topPadding + data.topOffset
        }

    fun hideOverlay() {
        overlay?.let { shell.removeView(it) }
        overlay = null
        current = null
    }

    fun relayout() {
        val data = current ?: return
        overlay?.layoutParams = createLayoutParams(data)
    }
}
