package com.session.core.ui.shell.nav;

/**
 * A screen opened by an in-app url. The url identifies it in the stack, the caches and the tabs.
 */
public interface IScreenGetUrl extends IScreen {

    String getInAppUrl();

    /**
     * False for screens that cannot be opened again from their url alone.
     */
    boolean canNavigateToInAppUrl();

    String getInAppName();

    String getInAppContent();
}
