/*
 * Extensions let a BaseScreen reach the ICustomTabsHelper registered in Helpers, and degrade
 * gracefully when none is registered.
 */
@file:JvmName("ICustomTabsHelperKt")

package com.session.core.interfaces

import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.CoreStarter
import com.garraria.modules.Helpers

fun BaseScreen.connectCTabs(force: Boolean = true){
    // When no helper is registered, connecting is silently skipped.
    val ext = CustomTabs?: return
    ext.connect(context, force)
}

fun BaseScreen.openCTabs(link: String, fallBack: (String)->Unit = {
    CoreStarter.OpenWeb(context, it)
}){
    // With no helper, fallBack opens the link directly; otherwise the same fallBack is passed on
    // to the helper.
    val ext = CustomTabs?: return fallBack(link)
    ext.openCustomTabs(context, link, fallBack)
}


/**
 * Resolved once on first access; a null result is cached for the rest of the process.
 */
val CustomTabs by lazy { Helpers.get(ICustomTabsHelper::class.java) }
