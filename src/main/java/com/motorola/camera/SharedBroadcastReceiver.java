/*
 * Holds the logic of many broadcast receivers in one class: $r8$classId picks the branch onReceive
 * runs, and this$0 holds the object that branch acts on, cast to the type that branch expects.
 * Branches finish activities, update geolocation settings, set quick-settings tile states, forward
 * intents to view models or handlers, refresh orientation, debounce media-volume work and run
 * debug callbacks. The id and object are fixed at construction, so each registered instance always
 * takes the same branch.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.service.quicksettings.Tile;
import android.util.Log;

import com.motorola.camera.cli.content.CliContentViewModel;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.mcf.McfTask;
import com.motorola.camera.service.QrScannerTileService;
import com.motorola.camera.service.SelfieCameraTileService;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity;
import com.motorola.camera.ui.controls_2020.settings.helper.DebugBroadcastHelper;
import com.motorola.camera.ui.uicomponents.widgets.CliAlertDialog;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

public final class SharedBroadcastReceiver extends BroadcastReceiver {

    public static final /* synthetic */ int $r8$clinit = 0;

    // Selects which of the merged receivers this instance acts as.
    public int $r8$classId;
    /**
     * Its type depends on the id; a mismatched pair fails with a ClassCastException only when a
     * broadcast arrives.
     */
    public final Object this$0;

    /**
     * Uses id 15; the McfTask built here is the Runnable that branch 15 schedules.
     */
    public SharedBroadcastReceiver() {
        this.$r8$classId = 15;
        MediaVolumesHolder holder = MediaVolumesHolder.INSTANCE;
        this.this$0 = new McfTask(holder, 25);
    }

    /**
     * Uses id 14 and keeps the event only weakly, so this receiver does not keep it alive; branch
     * 14 returns once it is cleared.
     */
    public SharedBroadcastReceiver(OrientationEvent event) {
        this.$r8$classId = 14;
        this.this$0 = new WeakReference<>(event);
    }

    /**
     * The caller must pass an object matching the branch, e.g. a SecureCamera with 0.
     */
    public SharedBroadcastReceiver(Object outer, int classId) {
        this.$r8$classId = classId;
        this.this$0 = outer;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ids without their own case, including 1 to 5, fall to the default branch, which expects
        // a CliAlertDialog.
        switch (this.$r8$classId) {
            case 0: {
                if (Util.STABILITY_DEBUG) {
                    Log.d("MotoSecureCamera", "Secure ScreenOff finish. " + intent);
                }
                ((SecureCamera) this.this$0).finish();
                return;
            }
            case 6: {
                ((CliDualPreviewActivity) this.this$0).finish();
                return;
            }
            case 7: {
                Log.d("LocationManager", "Gps Provider Changed: " + intent);
                // The intent is logged before this check, so a null intent is still logged.
                if (intent == null) return;
                if (!"android.location.PROVIDERS_CHANGED".equals(intent.getAction())) return;
                LocationManager locationManager = (LocationManager) this.this$0;
                boolean geoLocationAllowed = (Boolean) SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW).mValue;
                // While geolocation is allowed, the state is true only if the cached permission
                // holds and some provider is enabled.
                if (geoLocationAllowed) {
                    SettingsManager.set(SettingsManager.GEO_LOCATION_STATE,
                            Boolean.valueOf(locationManager.mIsPermissionCache && LocationManager.isAnyProviderEnabled()));
                }
                // With no provider enabled, status becomes 3 and state false even when geolocation
                // is not allowed.
                if (!LocationManager.isAnyProviderEnabled()) {
                    SettingsManager.set(SettingsManager.GEO_LOCATION_STATUS, Integer.valueOf(3));
                    SettingsManager.set(SettingsManager.GEO_LOCATION_STATE, Boolean.FALSE);
                }
                return;
            }
            case 8: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                CliContentViewModel model = (CliContentViewModel) this.this$0;
                // The intent is handed to the view model through runOnUiThread rather than
                // dispatched inline.
                model.runOnUiThread(() -> {
                    model.dispatchAction(intent);
                    return Unit.INSTANCE;
                });
                return;
            }
            case 9: {
                DocEditorActivity activity = (DocEditorActivity) this.this$0;
                // The URI is stored in originalURI before loading, so the activity keeps the
                // source it loaded; the extra must be present for the parse.
                activity.loadBitmap(activity.originalURI = Uri.parse(intent.getStringExtra("EXTRA_DOCUMENT_ORIGINAL_URI")));
                return;
            }
            case 10: {
                BatteryHandler handler = (BatteryHandler) this.this$0;
                EnumSet features = BatteryHandler.FEATURES_10_PERC;
                handler.processBatteryStatus(intent);
                return;
            }
            case 11: {
                ((BatterySaverHandler) this.this$0).processEvent();
                return;
            }
            case 12: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                Tile qsTile = ((QrScannerTileService) this.this$0).getQsTile();
                if (qsTile == null) return;
                String action = intent.getAction();
                if (action == null) return;
                int state;
                // Enable sets the tile to inactive (1) and disable to unavailable (0); any other
                // action returns without touching the tile.
                switch (action) {
                    case "com.motorola.camera3.ACTION_ENABLE_QR_SCAN_TILE":
                        state = 1;
                        break;
                    case "com.motorola.camera3.ACTION_DISABLE_QR_SCAN_TILE":
                        state = 0;
                        break;
                    default:
                        return;
                }
                qsTile.setState(state);
                qsTile.updateTile();
                return;
            }
            case 13: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                Tile qsTile = ((SelfieCameraTileService) this.this$0).getQsTile();
                if (qsTile == null) return;
                // Enable makes the tile active (2) and disable unavailable (0); updateTile still
                // runs for other actions, leaving the state unchanged.
                if ("com.motorola.camera3.ACTION_ENABLE_SELFIE_TILE".equals(intent.getAction())) {
                    qsTile.setState(2);
                } else if ("com.motorola.camera3.ACTION_DISABLE_SELFIE_TILE".equals(intent.getAction())) {
                    qsTile.setState(0);
                }
                qsTile.updateTile();
                return;
            }
            case 14: {
                List carrierValues = com.motorola.camera.shared.Util.INDIA_PROPERTY_CARRIER_VALUES;
                if (!"com.motorola.hardware.action.ACTION_DEVICE_STATE_CHANGE".equals(intent.getAction())) return;
                OrientationEvent event = (OrientationEvent) ((WeakReference) this.this$0).get();
                if (event == null) return;
                if (!event.mEnabled) return;
                // The device state is refreshed before listeners are told of the rotation, so they
                // read the new state.
                event.updateDeviceState();
                event.dispatchOnRotationChanged();
                return;
            }
            case 15: {
                Handler handler = MediaVolumesHolder.workerHandler;
                Runnable runnable = (Runnable) this.this$0;
                handler.removeCallbacks(runnable);
                // Removing the pending run before re-posting debounces bursts: broadcasts 100 ms
                // apart run the task once, 250 ms after the last.
                handler.postDelayed(runnable, 250L);
                return;
            }
            case 16: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                ((SettingsActivity) this.this$0).finish();
                return;
            }
            case 17: {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                DebugBroadcastHelper helper = (DebugBroadcastHelper) this.this$0;
                // Action 0 runs the entering callback and 1 the exiting one; a missing extra (-1),
                // any other value or an unset callback does nothing.
                int extraAction = intent.getIntExtra("com.motorola.camera3.EXTRA_ACTION", -1);
                Function0 debugAction;
                if (extraAction == 0) {
                    debugAction = helper.enteringAction;
                } else if (extraAction == 1) {
                    debugAction = helper.exitingAction;
                } else {
                    return;
                }
                if (debugAction == null) return;
                debugAction.invoke();
                return;
            }
            default: {
                // Only lid state 1 dismisses the dialog; a null intent or missing extra yields -1
                // and leaves it shown.
                int lidState = intent != null ? intent.getIntExtra("com.motorola.hardware.extra.LID_STATE", -1) : -1;
                if (lidState == 1) {
                    ((CliAlertDialog) this.this$0).dismiss();
                }
                return;
            }
        }
    }
}
