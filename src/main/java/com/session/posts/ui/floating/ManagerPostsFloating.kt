package com.session.posts.ui.floating

import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.utils.scrollheader.ManagerFloating
import com.session.posts.ui.BaseUIScreenPosts
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPR

/**
 * The floating switch of a posts screen between the list of posts and their tiles (isTiles).
 * It hides while the list scrolls down, like other floating panels.
 */
class ManagerPostsFloating(private val screen: BaseUIScreenPosts) {

    private var tiles = false

    private val button = TextView(screen.context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 13, 0xFFFFFFFF.toInt())
        gravity = Gravity.CENTER
        setBackgroundColor(0xCC000000.toInt())
        setPadding(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8)
        click {
            tiles = !tiles
            update()
            screen.listView.reloadAdapter()
        }
    }

    init {
        update()
        ManagerFloating(screen, button, LPR.create(LPR.WRAP, LPR.WRAP).bottom().right().margins(0, 0, Dimens.d16, Dimens.d16))
    }

    private fun update() {
        button.text = getStr(if (tiles) "posts_show_list" else "posts_show_tiles")
    }

    fun isTiles(): Boolean = tiles
}
