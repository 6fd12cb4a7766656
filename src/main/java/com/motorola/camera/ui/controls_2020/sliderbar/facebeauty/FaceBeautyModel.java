/*
 * Holds one face beauty feature: its key, its state, a raw value with its data range, a display
 * range, and icon and label resource ids. toDisplay maps the value from the data range onto the
 * display range. When canParse is set, the constructor keeps that mapped value as default_. equals
 * and hashCode use every constructor field, and default_ is left out of them as well as out of
 * toString.
 */
package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class FaceBeautyModel {
    public int dataMax;
    public int dataMin;
    public final int displayMax;
    public final int displayMin;
    public final int image;
    public final String key;
    /**
     * 1-based; the constructor rejects 0.
     */
    public int state;
    public final int text;
    public final boolean canParse;
    /**
     * Raw value in data-range units. It is mutable, so equality and hash change when it changes.
     */
    public int value;
    /**
     * Display-scale value captured at construction when canParse is true; otherwise it stays 0.
     */
    public int default_;

    public FaceBeautyModel(String key, int state, int value, int dataMin, int dataMax, int displayMin, int displayMax, int image, int text, boolean canParse) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A state of 0 is rejected with a NullPointerException named state.
        if (state == 0) {
            throw new NullPointerException("state");
        }
        this.key = key;
        this.state = state;
        this.value = value;
        this.dataMin = dataMin;
        this.dataMax = dataMax;
        this.displayMin = displayMin;
        this.displayMax = displayMax;
        this.image = image;
        this.text = text;
        this.canParse = canParse;
        if (canParse) {
            // Runs after value and both ranges are assigned, because toDisplay reads them.
            this.default_ = toDisplay();
        }
    }

    public final int toDisplay() {
        // Equal display bounds give 0. Otherwise, for data 0..100, display 0..10 and value 45, the
        // result is 10 * 45 / 100 + 0 = 4.5, which rounds to 5.
        if (this.displayMax - this.displayMin == 0) {
            return 0;
        }
        // maps value from the data range onto the display range
        return MathKt.roundToInt(((((float) (this.displayMax - this.displayMin)) * 1.0f * ((float) (this.value - this.dataMin))) / ((float) (this.dataMax - this.dataMin))) + ((float) this.displayMin));
    }

    public String toString() {
        int i = this.state;
        return "FaceBeautyModel(key=" + this.key + ", state=" + i + ", value=" + this.value + ", dataMin=" + this.dataMin + ", dataMax=" + this.dataMax + ", displayMin=" + this.displayMin + ", displayMax=" + this.displayMax + ", image=" + this.image + ", text=" + this.text + ", canParse=" + this.canParse + ")";
    }

    public int hashCode() {
        // Multiplies by 31 over the same fields that equals compares, starting from state - 1.
        int result = ((this.state - 1) + this.key.hashCode() * 31) * 31;
        result = (this.value + result) * 31;
        result = (this.dataMin + result) * 31;
        result = (this.dataMax + result) * 31;
        result = (this.displayMin + result) * 31;
        result = (this.displayMax + result) * 31;
        result = (this.image + result) * 31;
        result = (this.text + result) * 31;
        return result + (this.canParse ? 1 : 0);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FaceBeautyModel)) {
            return false;
        }
        FaceBeautyModel faceBeautyModel = (FaceBeautyModel) obj;
        return Intrinsics.areEqual(this.key, faceBeautyModel.key) && this.state == faceBeautyModel.state && this.value == faceBeautyModel.value && this.dataMin == faceBeautyModel.dataMin && this.dataMax == faceBeautyModel.dataMax && this.displayMin == faceBeautyModel.displayMin && this.displayMax == faceBeautyModel.displayMax && this.image == faceBeautyModel.image && this.text == faceBeautyModel.text && this.canParse == faceBeautyModel.canParse;
    }
}
