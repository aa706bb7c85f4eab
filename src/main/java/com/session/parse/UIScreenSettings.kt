package com.session.parse

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.Core
import com.session.core.extensions.click
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens

/**
 * The developer settings ("/admin"): the rows of SettingsHelper.List(), built again whenever a
 * row changes what is shown. Without the Developer flag the list is empty.
 */
class UIScreenSettings(context: Context) : BaseScreen(context) {

    init {
        showList()
    }

    private fun showList() {
        val linear = getUILinear()
        linear.removeAllViews()
        SettingsHelper.List().forEach { item ->
            linear.addView(TextView(context).apply {
                PaintsSessia.SetBlack(this, 16)
                setPadding(Dimens.d20, Dimens.d14, Dimens.d20, Dimens.d14)
                text = item.value?.let { "${item.text}: $it" } ?: item.text
                item.listener?.let { listener -> click { listener(view) } }
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        // The rows also depend on the developer switches.
        if (eventId == SettingsHelper.RequestUpdateSettings || eventId == Core.Developer.id || eventId == Core.SuperDeveloper.id) showList()
    }

    override fun getTitle(): CharSequence? = "Admin"

    override fun getInAppUrl(): String = "/admin"

    override fun hasSupportButton(): Boolean = false
}
