package com.session.core.ui.shell.nav;

public interface IScreenFilterAction {

    /**
     * The search action of the keyboard was pressed with this query.
     */
    void onFilterAction(String query);
}
