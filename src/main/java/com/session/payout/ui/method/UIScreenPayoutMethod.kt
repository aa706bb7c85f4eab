/*
 * Lists the payout methods of one account. setRequest loads the given request with its args, and
 * findAccount picks the account from the result. Each entry of the account's "methods" becomes an
 * option row; rows without a url show but do nothing on tap. When no account is found or it has no
 * methods, a single no-data row is shown.
 */
package com.session.payout.ui.method

import android.content.Context
import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.components.setRequest
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.api
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.payout.ModuleLoader
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.Request
import com.garraria.updater.list

/**
 * The payout methods of one account of the payout options (the account [id] of "/payout/%d"):
 * each row names a method, and a tap opens the method's url to make the payout.
 */
open class UIScreenPayoutMethod protected constructor(
    context: Context,
    request: SimpleRequestDynamic,
    args: Array<out Any?>,
    private val url: String,
    findAccount: (DataResultDynamic) -> DataItemDynamic?
) : BaseScreen(context) {

    /**
     * Finds the account by id in the payout options, with the currency id from
     * ModuleLoader.currencyData; when that data is missing, a null argument is sent.
     */
    constructor(context: Context, id: Int) : this(
        context,
        api.payoutApi.payoutOptions,
        Request.Args(ModuleLoader.currencyData?.getInteger(null, "id")),
        "/payout/$id",
        { data -> data.createList("id", "items", null).firstOrNull { it.getInteger(null, "id") == id } }
    )

    private val listView = getUIRecycle()

    init {
        setRequest(request, args) { data ->
            val account = findAccount(data)
            val rows = ArrayList<Any>()
            account?.list("methods")?.forEach { method ->
                val methodUrl = method.getString(null, "url")
                // A missing name shows as empty text.
                rows.add(DataItemOption(method.getString("", "name"), methodUrl?.let { { _ -> Urls.runAnyUrl(context, it) } }))
            }
            if (rows.isEmpty()) rows.add(DataItemNoDataFix())
            listView.setAdapter(rows)
        }
    }

    override fun getTitle(): CharSequence = getStr("screen_payout_tab_payout_title")

    override fun getInAppUrl(): String = url
}
