package com.session.core.interfaces

/**
 * The iOS app that dynamic links also open: its bundle id and App Store id.
 */
class DataIosApp(val iosBundle: String, val appStoreId: String)
