package com.session.core.utils

/**
 * A parent of the view that started a pick takes the picked file's path itself.
 */
interface IPhotoPickedCallback {
    fun setUri(path: String, senderId: Int?)
}
