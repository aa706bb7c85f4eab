package com.garraria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import org.jetbrains.annotations.Nullable;

/**
 * Something an image loader can show a bitmap in.
 */
public interface ImageTarget {

    void Clear();

    /**
     * crop: true fills the target (cutting the overflow), false fits the whole bitmap in it.
     */
    void Set(Bitmap bitmap, boolean crop);

    /**
     * Called when a loaded bitmap has been set.
     */
    void onAnimate();

    /**
     * Called off the main thread with the decoded bitmap, before Set.
     */
    void onAsyncSet(Bitmap bitmap);

    void setTag(Object tag);

    Object getTag();

    Context getContext();

    void setOnClickListener(View.OnClickListener l);

    /**
     * Width of the place the image is shown in, or null when unknown.
     */
    @Nullable
    default Integer getContainerWidth() {
        return null;
    }
}
