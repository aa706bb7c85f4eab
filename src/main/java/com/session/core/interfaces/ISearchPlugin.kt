package com.session.core.interfaces

/**
 * A page of the search screen: its url, tab title and icon, its place among the pages.
 */
interface ISearchPlugin {
    val url: String
    val title: String
    val icon: String?
    val sort: Int

    /**
     * False hides the page unless it is opened by its url.
     */
    val isActive: Boolean
}
