package com.session.core.utils

import android.content.Context
import com.session.core.ui.shell.nav.UINavShell
import com.garraria.updater.Request
import java.io.Serializable

/**
 * One step the user passes after signing in (profile, company, settings...): its data comes from
 * request, and onEnter shows its screen until completion is called.
 *
 * @param isStopIfValidate whether the passage stays at this step, after its screen, until its data
 * is valid (else the next step follows the screen)
 */
abstract class IUserDataTunnel<T : Serializable>(
    val request: Request<T>,
    val isStopIfValidate: Boolean = false,
    val args: Array<Any?> = arrayOf(),
) {
    /** An inactive step is skipped. */
    open val isActive: Boolean
        get() = true

    /** Shows the step; the default has nothing to show. */
    open fun onEnter(context: Context, shell: UINavShell, completion: () -> Unit) {
        completion()
    }

    /** Whether data already satisfies the step. */
    open fun validateData(data: T): Boolean = true

    /** Whether data asks for every step's data to be loaded again. */
    open fun isNeedReloadAllTunnels(data: T): Boolean = false
}
