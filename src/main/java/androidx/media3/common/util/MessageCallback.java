/*
 * Routes Handler messages to owner-specific handling chosen by an integer id fixed at
 * construction, so one Handler.Callback class serves a save-image service, a scanning engine, a
 * report list, a job transfer service and several camera UI components. Each instance pairs a
 * target object with an id. handleMessage casts the target to the type that id expects, then
 * branches on msg.what, msg.obj or msg.arg1 for that owner. Ids 1 to 9 each have their own case,
 * and every other id goes to the focus-indicator handling. A true result tells the Handler the
 * message was consumed; false lets the Handler's own handleMessage run.
 */
package androidx.media3.common.util;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.WebBackForwardList;

import androidx.core.content.ContextCompat;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraIntentReceiver;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.background.common.RegisteredProcDef;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.background.common.TaskId;
import com.motorola.camera.background.common.msg.IBgMsgIntf;
import com.motorola.camera.background.common.msg.MsgType;
import com.motorola.camera.background.service.jms.coprocessor.saveimageService.SaveImageServiceHandler;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.fragments.ReportFragment;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.jms.BgJobTransferService;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.ScanBarDetectorCallback;
import com.motorola.camera.ui.uicomponents.InactivityComponent;
import com.motorola.camera.ui.uicomponents.MediaControlComponent;
import com.motorola.camera.ui.uicomponents.OnlineHelpComponent;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera.ui.widgets.gl.FocusComponent;
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer;
import com.motorola.camera.ui.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera3.R;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.ui.controls_2020.OnlineHelpWebViewClient;
import com.motorola.camera.ui.widgets.gl.DocScanUiComponent;

/** Handler callback shared by several owners; classId selects which owner's message handling runs on target. */
public final class MessageCallback implements Handler.Callback {
    /**
     * Selects the branch of handleMessage; it must match the runtime type of target, or the cast
     * at the start of that branch throws ClassCastException.
     */
    public final int classId;
    /**
     * Owner whose state the chosen branch reads and changes; the callback keeps a strong reference
     * to it for as long as the callback lives.
     */
    public final Object target;

