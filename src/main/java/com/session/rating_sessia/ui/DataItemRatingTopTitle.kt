/*
 * Heading item for the top list that holds only the title string; its id is the title's hash, so
 * equal titles share an id.
 */
package com.session.rating_sessia.ui

import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemRatingTopTitle::class)
class DataItemRatingTopTitle(title: String) : DataResultDynamic.DataItemDynamic() {
    init {
        id = FormHashCalculator.Get(title)
        setString(title, "title")
    }
}
