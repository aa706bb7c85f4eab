package com.session.core.ui.shell.nav;

public interface IScreenOnKeyBack {

    /**
     * True when the screen handled back itself and the shell must not go back.
     */
    boolean isBlockBack();
}
