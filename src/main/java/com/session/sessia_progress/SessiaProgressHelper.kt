package com.session.sessia_progress

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.session.core.AppType
import com.session.core.dialog.ProgressDialogView
import com.session.core.interfaces.ISessiaProgressHelper
import com.session.core.interfaces.ProgressType

/**
 * The animated logo as the app's progress: the Kickbacks logo in the Kickbacks app, the Sessia
 * logo otherwise.
 */
object SessiaProgressHelper : ISessiaProgressHelper {

    override fun createSessiaProgressDrawable(context: Context, type: ProgressType, color: Int): Drawable =
        createLogo(type).apply { this.color = color }

    private fun createLogo(type: ProgressType): BaseLogo = when (type) {
        ProgressType.CURVES_F -> if (AppType.KICKBACKS.isCurrent) KickbacksLogo() else SessiaLogo()
    }

    /**
     * The dialog's spinner turns into the logo in the business gradient; the spinner gets [id] as
     * its view id.
     */
    override fun registerProgressView(progress: ProgressDialogView<*>, id: Int) {
        val bar = findProgressBar(progress) ?: return
        bar.id = id
        bar.indeterminateDrawable = createLogo(ProgressType.selected)
    }

    private fun findProgressBar(view: View): ProgressBar? {
        if (view is ProgressBar) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findProgressBar(view.getChildAt(i))?.let { return it }
        return null
    }
}
