/*
 * Maps a review button id to the trigger it fires: 0 sends accept, 1 sends cancel and 2 sends
 * play.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.ui.widgets.gl.textures.AnimatedButtonTexture;

public final class ReviewButton extends AnimatedButtonTexture {
    public final int mButtonId;
    public final iGlComponent mListener;

    public ReviewButton(iGlComponent listener, iRenderer renderer, iGlComponent parent, int id) {
        super(renderer, parent, true);
        this.mButtonId = id;
        this.mListener = listener;
    }

    @Override
    public final Trigger getButtonEvent() {
        int i = this.mButtonId;
        if (i == 0) {
            return new Trigger(Trigger.Event.REVIEW_ACCEPT);
        }
        if (i == 1) {
            return new Trigger(Trigger.Event.REVIEW_CANCEL);
        }
        // Any other id casts the listener to MLrnGroundTruthsSelector, toggles and lays out its
        // list, and returns TOGGLE_MLRN.
        if (i != 2) {
            MLrnGroundTruthsSelector gtSelector = (MLrnGroundTruthsSelector) this.mListener;
            gtSelector.mListTexture.setVisibility(!gtSelector.mListTexture.isVisible());
            gtSelector.mListTexture.doLayout();
            return new Trigger(Trigger.Event.TOGGLE_MLRN);
        }
        return new Trigger(Trigger.Event.REVIEW_PLAY);
    }
}
