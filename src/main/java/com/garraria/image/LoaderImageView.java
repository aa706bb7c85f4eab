/*
 * An ImageTarget backed by an AppCompatImageView: Set shows the bitmap center-cropped when its
 * flag is true and fitted otherwise, Clear removes it, and the animation and async hooks do
 * nothing.
 */
package com.garraria.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.garraria.ui.ImageTarget;

import org.jetbrains.annotations.Nullable;

public class LoaderImageView extends AppCompatImageView implements ImageTarget {
    public LoaderImageView(Context context) {
        super(context);
    }

    @Override
    public void Clear() {
        this.setImageBitmap(null);
    }

    @Override
    public void Set(Bitmap bitmap, boolean b) {
        this.setScaleType(b ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        this.setImageBitmap(bitmap);
    }

    @Override
    public void onAnimate() {

    }

    @Override
    public void onAsyncSet(Bitmap bmp) {
    }

    @Nullable
    @Override
    public Integer getContainerWidth() {
        // Returns the current view width, which is 0 before the first layout pass.
        return this.getWidth();
    }
}
