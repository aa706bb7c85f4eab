package com.session.core.interfaces

import com.garraria.modules.Helpers

/**
 * Looked up once; throws if no IParseHelper is registered.
 */
val parseHelper: IParseHelper by lazy { Helpers.get(IParseHelper::class.java)!! }

@JvmName("parseHelperInstance")
fun getParseHelper(): IParseHelper = parseHelper
