package com.session.market

import com.garraria.updater.DataResultDynamic

/**
 * Whether the store is a partner (CPA) store: its goods are bought on the partner's site through
 * a tracked link, not through the basket.
 */
fun DataResultDynamic.isCpaStore(): Boolean = getBoolean(false, "is_cpa") == true

@JvmName("isCpaStoreOf")
fun isCpaStore(store: DataResultDynamic): Boolean = store.isCpaStore()
