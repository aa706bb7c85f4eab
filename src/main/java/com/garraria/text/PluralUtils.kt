package com.garraria.text

/**
 * Picks the plural form by the Russian-style rule the app's texts use: "one" for 1, 21, 31...,
 * "few" for 2-4, 22-24..., "many" for the rest, including 11-14.
 */
object PluralUtils {
    @JvmStatic
    fun plurals(n: Int, one: String, few: String, many: String): String {
        val mod10 = Math.abs(n) % 10
        val mod100 = Math.abs(n) % 100
        return when {
            mod10 == 1 && mod100 != 11 -> one
            mod10 in 2..4 && mod100 !in 12..14 -> few
            else -> many
        }
    }
}

fun Int.plurals(one: String, few: String, many: String): String = PluralUtils.plurals(this, one, few, many)
