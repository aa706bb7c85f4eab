package com.session.core.ui.shell.nav;

public interface IScreenOnResult {

    /**
     * The result passed with the back event that returned to this screen.
     */
    void onResult(Object result);
}
