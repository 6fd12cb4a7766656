/*
 * Tracks which panels and sliders are expanded as bits of one flags int, plus a visibility switch,
 * and every method that touches state is synchronized on the instance. The toString labels map the
 * bits as follows: 1 control panel, 2 face beauty, 4 mode slider, 8 zoom, 16 pro mode, 32 dual
 * capture layout and 64 video portrait.
 */
package com.motorola.camera.ui.controls_2020.sliderbar;

public final class ToggleBarStateHelper {
    public int flags;
    public boolean allowVisible = true;

    public synchronized boolean isFaceBeautySliderState() {
        return (this.flags & 2) == 2;
    }

    /**
     * Has a side effect: when visibility is allowed, bits above 127 are cleared first. It returns
     * true only if visibility is allowed and none of bits 1 to 64 is set.
     */
    public synchronized boolean isOtherViewCollapseState() {
        if (this.allowVisible) {
            this.flags &= 127;
            if (this.flags == 0) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isShowModesSliderState() {
        return (this.flags & 4) == 4;
    }

    public synchronized boolean isShowVideoPortraitSliderState() {
        return (this.flags & 64) == 64;
    }

    public synchronized boolean isZoomSliderSliderState() {
        return (this.flags & 8) == 8;
    }

    public synchronized void resetFlags() {
        this.flags = 0;
    }

    public synchronized void setAllowVisibleState(boolean allowVisible) {
        this.allowVisible = allowVisible;
    }

    public synchronized void setViewExpandState(int flag, boolean expanded) {
        if (expanded) {
            this.flags |= flag;
        } else {
            // flag ^ -1 is the bitwise complement, so only the bits of flag are cleared, e.g.
            // flags 6 with flag 2 leaves 4.
            this.flags &= flag ^ -1;
        }
    }

    public String toString() {
        return "visibleState:" + this.allowVisible + ",Control panel:" + ((this.flags & 1) == 1) + ",FaceBeauty:" + ((this.flags & 2) == 2) + ",Mode Slider:" + ((this.flags & 4) == 4) + ",Zoom Slider:" + ((this.flags & 8) == 8) + ",Pro Mode Slider:" + ((this.flags & 16) == 16) + ",DualCapture Layout Slider:" + ((this.flags & 32) == 32) + "Video Portrait Slider:" + ((this.flags & 64) == 64) + ",";
    }
}
