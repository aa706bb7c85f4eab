package com.session.reports.ui

import android.content.Context
import com.session.core.data.DataResultFilterAccounts
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundSafe
import com.session.core.runUrl
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

/**
 * A row of an account: its name. The accounts of a filter (DataResultFilterAccount) open their
 * profile on a tap; found accounts (rows of RequestFilterByName) leave the tap to their list.
 */
class UIItemFilterAccount(context: Context) : BaseViewItem<Any>(context) {
    init {
        minimumHeight = Dimens.d54
        PaintsSessia.SetBlack(textViewDemo, 16)
        setBackgroundSafe(DrawableLine())
    }

    override fun setData(data: Any) {
        when (data) {
            is DataResultFilterAccounts.DataResultFilterAccount -> {
                textViewDemo.text = data.name ?: ""
                click { data.id?.let { runUrl("/profile/account/$it") } }
            }
            is DataResultDynamic -> textViewDemo.text = data.getString("", "name")
        }
    }
}
