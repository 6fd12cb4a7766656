/*
 * Passes document corner positions from the MCF state machine into the owning component's point
 * filter. DocScanUiComponent.manageListeners attaches and detaches it, and post-view frames are
 * ignored.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Point;
import android.os.Bundle;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfDoc;

public final class DocScanMcfListener extends McfStateMachine.McfStateAdapter {
    public final DocScanUiComponent owner;

    public DocScanMcfListener(DocScanUiComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onPostView(SequenceIdentifier sequenceIdentifier, McfAuxFrameData auxFrameData, Bundle bundle) {
    }

    @Override
    public final void onSceneProperty(Object sceneProperty) {
        // Only McfDoc properties carry corners. Quads that fail isValidPoints (four corners inside
        // the preview, side ratio at most 10) are dropped before smoothing.
        if (sceneProperty instanceof McfDoc) {
            Point[] position = ((McfDoc) sceneProperty).getPosition();
            if (this.owner.isValidPoints(position)) {
                this.owner.mPointFilter.addPoints(position);
            }
        }
    }
}
