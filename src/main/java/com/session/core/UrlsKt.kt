/*
 * Opens URL strings through Urls.runAnyUrl and reads typed positional values out of Array<Any?>
 * argument lists.
 */
@file:JvmName("UrlsKt")

package com.session.core

import com.session.core.ui.shell.nav.INavShell

fun String.runUrl(shell: INavShell? = Urls.shellMain()) {
    // The context comes from the current activity, else from the shell's context, else from the
    // application.
    Urls.runAnyUrl(BaseApp.currentActivity ?: shell?.context ?: BaseApp.current, this, shell)
}

/**
 * The JvmName is needed because the extension compiles to the same JVM signature.
 */
@JvmName("runUrlOf")
fun runUrl(url: String, shell: INavShell? = Urls.shellMain()) = url.runUrl(shell)

val Array<Any?>.intArg0: Int
    inline get() {
        return this[0] as Int
    }

val Array<Any?>.intArg1: Int
    inline get() = this[1] as Int

/**
 * Returns null for a missing index or a non-Int value instead of throwing.
 */
val Array<Any?>.intArgOpt0: Int?
    inline get() {
        this.getOrNull(0)?.let {
            return (it as? Int)
        }
        return null
    }

val Array<Any?>.intArgOpt1: Int?
    inline get() {
        this.getOrNull(1)?.let {
            return it as? Int
        }
        return null
    }


val Array<Any?>.stringArg0: String
    inline get() = this[0] as String
