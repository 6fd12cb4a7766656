/*
 * Marker interface with no members, implemented by PagerConnectorAdapter in this package.
 */
package com.motorola.camera.ui.controls_2020.widget.pager;

public interface PagerAdapter {
}
