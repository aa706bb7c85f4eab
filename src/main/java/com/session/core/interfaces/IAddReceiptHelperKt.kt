/*
 * Lazily resolves the registered IAddReceiptHelper once; AddReceipt throws on first access if none
 * is registered, while AddReceiptOpt yields null.
 */
@file:JvmName("IAddReceiptHelperKt")

package com.session.core.interfaces

import com.garraria.modules.Helpers

val AddReceipt: IAddReceiptHelper by lazy { Helpers.get(IAddReceiptHelper::class.java)!! }

val AddReceiptOpt: IAddReceiptHelper? by lazy { Helpers.get(IAddReceiptHelper::class.java) }
