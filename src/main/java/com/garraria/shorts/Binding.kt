/*
 * Forwards a handler to EventsUtils.Bind or Unbind; the extension forms compile to the same Java
 * signatures, hence their JvmName renames.
 */
package com.garraria.shorts

import com.garraria.EventsUtils

/** Short forms of EventsUtils.Bind and Unbind. */
fun bind(handler: EventsUtils.EventHandler) = EventsUtils.Bind(handler)

fun unbind(handler: EventsUtils.EventHandler) = EventsUtils.Unbind(handler)

@JvmName("bindSelf")
fun EventsUtils.EventHandler.bind() = EventsUtils.Bind(this)

@JvmName("unbindSelf")
fun EventsUtils.EventHandler.unbind() = EventsUtils.Unbind(this)
