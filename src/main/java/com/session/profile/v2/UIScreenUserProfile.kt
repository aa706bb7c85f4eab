package com.session.profile.v2

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getApi

/**
 * A user's profile at /user/%d: the header and the pages of BaseUIScreenProfile.
 */
@SuppressLint("ViewConstructor")
class UIScreenUserProfile(context: Context, private val id: Int) :
    BaseUIScreenProfile(context, getApi().userApi.profile, arrayOf(id)) {

    override fun getInAppUrl(): String = "/user/$id"
}
