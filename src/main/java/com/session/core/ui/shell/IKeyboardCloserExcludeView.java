package com.session.core.ui.shell;

/**
 * A view whose touches do not close the keyboard (see the shell's keyboard closer).
 */
public interface IKeyboardCloserExcludeView {

    boolean isExcluded();
}
