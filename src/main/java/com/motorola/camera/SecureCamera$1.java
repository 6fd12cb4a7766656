package com.motorola.camera;

import _COROUTINE._BOUNDARY$$ExternalSyntheticOutline0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.service.quicksettings.Tile;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.app.AppCompatDelegateImpl$AutoTimeNightModeManager;
import androidx.media3.common.util.NetworkTypeObserver$Api31$DisplayInfoCallback;
import androidx.work.Configuration$Builder;
import androidx.work.Logger$LogcatLogger;
import androidx.work.impl.constraints.trackers.BatteryChargingTrackerKt;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.BatteryNotLowTrackerKt;
import androidx.work.impl.constraints.trackers.StorageNotLowTrackerKt;

import com.google.android.play.core.appupdate.zzc;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.zza;
import com.motorola.camera.cli.content.CliContentViewModel;
import com.motorola.camera.cli.content.CliContentViewModel$checkIntent$1$1;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.limitfunctionality.BatteryHandler;
import com.motorola.camera.limitfunctionality.BatterySaverHandler;
import com.motorola.camera.mcf.Mcf$$ExternalSyntheticLambda0;
import com.motorola.camera.service.QrScannerTileService;
import com.motorola.camera.service.SelfieCameraTileService;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.storage.MediaVolumesHolder;
import com.motorola.camera.ui.controls_2020.settings.activity.SettingsActivity;
import com.motorola.camera.ui.controls_2020.settings.helper.DebugBroadcastHelper;
import com.motorola.camera.ui.uicomponents.widgets.CliAlertDialog;
import com.motorola.camera.utility.InAppUpdateUtils;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.SharingConfig;

/**
 * One receiver class serves many unrelated owners; $r8$classId picks the branch in onReceive and
 * this$0 holds that branch's owner, so the two must always match.
 */
public final class SecureCamera$1 extends BroadcastReceiver {

    public static final /* synthetic */ int $r8$clinit = 0;

    // Selects which of the merged receivers this instance acts as.
    public int $r8$classId;
    public final Object this$0;

    /**
     * Branch 15: holds a runnable built over MediaVolumesHolder, run on its worker handler after
     * broadcasts.
     */
    public SecureCamera$1() {
        this.$r8$classId = 15;
        MediaVolumesHolder holder = MediaVolumesHolder.INSTANCE;
        this.this$0 = new Mcf$$ExternalSyntheticLambda0(holder, 25);
    }

    public SecureCamera$1(zzc registry) {
        this.$r8$classId = 5;
        this.this$0 = registry;
    }

    /**
     * Branch 14 keeps only a weak reference, so the receiver does not keep the event object alive.
     */
    public SecureCamera$1(OrientationEvent event) {
        this.$r8$classId = 14;
        this.this$0 = new WeakReference<>(event);
    }

    /**
     * Callers must pass an owner of the type that the chosen branch casts this$0 to, or onReceive
     * throws ClassCastException.
     */
    public SecureCamera$1(Object outer, int classId) {
        this.$r8$classId = classId;
        this.this$0 = outer;
    }

