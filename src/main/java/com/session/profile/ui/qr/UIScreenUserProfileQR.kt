/*
 * Shows a user's QR code as a single-item list loaded from the profile request; tapping the code
 * raises screen brightness. For the user's own profile, or when no id is given, a bottom invite
 * button is added.
 */
package com.session.profile.ui.qr

import android.content.Context
import android.graphics.Color
import com.session.core.UIButtonGradient
import com.session.core.api.RequestProfile
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.runUrl
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenBrightness
import com.session.core.ui.shell.nav.getUIBottomFrame
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.Tags
import com.garraria.Dimens
import com.garraria.shorts.LPR

class UIScreenUserProfileQR(context: Context, userId: Int?) : BaseScreen(context), IScreenBrightness {
    /**
     * Reported through getScreenBrightness; it is set to 1 on tapping the QR and reset to 0.55 on
     * detach.
     */
    private var customBrightness = 0.55f

    override fun getScreenBrightness(): Float = customBrightness


    override fun getTitle(): CharSequence
        ="QR"

    /**
     * null - это мой аккаунт
     */
    private val userId: Int? = userId
    /**
     * True for a null id or one equal to the cached profile id; false when the cache is empty and
     * an id was given.
     */
    private val isMyUser : Boolean = userId == RequestProfile.cacheData?.id || userId==null

    private val listView = getUIRecycle()

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        customBrightness = 0.55f
    }
    init {
        listView.isEnabled = false
        listView.setCustomGetListFunction { request, data ->
            buildList {
                // Without account.member_id in the cached response, the list stays empty.
                val memberId = (request as? SimpleRequestDynamic)?.getCacheData(*data)?.getString(null,"account", "member_id")
                if(memberId!=null) add(DataItemUserQR(memberId, isMyUser))
            }
        }

        listView.setOnItemClick<DataItemUserQR> {view,position,item ->
            customBrightness = 1f
            // Asks the navigation shell to reapply brightness now that the screen reports 1.
            view.searchNavShell()?.setupBrightness()
        }

        if(userId==null) {
            // The user's own profile loads by the cached id, which may itself be null.
            val userId = RequestProfile.cacheData?.id
            listView.setData(getApi().userApi.profile, userId)
        }else {
            listView.setData(getApi().userApi.profile, userId)
        }



        if(isMyUser){
            getUIBottomFrame().apply {
                setBackgroundColor(Color.WHITE)
                addView(UIButtonGradient(context).apply {
                    text= getStr(if(Tags.TAG_MLM_MENU.get()) "reg_user_button" else "contacts_invite_user")
                    click { "/invite/partner".runUrl() }
                },LPR.createMW().margins(Dimens.d26, Dimens.d8, Dimens.d26, Dimens.d8).get())
            }
        }
    }



    /**
     * Includes the id only when one was passed.
     */
    override fun getInAppUrl(): String = userId?.let{"/user/${it}/qr"} ?: "/user/qr"
}
