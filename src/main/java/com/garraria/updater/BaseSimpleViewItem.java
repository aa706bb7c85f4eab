package com.garraria.updater;

import android.content.Context;
import android.view.View;

/**
 * Base of a list row view that draws itself (no child views). It keeps the item it shows
 * (getData) and hands it to setData.
 */
public abstract class BaseSimpleViewItem<T> extends View implements ListVisualizer.DataView<T>, ListVisualizer.Changeable<T>,
        ListVisualizer.Actualizable<T> {

    private T data;

    public BaseSimpleViewItem(Context context) {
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

    /** Takes fresh data of the item shown; by default the same as setData. */
    @Override
    public void actualizeData(T data) {
        this.data = data;
        setData(data);
    }

    /** The item the row shows. */
    public T getData() {
        return data;
    }
}
