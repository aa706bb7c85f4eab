package com.session.core.components;

import android.view.View;

import com.session.core.ui.UIShell;
import com.session.core.ui.shell.DataShellIcon;
import com.session.core.ui.shell.nav.IScreen;
import com.garraria.EventsUtils;

import java.util.ArrayList;

/**
 * A part of a screen with its own lifecycle (attach, detach, destroy) that gets the screen's
 * events and may add to the shell's title, icons and bar colours. Null values leave the screen's.
 */
public abstract class IComponentScreen implements EventsUtils.EventHandler {

    private IScreen screen;

    public IScreen getScreen() {
        return screen;
    }

    public void setScreen(IScreen screen) {
        this.screen = screen;
    }

    /**
     * Injectable components are told once, when added to a screen.
     */
    public boolean getInjectable() {
        return false;
    }

    public void onInjected() {
    }

    public void onAttachScreen(IScreen screen) {
        this.screen = screen;
    }

    public void onDetachScreen() {
    }

    public void onLayout() {
    }

    public void onKeyboardChanged() {
    }

    public void onDestroy() {
    }

    @Override
    public void handle(Integer event, Object data) {
    }

    /**
     * Whether the keyboard is open in the shell showing the screen.
     */
    public boolean isKeyboardOpen() {
        Object view = screen;
        while (view instanceof View) {
            if (view instanceof UIShell) return ((UIShell) view).isKeyBoardVisible();
            Object parent = ((View) view).getParent();
            view = parent instanceof View ? parent : null;
        }
        return false;
    }

    public CharSequence getTitle() {
        return null;
    }

    public ArrayList<DataShellIcon> getIcons() {
        return null;
    }

    public Integer getTopBarColor() {
        return null;
    }

    public Integer getTopBarForegroundColor() {
        return null;
    }

    public Boolean hasSupportButton() {
        return null;
    }
}
