package com.session.core.components

import android.content.Intent
import android.view.KeyEvent
import com.session.core.activity.BaseActivity

/**
 * Base for per-activity components: every hook is an empty default, so subclasses override only
 * the lifecycle, result, key and event callbacks they need. onKeyDown returns null unless
 * overridden.
 */
abstract class IComponentActivity(protected val baseActivity: BaseActivity) {
    open fun onCreateActivity() {}

    open fun onStartActivity() {}

    open fun onResumeActivity() {}

    open fun onPauseActivity() {}

    open fun onStopActivity() {}

    open fun onDestroyActivity() {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean? = null

    open fun handle(event: Int, data: Any?) {}
}
