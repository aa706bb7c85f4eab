package com.session.calendar

import java.io.Serializable

/**
 * The result of RequestCalendar: empty, since the posts of the period are kept by each calendar
 * plug-in (ICalendarPlugin.getData) once the request has waited for their loads.
 */
class DataResultCalendar : Serializable
