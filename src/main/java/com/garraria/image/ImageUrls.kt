package com.garraria.image

/**
 * Urls of images sized for their place on screen: the image server gets the wanted size in the
 * query (width, and height when the image is cropped to a frame). Urls that are not http(s)
 * (files, resources) are returned unchanged.
 */
object ImageUrls {

    @JvmStatic
    @JvmOverloads
    fun createImageUrl(url: String, settings: ImageQualitySettings? = null): String {
        if (settings == null) return url
        return withQuery(url, "width" to settings.width, "height" to settings.height)
    }

    @JvmStatic
    fun createImageUrl(url: String, width: Int, height: Int, thumbnail: Boolean): String =
        withQuery(url, "width" to width, "height" to height, "thumbnail" to (if (thumbnail) 1 else null))

    private fun withQuery(url: String, vararg params: Pair<String, Int?>): String {
        if (!url.startsWith("http://") && !url.startsWith("https://")) return url
        val query = params.filter { it.second != null }.joinToString("&") { "${it.first}=${it.second}" }
        if (query.isEmpty()) return url
        // The query goes before any #fragment.
        val hash = url.indexOf('#')
        val base = if (hash >= 0) url.substring(0, hash) else url
        val fragment = if (hash >= 0) url.substring(hash) else ""
        return base + (if (base.contains('?')) "&" else "?") + query + fragment
    }
}

fun createImageUrl(url: String, settings: ImageQualitySettings? = null): String = ImageUrls.createImageUrl(url, settings)

@JvmName("createImageUrlOf")
fun String.createImageUrl(settings: ImageQualitySettings? = null): String = ImageUrls.createImageUrl(this, settings)
