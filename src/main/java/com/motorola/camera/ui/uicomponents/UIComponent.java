/*
 * Lifecycle, configuration and orientation callbacks that each camera UI component implements.
 */
package com.motorola.camera.ui.uicomponents;

public interface UIComponent {
    void init();
    void attach();
    void hasFocus();
    void pause();
    void resume();
    void start();
    void onConfigurationChanged(boolean changed);
    void rotate(int orientation);
}
