/*
 * Shows a titled dialog holding a list of text rows; tapping a row reports that row's index to the
 * caller's callback and then hides the dialog. setData wraps each string in a DataItemSelector,
 * gives all of them one shared wrapping callback, sizes the list and passes the items to the list
 * view. Each row is a UIItemSelector that is bound to its item and position through setData(int,
 * item).
 */
package com.session.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.session.core.ui.UIItemPickPhoto;
import com.garraria.Dimens;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;
import com.garraria.updater.ListVisualizer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DialogSelector  extends AbstractTitleDialogView {
    public DialogSelector(Context context) {
        super(context);
    }

    UIArrayRecycle listView;
    @Override
    public View getContentView() {
        RelativeLayout layout = new RelativeLayout(getContext());
        // Created here and used by setData, so setData can only run after the content view exists.
        listView = new UIArrayRecycle(getContext());
        layout.addView(listView, LPR.create().get());
        return layout;
    }

    /**
     * The annotation names UIItemSelector as the row view for this data class.
     */
    @ListVisualizer.ItemView(view = UIItemSelector.class)
    public static class DataItemSelector {
        public DataItemSelector(CharSequence text, ICallback callback) {
            this.text = text;
            this.callback = callback;
        }

        public CharSequence text;
        public ICallback callback;
    }

    public static class UIItemSelector extends UIItemPickPhoto implements ListVisualizer.DataView<DataItemSelector>{
        public UIItemSelector(Context context) {
            super(context);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selection is the row position stored when the row was bound, and it is
                    // passed to the item's callback.
                    data.callback.onSelect(selection);
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Each row is forced to exactly d50 tall, which the list height set in
            // DialogSelector.setData relies on.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Dimens.d50, MeasureSpec.EXACTLY));
        }

        int selection = 0;
        DataItemSelector data;
        @Override
        public void setData(int i, DataItemSelector data) {
            selection = i;
            this.data = data;
            setData(data.text);
        }
    }

    public interface ICallback{
        public void onSelect(int selection);
    }

    ICallback callback;
    public void setData(String title, List<CharSequence> stringList, ICallback callback){
        setTitle(title);
        ArrayList<DataItemSelector> items = new ArrayList<>();
        // One wrapper is shared by all rows: it forwards the row index to the caller's callback
        // and then hides the dialog.
        ICallback onSelect = new ICallback() {
            @Override
            public void onSelect(int selection) {
                callback.onSelect(selection);
                hide();
            }
        };
        for (CharSequence s:stringList) {
            items.add(new DataItemSelector(s, onSelect));
        }

        // list height grows with the item count, up to six rows
        listView.setLayoutParams(LPR.create(Dimens.d50*Math.min(stringList.size(), 6)).get());
        // Heights follow from the fixed d50 row height: 3 strings give 3×d50 and 10 strings give
        // 6×d50, while an empty list gives 0.
        listView.setAdapter(items);
    }

    @Override
    public void createDialogBundle(Bundle bundle) {

    }

    @Override
    public void setDialogBundle(Bundle bundle) {

    }

    @Override
    public void handle(@NotNull Integer id, Object data) {
        super.handle(id, data);
    }

    public UIArrayRecycle getListView() {
        return listView;
    }
}
