/*
 * Holds raw text and returns it unchanged as a CharSequence.
 */
package com.session.core.utils

class StringReplacer(val rawText: String) {

    fun get(): CharSequence {
        return rawText
    }
}
