/*
 * Mutable global placeholder defaults: a bitmap, null at start, a padding fraction and a color.
 */
package com.garraria.image;

import android.graphics.Bitmap;

public class PlaceholderDefaults {
    public static Bitmap PLACEHOLDER = null;
    public static float PLACEHOLDER_PADDING_PERCENT = 0.33f;
    public static Integer COLOR_PLACEHOLDER = 0xFFFFFF;
}
