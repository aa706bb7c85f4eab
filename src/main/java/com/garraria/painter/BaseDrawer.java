package com.garraria.painter;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws over its parent view's area, less its padding.
 */
public class BaseDrawer {

    protected final View parent;
    private final RectF bound = new RectF();
    protected boolean isVisible = true;
    protected int alpha = 255;
    protected int padLeft;
    protected int padTop;
    protected int padRight;
    protected int padBottom;

    public BaseDrawer(View parent) {
        this.parent = parent;
    }

    public void draw(Canvas canvas) {
    }

    public RectF getBound() {
        bound.set(0, 0, parent.getWidth(), parent.getHeight());
        return bound;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        parent.invalidate();
    }

    /**
     * A drawer has no touch area of its own: a click on the parent is a click on it.
     */
    public void setOnClickListener(View.OnClickListener l) {
        parent.setOnClickListener(l);
    }
}
