package com.session.core.extensions

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.SuperscriptSpan
import com.session.core.api.CoreApi
import com.session.core.utils.CurrencyUtils
import com.garraria.CharsStyler
import com.garraria.updater.DataResultDynamic
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * How a price is written by [createPriceText]. Sizes are in dp; null means "as the number".
 *
 * @param showPlus a positive value gets a "+"
 * @param textSize size of the currency symbol
 * @param textColor colour of the currency symbol
 * @param useSize2 the currency symbol is written at [size2Int]
 * @param dont_use_short millions and billions are written out instead of as "1.5M", "2B"
 * @param subTextSize size of the fractional part
 * @param typeCoinSize size of the currency symbol (before [textSize] and [size2Int])
 * @param typeCoinLayoutOffset the currency symbol is raised as a superscript
 */
class DataPriceStyle(
    val showPlus: Boolean = false,
    val textSize: Int? = null,
    val textColor: Int? = null,
    val useSize2: Boolean = false,
    val size2Int: Int? = null,
    val dont_use_short: Boolean = false,
    val subTextSize: Int? = null,
    val typeCoinSize: Int? = null,
    val typeCoinLayoutOffset: Int? = null
)

/**
 * The price written with its currency: sign, number (grouped by thousands, with the currency's
 * decimals when it has a fraction) and the currency symbol, left or right of the number as the
 * currency's locale places it. A null currency writes the number alone; "%" and codes that are no
 * currency ("KICKS") are written after the number as they are.
 */
