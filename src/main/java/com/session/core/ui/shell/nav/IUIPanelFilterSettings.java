package com.session.core.ui.shell.nav;

import com.garraria.updater.DataResultDynamic;

/**
 * A panel with filter settings, shown under the search bar.
 */
public interface IUIPanelFilterSettings {

    void setupFilterData(DataResultDynamic data);
}
