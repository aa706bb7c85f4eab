package com.session.core.ui.shell

import android.content.Context
import android.widget.RelativeLayout

/**
 * A layout whose touches never close the keyboard.
 */
open class IKeyboardCloserExcludeViewRelativeLayout(context: Context) : RelativeLayout(context), IKeyboardCloserExcludeView {
    override fun isExcluded(): Boolean = true
}
