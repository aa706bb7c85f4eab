package com.session.core.ui.shell.nav;

public interface IScreenTopbarBackgroundOffset {

    /**
     * Extra height, below the top bar, painted in the top bar colour.
     */
    default int getTopbarBackgroundOffset() {
        return 0;
    }
}
