/*
 * Lets the user pick a start and an end date-time with two spinners side by side. Tapping a
 * spinner records its id and opens a calendar, preset to that spinner's date. The picked day waits
 * in callDate while an IPickerHelper opens a time dialog. The chosen time comes back as an event
 * that handle receives only while the view is attached. handle merges hour and minute into the
 * pending day, then accepts the result only if start stays strictly before end, and otherwise
 * marks the spinner with an error.
 */
package com.session.posts.ui.edit

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import com.session.core.dialog.DialogCalendar
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.IPickerHelper
import com.session.core.ui.UISpinner
import com.session.core.utils.DateFormats
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import java.util.Calendar
import java.util.Date

@SuppressLint("ResourceType")
class UIPeriodSelector(context: Context, var dateFrom : Date? = null, var dateTo : Date? = null) : LinearLayout(context), EventsUtils.EventHandler {

    val spinnerDateFrom : UISpinner
    val spinnerDateTo : UISpinner

    init {
        spinnerDateFrom = UISpinner(context).apply {

            // These ids are how handle tells which spinner opened the dialogs, through
            // currentSpinnerId.
            id = 0x0b

            setHintText(getStr("ui_posts_spinner_date_from_hint"))
            setupBlackColors()

            editor.isSingleLine = true
            editor.setPadding(0, Dimens.d16, Dimens.d16, Dimens.d16)

            click {

                currentSpinnerId = id

                val dialogCalendar = DialogCalendar(context)
                dateFrom?.let {dialogCalendar.setDate(it)}
                dialogCalendar.setCallback {

                    // The picked day is held until the time event arrives. No date field changes
                    // here.
                    this@UIPeriodSelector.callDate = it

                    // If no IPickerHelper is registered, no time dialog opens and the pending day
                    // is never applied.
                    Helpers.get(IPickerHelper::class.java)?.showTimeDialog(context)

                }

                dialogCalendar.show()

            }

            dateFrom?.let {editor.setText(DateFormats.getDateTimeStr(it))}

        }

        spinnerDateTo = UISpinner(context).apply {

            id = 0x0c

            setHintText(getStr("ui_posts_spinner_date_to_hint"))
            setupBlackColors()
            editor.isSingleLine = true
            editor.setPadding(0, Dimens.d16, Dimens.d16, Dimens.d16)

            click {

                currentSpinnerId = id

                val dialogCalendar = DialogCalendar(context)
                dateTo?.let {dialogCalendar.setDate(it)}

                dialogCalendar.setCallback {

                    this@UIPeriodSelector.callDate = it

                    Helpers.get(IPickerHelper::class.java)?.showTimeDialog(context)

                }

                dialogCalendar.show()

            }

            dateTo?.let {editor.setText(DateFormats.getDateTimeStr(it))}

        }

        orientation = HORIZONTAL

        addView(spinnerDateFrom, LPL.createMW().weight(1f).marginRight(Dimens.d8).get())
        addView(spinnerDateTo, LPL.createMW().weight(1f).marginLeft(Dimens.d8).get())
    }

    /**
     * Day picked in the calendar, waiting for a time. It is null until the first calendar pick.
     */
    private var callDate : Date? = null

    /**
     * Id of the spinner that last opened the calendar. handle uses it to decide which date to
     * update.
     */
    private var currentSpinnerId : Int? = null

    /**
     * Sets both dates and their text directly. It skips the ordering check that handle applies and
     * leaves any error marks in place.
     */
    fun setData(dateFrom : Date?, dateTo : Date?) {

        this.dateFrom = dateFrom
        this.dateTo = dateTo

        spinnerDateFrom.editor.setText(DateFormats.getDateTimeStr(dateFrom))
        spinnerDateTo.editor.setText(DateFormats.getDateTimeStr(dateTo))

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Bind here and Unbind on detach form a pair, so time events are handled only while the
        // view is attached.
        EventsUtils.Bind(this)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        EventsUtils.Unbind(this)

    }

    override fun handle(id: Int, data: Any?) {

        if(id == IPickerHelper.eventTimeSet) {

            data as Date

            // Keeps the day from callDate and takes only hour and minute from the picked time. For
            // example, a pending 5 March with a time of 14:30 gives 5 March 14:30, and seconds
            // keep callDate's value.
            val cal1 = Calendar.getInstance().apply { time = callDate }
            val cal2 = Calendar.getInstance().apply { time = data }

            val hour = cal2.get(Calendar.HOUR_OF_DAY)
            val minute = cal2.get(Calendar.MINUTE)

            cal1.set(Calendar.HOUR_OF_DAY, hour)
            cal1.set(Calendar.MINUTE, minute)

            val date: Date = cal1.time

            if(currentSpinnerId == spinnerDateFrom.id) {
                // Accepted when dateTo is unset or strictly later. With dateTo at 10:00, a start
                // of 09:59 is accepted and 10:00 is rejected.
                if(dateTo?.after(date) != false) {
                    dateFrom = date
                    spinnerDateFrom.editor.error = null
                    spinnerDateFrom.editor.setText(DateFormats.getDateTimeStr(date))
                }
                else
                    spinnerDateFrom.editor.error = ""
            } else if (currentSpinnerId == spinnerDateTo.id) {

                // An end date needs a start that is already set and strictly earlier. With no
                // dateFrom, every end date is rejected.
                if(dateFrom  != null && date.after(dateFrom)) {
                    dateTo = date
                    spinnerDateTo.editor.error = null
                    spinnerDateTo.editor.setText(DateFormats.getDateTimeStr(date))
                }
                else
                    spinnerDateTo.editor.error = ""

            }

            // The merged value is kept, so a further time event without a new calendar pick reuses
            // this day.
            callDate = date

        }
    }

}
