package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.Notifier$Listener;
import com.motorola.camera.Notifier$TYPE;
import com.motorola.camera.fsm.camera.StateChangeListener;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.uicomponents.LevelerComponent;
import com.motorola.camera.ui.widgets.LevelerView;

/**
 * Notifier listener: kind 0 refreshes the mode menu, any other kind repositions the leveler.
 */
public final class ModeMenuComponent$UpdateListener implements Notifier$Listener {
    /**
     * Kind selects the behaviour; mListener is cast to the type that kind expects, so a mismatched
     * pair fails with ClassCastException.
     */
    public final int mKind;
    public final StateChangeListener mListener;

    public ModeMenuComponent$UpdateListener(StateChangeListener listener, int kind) {
        mKind = kind;
        mListener = listener;
    }

    @Override
    public void onUpdate(Notifier$TYPE type, Object params) {
        switch (mKind) {
            // Re-adds supported mode textures with the current size and orientation and refreshes
            // accessibility text.
            case 0:
                {
                    ModeMenuComponent component = (ModeMenuComponent) mListener;
                    component.mMenuTex.addSupportedTextures(component.mViewSize, component.mOrientation);
                    component.mMenuTex.updateTalkback();
                    return;
                }
            default:
                // Only APPLY_PREVIEW_DONE moves the leveler lines, shifting them up by the
                // non-widescreen offset when shown.
                if (type == Notifier$TYPE.APPLY_PREVIEW_DONE) {
                    LevelerComponent component = (LevelerComponent) mListener;
                    if (component.mShouldShow && component.mLevelerView != null) {
                        float yOffset = ((LayoutManager) component.mEventHandler.getLayoutManager())
                                .getYOffsetIfNotWideScreen();
                        LevelerView levelerView = component.mLevelerView;
                        levelerView.mMainLine.setTranslationY(-yOffset);
                        levelerView.mLevelerLine.setTranslationY(-yOffset);
                        levelerView.updateMainLineResource();
                    }
                }
                return;
        }
    }
}
