package com.motorola.camera.ui.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;

import com.motorola.camera.fsm.camera.Constants$SwitchCase;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.ui.widgets.gl.textures.ModeMenuTexture;

/**
 * Drag handler for mode scrolling; releasing a drag is turned into a BACK_KEY trigger.
 */
public final class ModeMenuComponent$ModesDragBehavior extends DragBehavior {
    public final ModeMenuComponent mComponent;
    public final ModeMenuComponent mDragTarget;

    public ModeMenuComponent$ModesDragBehavior(ModeMenuComponent component) {
        mComponent = component;
        mDragTarget = component;
    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragApplyValue(float offset) {
    }

    @Override
    public void onDragEnd(float velocity) {
        ((SurfaceTextureRenderer) mComponent.mRenderer).dispatchEvent(new Trigger(Trigger$Event.BACK_KEY));
    }

    /**
     * Passes origin, delta and enable from the scroll bundle to the base drag with this component
     * as target.
     */
    public void drag(Bundle data) {
        super.drag((PointF) data.getParcelable("ORIGIN"), data.getFloat("DELTA_VALUE"), data.getBoolean("ENABLE"), mDragTarget);
        Constants$SwitchCase switchCase = (Constants$SwitchCase) data.getSerializable("SWITCH_CASE");
        float offset = data.getFloat("DELTA_VALUE");
        ModeMenuTexture menuTex = mComponent.mMenuTex;
        boolean enable = data.getBoolean("ENABLE");
        PointF origin = (PointF) data.getParcelable("ORIGIN");
        PointF delta = new PointF(offset, offset);
        boolean isTouched = data.getBoolean("IS_TOUCHED");
    }
}
