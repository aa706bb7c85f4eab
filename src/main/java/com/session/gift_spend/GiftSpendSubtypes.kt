/*
 * Maps six gift-spend list subtype keys to factories for their row views by registering each key
 * with ListVisualizer, so list data that names one of these string keys gets the matching row
 * view. Registration lives in the object's init block, which Kotlin runs once, on the first access
 * to GiftSpendSubtypes. Until some code touches the object, none of these subtypes is registered.
 */
package com.session.gift_spend

import com.session.gift_spend.ui.UIItemGiftSpendAvailable
import com.session.gift_spend.ui.UIItemGiftSpendGoods
import com.session.gift_spend.ui.UIItemGiftSpendGoodsTitle
import com.session.gift_spend.ui.UIItemGiftSpendName
import com.session.gift_spend.ui.UIItemGiftSpendPhoto
import com.session.gift_spend.ui.UIItemGiftSpendUsersTitle
import com.garraria.updater.ListVisualizer

object GiftSpendSubtypes {

    //Gift spend
    val subtypeGiftSpendAvailable = "subtype_gift_spend_UIItemGiftSpendAvailable"
    val subtypeGiftSpendUsersTitle = "subtype_gift_spend_UIItemGiftSpendUsersTitle"
    val subtypeGiftSpendGoods = "subtype_gift_spend_UIItemGiftSpendGoods"
    val subtypeGiftSpendGoodsTitle = "subtype_gift_spend_UIItemGiftSpendGoodsTitle"
    val subtypeGiftSpendName = "subtype_gift_spend_UIItemGiftSpendName"
    val subtypeGiftSpendPhoto = "subtype_gift_spend_UIItemGiftSpendPhoto"

    init {
        //Gift spend
        ListVisualizer.Register(subtypeGiftSpendAvailable) { UIItemGiftSpendAvailable(it) }
        ListVisualizer.Register(subtypeGiftSpendUsersTitle) { UIItemGiftSpendUsersTitle(it) }
        ListVisualizer.Register(subtypeGiftSpendGoods) { UIItemGiftSpendGoods(it) }
        ListVisualizer.Register(subtypeGiftSpendGoodsTitle) { UIItemGiftSpendGoodsTitle(it) }
        ListVisualizer.Register(subtypeGiftSpendName) { UIItemGiftSpendName(it) }
        ListVisualizer.Register(subtypeGiftSpendPhoto) { UIItemGiftSpendPhoto(it) }
    }

}
