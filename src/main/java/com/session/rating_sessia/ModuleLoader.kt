package com.session.rating_sessia

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.interfaces.getApi
import com.session.rating_sessia.ui.DataItemRatingTypeSum
import com.session.rating_sessia.ui.UIScreenRatingSessia
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

/**
 * The rating module: its screen at /rating/sessia (own) and /rating/sessia/%d (a user's), and the
 * rating helper.
 */
class ModuleLoader : ICoreModuleLoader(), IRatingSessiaHelper {

    override val name: String get() = "RatingSessia"

    override fun onLoad() {
        Helpers.register(IRatingSessiaHelper::class.java.name, this)
        Urls.registerUrl("/rating/sessia", UIScreenRatingSessia::class.java.name)
        Urls.registerUrl("/rating/sessia/%d", UIScreenRatingSessia::class.java.name)
    }

    /**
     * The "rating_sessia" of the cached profile of args as a rating row named by its rank.
     */
    override fun getGlobalRatingTypeItem(args: Array<out Any?>, padding: Int): Any? {
        val profile = getApi().userApi.profile.getCacheData(*args) as DataResultDynamic? ?: return null
        val rating = profile.getDouble(null, "rating_sessia", "rating") ?: return null
        val item = DataResultDynamic.DataItemDynamic().apply {
            id = profile.getInteger(0, "id")
            setString(profile.getString("", "rating_sessia", "rank", "name"), "name")
            setDouble(rating, "sum")
            setInteger(padding, "padding")
        }
        return DataItemRatingTypeSum(item, IRatingSessiaHelper.DataRatingHistoryState())
    }
}
