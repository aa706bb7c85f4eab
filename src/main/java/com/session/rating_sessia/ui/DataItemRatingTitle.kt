/*
 * Title row data storing the title and a horizontal offset, default Dimens.d16, as dynamic fields;
 * id is the title's hash, so equal titles share an id.
 */
package com.session.rating_sessia.ui

import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemRatingTitle::class)
class DataItemRatingTitle(title: String, offsetX: Int = Dimens.d16) : DataResultDynamic.DataItemDynamic() {
    init {
        id = FormHashCalculator.Get(title)
        setString(title, "title")
        setInteger(offsetX, "offsetX")
    }
}
