/*
 * Runs one fixed UI action, chosen when it is built, on the editor activity's views. The activity
 * creates it and posts it through runOnUiThread or postDelayed, so run touches views on the main
 * thread.
 */
package com.motorola.camera.editor;

import android.graphics.Rect;

import com.motorola.camera3.R;

/**
 * UI work for the document editor. Action 0 locks the controls, 1 updates the magnifier
 * bounds, 2 hides the system UI, any other value shows the processing state.
 */
public final class DocEditorUiRunnable implements Runnable {
    public final int mAction;
    public final DocEditorActivity mActivity;

    public DocEditorUiRunnable(DocEditorActivity docEditorActivity, int action) {
        this.mAction = action;
        this.mActivity = docEditorActivity;
    }

    @Override
    public final void run() {
        DocEditorActivity docEditorActivity = this.mActivity;
        switch (this.mAction) {
            // Uses setClickable rather than setEnabled, so the controls keep their normal look
            // while taps are ignored.
            case 0:
                docEditorActivity.mBackButton.setClickable(false);
                docEditorActivity.mDeleteButton.setClickable(false);
                docEditorActivity.mAdjustButton.setClickable(false);
                docEditorActivity.mRotateButton.setClickable(false);
                docEditorActivity.mSaveButton.setClickable(false);
                docEditorActivity.mFilterButtons.setClickable(false);
                docEditorActivity.mProcessLayout.bringToFront();
                docEditorActivity.mProcessLayout.setVisibility(0);
                return;
            case 1: {
                // Crop view bounds in window coordinates. These are only meaningful once the view
                // is laid out, which is why the activity posts this action late.
                Rect rect = new Rect();
                docEditorActivity.mCropRectView.getGlobalVisibleRect(rect);
                docEditorActivity.mMagnifier.setRect(rect);
                return;
            }
            case 2:
                docEditorActivity.hideSystemUi();
                return;
            // The disabled buttons are enabled again by onShadowRemovalResult, which also hides
            // the process layout and recomputes the save state.
            default:
                docEditorActivity.mProcessTextView.setText(R.string.document_processing);
                docEditorActivity.mProcessLayout.setVisibility(0);
                docEditorActivity.mProcessLayout.bringToFront();
                docEditorActivity.mBackButton.setEnabled(false);
                docEditorActivity.mDeleteButton.setEnabled(false);
                docEditorActivity.mAdjustButton.setEnabled(false);
                docEditorActivity.mRotateButton.setEnabled(false);
                docEditorActivity.mSaveButton.setEnabled(false);
                return;
        }
    }
}
