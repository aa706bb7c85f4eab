/*
 * Named list action with a required click listener, an optional long-click handler and an optional
 * validator.
 */
package com.session.core.utils

import android.content.Context

class DataItemAction(
    val name: String,
    val validator: (() -> Boolean)? = null,
    val longClick: ((Context) -> Unit)? = null,
    val listener: (Context) -> Unit
) {
    /**
     * The name is returned so that lists and adapters display it.
     */
    override fun toString(): String {
        return name
    }
}
