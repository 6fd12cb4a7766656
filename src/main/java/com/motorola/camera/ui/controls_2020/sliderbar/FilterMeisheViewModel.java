/*
 * Holds the filter list and the selected filter position as LiveData, and reloads the effect list
 * when the display rotation changes. A real change clears the effects, posts the list read under
 * the MeisheEffects class lock, and sets a flag that asks for every thumbnail to be redrawn. Calls
 * that repeat the stored rotation do nothing, and that includes 0, the starting value.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.motorola.camera.meishe.MeisheEffects;
import com.motorola.camera.shared.OrientationEvent;

import java.util.LinkedList;

public final class FilterMeisheViewModel extends ViewModel implements OrientationEvent.OnRotationChangeListener {
    public int displayRotation;
    public final MutableLiveData filterLiveData = new MutableLiveData();
    public final MutableLiveData selectedFilter = new MutableLiveData(-1);
    public boolean shouldUpdateAllThumbnails;
    public boolean shouldUpdateThumbnails;

    @Override // com.motorola.camera.shared.OrientationEvent.OnRotationChangeListener
    public final void onRotationChanged(int rotation, int displayRotation) {
        if (displayRotation != this.displayRotation) {
            this.displayRotation = displayRotation;
            MeisheEffects.clearEffects();
            MutableLiveData mutableLiveData = this.filterLiveData;
            LinkedList effects;
            synchronized (MeisheEffects.class) {
                effects = MeisheEffects.mEffects;
            }
            mutableLiveData.postValue(effects);
            this.shouldUpdateAllThumbnails = true;
        }
    }
}
