package com.session.core.ui.shell.nav;

public interface IScreenOnAddToStack {

    /**
     * Called when another screen covers this one and it goes to the stack.
     */
    void onAddToStack();
}
