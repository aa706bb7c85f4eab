package com.session.core.ui

import android.content.Context
import android.widget.RelativeLayout

/**
 * Panel of fixed height placed by the shell right above the keyboard while its editor is focused.
 */
open class UIEditorKeyboardAddon(context: Context, val fixedHeight: Int) : RelativeLayout(context)
