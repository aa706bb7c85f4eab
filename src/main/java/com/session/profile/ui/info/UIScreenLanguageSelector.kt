/*
 * Shows a full-screen list of languages loaded through RequestLanguages. Tapping a language other
 * than the profile's current one sends a language change through RequestProfile behind a progress
 * dialog. On success it clears the language part of the user cache, saves the URL of the top
 * screen and restarts the app through the splash screen. Filtering goes to the same list through
 * the default filter.
 */
package com.session.profile.ui.info

import android.content.Context
import android.graphics.Color

import androidx.annotation.Keep

import com.session.core.Core
import com.session.core.api.RequestLanguages
import com.session.core.api.RequestProfile
import com.session.core.data.DataResultProfile
import com.session.core.dialog.ICallbackResult
import com.session.core.dialog.ProgressDialogView
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int

@Keep
class UIScreenLanguageSelector(context: Context) : BaseScreen(context), IScreenFilter
{
    init
    {
        setBackgroundColor(Color.WHITE)
        
        // This is read once when the screen is built; if no profile is cached it stays null, and
        // then any tapped language sends a request.
        val currentLanguageId = RequestProfile.getCacheData()?.language?.id
        
        getUIRecycle(this).apply()
        {
            isEnabled = false
            
            setData(RequestLanguages, *Request.EmptyArgs)
            
            setOnItemClick { _, _, item ->
                
                (item as? DataResultDynamic)?.int("id")?.toInt()?.let()
                {
                    // Tapping the language already in the profile does nothing.
                    if (currentLanguageId == null || it != currentLanguageId)
                    {
                        ProgressDialogView.send(context, null, RequestProfile, RequestProfile.ArgsLang(it), object : ICallbackResult<DataResultProfile>
                        {
                            override fun onComplete(result: DataResultProfile)
                            {
                                Core.cleanUserCache(false, "language")
                                
                                // Remember the screen on top of the stack so it is reopened after the restart
                                (searchNavShell(this@apply)?.stack?.lastOrNull() as? BaseScreen)?.getFullInAppUrl()?.let()
                                {
                                    Core.nextUrl.save(it)
                                }
                                
                                // The restart happens only after the cache is cleared and the URL
                                // is saved.
                                CoreStarter.Splash(context)
                            }
                        })
                    }
                }
            }
        }
    }
    
    override fun getPlaceholder(): CharSequence? = null
    
    override fun getTitle(): CharSequence = getStr("select_language")
    
    override fun getInAppUrl(): String = "/language/select"
    
    override fun setFilter(query: String?)
    {
        // Applies the query to the same list that holds the languages.
        setDefaultFilter(getUIRecycle(this), query)
    }
    
    override fun hasSupportButton(): Boolean
    {
        return false
    }
}
