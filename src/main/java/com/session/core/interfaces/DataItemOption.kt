package com.session.core.interfaces

import android.view.View
import com.garraria.updater.ListVisualizer

/**
 * A row of an options list (UIItemOption): its text, and what a tap does; without a listener the
 * row is plain text.
 */
@ListVisualizer.ItemView(view = UIItemOption::class)
class DataItemOption(val text: CharSequence, val listener: ((View) -> Unit)? = null)
