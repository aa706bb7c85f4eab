package com.session.core.activity.gallery

import java.io.Serializable

/**
 * Images shown full screen, starting at index, each with an optional description and link.
 */
class DataGallery @JvmOverloads constructor(
    val index: Int,
    val urls: List<String>,
    val descriptions: List<CharSequence>? = null,
    val links: List<String?>? = null
) : Serializable {

    constructor(url: String) : this(0, listOf(url))
}
