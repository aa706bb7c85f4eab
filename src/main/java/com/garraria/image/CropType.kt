package com.garraria.image

/**
 * Crop frames offered by the image editor. aspectRatio is width / height; null leaves the frame
 * free.
 */
enum class CropType(val aspectRatio: Float?) {
    RECT(null),
    RECT1x1(1f),
    RECT4x3(4f / 3f),
    RECT9x16(9f / 16f),
    CIRCLE1x1(1f)
}
