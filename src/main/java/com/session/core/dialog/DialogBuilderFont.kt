/*
 * Font settings for dialog text: size, color and typeface file name.
 */
package com.session.core.dialog

import android.graphics.Color

class DialogBuilderFont(
    var size:Int = 16,
    var color:Int = Color.BLACK,
    var typeface:String = "OpenSans-Regular.ttf"
)
