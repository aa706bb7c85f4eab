/*
 * A screen implements this to be told that its own tab was tapped again.
 */
package com.session.core.ui.shell.nav;

public interface IScreenSameTabClick {

    void onSameTabClicked();
}
