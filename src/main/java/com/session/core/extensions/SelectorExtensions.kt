package com.session.core.extensions

import android.content.Context
import com.session.core.dialog.DialogArrayList
import com.session.core.dialog.DialogSelector
import com.session.core.dialog.DialogWidth
import com.garraria.Dimens

/**
 * Shows the strings in a dialog and calls [callback] with the index of the one picked. A
 * [searchAble] dialog has a search field that filters the list.
 */
fun List<String>.showSelector(
    context: Context,
    title: CharSequence?,
    searchAble: Boolean = true,
    width: DialogWidth? = null,
    callback: (Int) -> Unit
) {
    val items = this
    if (searchAble) {
        val dialog = DialogArrayList(context)
        dialog.setTitle(title)
        width?.let { dialog.setWidthStyle(it) }
        dialog.setDataFiltered(items, Dimens.d400)
        dialog.setOnItemClick { _, _, item ->
            // the position is in the filtered list; the callback gets the index in the whole one
            val index = items.indexOf(item)
            dialog.hide()
            if (index >= 0) callback(index)
        }
        dialog.show()
    } else {
        val dialog = DialogSelector(context)
        width?.let { dialog.setWidthStyle(it) }
        dialog.setData(title?.toString() ?: "", items) { callback(it) }
        dialog.show()
    }
}
