package com.session.core.ui.shell.nav;

/**
 * Marks a screen that keeps its height when the keyboard opens.
 */
public interface IScreenNoResizeWithKeyboard {
}
