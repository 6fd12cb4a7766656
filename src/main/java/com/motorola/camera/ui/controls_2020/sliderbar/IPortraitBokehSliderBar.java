/*
 * Marker interface with no members, so it adds no behaviour to implementers.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

public interface IPortraitBokehSliderBar {
}
