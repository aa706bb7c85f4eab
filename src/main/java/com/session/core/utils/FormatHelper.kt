package com.session.core.utils

import android.text.InputFilter
import android.text.Spanned
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Numbers as shown to the user: prices with grouped thousands and short counters.
 */
object FormatHelper {

    /**
     * The value with thousands grouped by spaces and, when it has a fraction, exactly digits
     * decimals after a dot: 1234.5 → "1 234.50", 12.0 → "12". Null gives "0".
     */
    @JvmStatic
    @JvmOverloads
    fun getPrice(value: Double?, digits: Int = 2): String {
        val v = value ?: 0.0
        val symbols = DecimalFormatSymbols(Locale.US).apply { groupingSeparator = ' '; decimalSeparator = '.' }
        val format = DecimalFormat("#,##0", symbols).apply {
            roundingMode = RoundingMode.HALF_UP
            maximumFractionDigits = digits.coerceAtLeast(0)
        }
        val rounded = v.toBigDecimal().setScale(digits.coerceAtLeast(0), RoundingMode.HALF_UP)
        if (rounded.stripTrailingZeros().scale() > 0) format.minimumFractionDigits = digits.coerceAtLeast(0)
        return format.format(rounded)
    }

    @JvmStatic
    @JvmOverloads
    fun getPrice(value: Long, digits: Int = 2): String = getPrice(value.toDouble(), digits)

    @JvmStatic
    @JvmOverloads
    fun getPrice(value: Int, digits: Int = 2): String = getPrice(value.toDouble(), digits)

    /** 999 → "999", 1250 → "1.3K", 2000000 → "2M". */
    @JvmStatic
    fun formatCounter(value: Int): String = when {
        value >= 1_000_000 -> "${getPrice(value / 1_000_000.0, 1)}M"
        value >= 1_000 -> "${getPrice(value / 1_000.0, 1)}K"
        else -> value.toString()
    }

    /** A number typed by the user: spaces dropped, a comma read as the decimal point; null when not a number. */
    @JvmStatic
    fun parse(text: String?): Double? =
        text?.replace(" ", "")?.replace('\u00A0'.toString(), "")?.replace(',', '.')?.toDoubleOrNull()

    /** Lets an editor take at most length digits before the point and digitsAfterZero after it; a shown price's grouping spaces pass. */
    class DecimalDigitsInputFilter(private val length: Int, private val digitsAfterZero: Int) : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
                .replace(',', '.').replace(" ", "")
            if (result.isEmpty()) return null
            val parts = result.split('.')
            val ok = parts.size <= 2 &&
                parts[0].length <= length && parts[0].all { it.isDigit() } &&
                (parts.size == 1 || (digitsAfterZero > 0 && parts[1].length <= digitsAfterZero && parts[1].all { it.isDigit() }))
            return if (ok) null else ""
        }
    }
}
