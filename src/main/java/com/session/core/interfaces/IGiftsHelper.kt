package com.session.core.interfaces

import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.DataResultDynamic

/**
 * Gift ("kick") screens opened from other modules.
 */
interface IGiftsHelper {
    /**
     * The swipe screen of the kicks in [kicksData], starting at [kickData], over [parentMap].
     */
    fun createKickScreen(
        context: Context,
        parentMap: IMapsHelper.IScreenMapsMarketsNear,
        kickData: DataResultDynamic,
        kicksData: ArrayList<DataResultDynamic>
    ): BaseScreen?
}
