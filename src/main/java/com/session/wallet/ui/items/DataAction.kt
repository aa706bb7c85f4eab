/*
 * Pairs a text title with a no-argument callback to run.
 */
package com.session.wallet.ui.items

data class DataAction(val title:String, val action:() -> Unit)
