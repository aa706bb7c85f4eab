/*
 * Holds lazily built, shared request objects for contacts and the currency directory, plus a
 * dialog for picking a currency. The dialog lists CurrencyDictionary and, on a click, looks the
 * row up again in that request's cache by position before passing it to the callback.
 */
package com.session.core.api

import android.content.Context
import com.session.core.data.DataCurrency
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogRequestList
import com.session.core.dialog.DialogWidth
import com.session.core.extensions.getStr
import com.garraria.Dimens
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

object CoreApi {
    val Contacts: RequestContacts by lazy {
        RequestContacts()
    }


    val CurrencyDictionary: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestCurrencyDictionary",
            "directory/currency",
            null,
            true,
            null,
            null,
            null,
            true,
            null,
            null,
        ).also {
            // Builds the list from the rows keyed by "id". Rows that are not dynamic items, or
            // that have no "iso" string, are dropped. The iso code is passed in the slot that
            // serves as the default for showCode.
            it.functionGetList = { args ->
                it.createList("id", *args).mapNotNullTo(ArrayList<DataCurrency>()) {
                    (it as? DataResultDynamic.DataItemDynamic)?.let { item ->
                        item.getString(null, "iso")?.let { iso ->
                            DataCurrency(item.id, iso, item.getString(iso, "showCode"))
                        }
                    }
                }
            }

        }
    }
    /** The same request as CurrencyDictionary. */
    val currencyDictionary: SimpleRequestDynamic
        /**
         * Without JvmName both properties would compile to getCurrencyDictionary and clash on the
         * JVM.
         */
        @JvmName("currencyDictionary") get() = CurrencyDictionary

    fun showDialogRequestCurrencyV2(context: Context, filter: Int = Dimens.d400,
                                    callback: (DataResultDynamic.DataItemDynamic)->Unit) {
        val dialog = DialogRequestList(context)
        dialog.setWidthStyle(DialogWidth.Medium)
        dialog.setTitle(getStr("select_currency"))
        dialog.setDataFiltered(CurrencyDictionary, Request.EmptyArgs, filter, true, DataItemNoDataFix())
        // The click position indexes the cached "items" array. When there is no cache or no row at
        // that index, the callback is skipped, yet the dialog still hides.
        dialog.getListView().setOnItemClick { view, position, item ->
            CurrencyDictionary.getCacheData()?.getItem("id", null, "items", position)?.let { dataItem ->
                callback(dataItem)
            }
            dialog.hide()
        }
        dialog.show()
    }

}
