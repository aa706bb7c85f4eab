package com.session.core

/** Int arguments matched from a URL pattern (see Urls). */
fun Array<Any?>.getIntArg0(): Int = this[0] as Int

fun Array<Any?>.getIntArg1(): Int = this[1] as Int

fun Array<Any?>.getIntArgOpt0(): Int? = this.getOrNull(0) as? Int
