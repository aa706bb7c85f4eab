/*
 * Keeps server-driven boolean flags, each with a server id, in a persisted map keyed by the enum
 * entry's name. initialize copies the current values from the cached RequestTags into that map. It
 * calls a tag's listeners only when its value changes, and it reports whether any changed tag asks
 * for a UI reload. Both initialize and save compare the map's hash before and after, and write
 * storage only when it differs.
 */
package com.session.core.utils

import com.session.core.api.RequestTags
import com.garraria.setting.SettingHelper

enum class Tags(val id: Int, private val needReloadUI: Boolean? = null) {
    TAG_LESSONS(39, true),
    TAG_PARSELOG(47),
    TAG_MODERATOR_COMMENTS(67),
    TAG_SHOW_SCANNER_INSTEAD_MY_QR(149),
    TAG_SHOW_LESSONS_V2(150, true),
    TAG_NO_RIGHT_TO_POST(74, true),
    TAG_RIGHT_TO_POST(178, true),
    TAG_MARKET_CAN_SET_BUYER_ACCOUNT(185),
    TAG_GROUP_ORDER(220, true),
    TAG_MARKETPLACE(290, true),
    TAG_MLM_MENU(287, true),
    TAG_KYC_VERIFIED(322, true),
    TAG_NEED_KYC_VERIFIED(323, false),
    TAG_SUBSCRIPTION(291, false),
    TAG_SPEED_STAT(334, false),
    TAG_ROSSCONGRESS(395, true),
    TAG_HIDE_STORE(396, true),
    TAG_HIDE_BALANCE(397, true),
    TAG_API2(426, true),
    TAG_CAN_SET_KICKBACK_UP_TO_5(445, false),
    TAG_ALLOW_KICKS_SWITCH_ENABLE(447, false),
    TAG_MLM_PRIVILEGE(517, true),
    TAG_SHOW_KICKBACK_LEVELS(531, false),
    TAG_SHOW_COMMUNITY_TAB(535, true),
    TAG_SHOW_CALENDAR_TAB(554, true),
    TAG_SHOW_RATING_TOPS(565, true);

    /**
     * Only initialize calls these, with the new value; save does not notify them.
     */
    val listeners = arrayListOf<(Boolean) -> Unit>()

    /**
     * A tag that was never stored reads as false.
     */
    fun get(): Boolean = storage.get()[name] ?: false

    fun save(value: Boolean) {
        val storage = storage.get()
        // The hash check skips the write when nothing changed, for example saving true for a tag
        // already stored as true.
        val hash = storage.hashCode()
        storage[name] = value
        if (storage.hashCode() != hash) {
            Companion.storage.save(storage)
        }
    }

    companion object {
        /**
         * Created on first access, with an empty map as the default.
         */
        val storage: SettingHelper.Storage<HashMap<String, Boolean>> by lazy {
            SettingHelper.Storage("StorageTags", hashMapOf<String, Boolean>())
        }

        fun clear() = storage.clear()

        fun initialize(): Boolean {
            var needUIUpdate = false
            // Without cached tags nothing is read or saved, and the result is false.
            if (RequestTags.hasCache()) {
                storage.get().run {
                    val hash = hashCode()

                    values().forEach {
                        val hasTag = RequestTags.hasTag(it.id)
                        // A missing entry counts as false, so a tag that is absent both locally
                        // and on the server fires no listener.
                        if ((this[it.name] ?: false) != hasTag) {
                            this[it.name] = hasTag

                            it.listeners.forEach { listener ->
                                listener(hasTag)
                            }
                            // Only tags whose value changed get here. A true flag sets the
                            // result, and a false or null flag keeps the earlier value.
                            needUIUpdate = needUIUpdate || (it.needReloadUI ?: false)
                        }
                    }

                    if (hash != hashCode()) {
                        storage.save(this)
                    }
                }
            }
            // True only if some tag changed value during this call and has needReloadUI set to
            // true.
            return needUIUpdate
        }
    }
}
