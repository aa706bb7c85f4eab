package com.session.counters

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.text.StaticLayout
import android.view.View
import androidx.annotation.Keep
import com.session.core.activity.BaseActivity
import com.session.core.components.ICoreModuleLoader
import com.session.core.components.IComponentActivity
import com.session.core.interfaces.Api
import com.session.core.interfaces.BaseDrawableCounterBubble
import com.session.core.interfaces.DataBubbleSettings
import com.session.core.interfaces.ICountersHelper
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.modules.Helpers
import com.garraria.setting.SettingHelper
import com.garraria.updater.Request

/**
 * The counters of new items: each count of the menu counts (users/menu-counts) is kept in a
 * storage of its own, which icons and tabs show as a bubble.
 */
@Keep
class ModuleLoader : ICoreModuleLoader(), ICountersHelper {

    override val name: String
        get() = "Counters"

    override fun onLoad() {
        super.onLoad()
        Helpers.register(ICountersHelper::class.java.name, this)
        EventsUtils.Bind { id, data ->
            val request = Api.userApi.menuCounts
            if (id != null && request.hasOKEvent(id) && data is Request.RequestResponse<*>) {
                val counts = request.getDataFromResponceParam(data)?.bodyJson ?: return@Bind
                counts.keys().forEach { key -> storage(key).save(counts.optInt(key, 0)) }
            }
        }
    }

    /** The main shell asks for the counts when it starts. */
    override fun searchComponentActivity(context: BaseActivity): List<IComponentActivity> = listOf(object : IComponentActivity(context) {
        override fun onCreateActivity() {
            Api.userApi.menuCounts.Send()
        }
    })

    private fun storage(key: String) = SettingHelper.Storage<Int>(EventsUtils.Id("Counters_$key"))

    override fun getCounterStorageId(key: String): Int? = EventsUtils.Id("Counters_$key")

    override fun getCountForCounters(vararg keys: String): Int = keys.sumOf { storage(it).get() ?: 0 }

    override fun createDrawableCounterBubble(view: View?, settings: DataBubbleSettings): BaseDrawableCounterBubble =
        CounterBubble(view, settings)

    override fun createCounterItemManager(view: View): ICountersHelper.ICounterItemManager = object : ICountersHelper.ICounterItemManager {
        private var key: String? = null
        private var id: Int? = null

        override fun setData(key: String, id: Int?) {
            this.key = key
            this.id = id
        }

        /** The server clears a counter once its list was seen: the counts are loaded again. */
        override fun tryRead() {
            val key = key ?: return
            if ((storage(key).get() ?: 0) > 0) Api.userApi.menuCounts.Send()
        }
    }

    override fun dumpAll() {
        Api.userApi.menuCounts.getCacheData()?.bodyJson?.let { Logger.send("Counters", it.toString(), null) }
    }

    /** A round bubble with the count, grey or in the accent colour. */
    private inner class CounterBubble(private val view: View?, private val settings: DataBubbleSettings) : BaseDrawableCounterBubble() {
        private var count = 0
        private var key: String? = null
        private var text: StaticLayout? = null
        private val size get() = if (settings.small) Dimens.d16 else Dimens.d20

        override val hasCounter: Boolean
            get() = current() > 0

        private fun current(): Int = key?.let { getCountForCounters(it) } ?: count

        override fun setFixedData(count: Int?) {
            this.key = null
            this.count = count ?: 0
            update()
        }

        override fun setKeyData(key: String) {
            this.key = key
            update()
        }

        override fun resetData() {
            key = null
            count = 0
            update()
        }

        private fun update() {
            val value = current()
            text = if (value > 0) Paints.GetSL(if (value > 99) "99+" else value.toString(), "OpenSans-SemiBold.ttf", if (settings.small) 10 else 12, -1) else null
            view?.invalidate()
        }

        override fun getIntrinsicWidth(): Int = text?.let { maxOf(size, it.width + Dimens.d10) } ?: 0

        override fun getIntrinsicHeight(): Int = if (text != null) size else 0

        override fun draw(canvas: Canvas) {
            val text = text ?: return
            Paints.RectF.set(bounds)
            Paints.FillPaint.color = if (settings.gray) 0xFFBBBBBB.toInt() else 0xFFFF5274.toInt()
            canvas.drawRoundRect(Paints.RectF, size / 2f, size / 2f, Paints.FillPaint)
            canvas.save()
            canvas.translate(bounds.exactCenterX() - text.width / 2f, bounds.exactCenterY() - text.height / 2f)
            text.draw(canvas)
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
