/*
 * Shows wrapped text without the weight of a TextView. set stores the text and paint, drops the
 * cached StaticLayout and asks for a new measure and redraw. onMeasure picks the width from the
 * spec and the text's single-line width, then builds the layout for that width. onDraw draws that
 * cached layout inside the padding. Until the next measure after set, nothing is drawn.
 */
package com.garraria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garraria.shorts.LPR;

/**
 * A light text view: draws its text with the given paint, wrapped to the width it gets.
 */
public class TextLayout extends View {

    private CharSequence text = "";
    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;

    public TextLayout(Context context) {
        super(context);
    }

    public void set(CharSequence text, Paint paint) {
        this.text = text != null ? text : "";
        // StaticLayout needs a TextPaint, so a plain Paint is copied into one.
        this.paint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);
        // Dropping the layout makes onMeasure rebuild it even when the width stays the same, so
        // new text is laid out.
        layout = null;
        requestLayout();
        invalidate();
    }

    /**
     * Layout params of this view in its RelativeLayout, to change and commit().
     */
    public LPR getLPR() {
        ViewGroup.LayoutParams current = getLayoutParams();
        // Params of another kind are converted. A view without params gets wrap_content in both
        // directions.
        RelativeLayout.LayoutParams lp = current instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) current
                : current != null ? new RelativeLayout.LayoutParams(current)
                : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return new LPR(lp, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int desired = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + padH;
        // With AT_MOST 200 and padding 20: a desired width of 170 gives 170, and 250 gives 200, so
        // the text wraps at 180.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : widthMode == MeasureSpec.AT_MOST ? Math.min(desired, widthSize) : desired;
        // Padding wider than the width would give a negative text width, which StaticLayout cannot
        // take.
        int textWidth = Math.max(0, width - padH);
        if (layout == null || layout.getWidth() != textWidth) {
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth).build();
        }
        int height = layout.getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) return;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        layout.draw(canvas);
        canvas.restore();
    }
}
