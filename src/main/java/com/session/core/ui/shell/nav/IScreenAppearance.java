package com.session.core.ui.shell.nav;

/**
 * How the shell draws its bars around a screen. A null value leaves the shell's default.
 */
public interface IScreenAppearance {

    Integer getTopBarColor();

    Integer getTopBarForegroundColor();

    Integer getBottomBarColor();

    boolean isDrawScreenRound();

    TopLayout getScreenTopLayout();

    BottomLayout getScreenBottomLayout();

    Integer getShellPanelHeight();

    Integer getTopBarVisibility();
}
