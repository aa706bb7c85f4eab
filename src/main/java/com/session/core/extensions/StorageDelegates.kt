package com.session.core.extensions

import com.garraria.setting.SettingHelper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in a persistent [SettingHelper.Storage]. Without a [name] the storage is named
 * after the owner's class and the property.
 */
private class StorageProperty<T>(private val name: String?, private val default: T) : ReadWriteProperty<Any?, T> {
    private var storage: SettingHelper.Storage<T>? = null

    private fun storage(thisRef: Any?, property: KProperty<*>): SettingHelper.Storage<T> =
        storage ?: SettingHelper.Storage<T>(
            name ?: "${thisRef?.javaClass?.name ?: "Storage"}_${property.name}"
        ).also { storage = it }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        storage(thisRef, property).get() ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        storage(thisRef, property).save(value)
    }
}

/**
 * A persistent property that reads [default] while nothing is saved.
 */
fun <T> storage(default: T, name: String): ReadWriteProperty<Any?, T> = StorageProperty(name, default)

/**
 * A persistent nullable property, null while nothing is saved.
 */
fun <T> storageNull(name: String? = null): ReadWriteProperty<Any?, T?> = StorageProperty<T?>(name, null)
