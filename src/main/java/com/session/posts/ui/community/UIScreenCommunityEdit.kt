package com.session.posts.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.session.core.components.setRequest
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.requestBack
import com.session.posts.api.PostsApi
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.ToastHelper
import com.garraria.shorts.LPL
import com.garraria.updater.ResponseProviders
import com.garraria.updater.int
import com.garraria.updater.string
import org.json.JSONObject

/**
 * A new community ("/community/add") or the settings of one ("/community/edit/%d"): its title
 * (required) and description, saved to the server. A new community is opened once saved.
 */
@Keep
@SuppressLint("ViewConstructor")
class UIScreenCommunityEdit(context: Context, private val communityId: Int?) : BaseScreen(context) {

    private val editTitle = createEditor("community_name", 20)
    private val editDescription = createEditor("community_description", 16).apply { isSingleLine = false }

    init {
        setBackgroundColor(Color.WHITE)
        getUILinear().apply {
            addView(editTitle, LPL.createMW().margins(Dimens.d16, Dimens.d10, Dimens.d16).get())
            addView(editDescription, LPL.createMW().margins(Dimens.d16, Dimens.d10, Dimens.d16).get())
        }
        getUIButton().apply {
            setText(getStr("save"))
            setOnClickListener { save() }
        }
        communityId?.let { id ->
            setRequest(api.communitiesApi.communityProfile, Args(id)) {
                editTitle.setText(it.string("title") ?: "")
                editDescription.setText(it.string("description") ?: "")
            }.setShowCacheUntilProgress(true)
        }
    }

    private fun createEditor(hint: String, size: Int) = UIEditor(context).apply {
        setHintText(getStr(hint))
        setupTheme(UIEditor.Theme.BLACK)
        Paints.SetText(this, "OpenSans-Regular.ttf", size, Color.BLACK)
        setPadding(0, Dimens.d16, 0, Dimens.d16)
    }

    override fun getTitle(): CharSequence = getStr(if (communityId == null) "community_add_title" else "community_edit_title")

    override fun getInAppUrl(): String = communityId?.let { "/community/edit/$it" } ?: "/community/add"

    private fun save() {
        val title = editTitle.text?.toString()?.trim().orEmpty()
        if (title.isEmpty()) {
            editTitle.error = getStr("community_name_empty")
            return
        }
        val body = JSONObject()
            .put("title", title)
            .put("description", editDescription.text?.toString()?.trim().orEmpty())
            .toString()
        val request = if (communityId == null) PostsApi.communityCreate else PostsApi.communityEdit
        val args = if (communityId == null) Args(body) else Args(communityId, body)
        getUIButton().isEnabled = false
        request.SendWithCallback({ response ->
            getUIButton().isEnabled = true
            if (response.isOk) {
                requestBack()
                if (communityId == null) response.data.int("id")?.let { runUrl("/community/$it") }
                else api.communitiesApi.communityProfile.Send(communityId)
            } else {
                ToastHelper.show(ResponseProviders.getResponseText(response) ?: response.data?.error ?: getStr("error"))
            }
        }, *args)
    }
}
