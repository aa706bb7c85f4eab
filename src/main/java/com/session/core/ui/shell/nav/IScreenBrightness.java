package com.session.core.ui.shell.nav;

/**
 * Window brightness (0..1) wanted while the screen is shown; null keeps the system brightness.
 */
public interface IScreenBrightness {

    Float getScreenBrightness();
}
