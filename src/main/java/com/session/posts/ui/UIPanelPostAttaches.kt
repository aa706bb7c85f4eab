/*
 * Vertical list that setData rebuilds from scratch. It adds one text row per file, styled with the
 * file's type title and colour, and each row opens its file through getOnClickListener.
 */
package com.session.posts.ui

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.posts.getOnClickListener
import com.session.posts.typeColor
import com.session.posts.typeTitle
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPL

/**
 * The attached files of a post (documents, audio, ...), one row each: its kind and title; a tap
 * opens the file.
 */
class UIPanelPostAttaches(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    fun setData(post: DataPost, attaches: List<DataPosts.DataPostFile>) {
        // Removing the old rows first means a reused panel shows only this post's files. An empty
        // list leaves the panel empty.
        clean()
        attaches.forEach { file ->
            addView(TextView(context).apply {
                Paints.SetText(this, "OpenSans-Regular.ttf", 15, 0xFF000000.toInt())
                setPadding(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8)
                text = CharsStyler.create().apply {
                    // The type title is drawn at size 12 in the type's colour, followed by two
                    // spaces and the file's title, or nothing when the title is missing.
                    append(file.typeTitle, 12, file.typeColor)
                    append("  ")
                    append(file.title ?: "")
                }.get()
                // The gallery flag is false here, unlike image files, which pass true when shown
                // in the gallery location.
                setOnClickListener(file.getOnClickListener(context, post, false))
            }, LPL.createMW().get())
        }
    }

    fun clean() {
        removeAllViews()
    }
}
