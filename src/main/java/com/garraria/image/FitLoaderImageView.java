/*
 * An image view that scales its picture to fit centred and serves as both an image target and a
 * bitmap source: Clear and Set put a bitmap straight into the view, the async and animation
 * callbacks do nothing, and findBitmap reads back the bitmap of whatever drawable is showing.
 */
package com.garraria.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.garraria.ui.ImageTarget;

import org.jetbrains.annotations.Nullable;

public class FitLoaderImageView extends AppCompatImageView implements ImageTarget, BitmapProvider {

    public FitLoaderImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void Clear() {
        setImageBitmap(null);
    }

    @Override
    public void Set(@Nullable Bitmap bitmap, boolean cached) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onAsyncSet(Bitmap bitmap) {
    }

    @Override
    public void onAnimate() {
    }

    @Nullable
    @Override
    public Bitmap findBitmap() {
        try {
            // A drawable that is absent or is not a BitmapDrawable throws here, and the catch
            // turns that into null.
            return ((BitmapDrawable) getDrawable()).getBitmap();
        } catch (Exception ignore) {
            return null;
        }
    }

    @Nullable
    @Override
    public Integer getContainerWidth() {
        return null;
    }

}
