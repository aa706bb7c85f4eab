/*
 * Orders plugins by ascending sort, which sets the entry order inside each section.
 */
package com.session.profile.ui.info

import com.session.core.interfaces.IMySessiaPlugin

class PluginSortComparator : Comparator<IMySessiaPlugin>  {
    override fun compare(a: IMySessiaPlugin, b: IMySessiaPlugin): Int {
        return compareValues(a.sort, b.sort)
    }
}
