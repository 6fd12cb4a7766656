/*
 * Moves the front camera between the wide and ultra-wide zoom segments depending on how many faces
 * the preview shows. facesDetected smooths face counts through a 30-frame history, so the
 * multi-face flag flips only after 30 consistent frames, and each flip calls handleFovSwitch to
 * jump the zoom component. Camera states gate this: switching is allowed only in idle states, a
 * switch asked for outside idle is replayed on entering idle, and the face listener is registered
 * when mode loading ends and removed on mode change or app closing. The orientation at the start
 * of a possible flip is kept so that rotating the phone is not read as faces leaving.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.ArraySet;
import android.util.Log;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.ErrorState;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.Zoom;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.utility.ZoomSegment;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class AutoFovSwitchViewModel extends StateChangeListener implements FaceUiComponent.FaceDetectedCallback {
    public boolean mAllowSwitchState;
    /**
     * Last 30 face counts, written round-robin at mFaceIndex % 30; all zero at start, so it reads
     * as single-face until multi-face frames fill it.
     */
    public final int[] mFaceFilter = new int[30];
    public int mFaceIndex;
    /**
     * While true handleFovSwitch does nothing; cleared when mode loading ends.
     */
    public boolean mForbidAutoSwitch;
    public boolean mLandscape;
    public boolean mMultiFace;
    public int mOrientation;
    public boolean mPendingSwitch;
    public final iTextureManager mTextureManager;
    public ZoomComponent mZoomComponent;
    /**
     * Raw orientation when the current frame first disagreed with mMultiFace; -1 means no such
     * start is recorded.
     */
    public int mStartOrientation = -1;
    /**
     * Shortest angle, 0 to 180, between that start orientation and mOrientation.
     */
    public int mStartRotationDegree = 0;

    public AutoFovSwitchViewModel(TextureManager textureManager) {
        this.mTextureManager = textureManager;
    }

    @Override // com.motorola.camera.ui.widgets.gl.FaceUiComponent.FaceDetectedCallback
    public final void facesDetected(Face[] faces) {
        boolean flag;
        boolean faceAccepted;
        int i = 0;
        // A null array counts as zero faces.
        int length = faces == null ? 0 : faces.length;
        // With several faces, the whole frame is ignored as soon as one face scores under 80 or is
        // narrower or shorter than display width / 3.5; for a display width of 1080 that minimum
        // is (int) 308.57 = 308.
        if (length > 1) {
            flag = false;
            for (Face face : faces) {
                Rect bounds = face.getBounds();
                int score = face.getScore();
                int width = bounds.width();
                int height = bounds.height();
                int minSize = (int) (CameraApp.sInstance.mDisplaySize.x / 3.5f);
                if (score < 80 || width < minSize || height < minSize) {
                    faceAccepted = false;
                } else {
                    faceAccepted = true;
                }
                if (!faceAccepted) {
                    flag = true;
                }
                if (flag) {
                    return;
                }
            }
        }
        // Frames arriving outside idle states never enter the history.
        if (this.mAllowSwitchState) {
            if (length > 1) {
                flag = true;
            } else {
                flag = false;
            }
            // The start orientation is captured once per run of disagreeing frames and reset by
            // any agreeing frame. Example: raw 350 and mOrientation 10 give abs 340, so the start
            // degree is min(340, 20) = 20.
            if (flag != this.mMultiFace) {
                if (this.mStartOrientation == -1) {
                    this.mStartOrientation = OrientationEvent.mLastRawOrientation;
                    int abs = Math.abs(OrientationEvent.mLastRawOrientation - this.mOrientation);
                    this.mStartRotationDegree = abs;
                    this.mStartRotationDegree = Math.min(abs, 360 - abs);
                }
            } else {
                this.mStartOrientation = -1;
            }
            // Ring buffer of the last 30 face counts
            int[] faceFilter = this.mFaceFilter;
            faceFilter[this.mFaceIndex++ % 30] = length;
            int multiFaceCount = 0;
            int filterLength = faceFilter.length;
            while (i < filterLength) {
                if (faceFilter[i] > 1) {
                    multiFaceCount++;
                }
                i++;
            }
            Boolean bool = null;
            // TRUE only when all 30 entries exceed one face, FALSE when none do; mixed histories
            // give null and change nothing.
            if (multiFaceCount == this.mFaceFilter.length) {
                bool = Boolean.TRUE;
            } else if (multiFaceCount == 0) {
                bool = Boolean.FALSE;
            }
            if (bool != null) {
                // Multi to single: if the rotation since the start plus the start degree exceeds
                // 45 and the rotation itself exceeds 5, the lost faces are put down to turning the
                // phone. The history is refilled with 2, so 30 new single-face frames are needed.
                // Example: start degree 30 and rotation 20 give 50 > 45, so multi-face is kept.
                if (this.mMultiFace && !bool.booleanValue()) {
                    int abs2 = Math.abs(OrientationEvent.mLastRawOrientation - this.mStartOrientation);
                    int min = Math.min(abs2, 360 - abs2);
                    if (this.mStartRotationDegree + min > 45 && min > 5) {
                        Arrays.fill(this.mFaceFilter, 2);
                    } else {
                        this.mMultiFace = false;
                        handleFovSwitch();
                    }
                    this.mStartOrientation = -1;
                } else if (!this.mMultiFace && bool.booleanValue()) {
                    this.mMultiFace = true;
                    this.mStartOrientation = -1;
                    handleFovSwitch();
                }
            }
        }
    }

    @Override // com.motorola.camera.fsm.camera.StateChangeListener
    public final Collection getStatesToListenFor() {
        // Idle states gate switching, the mode-switch keys drive listener registration and the
        // closing states unregister it.
        ArraySet arraySet = new ArraySet();
        arraySet.addAll(StateHelper.STATE_KEYS_IDLE);
        arraySet.addAll(Arrays.asList(new StateKey[]{CameraModeSwitch.MODE_CHANGE_KEY, CameraModeSwitch.MODE_SETUP_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY, ErrorState.ERROR_KEY, Zoom.ZOOM_KEY}));
        arraySet.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        return arraySet;
    }

    public final void handleFovSwitch() {
        // When not allowed, only a flag is kept; the segment is chosen from mLandscape and
        // mMultiFace when the switch actually runs. If no zoom component is found, nothing happens
        // and no pending flag is set.
        if (!this.mForbidAutoSwitch && SettingsHelper.isSelfieFovSwitchMode()) {
            if (!this.mAllowSwitchState) {
                this.mPendingSwitch = true;
                return;
            }
            if (this.mZoomComponent == null) {
                this.mZoomComponent = (ZoomComponent) ((TextureManager) this.mTextureManager).getComponent(DrawOrder.ZOOM_INDICATOR);
            }
            ZoomComponent zoomComponent = this.mZoomComponent;
            if (zoomComponent != null) {
                ZoomSegment zoomSegment = ZoomSegment.W;
                // Ultra-wide when landscape or multi-face, otherwise wide.
                if (this.mLandscape || this.mMultiFace) {
                    zoomSegment = ZoomSegment.UW;
                }
                zoomComponent.handleJump(CameraType.FRONT_MAIN, zoomSegment, false);
                zoomComponent.mToggleTexture.onZoomChanged(zoomSegment, 0.0f, true);
                // After a jump, no further switch happens until stateChanged sees an idle state
                // entered again.
                this.mAllowSwitchState = false;
            }
        }
    }

    public final boolean isMultiFace() {
        return this.mMultiFace;
    }

    public final void registerFaceDetectedListener(boolean register) {
        FaceUiComponent faceUiComponent = (FaceUiComponent) ((TextureManager) this.mTextureManager).getComponent(DrawOrder.FACE_DETECT);
        // When the component is missing or its texture is not set up, nothing is registered; the
        // message is logged only in stability debug builds.
        if (faceUiComponent == null || !faceUiComponent.isTexInitialized()) {
            if (Util.STABILITY_DEBUG) {
                Log.e("AutoFovSwitchViewModel", "registerFaceDetectedListener: FaceUiComponent is null or not initialized.");
            }
        } else if (register) {
            // The callback list is changed while holding the component's monitor.
            synchronized (faceUiComponent) {
                faceUiComponent.mFaceDetectedCallbacks.add(this);
            }
        } else {
            synchronized (faceUiComponent) {
                faceUiComponent.mFaceDetectedCallbacks.remove(this);
            }
        }
    }

    @Override // com.motorola.camera.fsm.camera.StateChangeListener
    public final void stateChanged(ChangeEvent changeEvent) {
        // The branches form an else-if chain, so each event is handled by the first branch that
        // matches.
        if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            this.mAllowSwitchState = true;
            if (this.mPendingSwitch) {
                this.mPendingSwitch = false;
                handleFovSwitch();
            }
        } else if (changeEvent.isExiting(StateHelper.STATE_KEYS_IDLE)) {
            this.mAllowSwitchState = false;
        } else if (changeEvent.isExiting(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            Byte b = SettingsHelper.TRUE_BYTE;
            // Registers only when the AUTO_FOV_SWITCH feature value is above zero and the selfie
            // FOV switch setting is on; mForbidAutoSwitch is cleared either way.
            if (((Float) AppFeatures.LazyLoader.INSTANCE.getValue(AppFeatures.Feature.AUTO_FOV_SWITCH, Float.valueOf(0.0f))).floatValue() > 0.0f && SettingsHelper.isSelfieFovSwitchMode()) {
                registerFaceDetectedListener(true);
            }
            this.mForbidAutoSwitch = false;
        } else if (changeEvent.isEntering(CameraModeSwitch.MODE_CHANGE_KEY) || changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            registerFaceDetectedListener(false);
        }
    }
}
