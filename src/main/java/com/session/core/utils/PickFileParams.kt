/*
 * Holds the options for one file pick as mutable properties with defaults (maximum dimension 1200,
 * gallery on, video off), plus optional callbacks that receive a PickFileUtils.DataPickFile, the
 * URL variant also getting a String.
 */
package com.session.core.utils

import android.graphics.Bitmap
import com.garraria.image.CropType

/**
 * As a plain class rather than a data class, it compares by reference and has no copy; every
 * property is a var, so callers can change options after construction.
 */
class PickFileParams(
        var waitMaxDimension:Int = 1200,
        var waitFacing:Boolean = false,
        var checkSubscription:Boolean = false,
        var withVideo:Boolean = false,
        var onlyVideo:Boolean = false,
        var withGallery:Boolean = true,
        var editBitmap:Bitmap? = null,
        var withEditor:Boolean = false,
        var callbackFile:((PickFileUtils.DataPickFile) -> Unit)? = null,
        var callbackUrl:((PickFileUtils.DataPickFile,String) -> Unit)? = null,
        var cropType: CropType? = null,
        var expectedWidth:Int? = null,
        var customSelectorTitles: MutableMap<String,(() -> Unit)>? = null,
        var title:String? = null
)
