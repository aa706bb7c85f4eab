/*
 * Helpers for dialog button labels: plain strings are uppercased, and a label is flagged when it
 * equals the localized "cancel" or "no" text.
 */
@file:JvmName("AbstractTitleDialogViewKtKt")

package com.session.core.dialog

import com.session.core.extensions.getStr

internal fun AbstractDialogView.setupBackgrounds() {
}

/**
 * Only String instances are uppercased; any other CharSequence, such as styled text, is returned
 * as given.
 */
internal fun correctChars(str: CharSequence):CharSequence{
    if (str is String){
        return str.uppercase()
    }
    return str
}

internal fun isNeedStroke(str: CharSequence):Boolean{
    val value = correctChars(str)
    val cancel = getStr("cancel").uppercase()
    if (value == cancel) return true
    val no = getStr("no").uppercase()
    if (value == no) return true
    return false
}
