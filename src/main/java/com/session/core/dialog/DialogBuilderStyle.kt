/*
 * Groups a dialog's layout, two fonts and an optional background; each default builds fresh
 * objects for every style instance.
 */
package com.session.core.dialog

import android.graphics.drawable.Drawable

class DialogBuilderStyle(
    @JvmField var layout: DialogBuilderLayout = DialogBuilderLayout(),
    var font1: DialogBuilderFont = DialogBuilderFont(),
    var font2: DialogBuilderFont = DialogBuilderFont(),
    @JvmField var background:Drawable? = null
)