    public SecureCamera$1(SharingConfig config) {
        this(config, 2);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.$r8$classId) {
            // Any of the registered broadcasts ends the secure camera.
            case 0: {
                if (Util.STABILITY_DEBUG) {
                    Log.d("MotoSecureCamera", "Secure ScreenOff finish. " + intent);
                }
                ((SecureCamera) this.this$0).finish();
                return;
            }
            case 1: {
                AppCompatDelegateImpl$AutoTimeNightModeManager manager =
                        (AppCompatDelegateImpl$AutoTimeNightModeManager) this.this$0;
                AppCompatDelegateImpl delegate = manager.this$0;
                switch (manager.$r8$classId) {
                    case 0:
                        delegate.applyApplicationSpecificConfig(true, true);
                        break;
                    default:
                        delegate.applyApplicationSpecificConfig(true, true);
                        break;
                }
                return;
            }
            case 2: {
                // Maps the active connection to a network type code; it stays 0 when there is no
                // service or permission and is 1 when there is no connected network.
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService("connectivity");
                int networkType;
                detect:
                {
                    networkType = 0;
                    if (connectivityManager == null) {
                        break detect;
                    }
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException securityException) {
                        break detect;
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                        break detect;
                    }
                    // Mobile types 0, 4 and 5 fall through to the subtype switch; every other type
                    // sets its code and skips it.
                    switch (activeNetworkInfo.getType()) {
                        case 0:
                        case 4:
                        case 5:
                            break;
                        case 1:
                            networkType = 2;
                            break detect;
                        case 6:
                            networkType = 5;
                            break detect;
                        case 9:
                            networkType = 7;
                            break detect;
                        default:
                            networkType = 8;
                            break detect;
                    }
                    switch (activeNetworkInfo.getSubtype()) {
                        case 1:
                        case 2:
                            networkType = 3;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            networkType = 4;
                            break;
                        case 13:
                            networkType = 5;
                            break;
                        case 18:
                            networkType = 2;
                            break;
                        case 20:
                            // Subtype 20 gets code 9 only on SDK 29 and up, and 0 below that.
                            networkType = androidx.media3.common.util.Util.SDK_INT >= 29 ? 9 : 0;
                            break;
                        default:
                            networkType = 6;
                            break;
                    }
                }
                // On SDK 31 and up, code 5 is refined by a one-shot display info callback; if
                // telephony throws, code 5 is reported as is.
                if (androidx.media3.common.util.Util.SDK_INT >= 31 && networkType == 5) {
                    SharingConfig config = (SharingConfig) this.this$0;
                    try {
                        TelephonyManager telephonyManager =
                                (TelephonyManager) context.getSystemService("phone");
                        NetworkTypeObserver$Api31$DisplayInfoCallback displayInfoCallback =
                                new NetworkTypeObserver$Api31$DisplayInfoCallback(config);
                        // Registering delivers the current display info to the callback, and
                        // unregistering right after stops any further updates.
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), displayInfoCallback);
                        telephonyManager.unregisterTelephonyCallback(displayInfoCallback);
                    } catch (RuntimeException runtimeException) {
                        SharingConfig._access$200(5, config);
                    }
                } else {
                    SharingConfig._access$200(networkType, (SharingConfig) this.this$0);
                }
                return;
            }
            case 3: {
                _BOUNDARY$$ExternalSyntheticOutline0.m(this.this$0);
                throw null;
            }
            case 4: {
                ByteStreamsKt.checkNotNullParameter(context, "context");
                ByteStreamsKt.checkNotNullParameter(intent, "intent");
                BatteryNotLowTracker tracker = (BatteryNotLowTracker) this.this$0;
                switch (tracker.$r8$classId) {
                    case 0: {
                        // Broadcasts with no action are ignored. Actions other than the low and
                        // okay pair leave the state unchanged.
                        if (intent.getAction() == null) {
                            break;
                        }
                        Logger$LogcatLogger.get().debug(BatteryNotLowTrackerKt.TAG, "Received " + intent.getAction());
                        String action = intent.getAction();
                        if ("android.intent.action.BATTERY_OKAY".equals(action)) {
                            tracker.setState(Boolean.TRUE);
                        } else if ("android.intent.action.BATTERY_LOW".equals(action)) {
                            tracker.setState(Boolean.FALSE);
                        }
                        break;
                    }
                    case 1: {
                        String action = intent.getAction();
                        if (action == null) {
                            break;
                        }
                        Logger$LogcatLogger.get().debug(BatteryChargingTrackerKt.TAG, "Received ".concat(action));
                        // CHARGING and POWER_CONNECTED both mean charging, and the two disconnect
                        // actions both mean not charging.
                        switch (action) {
                            case "android.os.action.CHARGING":
                            case "android.intent.action.ACTION_POWER_CONNECTED":
                                tracker.setState(Boolean.TRUE);
                                break;
                            case "android.intent.action.ACTION_POWER_DISCONNECTED":
                            case "android.os.action.DISCHARGING":
                                tracker.setState(Boolean.FALSE);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    default: {
                        if (intent.getAction() == null) {
                            break;
                        }
                        Logger$LogcatLogger.get().debug(StorageNotLowTrackerKt.TAG, "Received " + intent.getAction());
                        String action = intent.getAction();
                        if ("android.intent.action.DEVICE_STORAGE_OK".equals(action)) {
                            tracker.setState(Boolean.TRUE);
                        } else if ("android.intent.action.DEVICE_STORAGE_LOW".equals(action)) {
                            tracker.setState(Boolean.FALSE);
                        }
                        break;
                    }
                }
                return;
            }
            case 5: {
                zzc registry = (zzc) this.this$0;
                // Update broadcasts are dropped unless package.name equals this app's package.
                if (!context.getPackageName().equals(intent.getStringExtra("package.name"))) {
                    registry.zza.zza("ListenerRegistryBroadcastReceiver received broadcast for third party app: %s",
                            intent.getStringExtra("package.name"));
                    return;
                }
                registry.zza.zza("List of extras in received intent:");
                // getExtras() is taken as non-null here; an intent with no extras throws.
                Iterator<String> iterator = intent.getExtras().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    registry.zza.zza("Key: %s; value: %s", key, intent.getExtras().get(key));
                }
                Configuration$Builder logger = registry.zza;
                logger.zza("List of extras in received intent needed by fromUpdateIntent:");
                logger.zza("Key: %s; value: %s", "install.status", intent.getIntExtra("install.status", 0));
                logger.zza("Key: %s; value: %s", "error.code", intent.getIntExtra("error.code", 0));
                // Any missing extra defaults to 0, for example a broadcast with only
                // install.status gives 0 of 0 bytes and error code 0.
                int installStatus = intent.getIntExtra("install.status", 0);
                long bytesDownloaded = intent.getLongExtra("bytes.downloaded", 0L);
                long totalBytesToDownload = intent.getLongExtra("total.bytes.to.download", 0L);
                int errorCode = intent.getIntExtra("error.code", 0);
                String packageName = intent.getStringExtra("package.name");
                zza installState = new zza(installStatus, bytesDownloaded, totalBytesToDownload, errorCode, packageName);
                registry.zza.zza("ListenerRegistryBroadcastReceiver.onReceive: %s", installState);
                synchronized (registry) {
                    // Iterates over a copy so listeners can add or remove themselves from zzb
                    // during the callback; each listener is cast to InAppUpdateUtils.
                    for (Iterator listeners = new HashSet<>(registry.zzb).iterator(); listeners.hasNext();) {
                        InstallStateUpdatedListener listener = (InstallStateUpdatedListener) listeners.next();
                        ((InAppUpdateUtils) listener).onStateUpdate(installState);
                    }
                }
                return;
            }
            case 6: {
                ((CliDualPreviewActivity) this.this$0).finish();
                return;
            }
            case 7: {
                Log.d("LocationManager", "Gps Provider Changed: " + intent);
                if (intent == null) return;
                if (!"android.location.PROVIDERS_CHANGED".equals(intent.getAction())) return;
                LocationManager locationManager = (LocationManager) this.this$0;
                boolean geoLocationAllowed = (Boolean) SettingsManager.get(SettingsManager.GEO_LOCATION_ALLOW).mValue;
                // The state can only be turned on when location is allowed, the permission is
                // cached and some provider is on.
                if (geoLocationAllowed) {
                    SettingsManager.set(SettingsManager.GEO_LOCATION_STATE,
                            Boolean.valueOf(locationManager.mIsPermissionCache && LocationManager.isAnyProviderEnabled()));
                }
                // With every provider off, the status is set to 3 and the state forced off,
                // whether or not location is allowed.
                if (!LocationManager.isAnyProviderEnabled()) {
                    SettingsManager.set(SettingsManager.GEO_LOCATION_STATUS, Integer.valueOf(3));
                    SettingsManager.set(SettingsManager.GEO_LOCATION_STATE, Boolean.FALSE);
                }
                return;
            }
            case 8: {
                ByteStreamsKt.checkNotNullParameter(context, "context");
                ByteStreamsKt.checkNotNullParameter(intent, "intent");
                CliContentViewModel model = (CliContentViewModel) this.this$0;
                // The intent is handled on the UI thread instead of the broadcast thread.
                model.runOnUiThread(new CliContentViewModel$checkIntent$1$1(model, intent, 1));
                return;
            }
            case 9: {
                DocEditorActivity activity = (DocEditorActivity) this.this$0;
                // A missing EXTRA_DOCUMENT_ORIGINAL_URI makes Uri.parse throw, because the string
                // is null.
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
                ByteStreamsKt.checkNotNullParameter(context, "context");
                ByteStreamsKt.checkNotNullParameter(intent, "intent");
                Tile qsTile = ((QrScannerTileService) this.this$0).getQsTile();
                if (qsTile == null) return;
                String action = intent.getAction();
                if (action == null) return;
                int state;
                switch (action) {
                    // Enable sets the tile state to 1 and disable sets it to 0; any other action
                    // returns before updateTile.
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
                ByteStreamsKt.checkNotNullParameter(context, "context");
                ByteStreamsKt.checkNotNullParameter(intent, "intent");
                Tile qsTile = ((SelfieCameraTileService) this.this$0).getQsTile();
                if (qsTile == null) return;
                // Unlike the QR tile, enable here uses state 2. Other actions still call
                // updateTile without changing the state.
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
                // The event may already have been collected, and disabled events skip the rotation
                // update.
                OrientationEvent event = (OrientationEvent) ((WeakReference) this.this$0).get();
                if (event == null) return;
                if (!event.mEnabled) return;
                event.updateDeviceState();
                event.dispatchOnRotationChanged$1();
                return;
            }
            case 15: {
                Handler handler = MediaVolumesHolder.workerHandler;
                Runnable runnable = (Runnable) this.this$0;
                // Collapses a burst of broadcasts into a single run 250 ms after the last one.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 250L);
                return;
            }
            case 16: {
                ByteStreamsKt.checkNotNullParameter(context, "context");
                ByteStreamsKt.checkNotNullParameter(intent, "intent");
                ((SettingsActivity) this.this$0).finish();
                return;
            }
            case 17: {
                ByteStreamsKt.checkNotNullParameter(context, "context");
                ByteStreamsKt.checkNotNullParameter(intent, "intent");
                DebugBroadcastHelper helper = (DebugBroadcastHelper) this.this$0;
                // A missing extra reads as -1 and is ignored; 0 runs the entering action and 1
                // runs the exiting action.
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
                // Only a lid state of 1 dismisses the dialog. A null intent or a missing extra
                // reads as -1 and does nothing.
                int lidState = intent != null ? intent.getIntExtra("com.motorola.hardware.extra.LID_STATE", -1) : -1;
                if (lidState == 1) {
                    ((CliAlertDialog) this.this$0).dismiss();
                }
                return;
            }
        }
    }
}
