/*
 * Pairs a named bitmap, loaded for a parent view at size Dimens.f35, with its bounds Rect and
 * enabled flag.
 */
package com.session.core_ui_item_friend

import android.graphics.Rect
import android.view.View

import com.session.core.drawable.BitmapPaintGetter
import com.garraria.Dimens

class ItemBitmapHolder(val name: String, parent: View) {
    val rect = Rect()
    val getter = BitmapPaintGetter(parent).setResource(name, Dimens.f35)
    var enabled = false
}
