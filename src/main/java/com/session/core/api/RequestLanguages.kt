/*
 * Loads the language list with a GET to the "language" endpoint and keeps it in a solid-file
 * cache, with "items" set as the array name and the list built from "id" and "items". A sync load
 * first makes sure RequestLocales has a cache, loading it inline if not. Each row is a centered
 * text view with the language name, styled medium and accent when its id equals the language id in
 * RequestProfile's cached data.
 */
package com.session.core.api

import android.content.Context
import android.view.Gravity
import com.session.core.CoreConst
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.setBackgroundSafe
import com.session.core.utils.PaintsSessia
import com.session.core.utils.accent
import com.session.core.utils.medium
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.Dimens
import com.garraria.setting.SettingHelper
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.DynamicRelativeLayout
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer
import com.garraria.updater.int_

object RequestLanguages : RequestDynamic(), IListRequest, BaseRequestDynamic.Hooks {
    init {
        setArrayName("items", true)
    }

    override fun createItemView(context: Context): ListVisualizer.DataView<DataItemDynamic> {
        return object : DynamicRelativeLayout(context) {
            override fun init(context: Context) {
                setBackgroundSafe(
                    DrawableLine(Dimens.d16, Dimens.d16, false, -855310)
                )
                textView.gravity = Gravity.CENTER_HORIZONTAL
                setPadding(0, Dimens.d5, 0, Dimens.d5)
                PaintsSessia.SetBlack(textView, 16)
            }

            override fun setData(data: DataItemDynamic) {
                // The profile cache is read on every bind, so a changed language shows only once
                // rows are bound again.
                val cacheId = RequestProfile.cacheData?.language?.id
                val language = data.getString("", "name")
                // The user's current language is highlighted
                textView.text = if (cacheId == data.int_("id"))
                    CharSequenceFactory.chars().medium().accent().text(language) else language
            }
        }
    }

    override fun getList(vararg args: Any): ArrayList<*> {
        return createList("id", "items")
    }

    override fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any) {
        // A solid-file cache keeps the list between launches.
        storage.cacheType = SettingHelper.CacheType.SolidFile
    }

    override fun sendSync(vararg args: Any): DataResultDynamic {
        val standartsLoad = RequestLocales

        // Make sure locales are cached before loading languages
        if (!standartsLoad.hasCache())
            // SendInline blocks this thread until locales are loaded, so the language request
            // never runs before them.
            standartsLoad.SendInline()

        return super.sendSync(*args)
    }

    override fun getMethod(vararg args: Any): EMethod = EMethod.Get

    override fun getContainer(vararg args: Any): Any? = null

    override fun getDownUpdateArgs(vararg args: Any) = arrayOf<Any>()

    override fun getUpdateArgs(vararg args: Any) = arrayOf<Any>()

    /**
     * Each result is stored, which lets the cache in setupStorage fill.
     */
    override fun isNeedSave(vararg args: Any) = true

    override fun getUrl(vararg args: Any) = CoreConst.Domain() + "language"

    /**
     * The list always comes as one page, so paging never asks for more.
     */
    override fun hasMore(vararg args: Any?): Boolean {
        return false
    }
}
