/*
 * Contract for a navigation shell that adds or resets content views, handles back requests, and
 * exposes its context, root manager, current view and view stack.
 */
package com.session.core.ui.shell.nav;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public interface INavShell {

    void addContent(View view);

    void resetContent(View view);

    void requestBack(boolean argument);

    Context getContext();


    void run(String message);

    INavShellRootManager getNavRootManager();

    View getCurrentView();

    ArrayList<View> getStack();

    int getStackSize();
}
