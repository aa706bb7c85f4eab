/*
 * A BaseRequestView that also serves as an IScreen, keeping a list of IComponentScreen objects and
 * passing its own lifecycle on to them. A component added while the screen is attached gets
 * onAttachScreen at once; the others get it when the screen attaches. On detach each component is
 * notified and its screen cleared. Each layout pass calls onLayout on every component and then
 * fires CallbackRouter.OnScreenLayout.
 */
package com.session.core.ui

import android.content.Context
import com.session.core.components.IComponentScreen
import com.session.core.extensions.getStr
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreen
import com.garraria.CallbackRouter
import java.io.Serializable

abstract class BaseRequestScreen<D : Serializable>(context: Context) : BaseRequestView<D>(context), IScreen {
    private val components = ArrayList<IComponentScreen>()
    var isAttachedScreen = false

    override fun getTitle(): CharSequence? {
        return getStr("app_name")
    }

    /**
     * Duplicates are not checked, so a component added twice receives every callback twice.
     */
    override fun addComponent(component: IComponentScreen) {
        components.add(component)
        if (component.injectable) {
            component.onInjected()
        }
        if (isAttachedScreen) {
            component.onAttachScreen(this)
        }
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun getComponents(): List<IComponentScreen> {
        return components
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        for (component in components) {
            component.onAttachScreen(this)
        }
        isAttachedScreen = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The flag is cleared before the components are notified, so a component added during this
        // loop is not told to attach.
        isAttachedScreen = false
        for (component in components) {
            component.onDetachScreen()
            component.screen = null
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        for (i in components) {
            i.onLayout()
        }
        CallbackRouter.Run(this, CallbackRouter.OnScreenLayout)
    }
}
