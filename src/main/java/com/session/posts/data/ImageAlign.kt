package com.session.posts.data

/**
 * Where an image narrower than the post is placed.
 */
enum class ImageAlign {
    Left,
    Center,
    Right
}
