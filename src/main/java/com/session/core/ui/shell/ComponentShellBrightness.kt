/*
 * Lets a screen ask for a minimum brightness on the hosting activity's window. The maximum
 * brightness is looked up once and kept in the companion object, so every instance shares it.
 * setupBrightness turns the system brightness setting into a 0 to 1 fraction using that maximum.
 * It then applies whichever is brighter, the requested value or the user's current level.
 */
package com.session.core.ui.shell

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager.LayoutParams
import com.session.core.activity.BaseActivity
import com.session.core.extensions.getFieldValue
import com.session.core.extensions.invokeMethod
import com.session.core.ui.shell.nav.UINavShell

class ComponentShellBrightness(private val shell: UINavShell) {

    companion object {
        private var cachedMaxBrightness: Int? = null
    }

    private var lastBrightness: Float? = null

    // Looked up reflectively once and cached; falls back to 255 when unavailable
    val maxBrightness: Int
        get() {
            if (cachedMaxBrightness == null) {
                val fromGetter =
                    shell.context.getSystemService(Context.POWER_SERVICE)?.let {
                        invokeMethod(
                            it, "getMaximumScreenBrightnessSetting"
                        ) as? Int
                    }
                val value = fromGetter ?: (getFieldValue(
                    PowerManager::class.java, "BRIGHTNESS_ON"
                ) as? Int)
                cachedMaxBrightness = value?.takeIf { it > 0 } ?: 255
            }
            return cachedMaxBrightness ?: 255
        }

    fun setupBrightness(lastBrightness: Float?) {
        // Repeated calls with the same value do nothing; if the context is not a BaseActivity,
        // lastBrightness stays unchanged, so the next call tries again.
        if (this.lastBrightness != lastBrightness) {
            (shell.context as? BaseActivity)?.window?.let { window ->
                val layoutParams = window.attributes
                // Example: setting 204 with maximum 255 gives 0.8; if reading the setting throws,
                // -1 is used so the requested value wins in maxOf.
                val systemBrightness = runCatching {
                    Settings.System.getInt(
                        window.context.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS
                    ).toFloat() / maxBrightness.toFloat()
                }.getOrNull() ?: -1f
                // With a request of 0.5 and system 0.8 the window gets 0.8, so it never dims below
                // the user's level; null clears the override.
                layoutParams.screenBrightness = lastBrightness?.let {
                    maxOf(
                        lastBrightness, systemBrightness
                    )
                } ?: LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                window.attributes = layoutParams
                this.lastBrightness = lastBrightness
            }
        }
    }

}
