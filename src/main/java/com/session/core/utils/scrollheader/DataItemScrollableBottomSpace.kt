/*
 * List item placed after a page's rows to fill the bottom space under the dynamic header. When the
 * list is empty, it also carries the no-data message, image and optional button. It registers its
 * subtype with ListVisualizer so UIItemScrollableBottomSpace renders it. It reports itself as a
 * header item with a fixed id, and content changes are detected through getModifyId.
 */
package com.session.core.utils.scrollheader

import android.content.Context

import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getStr
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

import java.util.ArrayList

class DataItemScrollableBottomSpace(
    val isEmpty: Boolean = false,
    val noDataText: String = getStr("no_data"), val noDataImg: String = "baba_lucky_png",
    val offset: Int = 0, val bgColor: Int = -1, val textButton: String? = null,
    val callback: ((context: Context) -> Unit)? = null) : IListRequest.ListItem, IListRequest.HeaderItem, ListVisualizer.SubtypeItem
{
    companion object
    {
        private const val Subtype = "DataItemScrollableBottomSpace"; init { ListVisualizer.Register(Subtype) { UIItemScrollableBottomSpace(it)} }

        // The last DataItemNoDataFix in the list supplies the text, button and callback, and it is
        // the one removed. With none, the appended item has isEmpty false and the default text.
        fun replaceEmptyView(list: ArrayList<Any>, offset: Int = 0) {
            var isEmpty = false
            var text = getStr("no_data")
            var fix: DataItemNoDataFix? = null
            var button: String? = null
            var callback: ((context: Context) -> Unit)? = null

            for(o in list) if(o is DataItemNoDataFix) {
                fix = o
                isEmpty = true
                text = o.text.toString()
                button = o.textButton
                callback = o.callback
            }

            if(fix != null) list.remove(fix)
            list.add(DataItemScrollableBottomSpace(isEmpty = isEmpty, noDataText = text, offset = offset, textButton = button, callback = callback))
        }
    }

    val createTime = getCurrentTime()
    override fun getId() = FormHashCalculator.Get(Subtype)
    // The callback and createTime are left out, so changing only those does not count as a
    // modification.
    override fun getModifyId() = FormHashCalculator.Get(isEmpty, noDataText, noDataImg, offset, bgColor, textButton)
    override fun getSubtype() = Subtype
    override fun isHeader() = true
}
