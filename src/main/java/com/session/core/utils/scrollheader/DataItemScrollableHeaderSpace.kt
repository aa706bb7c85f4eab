/*
 * Blank header item of a given height that reserves room at the top of a list for the dynamic
 * header. cellId keeps two such spacers in one list apart, and only a change of space counts as a
 * modification.
 */
package com.session.core.utils.scrollheader

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemScrollableHeaderSpace(private val cellId: Int, val space: Int) : IListRequest.ListItem, IListRequest.HeaderItem
{
    companion object { init { ListVisualizer.Register(DataItemScrollableHeaderSpace::class.java) { UIItemScrollableHeaderSpace(it) } } }

    override fun getId() = FormHashCalculator.Get("DataItemScrollableHeaderSpace", cellId)
    override fun getModifyId() = FormHashCalculator.Get(space)
    override fun isHeader() = true
}
