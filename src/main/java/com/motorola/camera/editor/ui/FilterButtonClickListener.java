/*
 * Dispatches view clicks for several unrelated screens through one listener class: the constructor
 * stores an integer kind and two objects, and onClick casts those objects to the types that kind
 * expects and runs that case's handler. Kind 0 switches the document editor between original, mono
 * and enhanced renderings, building and caching derived bitmaps on demand. Kinds 1 and 2 route
 * scan-card actions, kind 3 starts an in-app update download prompt, and kinds 4 to 9 toggle
 * camera slider-bar controls. Kind 10 and every other value handle dialog buttons. A kind paired
 * with non-null objects of other types fails with a ClassCastException at its first cast.
 */
package com.motorola.camera.editor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.MultiIntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mcf.DocUtil;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shadow.ShadowRemovalRunnable;
import com.motorola.camera.ui.controls_2020.ScanBarCardComponent;
import com.motorola.camera.ui.controls_2020.UpdatePromptComponent;
import com.motorola.camera.ui.controls_2020.UpdatePromptRunnable;
import com.motorola.camera.ui.controls_2020.dualcapture.DualCaptureLayoutSelectComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.FilterMeisheComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.LongExposureComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.MotionCaptureComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.ToggleBarComponent;
import com.motorola.camera.ui.controls_2020.sliderbar.VideoPortraitComponent;
import com.motorola.camera.ui.uicomponents.widgets.CliAlertDialog;
import com.motorola.camera.utility.InAppUpdateUtils;
import com.motorola.camera.utility.RetryUpdateInfoCallback;
import com.motorola.camera.utility.lens.FunctionForwardingCallback;
import com.motorola.camera3.R;
import com.motorola.tools.myui.ctadialog.MotoCtaAdvanceDialog;
import com.motorola.tools.myui.ctadialog.MotoCtaDialog;
import com.motorola.tools.myui.ctadialog.MotoCtaDialogButtonListener;
import com.motorola.tools.myui.ctadialog.DismissListener;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Map;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

