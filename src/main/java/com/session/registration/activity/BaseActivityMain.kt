package com.session.registration.activity

import android.os.Bundle
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.ComponentActivityTags
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.interfaces.IParseHelper
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.socket.SocketHelper
import com.garraria.Logger
import com.garraria.modules.Helpers
import com.garraria.modules.Modules
import kotlinx.coroutines.launch

/**
 * The main activity: the main navigation shell with the app's root tabs; it opens the home tab
 * (or the url the app was started for).
 */
open class BaseActivityMain : BaseActivity() {
    private lateinit var shell: UINavShell

    override fun onCreate(savedInstanceState: Bundle?) {
        // the user's tags follow the server's, and tabs that depend on them are rebuilt
        addComponent(ComponentActivityTags(this))
        // the modules' own components (the store's update check, Parse's jobs, ...)
        Modules.all.forEach { module -> (module as? ICoreModuleLoader)?.searchComponentActivity(this)?.forEach { addComponent(it) } }
        Helpers.get(IParseHelper::class.java)?.createMainComponent(this)?.let { addComponent(it) }
        super.onCreate(savedInstanceState)
        CoreStarter.MainLaunched()
        shell = UINavShell(this, Urls.ShellMain)
        shell.rootManager = BaseApp.current.createNavShellRootManager()
        setContentView(shell)
        shell.runRootUrl()
        // a dynamic link the app was opened from opens its in-app url
        Helpers.get(IFirebaseHelper::class.java)?.let { firebase ->
            launch {
                try {
                    firebase.getFirebaseDynamicLink(intent)?.let { Urls.runAnyUrl(this@BaseActivityMain, it.toString(), shell) }
                } catch (e: Exception) {
                    Logger.send(e)
                }
            }
        }
    }

    /** The socket to the backend is open while the main activity is started. */
    override fun onStart() {
        super.onStart()
        SocketHelper.subscribe()
    }

    override fun onStop() {
        SocketHelper.unsubscribe()
        super.onStop()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (!shell.isBlockBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        shell.onDestroy()
        super.onDestroy()
    }
}
