package com.session.core.activity;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Whether the status and navigation bars of a window show light content (dark bars) or dark
 * content (light bars).
 */
public class SystemBarColorsManager {
    private final Window window;
    private boolean darkStatusBar = true;
    private boolean darkNavigationBar = true;

    public SystemBarColorsManager(Window window) {
        this.window = window;
    }

    /**
     * dark: the status bar is dark, so its icons are light; darkNavigation the same for the
     * navigation bar.
     */
    public void setupStatusBar(boolean dark, boolean darkNavigation) {
        darkStatusBar = dark;
        darkNavigationBar = darkNavigation;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dark) flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (darkNavigation) flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            else flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public boolean isDarkStatusBar() {
        return darkStatusBar;
    }

    public boolean isDarkNavigationBar() {
        return darkNavigationBar;
    }
}