    /**
     * Arguments come target first, then id; nothing is checked here, so a mismatched pair only
     * fails when the first message arrives.
     */
    public MessageCallback(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    /**
     * Only case 2 (any what other than 0) and case 6 (rejected or unrecognised intents) can return
     * false; every other path reports the message as consumed.
     */
    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message msg) {
        // Each case returns from inside its own block, so no case falls through into the next.
        switch (this.classId) {
            case 1:
                SaveImageServiceHandler saveImageServiceHandler = (SaveImageServiceHandler) this.target;
                RegisteredProcDef registeredProcDef = SaveImageServiceHandler.mIdentity;
                saveImageServiceHandler.getClass();
                // Only 5, 7 and 8 do work; 6 and any other what are consumed without effect.
                switch (msg.what) {
                    case 5:
                        // The task id travels in the message's data Bundle under task_id, and
                        // completion is always reported as OK.
                        saveImageServiceHandler.handleJobComplete((TaskId) msg.getData().getParcelable("task_id"), ReturnCode.OK);
                        return true;
                    case 6:
                    default:
                        return true;
                    case 7:
                    case 8:
                        // Both 7 and 8 answer with a JOB_RECEIVED_ACK for the same task id, sent
                        // with this handler's registered identity id.
                        TaskId taskId = (TaskId) msg.getData().getParcelable("task_id");
                        try {
                            IBgMsgIntf iBgMsgIntf2 = saveImageServiceHandler.mServiceCallbackHandler;
                            // Without a registered service callback there is nobody to
                            // acknowledge, so the message is simply consumed.
                            if (iBgMsgIntf2 != null) {
                                iBgMsgIntf2.processMsg(SaveImageServiceHandler.mIdentity.id, ReturnCode.OK, taskId, MsgType.JOB_RECEIVED_ACK, "");
                                return true;
                            }
                            return true;
                        } catch (RemoteException e2) {
                            // A failed cross-process call is logged and the message still counts
                            // as handled; nothing here retries it.
                            Log.e("SaveImageServiceHandler", "Error while sending Job Progress", e2);
                            return true;
                        }
                }
            case 2:
                ScanningEngine scanningEngine = (ScanningEngine) this.target;
                // Only what 0 is claimed; any other what returns false so the Handler's own
                // handling can see it.
                boolean z = false;
                if (msg.what == 0) {
                    z = true;
                    Object obj = msg.obj;
                    if (obj != null) {
                        Tidbit tidbit = (Tidbit) obj;
                        // Locking mCallbacks stops the set from changing during iteration and
                        // keeps the compare-and-store of mLastResult atomic with respect to other
                        // code that locks it.
                        synchronized (scanningEngine.mCallbacks) {
                            // A tidbit with no data, or one arriving when there are no listeners,
                            // is dropped without updating mLastResult, so the next tidbit is still
                            // compared against the last one delivered.
                            if (tidbit.mData != null && !scanningEngine.mCallbacks.isEmpty()) {
                                // A tidbit matching the last delivered one goes out as an update;
                                // a different one replaces mLastResult and goes out as new.
                                if (!Tidbit.isSameTidbit(scanningEngine.mLastResult, tidbit)) {
                                    scanningEngine.mLastResult = tidbit;
                                    for (ScanningEngine.DetectorCallback detectorCallback : (Set<ScanningEngine.DetectorCallback>) scanningEngine.mCallbacks) {
                                        // Null entries in the listener set are skipped.
                                        if (detectorCallback != null) {
                                            ((ScanBarDetectorCallback) detectorCallback).onNewTidbit(tidbit);
                                        }
                                    }
                                } else {
                                    for (ScanningEngine.DetectorCallback detectorCallback2 : (Set<ScanningEngine.DetectorCallback>) scanningEngine.mCallbacks) {
                                        if (detectorCallback2 != null) {
                                            ((ScanBarDetectorCallback) detectorCallback2).onUpdatedTidbit(tidbit);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return z;
            case 3:
                ReportFragment reportFragment = (ReportFragment) this.target;
                reportFragment.getClass();
                // what 1 delivers the group cursor, 2 delivers a children cursor for group arg1
                // and 3 invalidates the list; other values are ignored but consumed.
                int i3 = msg.what;
                // Group indices in this set are the ones that get their children loaded and are
                // expanded below.
                HashSet hashSet = reportFragment.mOpenGroupSet;
                if (i3 == 1) {
                    ReportFragment.ReportCursorWrapper reportCursorWrapper = (ReportFragment.ReportCursorWrapper) msg.obj;
                    // A null or already closed cursor is ignored, and the adapter keeps its
                    // previous cursor.
                    if (reportCursorWrapper != null && !reportCursorWrapper.isClosed()) {
                        reportFragment.mAdapter.setGroupCursor(reportCursorWrapper);
                        for (int i4 = 0; i4 < reportFragment.mAdapter.getGroupCount(); i4++) {
                            if (hashSet.contains(Integer.valueOf(i4))) {
                                // The cursor is moved to row i4 before the child-data operation is
                                // built from it, so the operation is created while the cursor sits
                                // on that group's row; for example, an open set {0, 2} queues two
                                // operations, for rows 0 and 2.
                                reportCursorWrapper.moveToPosition(i4);
                                reportFragment.doDataIO(new ReportFragment.GetChildDataDBOperation(reportFragment, reportCursorWrapper));
                            }
                        }
                    }
                } else if (i3 != 2) {
                    if (i3 == 3) {
                        reportFragment.mAdapter.notifyDataSetInvalidated();
                    }
                } else {
                    ReportFragment.ReportCursorWrapper reportCursorWrapper2 = (ReportFragment.ReportCursorWrapper) msg.obj;
                    // arg1 is the group position that the children cursor belongs to.
                    int i5 = msg.arg1;
                    if (reportCursorWrapper2 != null) {
                        reportFragment.mAdapter.setChildrenCursor(i5, reportCursorWrapper2);
                        // The group is expanded only after its children cursor is set; groups not
                        // in the open set stay collapsed.
                        if (hashSet.contains(Integer.valueOf(i5))) {
                            reportFragment.mExpandableListView.expandGroup(i5);
                        }
                    }
                }
                return true;
            case 4:
                BgJobTransferService bgJobTransferService = (BgJobTransferService) this.target;
                bgJobTransferService.getClass();
                // what 1 runs the Runnable in obj on this handler's thread; what 2 stops the
                // service's handler thread.
                int i6 = msg.what;
                if (i6 == 1) {
                    ((Runnable) msg.obj).run();
                } else if (i6 == 2) {
                    // quitSafely still delivers messages that are already due before the looper
                    // stops, and drops any scheduled for later.
                    bgJobTransferService.mJmsHandlerThread.quitSafely();
                }
                return true;
            case 5:
                InactivityComponent inactivityComponent = (InactivityComponent) this.target;
                inactivityComponent.getClass();
                // msg.what is not consulted; any message for this owner dispatches the inactivity
                // timeout event.
                Trigger trigger = new Trigger(Trigger.Event.INACTIVE_TIMEOUT);
                inactivityComponent.mEventHandler.dispatchEvent(trigger);
                return true;
            case 6:
                MediaControlComponent mediaControlComponent = (MediaControlComponent) this.target;
                mediaControlComponent.getClass();
                // obj must be an Intent; its action decides between switching camera, taking a
                // picture, or declining the message.
                Intent intent = (Intent) msg.obj;
                // In dual-capture mode every media-control intent is declined with false.
                if (!SettingsHelper.isDualCaptureMode()) {
                    Trigger trigger2 = null;
                    // While isCliDisplay is true a switch-camera action skips this branch and
                    // reaches the later checks, which return false for it.
                    if ("motorola.camera.intent.action.SWITCH_CAMERA".equals(intent.getAction()) && !mediaControlComponent.mEventHandler.isCliDisplay()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("SWITCH_TYPE", 2);
                        trigger2 = new Trigger(Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA, bundle, true);
                    } else if ("motorola.camera.intent.action.TAKE_SELFIE".equals(intent.getAction())
                            && ((Integer) SettingsManager.get(SettingsManager.CAMERA_FACING).mValue).intValue() != 0
                            && !mediaControlComponent.mEventHandler.isCliDisplay()) {
                        // Switch to the front camera first; the queued intent takes the picture afterwards.
                        trigger2 = new Trigger(Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA, null, true);
                        mediaControlComponent.mIntentList.add(new Intent("motorola.camera.intent.action.TAKE_PICTURE"));
                    } else if (!"motorola.camera.intent.action.TAKE_PICTURE".equals(intent.getAction()) && !"motorola.camera.intent.action.TAKE_SELFIE".equals(intent.getAction())) {
                        // Any action outside the recognised set returns false so the Handler's own
                        // handling can run.
                        if (!"android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(intent.getAction()) && !"motorola.camera.intent.action.STILL_IMAGE_PREVIEW_SECURE".equals(intent.getAction())) {
                            return false;
                        }
                        Bundle bundle2 = new Bundle();
                        if (!mediaControlComponent.mEventHandler.isCliDisplay()) {
                            bundle2.putInt("SWITCH_TYPE", 1);
                            trigger2 = new Trigger(Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA, bundle2, true);
                        }
                        // With isCliDisplay true no trigger was built, so the secure-launch action
                        // is declined.
                        if (trigger2 == null) {
                            return false;
                        }
                        boolean dispatched = mediaControlComponent.mEventHandler.dispatchEvent(trigger2);
                        // The quick-capture vibration uses the first configured vibration entry
                        // and runs only when the switch event was accepted.
                        if (dispatched) {
                            CameraIntentReceiver.vibrateForQuickCapture(CameraApp.sInstance, JsonConfig.mDeviceConfigHolder.mQuickCaptureVibrationConfigs[0]);
                        }
                        return dispatched;
                    } else {
                        Point point = CameraApp.sInstance.mDisplaySize;
                        Bundle bundle3 = new Bundle();
                        bundle3.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.MEDIA_CONTROL);
                        // TIMER holds seconds and is turned into milliseconds, with any
                        // non-positive result replaced by 3000; for example, 5 gives 5000 and 0
                        // gives 3000.
                        int intValue = ((Integer) SettingsManager.get(SettingsManager.TIMER).mValue).intValue() * 1000;
                        if (intValue <= 0) {
                            intValue = 3000;
                        }
                        bundle3.putInt("TIMER", intValue);
                        bundle3.putString("CHECKIN_CAPTURE_TRIGGER", "AOV");
                        // The capture point is the display centre; for example, a 1080 by 2400
                        // display gives (540.0, 1200.0).
                        bundle3.putParcelable("LOCATION", new PointF(point.x / 2.0f, point.y / 2.0f));
                        if (com.motorola.camera.Util.KPI) {
                            // The KPI record starts only when the KPI flag is on, just before
                            // ON_DOWN is stamped with elapsed realtime.
                            CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.TAP_TO_TAKE_PICTURE);
                        }
                        bundle3.putLong("ON_DOWN", SystemClock.elapsedRealtime());
                        trigger2 = new Trigger(Trigger.Event.MEDIA_CONTROL_TAKE_PICTURE, bundle3, true);
                    }
                    // The result of dispatchEvent becomes the callback's result, so a rejected
                    // trigger lets the Handler handle the message itself.
                    return mediaControlComponent.mEventHandler.dispatchEvent(trigger2);
                }
                return false;
            case 7:
                OnlineHelpComponent onlineHelpComponent = (OnlineHelpComponent) this.target;
                List list = OnlineHelpComponent.mInflationStates;
                onlineHelpComponent.getClass();
                // what 1 opens the help view, 2 closes it and rewinds its history, 3 handles a
                // back press; any other what is consumed without effect.
                int i7 = msg.what;
                Trigger trigger3 = null;
                if (i7 == 1) {
                    onlineHelpComponent.updateState(OnlineHelpWebViewClient.States.LOADING);
                    onlineHelpComponent.mHandler.sendEmptyMessage(1); // the component loads the page itself
                    Window cameraActivityWindow = CameraApp.sInstance.getCameraActivityWindow();
                    if (cameraActivityWindow != null) {
                        View decorView = cameraActivityWindow.getDecorView();
                        cameraActivityWindow.clearFlags(512);
                        // FLAG_LAYOUT_NO_LIMITS (512) has just been cleared, and
                        // FLAG_NOT_FOCUSABLE (8) is set only while the decor view is changed, then
                        // cleared again below.
                        cameraActivityWindow.setFlags(8, 8);
                        // The previous visibility is saved in mUiOptionsOrig before the
                        // fullscreen, layout-stable, layout-fullscreen and immersive-sticky bits
                        // (4, 256, 1024, 4096) are added, just as the navigation bar colour is
                        // saved in mNavBarColorOrig.
                        onlineHelpComponent.mUiOptionsOrig = decorView.getSystemUiVisibility();
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 4 | 1024 | 256 | 4096);
                        cameraActivityWindow.clearFlags(8);
                        onlineHelpComponent.mNavBarColorOrig = cameraActivityWindow.getNavigationBarColor();
                        cameraActivityWindow.setNavigationBarColor(ContextCompat.getColor(cameraActivityWindow.getContext(), R.color.settings_background));
                    }
                    onlineHelpComponent.animateShow();
                    // The open-finished event is dispatched after animateShow has been started,
                    // and also when there is no activity window.
                    trigger3 = new Trigger(Trigger.Event.ONLINE_HELP_OPEN_FINISHED);
                } else if (i7 == 2) {
                    onlineHelpComponent.onDestroy();
                    com.motorola.camera.Util.dismissKeyboard(onlineHelpComponent.mParentView);
                    // History is rewound to its first entry; for example, at current index 3,
                    // goBackOrForward(-3) lands on index 0, and index 0 needs no move.
                    int currentIndex = onlineHelpComponent.mWebView.copyBackForwardList().getCurrentIndex();
                    if (currentIndex > 0 && onlineHelpComponent.mWebView.canGoBackOrForward(-currentIndex)) {
                        onlineHelpComponent.mWebView.goBackOrForward(-currentIndex);
                    }
                    // Closing returns here and dispatches no event, unlike open and back.
                    return true;
                } else if (i7 == 3) {
                    // A back press that only hides the keyboard is consumed without navigating.
                    if (com.motorola.camera.Util.dismissKeyboard(onlineHelpComponent.mParentView)) {
                        return true;
                    }
                    // With no history to return to, back closes the help view.
                    if (!onlineHelpComponent.mWebView.canGoBack()) {
                        onlineHelpComponent.onDestroy();
                        return true;
                    }
                    WebBackForwardList copyBackForwardList = onlineHelpComponent.mWebView.copyBackForwardList();
                    String url = copyBackForwardList.getCurrentItem().getUrl();
                    // The previous entry's URL is read when current index minus one lies inside
                    // the list, otherwise the current URL is used; if the two URLs match, going
                    // back would show the same page, so the view closes instead. For example,
                    // history [A, A] at index 1 closes, while [A, B] at index 1 goes back to A.
                    if (Objects.equals(url, copyBackForwardList.getSize() > copyBackForwardList.getCurrentIndex() + (-1) && copyBackForwardList.getCurrentIndex() + (-1) >= 0 ? copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() + (-1)).getUrl() : url)) {
                        onlineHelpComponent.onDestroy();
                        return true;
                    }
                    onlineHelpComponent.mWebView.goBack();
                    trigger3 = new Trigger(Trigger.Event.ONLINE_HELP_BACK_COMPLETE);
                } else {
                    return true;
                }
                // The back-complete event is only reached after a real goBack, and the
                // open-finished event after opening.
                onlineHelpComponent.mEventHandler.dispatchEvent(trigger3);
                return true;
            case 8:
                ToastUIComponent toastUIComponent = (ToastUIComponent) this.target;
                toastUIComponent.getClass();
                // When handleAlwaysOnToastsStateChange returns true the toast is left in place;
                // otherwise it is hidden and removed.
                if (!SettingsHelper.handleAlwaysOnToastsStateChange()) {
                    View view = toastUIComponent.mParentView;
                    // Only a VISIBLE (0) parent fades out over 400 ms before being set GONE (8);
                    // remove runs either way.
                    if (view.getVisibility() == 0) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(400L);
                        view.startAnimation(alphaAnimation);
                        view.setVisibility(8);
                    }
                    toastUIComponent.remove();
                }
                return true;
            case 9:
                DocScanUiComponent.PointFilter pointFilter = (DocScanUiComponent.PointFilter) this.target;
                pointFilter.getClass();
                // what 0 sets tip visibility from the Boolean in obj, what 1 clears the tracked
                // points, and other values are consumed without effect.
                int i8 = msg.what;
                if (i8 == 0) {
                    Boolean bool = (Boolean) msg.obj;
                    boolean booleanValue = bool.booleanValue();
                    boolean showTips = false;
                    // The title follows obj alone, while the tips text also needs doc-scan mode;
                    // for example, obj true outside doc-scan mode shows only the title.
                    if (bool.booleanValue() && SettingsHelper.isDocScanMode()) {
                        showTips = true;
                    }
                    pointFilter.owner.mTipsTittleTex.setVisibility(booleanValue);
                    pointFilter.owner.mTipsTex.setVisibility(showTips);
                    return true;
                } else if (i8 != 1) {
                    return true;
                } else {
                    // Locking the filter stops the clearing of mPointsFlow and the reset of
                    // mShowingPoint from interleaving with other code that locks the same filter.
                    synchronized (pointFilter) {
                        if (!pointFilter.mPointsFlow.isEmpty()) {
                            pointFilter.mPointsFlow.clear();
                        }
                        pointFilter.mShowingPoint = null;
                    }
                    return true;
                }
            default:
                // Every classId other than 1 to 9 lands here, so the target must be a
                // FocusComponent, and obj must be a non-null Boolean saying whether to show the
                // focus indicator.
                FocusComponent focusComponent = (FocusComponent) this.target;
                focusComponent.getClass();
                if (((Boolean) msg.obj).booleanValue()) {
                    synchronized (focusComponent) {
                        // Nothing is shown unless autofocus is supported and the focus texture is
                        // initialised.
                        if (SettingsHelper.isAutoFocusSupported() && focusComponent.isTexInitialized()) {
                            // Any running focus animation is stopped and rendering is set back to
                            // on-demand first, so the new rotation starts from a cleared state;
                            // the nested lock is re-entrant.
                            synchronized (focusComponent) {
                                Texture texture = focusComponent.mFocusTexture;
                                if (texture != null) {
                                    texture.setVisibility(false);
                                }
                                focusComponent.mAnimationTracker.cancelAnimation(1);
                                ((SurfaceTextureRenderer) focusComponent.mRenderer).requestRenderWhenDirty(focusComponent);
                            }
                            focusComponent.mFocusTexture.setVisibility(true);
                            RotateAnimation rotateAnimation = focusComponent.mFocusRotation;
                            ResourceTexture mFocusTexture = focusComponent.mFocusTexture;
                            // The rotation starts with the component's current mOrientation and is
                            // tracked under animation id 1, the same id that the hide paths
                            // cancel.
                            int i10 = focusComponent.mOrientation;
                            rotateAnimation.getClass();
                            rotateAnimation.startAnimation(new Texture[]{mFocusTexture}, i10);
                            focusComponent.mAnimationTracker.addAnimation(focusComponent.mFocusRotation, 1);
                            ((SurfaceTextureRenderer) focusComponent.mRenderer).requestRenderContinuously(focusComponent);
                        }
                    }
                } else {
                    // Hiding cancels animation id 1 and returns the renderer to render-when-dirty,
                    // replacing the continuous rendering requested when the indicator was shown.
                    synchronized (focusComponent) {
                        Texture texture2 = focusComponent.mFocusTexture;
                        if (texture2 != null) {
                            texture2.setVisibility(false);
                        }
                        focusComponent.mAnimationTracker.cancelAnimation(1);
                        ((SurfaceTextureRenderer) focusComponent.mRenderer).requestRenderWhenDirty(focusComponent);
                    }
                }
                return true;
        }
    }
}
