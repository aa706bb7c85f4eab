package com.session.core.interfaces

/**
 * A plug-in adding rows to the developer settings list.
 */
interface ICustomSettingsListGetter {
    val list: List<DataItemSetting>?
}
