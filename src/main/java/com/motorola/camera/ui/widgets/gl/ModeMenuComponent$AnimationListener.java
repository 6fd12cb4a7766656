package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.Trigger$Event;
import com.motorola.camera.ui.widgets.gl.animations.Animation;

import kotlin.UInt$Companion;

/**
 * Animation listener of the mode menu: kind 0 shows the menu, kind 1 hides it,
 * any other kind moves the tutorial text in.
 */
public final class ModeMenuComponent$AnimationListener extends UInt$Companion {
    public final int mKind;
    public final ModeMenuComponent mComponent;
    public final Vector3F mEnd;

    public ModeMenuComponent$AnimationListener(ModeMenuComponent component, Vector3F end, int kind) {
        super(9);
        mKind = kind;
        mComponent = component;
        mEnd = end;
    }

    @Override
    public void onAnimationStart$1() {
        switch (mKind) {
            case 0:
            case 1:
                mComponent.mMenuTex.setClickable(false);
                mComponent.mMenuTex.setDraggable(false);
                mComponent.mMenuTex.setLongClickable(false);
                mComponent.mMenuTex.setVisibility(true);
                mComponent.mBackground.setVisibility(true);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderContinuously(mComponent);
                return;
            default:
                mComponent.mTutorialTex.setVisibility(true);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderContinuously(mComponent);
                return;
        }
    }

    @Override
    public void onAnimationEnd(Animation animator) {
        switch (mKind) {
            // Show end: pins the menu at its end point, re-enables click, drag and long click,
            // then drops back to dirty-only rendering.
            case 0:
                mComponent.mAnimationTracker.cancelAnimation(1);
                mComponent.mMenuTex.setTranslation(4, mEnd);
                mComponent.mBackground.setAlpha(1);
                mComponent.mMenuTex.setClickable(true);
                mComponent.mMenuTex.setDraggable(true);
                mComponent.mMenuTex.setLongClickable(true);
                mComponent.mMenuTex.updateTalkback();
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
                return;
            // Hide end reports HIDE_MODE_UI_FINISHED so the state machine can continue.
            case 1:
                mComponent.mMenuTex.setTranslation(4, mEnd);
                mComponent.mMenuTex.setVisibility(false);
                mComponent.mBackground.setVisibility(false);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
                ((SurfaceTextureRenderer) mComponent.mRenderer)
                        .dispatchEvent(new Trigger(Trigger$Event.HIDE_MODE_UI_FINISHED));
                return;
            default:
                mComponent.mAnimationTracker.cancelAnimation(4);
                mComponent.mTutorialTex.setTranslation(4, mEnd);
                ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
                return;
        }
    }

    @Override
    public void onAnimationCancel(Animation animator) {
        // A cancelled hide still reports completion, otherwise the state machine would wait for an
        // event that never comes.
        if (mKind == 1) {
            ((SurfaceTextureRenderer) mComponent.mRenderer).requestRenderWhenDirty(mComponent);
            ((SurfaceTextureRenderer) mComponent.mRenderer)
                    .dispatchEvent(new Trigger(Trigger$Event.HIDE_MODE_UI_FINISHED));
        }
    }

    /**
     * Every animation step asks for a new frame.
     */
    @Override
    public void onAnimationUpdate(Vector3F position) {
        ((SurfaceTextureRenderer) mComponent.mRenderer).mRenderRequest = true;
    }
}
