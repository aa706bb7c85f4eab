/*
 * Draws a round check box from one progress value between 0 and 1. setChecked moves progress to 1
 * or 0, either at once or through a 150 ms animator. onDraw blends each unchecked/checked colour
 * pair by progress. The fill, the outline and the check mark are drawn on every pass, so in the
 * unchecked state they show only as far as their unchecked colours are opaque. Each colour or
 * width setter redraws right away.
 */
package com.session.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.garraria.Dimens;

/**
 * A round check box drawn in code: a filled circle with a stroke and a check mark, each with its
 * own colour for the checked and the unchecked state. Changing state may animate.
 */
public class UICheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private int checkedLineC = 0xFFFFFFFF;
    private int checkedStrokeC = 0xFF613BFE;
    private int checkedFillC = 0xFF613BFE;
    private int uncheckedLineC = 0;
    private int uncheckedStrokeC = 0xFFCCCCCC;
    private int uncheckedFillC = 0;
    private float strokeWidth = Dimens.f1;

    private boolean checked = false;
    /** 1 when fully checked, 0 when unchecked; in between while animating. */
    private float progress = 0f;
    private ValueAnimator animator;

    public UICheckBox(Context context) {
        super(context);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        // Cancelling the running animator first keeps an older animation from writing progress
        // after the new state is set.
        if (animator != null) animator.cancel();
        float target = checked ? 1f : 0f;
        // A view that is not attached jumps straight to the target.
        if (animate && isAttachedToWindow()) {
            // Starting from the current progress lets a reversal mid-animation carry on from the
            // present colours, for example from 0.4 back to 0.
            animator = ValueAnimator.ofFloat(progress, target);
            animator.setDuration(150);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = target;
            invalidate();
        }
    }

    public int getCheckedLineC() { return checkedLineC; }
    public void setCheckedLineC(int color) { checkedLineC = color; invalidate(); }
    public int getCheckedStrokeC() { return checkedStrokeC; }
    public void setCheckedStrokeC(int color) { checkedStrokeC = color; invalidate(); }
    public int getCheckedFillC() { return checkedFillC; }
    public void setCheckedFillC(int color) { checkedFillC = color; invalidate(); }
    public int getUncheckedLineC() { return uncheckedLineC; }
    public void setUncheckedLineC(int color) { uncheckedLineC = color; invalidate(); }
    public int getUncheckedStrokeC() { return uncheckedStrokeC; }
    public void setUncheckedStrokeC(int color) { uncheckedStrokeC = color; invalidate(); }
    public int getUncheckedFillC() { return uncheckedFillC; }
    public void setUncheckedFillC(int color) { uncheckedFillC = color; invalidate(); }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float width) { strokeWidth = width; invalidate(); }

    private static int mix(int from, int to, float k) {
        // Each ARGB channel is interpolated linearly and truncated; for example, alpha 0x00 to
        // 0xFF at k = 0.5 gives 127.
        int a = (int) (((from >>> 24) & 0xFF) * (1 - k) + ((to >>> 24) & 0xFF) * k);
        int r = (int) (((from >> 16) & 0xFF) * (1 - k) + ((to >> 16) & 0xFF) * k);
        int g = (int) (((from >> 8) & 0xFF) * (1 - k) + ((to >> 8) & 0xFF) * k);
        int b = (int) ((from & 0xFF) * (1 - k) + (to & 0xFF) * k);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller side sets the size, so the circle fits in a view that is not square.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the outline, which is centred on the radius, inside
        // the view.
        float radius = size / 2f - strokeWidth;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mix(uncheckedFillC, checkedFillC, progress));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(mix(uncheckedStrokeC, checkedStrokeC, progress));
        canvas.drawCircle(cx, cy, radius, paint);

        // The check mark, from the left arm to the right one.
        paint.setStrokeWidth(Math.max(strokeWidth, size / 12f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(mix(uncheckedLineC, checkedLineC, progress));
        path.reset();
        // The points are fractions of the radius, so the mark scales with the view: left end,
        // bottom vertex, then upper right end.
        path.moveTo(cx - radius * 0.45f, cy);
        path.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        path.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
        canvas.drawPath(path, paint);
    }
}
