package com.session.core.interfaces

import android.content.Context
import android.graphics.drawable.Drawable
import com.session.core.dialog.ProgressDialogView

/**
 * The app's animated progress: the logo drawable and the progress dialogs that show it.
 */
interface ISessiaProgressHelper {
    /**
     * The animated logo of [type] in [color].
     */
    fun createSessiaProgressDrawable(context: Context, type: ProgressType, color: Int): Drawable

    /**
     * Makes the dialog show the animated progress; [id] tells the dialogs apart.
     */
    fun registerProgressView(progress: ProgressDialogView<*>, id: Int)
}
