package com.garraria.updater;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garraria.Dimens;
import com.garraria.image.LoaderImageView;

/**
 * Base of a list row view laid out in a RelativeLayout. It keeps the item it shows (getData) and
 * hands it to setData. The demo views are made on first use: an image at the left (id
 * DEMO_IMAGE_ID, which a row may give its own image instead), a text right of it and a value text
 * at the right.
 */
public abstract class BaseViewItem<T> extends RelativeLayout implements ListVisualizer.DataView<T>, ListVisualizer.Changeable<T> {

    public static final int DEMO_IMAGE_ID = 482;

    private T data;
    private TextView textViewDemo;
    private LoaderImageView imageViewDemo;
    private TextView textViewValueDemo;

    public BaseViewItem(Context context) {
        super(context);
    }

    public abstract void setData(T data);

    @Override
    public void setData(int position, T data) {
        this.data = data;
        setData(data);
    }

    /** Shows a change of the item; by default the same as setData. */
    @Override
    public void changeData(T data) {
        this.data = data;
        setData(data);
    }

    /** The item the row shows. */
    public T getData() {
        return data;
    }

    /** Takes the item as the row's own without showing it (the row shows it in its own way). */
    public void setDataSilent(T data) {
        this.data = data;
    }

    /**
     * Called by a row that changed its item from its own input. The list holds that same item,
     * so it already has the change and the row is not shown anew (which would reset the input).
     */
    public void applyChangedData() {
    }

    public LoaderImageView getImageViewDemo() {
        if (imageViewDemo == null) {
            imageViewDemo = new LoaderImageView(getContext());
            imageViewDemo.setId(DEMO_IMAGE_ID);
            LayoutParams lp = new LayoutParams(Dimens.d40, Dimens.d40);
            lp.addRule(CENTER_VERTICAL);
            lp.leftMargin = Dimens.d16;
            addView(imageViewDemo, lp);
        }
        return imageViewDemo;
    }

    public TextView getTextViewDemo() {
        if (textViewDemo == null) {
            textViewDemo = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RIGHT_OF, DEMO_IMAGE_ID);
            lp.addRule(CENTER_VERTICAL);
            lp.leftMargin = Dimens.d16;
            lp.rightMargin = Dimens.d16;
            addView(textViewDemo, lp);
        }
        return textViewDemo;
    }

    public TextView getTextViewValueDemo() {
        if (textViewValueDemo == null) {
            textViewValueDemo = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(CENTER_VERTICAL);
            lp.rightMargin = Dimens.d16;
            addView(textViewValueDemo, lp);
        }
        return textViewValueDemo;
    }
}
