/*
 * Runs the drag and tap gestures on the scan-mode post-capture thumbnail, using the views and
 * state of the UiMaskComponent it is built with. A press records the start position, moves drag
 * the thumbnail and edit button sideways, and the release picks one of three outcomes by how far
 * the thumbnail moved right: open the document editor, slide back, or slide out. It reads the
 * shared UiMaskComponent.mIsSaveComplete flag and cacheURI to decide how the editor receives the
 * image.
 */
package com.motorola.camera.ui.widgets.gl;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.ui.controls_2020.scan.ScanAutoCapture;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.ui.controls_2020.scan.SlideScanController;

import java.util.ArrayList;

public final class ThumbnailDragListener implements View.OnTouchListener
{
    /**
     * Touch x (view-relative) at ACTION_DOWN; each move shifts the view by the finger's offset
     * from this point.
     */
    public int downX;
    /**
     * Left edge at ACTION_DOWN, the baseline the release compares against.
     */
    public int initLeft;
    public final UiMaskComponent component;

    public ThumbnailDragListener(final UiMaskComponent component) {
        this.component = component;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int n = (int)motionEvent.getX();
        switch (motionEvent.getAction()) {
            case 0: {
                this.downX = n;
                this.initLeft = view.getLeft();
                // Cancelling here drops any pending return animation, so its dismissWindow end
                // action does not run while the user touches again.
                component.mParentView.animate().cancel();
                break;
            }
            case 1: {
                // Barely moved: treat as a tap and open the document editor
                if (view.getLeft() - this.initLeft < 2) {
                    // With no URI from a save yet, a tap does nothing.
                    if (component.mLastUri != null) {
                        final ArrayList list = SlideScanController.INFLATION_STATES;
                        ScanAutoCapture.setAutoCaptureEnable(false);
                        // Detaching this listener stops further touches from retriggering the
                        // transition while it runs.
                        component.mPostCapture.setOnTouchListener(null);
                        component.mBg.setOnTouchListener(new TouchBlockingListener(0));
                        component.mParentView.animate().cancel();
                        component.mPostCapture.animate().cancel();
                        // Scales the thumbnail to the parent's width and centres it (default pivot
                        // is the centre); e.g. parent 1080 wide, thumbnail 270 wide gives scale
                        // 4.0 and x = 405.
                        final float n3 = component.mParentView.getWidth() / (float)component.mPostCapture.getWidth();
                        final float n4 = (component.mParentView.getHeight() - component.mPostCapture.getHeight()) / 2.0f;
                        final float n5 = (component.mParentView.getWidth() - component.mPostCapture.getWidth()) / 2.0f;
                        component.mEditButton.setVisibility(View.INVISIBLE);
                        component.mPostCapture.animate().x(n5).y(n4).scaleX(n3).scaleY(n3).setDuration(300L).start();
                        component.mBg.setAlpha(0.0f);
                        component.mBg.animate().alpha(1.0f).setDuration(300L).withEndAction(new Runnable() {
                            @Override
                            public final void run() {
                                // If the save is still pending, a spinner is shown. The editor
                                // then gets the original URI plus the cache file, when one was
                                // written, instead of a finished data URI.
                                if (!UiMaskComponent.mIsSaveComplete) {
                                    component.mSpinnerBackground.setVisibility(View.VISIBLE);
                                    component.mSpinner.setVisibility(View.VISIBLE);
                                }
                                final Uri mLastUri = component.mLastUri;
                                final Intent intent = new Intent();
                                intent.setClass(CameraApp.sInstance.getBaseContext(), DocEditorActivity.class);
                                // Flag value 3 combines the read and write URI permission grants.
                                intent.putExtra("DOCUMENT_ORIENTATION", Util.correctOrientationRelativeToSensor(false));
                                intent.setFlags(3);
                                if (UiMaskComponent.mIsSaveComplete || component.cacheURI == null) {
                                    intent.setData(mLastUri);
                                }
                                else {
                                    intent.putExtra("EXTRA_DOCUMENT_ORIGINAL_URI", mLastUri.toString());
                                    intent.putExtra("EXTRA_DOCUMENT_CACHE_FILE_URI", component.cacheURI.toString());
                                }
                                component.mEventHandler.startActivity(new Util.ActivityLaunchRequestInfo(intent, 11, 0, null));
                            }
                        }).start();
                    }
                }
                else if (view.getLeft() - this.initLeft < 50) {
                    // Short drag: slide back to the start position
                    final float n6 = this.initLeft - view.getLeft();
                    view.animate().translationXBy(n6).setDuration(300L).withStartAction(new ViewStateAction(view, 0)).withEndAction(new ViewStateAction(view, 6)).start();
                    component.mEditButton.animate().translationXBy(n6).setDuration(300L).start();
                    // Animators start on their own, so after 5200 ms the mask is dismissed unless
                    // a new touch-down cancels it first.
                    component.mParentView.animate().x(0.0f).y(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(5200L).withEndAction(component::dismissWindow);
                }
                else {
                    // Long drag: slide the preview out
                    final int n7 = view.getWidth() + n;
                    view.animate().translationXBy(n7).setDuration(300L).withStartAction(new ViewStateAction(view, 7)).withEndAction(() -> {
                        // As at the end of dismissWindow: the thumbnail takes touches again and the
                        // mask goes.
                        view.setEnabled(true);
                        component.mParentView.setVisibility(View.GONE);
                        component.mBg.setOnTouchListener(null);
                    }).start();
                    component.mEditButton.animate().translationXBy(n7).setDuration(300L).start();
                }
                break;
            }
            case 2: {
                // Clamps the shift so the left edge never passes 0: left 10 with a -30 move gives
                // -10.
                final int n2 = Math.max(-view.getLeft(), n - this.downX);
                view.layout(view.getLeft() + n2, view.getTop(), view.getRight() + n2, view.getBottom());
                // The edit button gets the same shift so it stays aligned with the thumbnail.
                component.mEditButton.layout(component.mEditButton.getLeft() + n2, component.mEditButton.getTop(), component.mEditButton.getRight() + n2, component.mEditButton.getBottom());
                break;
            }
        }
        // Consuming every event keeps the move and up events coming to this listener.
        return true;
    }
}
