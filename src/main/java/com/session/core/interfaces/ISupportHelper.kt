package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.data.DataPost
import com.session.core.ui.UIButtonIcon

/**
 * Support: the shell's support button, tickets, complaints and the post menu item.
 */
interface ISupportHelper {
    fun getSupportButton(context: Context): UIButtonIcon

    fun showCreateTicketScreen(context: Context, details: String?, categoryId: Int)

    fun showComplaintScreen(context: Context, itemList: List<CharSequence>, technicalDetails: String)

    fun hasPostMenuItem(parent: View, post: DataPost): Boolean

    /**
     * The title and action of the support item of a post's menu; null when there is none.
     */
    fun createPostMenuItem(parent: View, post: DataPost): Pair<CharSequence, () -> Unit>?
}
