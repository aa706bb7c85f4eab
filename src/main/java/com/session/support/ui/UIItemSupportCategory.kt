/*
 * Renders one ticket category as a padded text row; SupportApi.ticketCategories registers it as
 * the row view of its list, which calls setData for each item.
 */
package com.session.support.ui

import android.content.Context
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer

/**
 * A ticket category in the picker: its name.
 */
class UIItemSupportCategory(context: Context) : TextView(context), ListVisualizer.DataView<DataItemDynamic> {

    init {
        PaintsSessia.SetBlack(this, 16)
        setPadding(Dimens.d20, Dimens.d14, Dimens.d20, Dimens.d14)
    }

    override fun setData(position: Int, data: DataItemDynamic) {
        // A category with no name shows an empty row.
        text = data.getString("", "name")
    }
}
