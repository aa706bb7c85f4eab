/*
 * Renders one Parse row given as JSON. setData lists every field except "id" and "objectId", at
 * most six lines. A tap opens a dialog titled with the objectId that shows the whole JSON,
 * indented by two spaces.
 */
package com.session.parse.ui

import android.content.Context
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.click
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * A row of a Parse class: its fields, one a line; a tap shows the whole row.
 */
class UIItemParseRow(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    init {
        setPadding(0, Dimens.d8, 0, Dimens.d8)
        PaintsSessia.SetBlack(textViewDemo, 12)
        textViewDemo.maxLines = MAX_LINES
        // Uses the last bound item, so a tap before any setData does nothing.
        click { data?.let { DialogMessage.show(context, it.getString("", "objectId"), it.bodyJson.toString(2)) } }
    }

    override fun setData(data: DataItemDynamic) {
        val json = data.bodyJson
        textViewDemo.text = json.keys().asSequence()
            .filter { it != "id" && it != "objectId" }
            .joinToString("\n") { "$it: ${json.opt(it)}" }
    }

    companion object {
        private const val MAX_LINES = 6
    }
}
