package com.session.gifts.ui.swipe

import com.session.core.Core
import com.session.core.interfaces.IMapsHelper
import com.session.core.runUrl
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.ViewHelper

// without a token the url is kept for later and registration is opened from the maps screen in the stack
fun String.runUrlAndCheckAuth(){
    if(Core.token.get() == null){
        Core.nextUrl.save(this)
        // With no maps screen in the stack nothing opens, but the url stays saved.
        ViewHelper.SearchInCurrentActivity(UINavShell::class.java)?.stack?.mapNotNull { it as? IMapsHelper.IScreenMapsMarketsNear }?.firstOrNull()?.toRegistration()
    }else{
        runUrl()
    }
}
