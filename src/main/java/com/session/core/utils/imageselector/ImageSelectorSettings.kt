package com.session.core.utils.imageselector

import com.garraria.Dimens
import com.garraria.image.CropType

/**
 * Settings of a UIImageSelector: how many files, in how many columns, the cells' width to height,
 * the picture size and crop, videos, and whether picked files are uploaded at once.
 */
class ImageSelectorSettings {
    var maxItems = 5
    var maxGrid = 3
    var cellAspect = 1.0
    var sideMargins = Dimens.d16
    var maxDimension = 1200
    var cropType: CropType? = null
    var withVideo = false
    var uploadToServer = false

    // Other names of the same settings
    var isWithVideo: Boolean
        get() = withVideo
        @JvmName("setIsWithVideo") set(value) {
            withVideo = value
        }
    var isUploadToServer: Boolean
        get() = uploadToServer
        @JvmName("setIsUploadToServer") set(value) {
            uploadToServer = value
        }
}
