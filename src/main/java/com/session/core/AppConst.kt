/*
 * Holds the shared colours as ARGB ints, a font file name and sizes taken from Dimens. Every field
 * except the last three is a val; those three are vars that can be changed while the app runs.
 */
package com.session.core

import com.garraria.Dimens

/**
 * Shared sizes and colours of the app's UI.
 */
object AppConst {
    /**
     * toInt keeps the bits of the Long literal, so a fully opaque colour becomes a negative Int.
     */
    @JvmField val ColorButton = 0xFF613BFE.toInt()
    @JvmField val ColorRed = 0xFFFF3B30.toInt()
    @JvmField val ColorBusinessGradient1 = 0xFF613BFE.toInt()
    @JvmField val ColorBusinessGradient2 = 0xFF9266E4.toInt()
    @JvmField val ColorNewGradient1 = 0xFF7B4BFF.toInt()
    @JvmField val ColorNewGradient2 = 0xFFB36BF2.toInt()

    @JvmField val FontRobotoMedium = "Roboto-Medium.ttf"

    @JvmField val Padding1 = Dimens.d16
    @JvmField val GridPadding1 = Dimens.d8
    @JvmField val GridPadding2 = Dimens.d4
    @JvmField val HeightEditor = Dimens.d50
    @JvmField val HeightSpinner = Dimens.d40
    @JvmField val HeightButton = Dimens.d50
    @JvmField val HeightLinearSpace = Dimens.d10
    @JvmField val HeightItemCountry = Dimens.d50
    @JvmField val SizeRoundDialog = Dimens.d12
    @JvmField val MarginProfileContent = Dimens.d16
    @JvmField val OffsetProfileContent = Dimens.d40
    @JvmField val ElevationProfileContent = Dimens.d4

    /** Set at start from the screen's aspect (see BaseApp.onAsyncPreloadSecond). */
    @JvmField var isLowAspect = false
    /**
     * These two profile sizes are vars, so their values can change after startup.
     */
    @JvmField var HeightProfileImageFrame = Dimens.d190
    @JvmField var SizeProfileImage = Dimens.d130
}

