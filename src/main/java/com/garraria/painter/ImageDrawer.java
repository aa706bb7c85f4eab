/*
 * Draws one bitmap into the padded bounds of a drawer hosted by a parent view, and accepts bitmaps
 * through the ImageTarget callbacks. Set stores the bitmap with its full source rect and asks the
 * parent to redraw. The first draw afterwards computes the destination rect through
 * ImageUtils.DrawImageAndRect and caches it in rectForDawing, and later draws reuse it through
 * ImageUtils.DrawImage. Clear, Set and setPadding release and null that cache so the next draw
 * computes it again.
 */
package com.garraria.painter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.garraria.ImageUtils;
import com.garraria.ui.ImageTarget;

import org.jetbrains.annotations.Nullable;

public class ImageDrawer extends BaseDrawer implements ImageTarget {

    protected Bitmap bitmap;
    protected Rect rectSrc;
    protected Boolean is_crop= Boolean.TRUE;

    protected Rect rectImg= new Rect();
    /**
     * Null means the destination rect has not been computed for the current bitmap, padding and
     * crop mode.
     */
    protected Rect rectForDawing = null;
    protected boolean isFilterBitmap = true;
    protected Boolean isXferModeSrc = Boolean.FALSE;
    Object tag;

    public ImageDrawer(View parent){
       super(parent);
    }

    @Override
    public void Clear(){
        bitmap = null;
        ImageUtils.release(rectForDawing);
        rectForDawing = null;
        setTag("");
        parent.invalidate();
    }

    @Override
    public void Set(Bitmap bitmap, boolean isCrop)
    {
        // Passing the bitmap already held returns early, so a different isCrop is ignored and the
        // cache is kept.
        if(bitmap==this.bitmap) return;

        this.bitmap = bitmap;
        // The bitmap must be non-null, since its size is read here.
        this.rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        this.setTag("");

        ImageUtils.release(rectForDawing);
        this.rectForDawing = null;

        is_crop = isCrop;

        // invalidate directly on the UI thread, otherwise post it
        if (Looper.getMainLooper() == Looper.myLooper())
            this.parent.invalidate();
        else
            this.parent.postInvalidate();
    }

    @Override
    public void onAnimate() {
    }

    @Override
    public void onAsyncSet(Bitmap bitmap) {}

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(isVisible ) {
            if (bitmap != null ) {
                // the drawing rect is computed once and reused until it is reset
                if(rectForDawing==null){
                    RectF rect = this.getBound();
                    // The cast truncates only the bound before the padding is added, e.g. left
                    // 10.7 with padLeft 4 gives 14.
                    rectImg.left= (int) rect.left + padLeft;
                    rectImg.right= (int) rect.right - padRight;
                    rectImg.top= (int) rect.top + padTop;
                    rectImg.bottom= (int) rect.bottom - padBottom;
                    rectForDawing = ImageUtils.DrawImageAndRect(canvas, bitmap, rectImg, is_crop, isFilterBitmap, alpha, isXferModeSrc) ;

                }else
                    ImageUtils.DrawImage(canvas, bitmap, rectImg,rectForDawing , rectSrc, isFilterBitmap, alpha, isXferModeSrc) ;
            }
        }
    }
    public Bitmap getBitmap (){
        return bitmap;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    @Override
    @Nullable
    public Integer getContainerWidth() {
        return null;
    }

    @Override
    public Context getContext() {
        return parent.getContext();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The cache is dropped because new padding changes the destination rect.
        ImageUtils.release(rectForDawing);
        rectForDawing = null;
        super.setPadding(left, top, right, bottom);
    }
    @Override
    public void setTag(Object tag) {
        this.tag =tag;
    }

    @Override
    public Object getTag() {
        return this.tag;
    }
}
