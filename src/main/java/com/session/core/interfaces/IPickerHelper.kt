package com.session.core.interfaces

import android.content.Context
import com.garraria.EventsUtils

/**
 * Date and time pickers.
 */
interface IPickerHelper {
    companion object {
        /**
         * Sent with the picked time (a Date) when the time dialog closes with a choice.
         */
        val eventTimeSet: Int = EventsUtils.Id("IPickerHelper_eventTimeSet")
    }

    fun showTimeDialog(context: Context)
}
