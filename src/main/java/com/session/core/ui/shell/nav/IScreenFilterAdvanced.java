package com.session.core.ui.shell.nav;

public interface IScreenFilterAdvanced {

    /**
     * The search bar was shown or hidden.
     */
    void onFilterBarVisible(boolean visible);
}
