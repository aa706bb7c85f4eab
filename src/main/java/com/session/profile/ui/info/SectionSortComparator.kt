/*
 * Orders PluginGroup sections by ascending group sort.
 */
package com.session.profile.ui.info

class SectionSortComparator : Comparator<PluginGroup>  {
    override fun compare(a: PluginGroup, b: PluginGroup): Int {
        return compareValues(a.sort, b.sort)
    }
}