// Shared click listener; kind selects which target's click handling runs.
public final class FilterButtonClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. first and second are read only by the case that kind selects, so the
     * creator must pass them in the order and types that case casts to; for kind 0 that is a
     * FilterButtonView and a DocEditorActivity.FilterListener.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public FilterButtonClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Each case ends by returning, so one handler runs per click; every kind not matched by cases
     * 0 to 10 falls into the default dialog handler.
     */
    @Override
    public final void onClick(View view) {
        Object obj = this.first;
        Object obj2 = this.second;
        switch (this.kind) {
            case 0:
                FilterButtonView filterButtonView = (FilterButtonView) obj;
                DocEditorActivity.FilterListener object = (DocEditorActivity.FilterListener) obj2;
                boolean clickable;
                // Filter clicks are ignored unless the filter strip is clickable and a JPEG holder
                // exists; both must hold before the holder is used below.
                if (!((DocEditorActivity) object.field).mFilterButtons.isClickable() || ((DocEditorActivity) object.field).mJpegHolder == null) {
                    clickable = false;
                } else {
                    clickable = true;
                }
                if (clickable) {
                    // The tag carries a Mode id (1 to 3), not a child index; it must be one of the
                    // ids in Mode.mLookUp, or the lookup below yields null.
                    int filterMode = (Integer) view.getTag();
                    // Bitmaps are swapped only when the mode actually changes and an adjusted
                    // bitmap exists to derive from; reselecting the current filter skips straight
                    // to analytics and re-centering.
                    if (((DocEditorActivity) object.field).mJpegHolder.mFilterMode != filterMode
                            && ((DocEditorActivity) object.field).mJpegHolder != null
                            && ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap != null) {
                        ((DocEditorActivity) object.field).mJpegHolder.mFilterMode = filterMode;
                        // The flags decide which cached derived bitmap is freed after display:
                        // ORIGINAL frees both, MONO frees only the enhanced one, ENHANCED frees
                        // only the mono one, so at most the shown derived bitmap stays cached.
                        boolean releaseMono = false;
                        boolean releaseEnhanced = true;
                        Bitmap bitmap;
                        // Switches on the enum ordinal, not the id: for example, tag 2 looks up
                        // MONO, whose ordinal is 1, and runs case 1.
                        switch (((FilterButtonView.Mode) FilterButtonView.Mode.mLookUp.get(filterMode)).ordinal()) {
                            case 0:
                                bitmap = ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap;
                                releaseMono = true;
                                break;
                            case 1:
                                // The mono bitmap is rebuilt only when it is absent or recycled,
                                // so repeated switches to MONO reuse the cached copy.
                                if (((DocEditorActivity) object.field).mJpegHolder.mMonoBitmap == null || ((DocEditorActivity) object.field).mJpegHolder.mMonoBitmap.isRecycled()) {
                                    int[] dimensions = new int[3];
                                    // The buffer is sized to the bitmap's byte count so
                                    // copyPixelsToBuffer can take every pixel; its backing array
                                    // goes to the conversion with height passed before width.
                                    ByteBuffer buffer = ByteBuffer.allocate(((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.getByteCount());
                                    ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.copyPixelsToBuffer(buffer);
                                    // monoRGB fills the three-slot dimensions array, and indices 2
                                    // and 1 are then handed to createBitmap. A null result leaves
                                    // mMonoBitmap unchanged.
                                    byte[] monoRGB = DocUtil.monoRGB(buffer.array(), ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.getHeight(), ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.getWidth(), dimensions, false);
                                    if (monoRGB != null) {
                                        ((DocEditorActivity) object.field).mJpegHolder.mMonoBitmap = DocEditorActivity.createBitmap(dimensions[2], dimensions[1], monoRGB);
                                        // Shadow removal is queued only when the feature is
                                        // supported and Util.isPrcBuild() is true.
                                        boolean removeShadow = AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SCAN_DOCUMENT_SHADOW_REMOVAL)
                                                && com.motorola.camera.shared.Util.isPrcBuild();
                                        if (removeShadow) {
                                            // Runnables are keyed by the new bitmap's hashCode, so
                                            // the same bitmap is never queued twice; the runnable
                                            // is recorded in the map before it is submitted to the
                                            // activity's executor.
                                            int hashCode = ((DocEditorActivity) object.field).mJpegHolder.mMonoBitmap.hashCode();
                                            HashMap shadowRemovalRunnableMap = ((DocEditorActivity) object.field).mShadowRemovalRunnableMap;
                                            if (!shadowRemovalRunnableMap.containsKey(hashCode)) {
                                                ShadowRemovalRunnable shadowRemovalRunnable = new ShadowRemovalRunnable(hashCode, ((DocEditorActivity) object.field).mJpegHolder.mMonoBitmap, (DocEditorActivity) object.field);
                                                shadowRemovalRunnableMap.put(hashCode, shadowRemovalRunnable);
                                                ((DocEditorActivity) object.field).mExecutor.submit(shadowRemovalRunnable);
                                            }
                                        }
                                    }
                                }
                                bitmap = ((DocEditorActivity) object.field).mJpegHolder.mMonoBitmap;
                                break;
                            case 2:
                                // Same lazy rebuild as the mono branch, using enhanceRGB; no
                                // shadow removal is queued for the enhanced bitmap.
                                if (((DocEditorActivity) object.field).mJpegHolder.mEnhancedBitmap == null || ((DocEditorActivity) object.field).mJpegHolder.mEnhancedBitmap.isRecycled()) {
                                    int[] dimensions = new int[3];
                                    ByteBuffer buffer = ByteBuffer.allocate(((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.getByteCount());
                                    ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.copyPixelsToBuffer(buffer);
                                    byte[] enhanceRGB = DocUtil.enhanceRGB(buffer.array(), ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.getHeight(), ((DocEditorActivity) object.field).mJpegHolder.mAdjustedBitmap.getWidth(), dimensions, false);
                                    if (enhanceRGB != null) {
                                        ((DocEditorActivity) object.field).mJpegHolder.mEnhancedBitmap = DocEditorActivity.createBitmap(dimensions[2], dimensions[1], enhanceRGB);
                                    }
                                }
                                bitmap = ((DocEditorActivity) object.field).mJpegHolder.mEnhancedBitmap;
                                releaseMono = true;
                                releaseEnhanced = false;
                                break;
                            default:
                                bitmap = null;
                                releaseEnhanced = false;
                                break;
                        }
                        // Rotation is applied before the new bitmap is set, and cached bitmaps are
                        // released only after that; by the flags above, the freed bitmap is never
                        // the one just handed to the view.
                        int orientation = (int) ((DocEditorActivity) object.field).mJpegHolder.mOrientation;
                        ((DocEditorActivity) object.field).mReviewImage.setLastRotate(orientation);
                        ((DocEditorActivity) object.field).mReviewImage.setImageBitmap(bitmap);
                        if (releaseMono) {
                            ((DocEditorActivity) object.field).mJpegHolder.releaseMono();
                        }
                        if (releaseEnhanced) {
                            ((DocEditorActivity) object.field).mJpegHolder.releaseEnhanced();
                        }
                        ((DocEditorActivity) object.field).updateSaveButtonEnableState();
                    }
                    // Analytics and re-centering run on every accepted click, even when the mode
                    // was unchanged, and setCenter gets the same tag value as filterMode.
                    CameraApp.sInstance.getAnalytics().handleDocEditorEdit(filterMode, "ANALYTICS_DOC_EDITOR_FILTER");
                    filterButtonView.setCenter((Integer) view.getTag());
                }
                return;
            // Kind 1: a card tap forwards the tidbit's primary action to the scan-bar card.
            case 1:
                ((ScanBarCardComponent) obj).onClick(((Tidbit) obj2).getPrimaryAction());
                return;
            // Kind 2: a multi-intent action opens a list of its choices inside the card; any other
            // action goes straight to ScanBarCardComponent.onClick.
            case 2:
                TidbitAction tidbitAction = (TidbitAction) obj;
                ScanBarCardComponent scanBarCardComponent = (ScanBarCardComponent) obj2;
                if (tidbitAction instanceof MultiIntentAction) {
                    MultiIntentAction multiIntentAction = (MultiIntentAction) tidbitAction;
                    LayoutInflater inflater = LayoutInflater.from(CameraApp.sInstance);
                    ViewGroup multiActions = scanBarCardComponent.getMultiActions();
                    if (multiActions != null) {
                        // Cleared first so that repeated taps rebuild the list instead of
                        // appending duplicate rows.
                        multiActions.removeAllViews();
                        // Each Pair holds a label String and the Intent to launch. Rows are
                        // inflated without attaching (false) and are added explicitly below.
                        for (Pair pair : (List<Pair>) multiIntentAction.mData) {
                            View itemView = inflater.inflate(R.layout.scan_bar_card_multi_item_layout, multiActions, false);
                            TextView textView = (TextView) itemView.findViewById(R.id.scan_bar_action_card_item_text);
                            ImageView imageView = (ImageView) itemView.findViewById(R.id.scan_bar_action_card_item_icon);
                            // Matches of NEWLINE_REGEX in the label are replaced by a single space
                            // before display.
                            String replaceAll = ScanBarCardComponent.Companion.getNEWLINE_REGEX().replace((String) pair.first, " ");
                            textView.setText(replaceAll);
                            imageView.setImageResource(multiIntentAction.mResource.sRes);
                            // Each row wraps its own Intent in a new IntentAction with the
                            // parent's resource, so the card handles it like a single-intent
                            // action.
                            itemView.setOnClickListener(v -> scanBarCardComponent.onClick(new IntentAction(multiIntentAction.mResource, (Intent) pair.second)));
                            multiActions.addView(itemView);
                        }
                    }
                    // Hides the regular button row (GONE, 8) and shows the multi-action list
                    // (VISIBLE, 0); either view may be absent, and a null view is skipped.
                    View buttonsScroll = scanBarCardComponent.getButtonsScroll();
                    if (buttonsScroll != null) {
                        buttonsScroll.setVisibility(8);
                    }
                    View multiActionsScroll = scanBarCardComponent.getMultiActionsScroll();
                    if (multiActionsScroll != null) {
                        multiActionsScroll.setVisibility(0);
                        return;
                    }
                    return;
                }
                scanBarCardComponent.onClick(tidbitAction);
                return;
            // Kind 3: the update button turns the snackbar into a download-progress display and
            // then requests update info.
            case 3:
                Runnable hideSnackbarRunnable = (Runnable) obj;
                UpdatePromptComponent updatePromptComponent = (UpdatePromptComponent) obj2;
                // The pending hide callback is removed first, so the snackbar is not dismissed
                // while the download state is shown.
                CameraApp.sInstance.removeCallbacks(hideSnackbarRunnable);
                updatePromptComponent.runOnUiThread(new UpdatePromptRunnable(updatePromptComponent, 6));
                TextView textView2 = updatePromptComponent.snackbarText;
                if (textView2 != null) {
                    textView2.setText(R.string.downloading_update_text);
                }
                // textView2 is reused for the button, whose text changes to a cancel label.
                textView2 = updatePromptComponent.snackbarButton;
                if (textView2 != null) {
                    textView2.setText(R.string.update_button_cancel);
                }
                // Progress is reset to 0 before the bar is made visible, and the icon is hidden.
                ProgressBar snackbarProgress = updatePromptComponent.getSnackbarProgress();
                if (snackbarProgress != null) {
                    snackbarProgress.setProgress(0);
                }
                ImageView imageView2 = updatePromptComponent.snackbarIcon;
                if (imageView2 != null) {
                    imageView2.setVisibility(8);
                }
                snackbarProgress = updatePromptComponent.getSnackbarProgress();
                if (snackbarProgress != null) {
                    snackbarProgress.setVisibility(0);
                }
                InAppUpdateUtils inAppUpdateUtils = updatePromptComponent.getInAppUpdateUtils();
                // Asks the update manager for fresh update info; on success, delivered on the main
                // thread, the result is forwarded to a RetryUpdateInfoCallback built around the
                // same InAppUpdateUtils.
                Task appUpdateInfo = inAppUpdateUtils.getAppUpdateManager().getAppUpdateInfo();
                RetryUpdateInfoCallback retryUpdateInfo = new RetryUpdateInfoCallback(inAppUpdateUtils, 0);
                FunctionForwardingCallback onSuccessListener = new FunctionForwardingCallback(2, retryUpdateInfo);
                appUpdateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccessListener);
                return;
            // Kinds 4, 5, 6 and 8 share one pattern. The click is honored only when
            // toggleBarsStateHelper reports the other view collapsed, and selectButtonAction
            // receives the inverse of the button's current selection; for example, a selected
            // button yields false.
            case 4:
                ImageButton imageButton = (ImageButton) obj;
                DualCaptureLayoutSelectComponent dualCaptureLayoutSelectComponent = (DualCaptureLayoutSelectComponent) obj2;
                if (dualCaptureLayoutSelectComponent.toggleBarsStateHelper.isOtherViewCollapseState()) {
                    dualCaptureLayoutSelectComponent.selectButtonAction(dualCaptureLayoutSelectComponent.buttonControl, !imageButton.isSelected());
                    return;
                }
                return;
            case 5:
                ImageButton imageButton2 = (ImageButton) obj;
                FilterMeisheComponent filterMeisheComponent = (FilterMeisheComponent) obj2;
                // The mode component is notified with the toggled value before the button action
                // runs.
                if (filterMeisheComponent.toggleBarsStateHelper.isOtherViewCollapseState()) {
                    filterMeisheComponent.notifyModeComponent(!imageButton2.isSelected());
                    filterMeisheComponent.selectButtonAction(filterMeisheComponent.buttonControl, !imageButton2.isSelected());
                    return;
                }
                return;
            case 6:
                ImageButton imageButton3 = (ImageButton) obj;
                LongExposureComponent longExposureComponent = (LongExposureComponent) obj2;
                if (longExposureComponent.toggleBarsStateHelper.isOtherViewCollapseState()) {
                    longExposureComponent.selectButtonAction(longExposureComponent.buttonControl, !imageButton3.isSelected());
                    return;
                }
                return;
            // Kind 7 uses only the component and flips the stored motion-capture setting unless
            // disableClick is set.
            case 7:
                MotionCaptureComponent motionCaptureComponent = (MotionCaptureComponent) obj2;
                if (!motionCaptureComponent.disableClick) {
                    // The new value is the negation of the stored one. It is shown, then stored,
                    // and only then is a RELOAD_MODE trigger dispatched, so the setting is already
                    // written when the trigger is sent.
                    boolean enabled = !((Boolean) SettingsManager.get(SettingsManager.MOTION_CAPTURE_ENABLE).mValue);
                    motionCaptureComponent.showToggle(enabled);
                    SettingsManager.set(SettingsManager.MOTION_CAPTURE_ENABLE, Boolean.valueOf(enabled));
                    motionCaptureComponent.mEventHandler.dispatchEvent(new Trigger(Trigger.Event.RELOAD_MODE));
                    return;
                }
                return;
            case 8:
                ImageButton imageButton5 = (ImageButton) obj;
                ToggleBarComponent toggleBarComponent = (ToggleBarComponent) obj2;
                if (toggleBarComponent.toggleBarsStateHelper.isOtherViewCollapseState()) {
                    toggleBarComponent.selectButtonAction(toggleBarComponent.buttonControl, !imageButton5.isSelected());
                    // Unlike kind 5, notification comes after selectButtonAction and passes the
                    // selection as read at that point.
                    toggleBarComponent.notifyModeComponent(imageButton5.isSelected());
                    return;
                }
                return;
            // Kind 9: second is the button and first is the component. When isCliDisplay() is true
            // the button toggles portrait video directly; otherwise it acts only when the other
            // view is collapsed.
            case 9:
                ImageButton second = (ImageButton) obj;
                VideoPortraitComponent first = (VideoPortraitComponent) obj2;
                if (first.mEventHandler.isCliDisplay()) {
                    // Turning portrait off switches the mode off and deselects the button on the
                    // UI thread. Turning it on selects the button, and the reset-and-switch-on
                    // step runs only while firstOpenSliderBar is still true, after which the flag
                    // is cleared.
                    if (SettingsHelper.isPortraitVideoMode()) {
                        first.switchVideoPortraitMode(false);
                        first.runOnUiThread(() -> second.setSelected(false));
                    } else {
                        first.runOnUiThread(() -> second.setSelected(true));
                        if (first.firstOpenSliderBar) {
                            first.resetVideoPortraitState();
                            first.switchVideoPortraitMode(true);
                            first.firstOpenSliderBar = false;
                        }
                    }
                } else if (first.toggleBarsStateHelper.isOtherViewCollapseState()) {
                    // In this branch, turning portrait off resets state and switches the mode off
                    // without changing the button's selection.
                    if (SettingsHelper.isPortraitVideoMode()) {
                        first.resetVideoPortraitState();
                        first.switchVideoPortraitMode(false);
                    } else {
                        // The selection is flipped and reported as expand state under flag 64; the
                        // first opening also stores the current zoom value before switching
                        // portrait on.
                        second.setSelected(!second.isSelected());
                        first.toggleBarsStateHelper.setViewExpandState(64, second.isSelected());
                        if (first.firstOpenSliderBar) {
                            first.resetVideoPortraitState();
                            VideoPortraitComponent.storeCurrentZoomValue(false);
                            first.switchVideoPortraitMode(true);
                            first.firstOpenSliderBar = false;
                        }
                    }
                }
                return;
            // Kind 10: the optional listener receives -3, DialogInterface.BUTTON_NEUTRAL, and the
            // dialog is dismissed whether or not a listener was set.
            case 10:
                DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener) obj;
                CliAlertDialog cliAlertDialog = (CliAlertDialog) obj2;
                if (onClickListener != null) {
                    onClickListener.onClick(cliAlertDialog, -3);
                }
                cliAlertDialog.dismiss();
                return;
            // Any other kind handles the dialog button. If the basic or the advanced permission
            // map is empty, the negative listener (if set) receives -100 and the dialog closes.
            // Otherwise an advance dialog is built from the basic entries and shown.
            default:
                MotoCtaDialog motoCtaDialog = (MotoCtaDialog) obj;
                Context context = (Context) obj2;
                LinkedHashMap basicPermissionDescMap = motoCtaDialog.basicPermissionDescMap;
                if (basicPermissionDescMap.isEmpty() || motoCtaDialog.advancePermissionDescMap.isEmpty()) {
                    if (motoCtaDialog.negativeButtonClickListener != null) {
                        motoCtaDialog.negativeButtonClickListener.onClick(motoCtaDialog, -100);
                    }
                    motoCtaDialog.dismiss();
                    return;
                }
                MotoCtaAdvanceDialog motoCtaAdvanceDialog = new MotoCtaAdvanceDialog(context);
                motoCtaAdvanceDialog.isCtaBasicDialog = true;
                motoCtaAdvanceDialog.isOnlyPermission = true;
                // Basic entries are copied in ascending order of their Integer keys; for example,
                // keys 1003 and 1001 are put as 1001, then 1003. A non-Integer key would fail the
                // cast in the comparator.
                basicPermissionDescMap.entrySet().stream().sorted(Comparator.comparingInt((Object entry) -> (Integer) ((Map.Entry) entry).getKey())).forEach((Object entry) -> motoCtaAdvanceDialog.permissionDescMap.put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue()));
                motoCtaAdvanceDialog.permissionSupplementDesc = motoCtaDialog.permissionSupplementDesc;
                // Both button listeners and the dismiss listener are built around the original
                // dialog, with 0 passed for the positive button and 1 for the negative.
                motoCtaAdvanceDialog.positiveButtonClickListener = new MotoCtaDialogButtonListener(motoCtaDialog, 0);
                motoCtaAdvanceDialog.negativeButtonClickListener = new MotoCtaDialogButtonListener(motoCtaDialog, 1);
                motoCtaAdvanceDialog.setOnDismissListener(new DismissListener(motoCtaDialog, 0));
                // A null or empty button message falls back to the string resource
                // button_message_for_only_basic.
                if (TextUtils.isEmpty(motoCtaDialog.buttonMessage)) {
                    motoCtaAdvanceDialog.buttonMessage = motoCtaAdvanceDialog.getContext().getString(R.string.button_message_for_only_basic);
                } else {
                    motoCtaAdvanceDialog.buttonMessage = motoCtaDialog.buttonMessage;
                }
                // The header is copied only when it is non-empty and the basic map contains key
                // 1001; otherwise it is left unset here.
                if (!TextUtils.isEmpty(motoCtaDialog.permissionHeaderDesc) && basicPermissionDescMap.containsKey(Integer.valueOf(1001))) {
                    motoCtaAdvanceDialog.permissionHeaderDesc = motoCtaDialog.permissionHeaderDesc;
                }
                motoCtaAdvanceDialog.show();
                return;
        }
    }
}
