package com.session.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.session.core.AppConst;
import com.session.core.ui.UIEditor;
import com.garraria.AppResources;
import com.garraria.Dimens;
import com.garraria.recycle.UIArrayRecycle;
import com.garraria.shorts.LPR;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DialogArrayList extends AbstractTitleDialogView {

    UIEditor editSearch;
    RelativeLayout frame;
    UIArrayRecycle listView;
    int listHeight;

    /**
     * Walks up the parent chain and returns the nearest enclosing DialogArrayList, or null if
     * there is none.
     */
    public static DialogArrayList Search(View sender) {
        ViewParent parent = sender.getParent();
        if (parent != null) {
            if (parent instanceof DialogArrayList) return (DialogArrayList) parent;
            else if (parent instanceof View) return DialogArrayList.Search((View) parent);
        }
        return null;
    }

    public DialogArrayList(Context context) {
        super(context);
    }

    /**
     * setData runs before show(), as setData requires.
     */
    public static DialogArrayList Show(Context context, CharSequence title, List elements, int height) {
        DialogArrayList dlg = new DialogArrayList(context);
        dlg.setTitle(title);
        dlg.setData(elements, height);
        dlg.show();
        return dlg;
    }

    /**
     * Called from the superclass constructor, so frame and listView must stay without field
     * initializers.
     */
    @Override public View getContentView() {
        frame = new RelativeLayout(getContext());
        listView = new UIArrayRecycle(getContext());
        frame.addView(listView, LPR.create().get());
        return frame;
    }

    @Override public void createDialogBundle(Bundle outBundle) {}

    @Override public void setDialogBundle(Bundle savedInstanceState) {}

    @Override public void handle(@NotNull Integer arg, Object params) {
        super.handle(arg, params);
    }

    public UIArrayRecycle getListView() {
        return listView;
    }

    //!!!!! после этого шаг нудно вызвать show
    public void setData(List listData, int listHeight) {
        this.listHeight = listHeight;
        // The list gets a fixed height of listHeight below a small top margin.
        listView.setLayoutParams(LPR.create(listHeight).marginTop(Dimens.d5).get());
        listView.setEnabled(false);
        listView.setAdapter(listData);
    }

    public void setDataFiltered(List listData, int listHeight) {
        this.listHeight = listHeight;
        editSearch = new UIEditor(getContext());
        editSearch.setupAccentColors();
        editSearch.setHintText(AppResources.getStr("search"));
        // The editor cannot take focus during its first 100 ms, so it does not grab focus as the
        // dialog appears.
        editSearch.setFocusable(false);
        editSearch.postDelayed(new Runnable() {
            @Override public void run() {
                editSearch.setFocusable(true);
                editSearch.setFocusableInTouchMode(true);
            }
        }, 100);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(final Editable s) {

            }

            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Blank or whitespace-only input clears the filter and shows every item. Otherwise
                // an item matches when its toString() contains the trimmed text, ignoring case.
                String fnd = s.toString().trim();
                if (fnd.length() == 0) fnd = null;
                if (fnd == null) {
                    listView.setFilter(null);
                } else {
                    final String filter = fnd.toLowerCase();
                    listView.setFilter(new UIArrayRecycle.ItemFilter() {
                        @Override public boolean isFilterOk(final List arr, final Object o) {
                            return o.toString().toLowerCase().contains(filter);
                        }
                    });
                }
            }
        });
        frame.addView(editSearch, LPR.create(AppConst.HeightEditor).margins(Dimens.d16, Dimens.d5, Dimens.d16).get());

        // The top margin equals the editor height, so the list starts under the search field.
        listView.setLayoutParams(LPR.create(listHeight).marginTop(AppConst.HeightEditor).get());
        listView.setEnabled(false);
        listView.setAdapter(listData);
    }

    public void setOnItemClick(UIArrayRecycle.OnItemClickListener listener) {
        listView.setOnItemClick(listener);
    }
}
