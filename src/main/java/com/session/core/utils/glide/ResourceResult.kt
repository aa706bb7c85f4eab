package com.session.core.utils.glide

import android.graphics.Bitmap

/** An app resource image decoded at the scale and tint asked for (see ResourceHelper's options). */
class ResourceResult(val bitmap: Bitmap)
