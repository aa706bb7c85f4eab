package com.session.marketpersonal.filters

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only a colour in hex be typed: hex digits (upper-cased), and with [withHash] a '#' as the
 * first character.
 */
class ColorInputFilter(private val withHash: Boolean) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            val position = dstart + result.length
            when {
                c == '#' && withHash && position == 0 && !dest.removeRange(dstart, dend).startsWith("#") -> result.append(c)
                c in '0'..'9' || c in 'a'..'f' || c in 'A'..'F' -> result.append(c.uppercaseChar())
            }
        }
        // null keeps the typed text as it is
        return if (result.length == end - start && result.toString() == source.subSequence(start, end).toString()) null else result
    }
}