fun createPriceText(
    value: Number,
    currency: String?,
    size: Int? = null,
    color: Int? = null,
    style: DataPriceStyle = DataPriceStyle()
): CharSequence {
    val builder = SpannableStringBuilder()
    val double = value.toDouble()
    val digits = currency?.let { currencyFractionDigits(it) } ?: 2

    val sign = when {
        double < 0 -> "-"
        style.showPlus && double > 0 -> "+"
        else -> ""
    }
    val (integerPart, fractionPart) = formatNumber(abs(double), digits, !style.dont_use_short)

    val symbol = currency?.let { currencySymbolText(it) }
    val symbolLeft = currency != null && isLeftSymbol(currency)
    val symbolSize = style.typeCoinSize ?: (if (style.useSize2) style.size2Int else null) ?: style.textSize ?: size
    val symbolColor = style.textColor ?: color

    fun appendSymbol() {
        if (symbol == null) return
        val start = builder.length
        builder.append(symbol)
        builder.setStyle(start, symbolSize, symbolColor)
        if (style.typeCoinLayoutOffset != null) builder.setSpan(SuperscriptSpan(), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    var start = builder.length
    builder.append(sign)
    if (symbolLeft) {
        builder.setStyle(start, size, color)
        appendSymbol()
        start = builder.length
    }
    builder.append(integerPart)
    builder.setStyle(start, size, color)
    if (fractionPart != null) {
        start = builder.length
        builder.append(fractionPart)
        builder.setStyle(start, style.subTextSize ?: size, color)
    }
    if (symbol != null && !symbolLeft) {
        start = builder.length
        builder.append(" ")
        builder.setStyle(start, size, color)
        appendSymbol()
    }
    return builder
}

fun CharsStyler.appendPriceText(
    value: Number,
    currency: String?,
    size: Int? = null,
    color: Int? = null,
    style: DataPriceStyle = DataPriceStyle()
): CharsStyler {
    val price = createPriceText(value, currency, size, color, style)
    // without a size and colour of its own the price takes the builder's current style
    return if (size == null && color == null) text(price) else append(price)
}

private fun SpannableStringBuilder.setStyle(start: Int, size: Int?, color: Int?) {
    if (start >= length) return
    if (size != null) setSpan(AbsoluteSizeSpan(size, true), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (color != null) setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * The integer part grouped by thousands, and the fraction with its "." when the value has one.
 * With [short], millions and billions become "1.5M" and "2B".
 */
private fun formatNumber(value: Double, digits: Int, short: Boolean): Pair<String, String?> {
    val symbols = DecimalFormatSymbols(Locale.ENGLISH).apply { groupingSeparator = ' ' }
    if (short && value >= 1_000_000) {
        val (divided, suffix) = if (value >= 1_000_000_000) value / 1_000_000_000 to "B" else value / 1_000_000 to "M"
        return DecimalFormat("0.##", symbols).format(divided) + suffix to null
    }
    val scale = digits.coerceAtLeast(0)
    val pattern = if (scale > 0) "#,##0." + "0".repeat(scale) else "#,##0"
    val text = DecimalFormat(pattern, symbols).format(value)
    val point = text.indexOf('.')
    if (point < 0) return text to null
    val fraction = text.substring(point + 1)
    // a whole value is written without its zero fraction
    return if (fraction.all { it == '0' }) text.substring(0, point) to null else text.substring(0, point) to text.substring(point)
}

private fun currencyOf(code: String): Currency? = try {
    Currency.getInstance(code)
} catch (e: Exception) {
    null
}

/**
 * The currency's decimals; 2 for codes that are no ISO currency.
 */
private fun currencyFractionDigits(code: String): Int =
    currencyOf(searchCurrencyIso(code) ?: code)?.defaultFractionDigits?.takeIf { it >= 0 } ?: 2

/**
 * The ISO code of a dictionary currency found by its ISO or show code.
 */
private fun searchCurrencyIso(code: String): String? = searchCurrency(code)?.getString(null, "iso")

/**
 * The symbol written for a currency code: the dictionary's show code, else the currency's symbol
 * in its own locale, else the code itself.
 */
private fun currencySymbolText(code: String): String {
    if (code == "%") return code
    searchCurrencyShowCode(code)?.let { return it }
    val currency = currencyOf(code) ?: return code
    val locale = CurrencyUtils.currencyLocaleMap[currency]
    return if (locale != null) currency.getSymbol(locale) else currency.symbol
}

private val leftSymbolCache = ConcurrentHashMap<String, Boolean>()

/**
 * True when the currency's locale writes the symbol before the number ("$12").
 */
private fun isLeftSymbol(code: String): Boolean {
    leftSymbolCache[code]?.let { return it }
    // a code that resolves to no currency yet (the dictionary may still be loading) is not cached
    val currency = currencyOf(searchCurrencyIso(code) ?: code) ?: return false
    return leftSymbolCache.getOrPut(code) {
    val locale = CurrencyUtils.currencyLocaleMap[currency] ?: return@getOrPut false
    val format = NumberFormat.getCurrencyInstance(locale) as? DecimalFormat ?: return@getOrPut false
    format.positivePrefix.isNotBlank()
    }
}

/**
 * The currency symbol for this code, at [size] dp in [color].
 */
fun String.currencySymbol(size: Int, color: Int): CharSequence {
    val builder = SpannableStringBuilder(currencySymbolText(this))
    builder.setStyle(0, size, color)
    return builder
}

/**
 * The dictionary currency (CoreApi's currency dictionary, when loaded) with this ISO code or show
 * code.
 */
fun searchCurrency(code: String): DataResultDynamic.DataItemDynamic? {
    val items = CoreApi.CurrencyDictionary.getCacheData()?.getItemsArray("id", null, false, "items", "{index}") ?: return null
    return items.firstOrNull { it.getString(null, "iso") == code }
        ?: items.firstOrNull { it.getString(null, "showCode") == code }
}

@JvmName("searchCurrencyOf")
fun String.searchCurrency(): DataResultDynamic.DataItemDynamic? = searchCurrency(this)

/**
 * The show code of the dictionary currency with this ISO code.
 */
fun searchCurrencyShowCode(isoCode: String): String? =
    searchCurrency(isoCode)?.getString(null, "showCode")

fun getCurrencyCode(currency: DataResultDynamic.DataItemDynamic): String? = currency.getString(null, "iso")

fun getCurrencySymbol(currency: DataResultDynamic.DataItemDynamic, size: Int, color: Int): CharSequence? =
    getCurrencyCode(currency)?.currencySymbol(size, color)

/**
 * The currency's name in the app language, else its ISO code.
 */
fun getCurrencyName(currency: DataResultDynamic.DataItemDynamic): String {
    val iso = getCurrencyCode(currency) ?: return ""
    return CurrencyUtils.getCurrencyName(iso) ?: iso
}

/**
 * The name followed by the symbol, at [size] dp in [color].
 */
fun getCurrencyDisplayName(currency: DataResultDynamic.DataItemDynamic, size: Int, color: Int): CharSequence {
    val builder = SpannableStringBuilder(getCurrencyName(currency))
    val symbol = getCurrencyCode(currency)?.let { currencySymbolText(it) }
    if (symbol != null && symbol != builder.toString()) builder.append(" (").append(symbol).append(")")
    builder.setStyle(0, size, color)
    return builder
}

/**
 * Decimals of the currency (2 when unknown).
 */
fun getCurrencyRoundScale(currency: DataResultDynamic.DataItemDynamic?): Int =
    currency?.let { getCurrencyCode(it) }?.let { currencyFractionDigits(it) } ?: 2

/**
 * Decimals to format an amount of the currency with.
 */
fun getCurrencyDigitsFormat(currency: DataResultDynamic.DataItemDynamic?): Int =
    getCurrencyRoundScale(currency).coerceAtLeast(0)

fun getCurrencyIsLeftSymbol(currency: DataResultDynamic.DataItemDynamic?): Boolean =
    currency?.let { getCurrencyCode(it) }?.let { isLeftSymbol(it) } ?: false
