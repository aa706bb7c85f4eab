package com.session.core.ui.shell.nav;

import android.view.View;

/**
 * A screen that shows another screen inside it (a page, a tab).
 */
public interface IScreenHasChild {

    View getScreenChild();
}
