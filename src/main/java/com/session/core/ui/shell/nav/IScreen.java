package com.session.core.ui.shell.nav;

import com.session.core.components.IComponentScreen;
import com.session.core.ui.shell.DataShellIcon;

import java.util.ArrayList;
import java.util.List;

/**
 * A view the navigation shell can show: its title and icons go to the top bar, and its components
 * take part in the shell's events.
 */
public interface IScreen {

    CharSequence getTitle();

    ArrayList<DataShellIcon> getIcons();

    List<IComponentScreen> getComponents();

    void addComponent(IComponentScreen component);

    boolean hasBackButton();
}
