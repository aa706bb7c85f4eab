package com.session.registration.activity

import android.os.Bundle
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.ComponentActivityTags
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.socket.SocketHelper

/**
 * The main activity: the main navigation shell with the app's root tabs; it opens the home tab
 * (or the url the app was started for).
 */
open class BaseActivityMain : BaseActivity() {
    private lateinit var shell: UINavShell

    override fun onCreate(savedInstanceState: Bundle?) {
        // the user's tags follow the server's, and tabs that depend on them are rebuilt
        addComponent(ComponentActivityTags(this))
        super.onCreate(savedInstanceState)
        CoreStarter.MainLaunched()
        shell = UINavShell(this, Urls.ShellMain)
        shell.rootManager = BaseApp.current.createNavShellRootManager()
        setContentView(shell)
        shell.runRootUrl()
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
