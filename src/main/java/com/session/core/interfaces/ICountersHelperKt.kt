package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Looked up once; throws if no ICountersHelper is registered.
 */
val counters: ICountersHelper by lazy { Helpers.get(ICountersHelper::class.java)!! }

@JvmName("countersHelper")
fun getCounters(): ICountersHelper = counters
