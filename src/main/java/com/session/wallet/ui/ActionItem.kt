/*
 * Holds the image URL, name, text, value and optional click callback for one action row.
 */
package com.session.wallet.ui

internal class ActionItem(val imageUrl: String? = null, val name:String? = null, val text:CharSequence? = null, val value:CharSequence? = null, val onClick:(()->Unit)? = null) {
}
