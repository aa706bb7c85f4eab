package com.session.registration.activity

import android.os.Bundle
import android.view.View
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.interfaces.IApplicationHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.ResponceUtil
import com.garraria.Dimens
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.ui.Backgrounds
import java.io.Serializable

/**
 * The steps a signed-in user passes before the main activity (IApplicationHelper's tunnels), in
 * order: each active step loads its data and, when the data does not pass its check, shows its
 * screen. After the screen a step is checked again when it stops the passage until valid
 * (isStopIfValidate), else the next one follows; data asking for it starts over from the first.
 */
class ActivityRegProfile : BaseActivity() {
    private lateinit var shell: UINavShell

    @Suppress("UNCHECKED_CAST")
    private val tunnels by lazy {
        (Helpers.get(IApplicationHelper::class.java)?.getUserDataTunnels() ?: arrayOf())
            .map { it as IUserDataTunnel<Serializable> }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shell = UINavShell(this, Urls.ShellToken)
        setContentView(shell)
        pass(0)
    }

    private fun pass(index: Int, afterScreen: Boolean = false) {
        val tunnel = tunnels.getOrNull(index) ?: return CoreStarter.Main(this)
        if (!tunnel.isActive) return pass(index + 1)
        showLoading()
        tunnel.request.SendWithCallback({ response ->
            val data = response.data
            when {
                isFinishing -> Unit
                !response.isOk || data == null ->
                    DialogMessage.show(this, getStr("error"), ResponceUtil.GetError(response))
                        .setCloseCallback { pass(index, afterScreen) }
                afterScreen && tunnel.isNeedReloadAllTunnels(data) -> pass(0)
                tunnel.validateData(data) || (afterScreen && !tunnel.isStopIfValidate) -> pass(index + 1)
                else -> tunnel.onEnter(this, shell) { pass(index, afterScreen = true) }
            }
        }, *tunnel.args)
    }

    /** A blank screen with the loading indicator while a step's data loads. */
    private fun showLoading() {
        val screen = BaseScreen(this)
        screen.addView(View(this).apply { Backgrounds.Set(this, AppConst.ColorButton) },
            LPR.create(Dimens.d50, Dimens.d50).center().get())
        shell.resetContent(screen)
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
