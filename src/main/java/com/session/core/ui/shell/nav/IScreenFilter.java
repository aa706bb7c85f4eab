package com.session.core.ui.shell.nav;

/**
 * A screen whose content can be filtered from the shell's search bar.
 */
public interface IScreenFilter {

    /**
     * The text typed in the search bar; null when the search is closed.
     */
    void setFilter(String query);

    /**
     * Hint of the search field; null gives the default hint.
     */
    CharSequence getPlaceholder();

    /**
     * Implemented by the screen's View.
     */
    Object getTag(int key);
}
