/*
 * Turns control-panel open and close events into hollow resizes for FrontDisplayFlash. classId 0
 * handles the panel opening and any other value handles it closing. Both record the panel state,
 * but resize only when no capture is running and the main-screen layout is in use.
 */
package com.motorola.camera.ui.widgets.gl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FrontDisplayFlashCallback implements Function0 {

    private final int classId;
    private final FrontDisplayFlash owner;

    public FrontDisplayFlashCallback(FrontDisplayFlash flash, int classId) {
        this.classId = classId;
        this.owner = flash;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.classId) {
            case 0: {
                FrontDisplayFlash flash = this.owner;
                // The panel flag is updated even when the resize is skipped, so a later
                // defaultDisplayFlash still applies the current panel state.
                if (!flash.mIsCapturing
                        && !flash.nonMainScreenMode(
                            ((SurfaceTextureRenderer) flash.mRenderer).getLayoutManager()
                        )
                ) {
                    flash.calculateHollowSize(true);
                }
                flash.mIsControlPanelOpened = true;
                return unit;
            }
        }
        // Reached for every classId other than 0.
        FrontDisplayFlash flash = this.owner;
        if (!flash.mIsCapturing
                && !flash.nonMainScreenMode(((SurfaceTextureRenderer) flash.mRenderer).getLayoutManager())
        ) {
            flash.calculateHollowSize(false);
        }
        flash.mIsControlPanelOpened = false;
        return unit;
    }
}
