package com.session.core

import android.view.View
import com.garraria.EventsUtils

/**
 * Application-wide event ids.
 */
object Events {
    @JvmField val requestBack = EventsUtils.Id("Events_requestBack")
    @JvmField val requestBackToTop = EventsUtils.Id("Events_requestBackToTop")
    @JvmField val requestBackToHome = EventsUtils.Id("Events_requestBackToHome")
    @JvmField val requestRemoveFromStack = EventsUtils.Id("Events_requestRemoveFromStack")
    @JvmField val toContentUI = EventsUtils.Id("Events_toContentUI")
    @JvmField val toContentUrl = EventsUtils.Id("Events_toContentUrl")
    @JvmField val eventPushUrl = EventsUtils.Id("Events_eventPushUrl")
    @JvmField val eventSocketData = EventsUtils.Id("Events_eventSocketData")
    @JvmField val eventReceiveSmsCode = EventsUtils.Id("Events_eventReceiveSmsCode")
    @JvmField val eventShowRateUsDialog = EventsUtils.Id("Events_eventShowRateUsDialog")
    @JvmField val eventHttp503 = EventsUtils.Id("Events_eventHttp503")

    val eventLockScreen = EventsUtils.Id("Events_eventLockScreen")

    /** Same event as requestBackToTop. */
    @JvmField val RequestBackToTop = requestBackToTop
}

fun sendEvent(event: Int, data: Any? = null) {
    EventsUtils.Event(event, data)
}

@JvmName("sendEventOf")
fun Int.sendEvent(data: Any? = null) {
    EventsUtils.Event(this, data)
}

/** Opens the view as a new screen of the shell that handles Events.toContentUI. */
fun toContent(view: View) {
    EventsUtils.Event(Events.toContentUI, view)
}

@JvmName("toContentOf")
fun View.toContent() {
    toContent(this)
}
