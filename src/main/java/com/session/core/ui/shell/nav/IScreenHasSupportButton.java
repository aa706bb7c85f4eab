package com.session.core.ui.shell.nav;

public interface IScreenHasSupportButton {

    /**
     * False hides the support icon; null leaves the shell's choice.
     */
    Boolean hasSupportButton();
}
