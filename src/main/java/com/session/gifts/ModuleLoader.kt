/*
 * Serves as the gifts module's loader and as its IGiftsHelper. onLoad maps the kick-get URL to a
 * screen class named by string and registers this instance under the helper interface name.
 * createKickScreen then builds the swipe screen from the caller's data.
 */
package com.session.gifts

import android.content.Context
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IGiftsHelper
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.gifts.ui.swipe.UIScreenKickSwipe
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

class ModuleLoader : ICoreModuleLoader(), IGiftsHelper {
	override fun onLoad() {
		// The screen is named by a fully qualified string, so moving or renaming UIScreenKickGet
		// requires changing this string too.
		Urls.registerUrl("/kick/%d/get", "com.session.gifts.ui.UIScreenKickGet")
		Helpers.register("com.session.core.interfaces.IGiftsHelper", this)
	}

	override fun createKickScreen(context: Context, parentMap: IMapsHelper.IScreenMapsMarketsNear, kickData: DataResultDynamic, kicksData: ArrayList<DataResultDynamic>): BaseScreen {
		return UIScreenKickSwipe(context, parentMap, kickData, kicksData)
	}
}
