/*
 * Predicate that returns true only for ids absent from actualIdsList.
 */
package com.session.staff.ui

class CommunitiesFilter(private val actualIdsList: ArrayList<Int>): (Int) -> Boolean {
    override fun invoke(id: Int): Boolean {
        return !actualIdsList.contains(id)
    }
}
