package com.session.core.ui

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.session.core.interfaces.ICountersHelper
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.setting.SettingHelper
import com.garraria.recycle.UIRequestRecycle

/**
 * The app's request list. Its scrolling is told to the handlers bound here (headers and items
 * drawn against the scroll position) as onScrollEvent, with the list as data.
 */
open class UISessionRequestRecycle(context: Context) : UIRequestRecycle(context) {

    companion object {
        @JvmField
        val onScrollEvent = EventsUtils.Id("UISessionRequestRecycle_onScrollEvent")

        private val handlers = LinkedHashSet<EventsUtils.EventHandler>()

        @JvmStatic
        fun Bind(handler: EventsUtils.EventHandler) {
            handlers.add(handler)
        }

        @JvmStatic
        fun Unbind(handler: EventsUtils.EventHandler) {
            handlers.remove(handler)
        }
    }

    init {
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A copy, so a handler may unbind itself while being told.
                ArrayList(handlers).forEach { it.handle(onScrollEvent, this@UISessionRequestRecycle) }
            }
        })
    }

    private var associatedCounter: String? = null

    /**
     * The list shows what the counter [key] counts (e.g. new operations): while it is shown the
     * counter is read, so it is set to 0 whenever the list is attached.
     */
    fun setAssociatedWithCounter(key: String) {
        associatedCounter = key
        if (isAttachedToWindow) readAssociatedCounter()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        readAssociatedCounter()
    }

    private fun readAssociatedCounter() {
        val key = associatedCounter ?: return
        val id = Helpers.get(ICountersHelper::class.java)?.getCounterStorageId(key) ?: return
        SettingHelper.Storage.Create<Int>(id).save(0)
    }
}
