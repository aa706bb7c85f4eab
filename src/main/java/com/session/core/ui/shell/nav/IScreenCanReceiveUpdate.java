package com.session.core.ui.shell.nav;

import com.garraria.updater.DataResultDynamic;

public interface IScreenCanReceiveUpdate {

    /**
     * An update pushed for this screen's url (socket or push), with the pushed data.
     */
    void onReceiveUpdate(DataResultDynamic data);
}
