/*
 * Immutable pairing of a StateChangeListener with an integer id that can be passed wherever a
 * CinemagraphComponent.CinemagraphAdapter is expected. It adds no behaviour of its own.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.StateChangeListener;

/**
 * Adapter holding a class id and the owning listener; the component adds it to mAdapters only
 * while capturing.
 */
public final class CinemagraphCaptureAdapter implements CinemagraphComponent.CinemagraphAdapter {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ StateChangeListener f$0;

    /**
     * The listener comes first and the id second.
     */
    public /* synthetic */ CinemagraphCaptureAdapter(StateChangeListener stateChangeListener, int i) {
        this.$r8$classId = i;
        this.f$0 = stateChangeListener;
    }
}
