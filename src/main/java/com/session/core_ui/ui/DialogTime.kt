package com.session.core_ui.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TimePicker
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.interfaces.IPickerHelper
import com.garraria.AppResources
import com.garraria.EventsUtils
import java.util.Calendar

/**
 * Time picker dialog with a single OK button, which sends the picked time (a Date of today) as
 * IPickerHelper.eventTimeSet and closes.
 */
class DialogTime(context: Context) : AbstractTitleDialogView(context) {
    private lateinit var picker: TimePicker

    init {
        setTitle(AppResources.getStr("select_time"))
        addTextButton(AppResources.getStr("ok").uppercase()).setOnClickListener {
            @Suppress("DEPRECATION")
            val time = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, picker.currentHour)
                set(Calendar.MINUTE, picker.currentMinute)
            }.time
            EventsUtils.Event(IPickerHelper.eventTimeSet, time)
            hide()
        }
    }

    override fun getContentView(): View = TimePicker(context).also { picker = it }

    override fun createDialogBundle(outBundle: Bundle) {}

    override fun setDialogBundle(savedInstanceState: Bundle) {}
}
