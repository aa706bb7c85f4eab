package com.garraria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.garraria.image.ImageLoader;
import com.garraria.image.PlaceholderDefaults;
import com.garraria.image.ResourceBitmapCache;
import com.garraria.shorts.LPR;

/**
 * A view that shows one bitmap inside its padding, cropped to fill it or fitted whole. While it has
 * no bitmap an opaque layout shows the placeholder (PlaceholderDefaults).
 */
public class ImageLayout extends View implements ImageTarget {

    /**
     * When true an image that came from a url (the loader's tag) or a resource id is let go while
     * the view is off the window, and comes back on the next attach.
     */
    public boolean is_clear_on_detach = true;

    protected Bitmap bitmap;
    protected boolean isCrop = true;
    private boolean opaque = true;
    private int resId = 0;
    private boolean releasedOnDetach = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final RectF dst = new RectF();

    public ImageLayout(Context context) {
        super(context);
    }

    @Override
    public void Set(Bitmap bitmap, boolean crop) {
        this.bitmap = bitmap;
        this.releasedOnDetach = false;
        this.resId = 0;
        this.isCrop = crop;
        redraw();
    }

    /**
     * Shows a drawable resource; bitmaps are shared through ResourceBitmapCache, other drawables
     * (vectors) are drawn into a bitmap of their own size.
     */
    public void Set(int resId, boolean crop) {
        Bitmap b = ResourceBitmapCache.get(resId);
        if (b == null) {
            b = renderDrawable(resId);
        }
        Set(b, crop);
        this.resId = resId;
    }

    @Override
    public void Clear() {
        bitmap = null;
        resId = 0;
        setTag(null);
        redraw();
    }

    /**
     * Layout params of this view in its RelativeLayout, to change and commit().
     */
    public LPR getLPR() {
        ViewGroup.LayoutParams current = getLayoutParams();
        RelativeLayout.LayoutParams lp = current instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) current
                : current != null ? new RelativeLayout.LayoutParams(current)
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return new LPR(lp, this);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * false: nothing is drawn while there is no bitmap.
     */
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
        redraw();
    }

    @Override
    public void onAnimate() {
        setAlpha(0.5f);
        animate().alpha(1f).setDuration(300).start();
    }

    @Override
    public void onAsyncSet(Bitmap bitmap) {
    }

    @Override
    public Integer getContainerWidth() {
        return getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) return;

        Bitmap b = bitmap;
        if (b == null || b.isRecycled()) {
            if (opaque) drawPlaceholder(canvas, left, top, right, bottom);
            return;
        }
        float w = right - left;
        float h = bottom - top;
        int bw = b.getWidth();
        int bh = b.getHeight();
        if (isCrop) {
            // The middle part of the bitmap with the view's proportions fills the view.
            float scale = Math.max(w / bw, h / bh);
            int sw = Math.round(w / scale);
            int sh = Math.round(h / scale);
            int sx = (bw - sw) / 2;
            int sy = (bh - sh) / 2;
            src.set(sx, sy, sx + sw, sy + sh);
            dst.set(left, top, right, bottom);
        } else {
            // The whole bitmap, centred, as large as fits.
            float scale = Math.min(w / bw, h / bh);
            float dw = bw * scale;
            float dh = bh * scale;
            src.set(0, 0, bw, bh);
            dst.set(left + (w - dw) / 2, top + (h - dh) / 2, left + (w + dw) / 2, top + (h + dh) / 2);
        }
        canvas.drawBitmap(b, src, dst, paint);
    }

    private void drawPlaceholder(Canvas canvas, int left, int top, int right, int bottom) {
        Integer color = PlaceholderDefaults.COLOR_PLACEHOLDER;
        if (color != null) {
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            canvas.drawColor(0xFF000000 | color);
            canvas.restore();
        }
        Bitmap placeholder = PlaceholderDefaults.PLACEHOLDER;
        if (placeholder != null) {
            float pad = Math.min(right - left, bottom - top) * PlaceholderDefaults.PLACEHOLDER_PADDING_PERCENT;
            float w = right - left - 2 * pad;
            float h = bottom - top - 2 * pad;
            if (w <= 0 || h <= 0) return;
            float scale = Math.min(w / placeholder.getWidth(), h / placeholder.getHeight());
            float dw = placeholder.getWidth() * scale;
            float dh = placeholder.getHeight() * scale;
            src.set(0, 0, placeholder.getWidth(), placeholder.getHeight());
            dst.set(left + (right - left - dw) / 2, top + (bottom - top - dh) / 2, left + (right - left + dw) / 2, top + (bottom - top + dh) / 2);
            canvas.drawBitmap(placeholder, src, dst, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (releasedOnDetach && bitmap == null) {
            releasedOnDetach = false;
            if (resId != 0) {
                Set(resId, isCrop);
            } else if (urlTag() != null) {
                ImageLoader.Load(this, urlTag());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        boolean restorable = resId != 0 || urlTag() != null;
        if (is_clear_on_detach && bitmap != null && restorable) {
            // Only the bitmap goes: the resource id or the url (tag) brings it back on attach.
            bitmap = null;
            releasedOnDetach = true;
        }
    }

    /** The url the image loader is showing here (it keeps it as the tag). */
    private String urlTag() {
        Object tag = getTag();
        return tag instanceof String && ((String) tag).contains("://") ? (String) tag : null;
    }

    private Bitmap renderDrawable(int resId) {
        Drawable d;
        try {
            d = AppCompatResources.getDrawable(getContext(), resId);
        } catch (Exception e) {
            return null;
        }
        if (d == null) return null;
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 1;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 1;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }

    private void redraw() {
        if (Looper.getMainLooper() == Looper.myLooper())
            invalidate();
        else
            postInvalidate();
    }
}
