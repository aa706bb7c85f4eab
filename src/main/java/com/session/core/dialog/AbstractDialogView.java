package com.session.core.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.session.core.activity.SystemBarColorsManager;
import com.garraria.AnimationUtils;
import com.garraria.Dimens;
import com.garraria.EventsUtils;

import java.util.ArrayList;

/**
 * A view shown as a dialog: it gets its own window over the activity, dimmed around it and
 * centred, getDialogWidth() wide and getDialogHeight() high. Tapping outside it or pressing back
 * closes it when isCancelable(). While shown it gets the app's events (handle).
 */
public abstract class AbstractDialogView extends EventsUtils.BindedRelativeLayout {

    /** Told once the dialog has closed. */
    public interface ICloseCallback {
        void onClose();
    }

    /** The window of a shown dialog view. */
    public static class Dialog extends android.app.Dialog {
        /** The dialog views shown, oldest first. */
        public static final ArrayList<AbstractDialogView> AllUI = new ArrayList<>();
        /** The root views of the dialog windows shown, oldest first. */
        public static final ArrayList<View> AllWindows = new ArrayList<>();

        private final AbstractDialogView view;
        private final FrameLayout root;
        private final SystemBarColorsManager systemBarColorsManager;

        Dialog(AbstractDialogView view) {
            super(view.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            this.view = view;
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            systemBarColorsManager = new SystemBarColorsManager(window);
            root = new FrameLayout(view.getContext());
            root.setBackgroundColor(0x80000000);
            root.setOnClickListener(v -> {
                if (view.isCancelable()) view.hide();
            });
            // taps on the dialog itself do not reach the dimmed background
            view.setClickable(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getDialogWidth(), view.getDialogHeight());
            lp.gravity = Gravity.CENTER;
            lp.topMargin = Dimens.d20;
            lp.bottomMargin = Dimens.d20;
            root.addView(view, lp);
            setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setCancelable(false);
            setOnDismissListener(d -> view.onDialogClosed(this));
        }

        public AbstractDialogView getView() {
            return view;
        }

        public SystemBarColorsManager getSystemBarColorsManager() {
            return systemBarColorsManager;
        }

        @Override
        public void onBackPressed() {
            if (view.lockBack) return;
            if (view.isCancelable()) view.hide();
        }

        @Override
        public void show() {
            super.show();
            AllUI.add(view);
            AllWindows.add(root);
        }
    }

    private Dialog dialog;
    private ICloseCallback closeCallback;
    private boolean hasAnimation = true;
    private boolean lockBack = false;

    public AbstractDialogView(Context context) {
        super(context);
    }

    /** The window while the dialog is shown, else null. */
    public Dialog getDialog() {
        return dialog;
    }

    public void show() {
        if (dialog != null) return;
        dialog = new Dialog(this);
        checkParentBarStyle();
        dialog.show();
        if (hasAnimation) AnimationUtils.fadein(this, 250);
    }

    /** Closes the dialog; the close callback is told. */
    public void hide() {
        if (dialog != null) dialog.dismiss();
    }

    private void onDialogClosed(Dialog closed) {
        Dialog.AllUI.remove(this);
        Dialog.AllWindows.remove(closed.root);
        closed.root.removeView(this);
        if (dialog == closed) dialog = null;
        if (closeCallback != null) closeCallback.onClose();
    }

    public AbstractDialogView setCloseCallback(ICloseCallback callback) {
        this.closeCallback = callback;
        return this;
    }

    /** Whether a tap outside and back close the dialog. */
    public boolean isCancelable() {
        return true;
    }

    /** While locked, back does nothing. */
    public void setLockBack(boolean lock) {
        this.lockBack = lock;
    }

    public boolean isLockBack() {
        return lockBack;
    }

    public void setHasAnimation(boolean hasAnimation) {
        this.hasAnimation = hasAnimation;
    }

    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Colours of the status and navigation bars while the dialog is shown. */
    public void setupStatusBar(boolean darkStatusBar, boolean darkNavigationBar) {
        if (dialog != null) dialog.getSystemBarColorsManager().setupStatusBar(darkStatusBar, darkNavigationBar);
    }

    private void checkParentBarStyle() {
        ProgressDialogViewKtKt.checkParentBarStyle(this);
    }

    /** Saves the dialog's state when the activity is recreated. */
    public void createBundle(Bundle outBundle) {
    }

    /** Restores the state saved by createBundle. */
    public void setBundle(Bundle savedInstanceState) {
    }

    @Override
    public void handle(Integer id, Object data) {
    }
}
