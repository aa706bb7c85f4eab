/*
 * Base activity that passes its lifecycle calls, events, activity results and key presses to
 * registered IComponentActivity objects, in the order they were registered. In onCreate it waits
 * for the app's preload task when needed and lays the window out behind transparent system bars.
 * It then builds the keyboard height provider and the system bar colour manager before it notifies
 * components. It shows one maintenance dialog on an HTTP 503 event, clears its caches and event
 * bindings on destroy, and hands permission checks to a ManagerPermissions instance.
 */
package com.session.core.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.session.core.BaseApp
import com.session.core.Events
import com.session.core.R
import com.session.core.components.Component
import com.session.core.components.IComponentActivity
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.fastSimpleName
import com.session.core.extensions.getRandomInt
import com.session.core.extensions.getStr
import com.session.core.utils.PickFileUtils
import com.garraria.AbstractActivity
import com.garraria.EventsUtils
import com.garraria.HistoryHelper
import com.garraria.Logger
import com.garraria.keyboard.KeyboardHeightProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

abstract class BaseActivity : AbstractActivity(), CoroutineScope {

    /**
     * A launch without an explicit dispatcher runs on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Value from getRandomInt, fixed for the lifetime of this instance.
     */
    val key = getRandomInt()

    companion object {
        // The event id is created once, when the companion initialises, and the getter always
        // returns that same id.
        private val EventSystemThemeChanged = EventsUtils.Id("EventSystemThemeChanged")

        val eventSystemThemeChanged: Int get() {
            return EventSystemThemeChanged
        }
    }

    /**
     * Set in onCreate; the status bar methods below throw if they are called before that.
     */
    private lateinit var systemBarColorsManager: SystemBarColorsManager

    /**
     * Components receive every callback in the order they were added.
     */
    private val listOfServices = arrayListOf<IComponentActivity>()

    fun addComponent(service: IComponentActivity) {
        listOfServices.add(service)
    }

    fun removeComponent(service: IComponentActivity): Boolean {
        return listOfServices.remove(service)
    }

    /**
     * Returns the first registered component that is an instance of clazz, or null; the cast is
     * unchecked.
     */
    fun <T> component(clazz: Class<T>): T? {
        return listOfServices.find {
            clazz.isInstance(it)
        } as T?
    }


    /**
     * Null until onCreate; pause and resume calls are passed on to it.
     */
    var keyboardHeightProvider: KeyboardHeightProvider? = null
        private set

    val cashes = HashMap<String, Any>()

    /**
     * Subclasses can set this to false before super.onCreate to skip waiting for the preload task.
     */
    protected var validateBaseAppTasksOnCreate = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Suppresses the enter transition animation.
        overridePendingTransition(0, 0)
        // Called both before and after super.onCreate; the completion flag makes the second call
        // do nothing unless the first one failed.
        setupTranscludentBars()
        super.onCreate(savedInstanceState)
        if (validateBaseAppTasksOnCreate && !BaseApp.current.taskPreloadModulesAndCache.isCompleted) {
            // Blocks the main thread until preloading completes, then logs the launch history,
            // because the activity started before the preload finished.
            runBlocking {
                BaseApp.current.taskPreloadModulesAndCache.join()
            }
            Logger.send("ErrorLaunch", HistoryHelper.toHistoryString(), this::class.java.name)
        }

        keyboardHeightProvider = KeyboardHeightProvider(this)

        HistoryHelper.add("${javaClass.fastSimpleName()}:onCreate")

        setupTranscludentBars()

        window.decorView.setBackgroundColor(Color.WHITE)
        systemBarColorsManager = SystemBarColorsManager(window)



        // Only components added before this point receive onCreateActivity.
        listOfServices.forEach {
            it.onCreateActivity()
        }
    }

    override fun onStart() {
        super.onStart()

        listOfServices.forEach {
            it.onStartActivity()
        }

        HistoryHelper.add("${javaClass.fastSimpleName()}:onStart")
    }

    override fun onPause() {
        super.onPause()

        keyboardHeightProvider?.onPause()

        listOfServices.forEach {
            it.onPauseActivity()
        }

        HistoryHelper.add("${javaClass.fastSimpleName()}:onPause")
    }

    override fun onResume() {
        super.onResume()

        keyboardHeightProvider?.onResume()

        listOfServices.forEach {
            it.onResumeActivity()
        }

        HistoryHelper.add("${javaClass.fastSimpleName()}:onResume")
    }

    /**
     * Never reset, so each activity instance shows at most one maintenance dialog.
     */
    private var isMaintenanceDialogOn = false

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)

        if (eventId == Events.eventHttp503) {
            if (!isMaintenanceDialogOn) {
                isMaintenanceDialogOn = true

                DialogMessage.show(this,
                    getStr("warning"),
                    getStr("dialog_maintenance_text")
                ).setCloseCallback {
                    // Closing the dialog finishes the activity.
                    finish()
                }.setImage(R.drawable.baba_maintenance)
            }
        }


        // Components receive every event, including the 503 event.
        listOfServices.forEach {
            it.handle(eventId, data)
        }
    }

    override fun onStop() {
        super.onStop()

        listOfServices.forEach {
            it.onStopActivity()
        }

        HistoryHelper.add("${javaClass.fastSimpleName()}:onStop")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Caches are emptied before components receive onDestroyActivity.
        cashes.clear()

        listOfServices.forEach {
            it.onDestroyActivity()
        }

        Component.unregisterScreens(this)
        EventsUtils.UnbindAll(this)

        HistoryHelper.add("${javaClass.fastSimpleName()}:onDestroy")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // File picker results are handled before components see the result.
        PickFileUtils.handleGalleryResult(this, requestCode, resultCode, data, null)

        listOfServices.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    private var completeSetupTranscludentBars = false

    protected open fun setupTranscludentBars() {
        try {
            if (completeSetupTranscludentBars) return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }

            // Together these checks amount to API 21 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Stops the system from adding a contrast scrim, so the navigation bar stays
                    // fully transparent.
                    window.isNavigationBarContrastEnforced = false
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    window.navigationBarDividerColor = Color.TRANSPARENT
                }
            }
            // Set only after all flags are applied; a thrown error leaves it false, so the next
            // call tries again.
            completeSetupTranscludentBars = true

        } catch (e: Throwable) {
            Logger.send("ErrorTranscludentBars", e)
        }
    }

    fun setupStatusBar(dark: Boolean, light: Boolean) {
        systemBarColorsManager.setupStatusBar(dark, light)
    }

    fun isDarkStatusBar(): Boolean {
        return systemBarColorsManager.isDarkStatusBar()
    }

    fun isDarkNavigationBar(): Boolean {
        return systemBarColorsManager.isDarkNavigationBar()
    }


    private val permissionTasks = arrayListOf<Any>()

    /**
     * Built when the activity is constructed; checkPermission calls and permission results are
     * passed on to it.
     */
    private val managerPermissions = ManagerPermissions(this)

    fun checkPermission(
        permission: String,
        once: Boolean,
        callback: CallbackDataCheckPermission
    ) {
        managerPermissions.checkPermission(permission, once, callback)
    }

    fun checkPermissionResult(permission: String, once: Boolean, callback: CallbackDataCheckPermissionResult) {
        managerPermissions.checkPermissionResult(permission, once, callback)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        managerPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The first component that returns a non-null value decides the result, and later
        // components are not asked; if every component returns null, the default handling runs.
        listOfServices.forEach {
            val result = it.onKeyDown(keyCode, event)
            if (result != null) {
                return result
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
