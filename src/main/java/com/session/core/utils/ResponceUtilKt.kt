/*
 * Renders any value as text using the debug object formatter.
 */
package com.session.core.utils

import com.garraria.debug.ObjectPrinter as ObjectFormatter

fun Any?.toFullString() = ObjectFormatter.getString(this)
