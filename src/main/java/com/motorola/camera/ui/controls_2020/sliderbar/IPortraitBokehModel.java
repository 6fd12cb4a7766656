/*
 * Contract for the bokeh source that the slider bar drives. It reports support and level, takes
 * level changes and face results, and adds the level to shots.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import android.hardware.camera2.params.Face;

import com.motorola.camera.fsm.ChangeEvent;

public interface IPortraitBokehModel {
    int getBokehLevel();

    boolean isPortraitBokehSupported();

    boolean needFaceDetect();

    void onBokehLevelChanged(int level);

    void onBokehLevelStopChanged();

    void onFaceDetected(Face[] faceArr);

    void onSingleShot(ChangeEvent changeEvent);

    void setupPortraitBokeh();
}
