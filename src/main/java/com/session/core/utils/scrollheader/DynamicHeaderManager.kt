package com.session.core.utils.scrollheader

import android.view.View

import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.ViewHelper

/**
 * Returns null when the context has no BaseScreen or the screen has no DynamicHeaderManager
 * component.
 */
fun View.searchDynamicHeaderManager(): DynamicHeaderManager? =
    ViewHelper.SearchInActivity(context, BaseScreen::class.java)?.components?.firstOrNull { it is DynamicHeaderManager } as? DynamicHeaderManager

/**
 * Each call builds a new manager. Nothing here reuses an existing one.
 */
fun BaseScreen.setupDynamicHeader(width: Int, height: Int, settings: DynamicHeaderManagerSettings = DynamicHeaderManagerSettings()) = DynamicHeaderManager(this, width, height, settings)
