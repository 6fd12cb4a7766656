/*
 * Ties one detection result (a key, its image rectangle, barcode format, source and data) to the
 * time it was created. It also caches the data's action list in layout order. getAllActions builds
 * that list once from mData and reverses it for right-to-left layouts. getPrimaryAction then takes
 * the element at the start of the reading order. isSameTidbit matches two results by key and
 * details text.
 */
package com.motorola.camera.detector.results.tidbit;

import android.graphics.Rect;
import android.os.SystemClock;

import androidx.work.WorkContinuation;

import com.google.zxing.BarcodeFormat;
import com.motorola.camera.CameraApp;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Tidbit implements Serializable {
    public final AlwaysAwareData mAlwaysAwareData;
    public ArrayList<TidbitAction> mActions;
    public BarcodeFormat mBarcodeFormat;
    public BaseTidbitData mData;
    public Rect mImageRect;
    public final long mKey;
    public int mSource;
    public final long mTimestamp;

    /**
     * True only when both keys are equal and both data objects exist with equal details strings. A
     * null first argument gives false.
     */
    public static boolean isSameTidbit(Tidbit tidbit, Tidbit otherTidbit) {
        if (tidbit == null) {
            return false;
        }
        if (tidbit.mKey != otherTidbit.mKey) {
            return false;
        }
        if (tidbit.mData == null || otherTidbit.mData == null || !Objects.equals(tidbit.mData.getDetailsString(), otherTidbit.mData.getDetailsString())) {
            return false;
        }
        return true;
    }

    public final ArrayList<TidbitAction> getAllActions() {
        // Built only on the first call that finds mData set. Later calls return the cached list
        // even if mData or the layout direction changes. With mData null it returns null.
        if (this.mActions == null && this.mData != null) {
            this.mActions = new ArrayList();
            List<TidbitAction> allActions = this.mData.getAllActions();
            if (CameraApp.sInstance.isRtlLayout()) {
                Collections.reverse(allActions);
            }
            if (allActions != null && allActions.size() > 0) {
                this.mActions.addAll(allActions);
            }
        }
        return this.mActions;
    }

    public final TidbitAction getPrimaryAction() {
        int index;
        // An empty action list gives null. Any call after mData is set builds the cache as a side
        // effect.
        if (getAllActions().isEmpty()) {
            return null;
        }
        // Actions are reversed for RTL layouts, so the primary one is last there
        if (CameraApp.sInstance.isRtlLayout()) {
            index = getAllActions().size() - 1;
        } else {
            index = 0;
        }
        return getAllActions().get(index);
    }

    @Override
    public final String toString() {
        return "Tidbit{mKey=" + this.mKey + ", mImageRect=" + this.mImageRect + ", mData=" + this.mData + ", mTimestamp=" + this.mTimestamp + '}';
    }

    public Tidbit(long key) {
        this.mKey = key;
        // elapsedRealtime counts from boot, so the timestamp orders results within one boot and is
        // not a wall-clock time.
        this.mTimestamp = SystemClock.elapsedRealtime();
        this.mAlwaysAwareData = new AlwaysAwareData();
    }
}
