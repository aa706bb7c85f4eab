package com.session.core.components

import android.app.Activity
import android.view.View
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import java.util.WeakHashMap

/**
 * Registry of the screens alive in each activity. A screen is injected when first shown and
 * extracted (destroyed) when the shell drops it or its activity ends.
 */
object Component {
    private val screens = WeakHashMap<Activity, LinkedHashSet<IScreenGetUrl>>()

    /**
     * True only the first time the screen is shown.
     */
    @JvmStatic
    fun injectScreen(screen: IScreenGetUrl): Boolean {
        val activity = (screen as? View)?.context as? Activity ?: return false
        return screens.getOrPut(activity) { LinkedHashSet() }.add(screen)
    }

    /**
     * Destroys the screen's components, then the screen itself.
     */
    @JvmStatic
    fun extractScreen(screen: IScreenGetUrl) {
        val activity = (screen as? View)?.context as? Activity
        activity?.let { screens[it]?.remove(screen) }
        destroy(screen)
    }

    @JvmStatic
    fun unregisterScreens(activity: Activity) {
        val list = screens.remove(activity) ?: return
        list.forEach { destroy(it) }
    }

    private fun destroy(screen: IScreenGetUrl) {
        screen.components.forEach { it.onDestroy() }
        (screen as? BaseScreen)?.onDestroyScreen()
    }
}
