/*
 * Lists three crop modes: Fit, Crop and FitHorizontal.
 */
package com.session.core.utils

enum class CropType {
    Fit,
    Crop,
    FitHorizontal
}
