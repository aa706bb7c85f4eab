/*
 * Shows a DataResultDynamic as text. Each tap on the text raises its "counter" value by one and
 * displays the data again.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.click
import com.garraria.updater.DataResultDynamic

class SimpleUIPanelFilterSettings(context: Context) : BaseScreen(context), IUIPanelFilterSettings {
    override fun setupFilterData(data: DataResultDynamic) {
        this.data = data
        uiText.text = data.toString()
    }

    lateinit var data: DataResultDynamic

    init {
        uiText.click {
            // setupFilterData must run before the first tap, because data is lateinit.
            data.setInteger(data.getInteger(0, "counter") + 1, "counter")
            setupFilterData(data)
        }
        setBackgroundColor(Color.WHITE)
    }
}
