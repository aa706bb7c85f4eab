package com.garraria.setting

object SettingUtils {
    /** Saves only when the value differs from the stored one, so no needless write or event. */
    @JvmStatic
    fun <T> saveIfNotEqual(storage: SettingHelper.Storage<T>, value: T?) {
        if (storage.get() != value) storage.save(value)
    }
}

fun <T> SettingHelper.Storage<T>.saveIfNotEqual(value: T?) = SettingUtils.saveIfNotEqual(this, value)
