package com.session.registration.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.session.core.Core
import com.session.core.activity.BaseActivity
import com.session.core.interfaces.IApplicationHelper
import com.session.core.utils.CoreStarter
import com.session.core.utils.IUserDataTunnel
import com.session.core.utils.RequestAppTranslation
import com.session.core.utils.StringResourceProvider
import com.garraria.Dimens
import com.garraria.modules.Helpers
import java.io.Serializable

/**
 * The launcher: shows the background and the logo (the first start loads the translations
 * meanwhile), then goes on to the login when no token is stored, else to the main activity (or
 * back into the registration steps when their stored data shows one is not passed yet). A "url"
 * extra (a notification, a link) is opened by the main shell.
 */
abstract class BaseActivitySplash : BaseActivity() {
    abstract fun createBackground(): Drawable

    abstract fun createLogo(): Drawable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CoreStarter.SplashLaunched()
        intent?.getStringExtra("url")?.let { Core.nextUrl.save(it) }

        val root = FrameLayout(this)
        root.background = createBackground()
        root.addView(ImageView(this).apply { setImageDrawable(createLogo()) },
            FrameLayout.LayoutParams(Dimens.d100, Dimens.d100, Gravity.CENTER))
        setContentView(root)
        // The first start waits for the translations; later ones refresh them in the background.
        if (RequestAppTranslation.hasCache()) {
            StringResourceProvider.checkUpdatesIfNeed()
            root.post { goNext() }
        } else {
            RequestAppTranslation.SendWithCallback({ goNext() })
        }
        StringResourceProvider.setNotFirstLaunch()
    }

    private fun goNext() {
        when {
            Core.Token.get() == null -> CoreStarter.RegToken(this)
            hasStepToPass() -> CoreStarter.RegProfile(this)
            else -> CoreStarter.Main(this)
        }
    }

    /** A step whose stored data does not pass its check (steps with no stored data count as passed). */
    @Suppress("UNCHECKED_CAST")
    private fun hasStepToPass(): Boolean {
        val tunnels = Helpers.get(IApplicationHelper::class.java)?.getUserDataTunnels() ?: return false
        return tunnels.any { tunnel ->
            val step = tunnel as IUserDataTunnel<Serializable>
            step.isActive && step.request.getCacheData(*step.args)?.let { !step.validateData(it) } == true
        }
    }
}
