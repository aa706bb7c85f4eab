/*
 * Shows a DataItemUserInfoLink as a standard option row whose tap runs the link's url. The frame
 * only hosts one UIItemOption and passes each bind to it.
 */
package com.session.profile.ui.info

import android.content.Context
import android.widget.FrameLayout
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.UIItemOption
import com.session.core.runUrl
import com.garraria.updater.ListVisualizer

/**
 * The option row (UIItemOption) of a DataItemUserInfoLink: a tap opens its url.
 */
class UIItemUserInfoLink(context: Context) : FrameLayout(context), ListVisualizer.DataView<DataItemUserInfoLink> {
    private val option = UIItemOption(context).also { addView(it) }

    override fun setData(position: Int, data: DataItemUserInfoLink) {
        // A new DataItemOption is built on each bind, so the tap closure captures the url of the
        // item currently shown.
        option.setData(position, DataItemOption(data.title) { data.url.runUrl() })
    }
}
