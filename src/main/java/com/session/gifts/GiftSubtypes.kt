/*
 * Maps seven string subtype keys to factories that build the gift list item views. Each key is
 * registered with ListVisualizer in the object's init block. Kotlin runs that block on the
 * object's first access, so the factories exist only after something touches GiftSubtypes, such as
 * reading a key.
 */
package com.session.gifts

import com.session.gifts.ui.UIItemGiftAvailable
import com.session.gifts.ui.UIItemGiftDescription
import com.session.gifts.ui.UIItemGiftMapDescription
import com.session.gifts.ui.UIItemGiftName
import com.session.gifts.ui.UIItemGiftPhoto
import com.session.gifts.ui.UIItemGiftQR
import com.session.gifts.ui.UIItemGiftStore
import com.garraria.updater.ListVisualizer

object GiftSubtypes {
    val subtypeGiftMapDescription=	"subtype_gifts_UIItemGiftMapDescription"
    val subtypeGiftStore 		 = "subtype_gifts_UIItemGiftStore"
    val subtypeGiftDescription=	"subtype_gifts_UIItemGiftDescription"
    val subtypeGiftAvailable = "subtype_gifts_UIItemGiftAvailable"
    val subtypeGiftQR = "subtype_gifts_UIItemGiftQR"
    val subtypeGiftName = "subtype_gifts_UIItemGiftName"
    val subtypeGiftPhoto = "subtype_gifts_UIItemGiftPhoto"
    /**
     * Runs after the property initializers above, so every key already holds its string when
     * registered. Each lambda builds a new view from the given context per call.
     */
    init {
        ListVisualizer.Register(subtypeGiftMapDescription
        ) { c -> UIItemGiftMapDescription(c) }
        ListVisualizer.Register(subtypeGiftStore) { context -> UIItemGiftStore(context) }
        ListVisualizer.Register(subtypeGiftDescription) { context -> UIItemGiftDescription(context) }
        ListVisualizer.Register(subtypeGiftAvailable) { context -> UIItemGiftAvailable(context) }
        ListVisualizer.Register(subtypeGiftQR) { context -> UIItemGiftQR(context) }
        ListVisualizer.Register(subtypeGiftName) { context -> UIItemGiftName(context) }
        ListVisualizer.Register(subtypeGiftPhoto) { context -> UIItemGiftPhoto(context) }
    }
}
