/*
 * Builds the CAMERA_READY analytics event, version 2.7, in two steps. setupSessionValues runs
 * first and stores per-session values in the shared SynchronizedBundle: a random sequence id, the
 * launch source worked out from the capture intent, the service-mode flag, and whether the session
 * is camera or camcorder. addData then reads those values back, together with startup timing,
 * keyguard, RAM, camera-presence and quick-draw state, and writes them into the event bundle. At
 * its end addData clears the cold-start flag and the startup time in the context, so later events
 * from the same context report a warm start and a startup of -1.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.motorola.camera.analytics.Attributes.IntegerAttribute;

import com.motorola.camera.CameraApp;
import com.motorola.camera.MediaControlReceiver;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.Attributes.LongAttribute;
import com.motorola.camera.analytics.Attributes.StringAttribute;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.BooleanAttribute;
import com.motorola.camera.utility.KeyguardHelper;

import java.util.UUID;

/**
 * Data recorded at startup time
 */
public final class CameraReadyEvent extends LogEvent
{
    // Attribute keys recorded with this event
    public static final LongAttribute STARTUP = new LongAttribute("STARTUP", true);
    public static final BooleanAttribute ISCOLDSTART = new BooleanAttribute("COLD");
    public static final StringAttribute LAUNCHEDBY = new StringAttribute("LAUNCHEDBY");
    public static final StringAttribute QLNCH = new StringAttribute("QLNCH");
    public static final LongAttribute EVTTME = new LongAttribute("evttme", true);
    public static final BooleanAttribute SECURE_MODE = new BooleanAttribute("SECUREMODE");
    public static final IntegerAttribute FACING = new IntegerAttribute("FACING");
    public static final IntegerAttribute RAM = new IntegerAttribute("RAM", 0);
    public static final IntegerAttribute PROBE = new IntegerAttribute("PROBE", 0);
    public static final BooleanAttribute RAMPSREXP = new BooleanAttribute("RAMPSREXP");
    public static final IntegerAttribute RAMAVL = new IntegerAttribute("RAMAVL");
    public static final IntegerAttribute RAMTHRS = new IntegerAttribute("RAMTHRS");

    public static void setupSessionValues(@NonNull final SynchronizedBundle context)
    {
        // Attach a sequence id to the session values
        final UUID seqId = UUID.randomUUID();
        // Only the low 64 bits of the random UUID are kept as the session's SEQID.
        context.putLong(seqId.getLeastSignificantBits(), "SEQID");

        CaptureIntent intent = SettingsHelper.getCaptureIntent();
        // TRAY stays the result when there is no intent, when the intent has no action, or when
        // the action matches none of the cases below.
        String intentSource = "TRAY";
        if (intent.mIntent != null && intent.mIntent.getBooleanExtra(
                "motorola.camera.intent.extra.ANALYTICS_PROCESSED", false))
        {
            // An intent already marked by an earlier call yields NOT_LAUNCH, which addData later
            // leaves out of the event.
            intentSource = "NOT_LAUNCH";
        }
        else if (intent.mIntent != null)
        {
            // Marking the intent here makes each launch intent count as a launch once; without it,
            // a repeat call with the same intent would report its source again.
            intent.mIntent.putExtra("motorola.camera.intent.extra.ANALYTICS_PROCESSED", true);

            String action = intent.mIntent.getAction();
            if (action != null)
            {
                if ("android.intent.action.CAMERA_BUTTON".equals(action))
                {
                    intentSource = "BTN";
                }
                else if (CaptureIntent.isPhotoCaptureAction(action)
                        || CaptureIntent.isVideoCaptureAction(action))
                {
                    String caller = null;
                    // The system UI launch-source extra takes priority over the CALLER extra; if
                    // Util.getIntentSource returns null, the assistant check below decides.
                    if (intent.mIntent.hasExtra("com.android.systemui.camera_launch_source"))
                    {
                        caller = Util.getIntentSource(intent.mIntent);
                    }
                    else if (intent.mIntent.hasExtra("motorola.intent.extra.CALLER"))
                    {
                        caller = intent.mIntent.getStringExtra("motorola.intent.extra.CALLER");
                    }
                    if (caller != null)
                    {
                        switch (caller)
                        {
                            case "wiggle_gesture":
                                intentSource = "QUIK";
                                break;
                            case "power_double_tap":
                                intentSource = "DTPWR";
                                break;
                            case "flip_changed":
                                intentSource = "CLICAM";
                                break;
                            // Any caller string other than the three above is counted as LOCK.
                            default:
                                intentSource = "LOCK";
                                break;
                        }
                    }
                    else
                    {
                        if (intent.isVoiceAssistantCapture() || intent.isGoogleAssistantLaunch())
                        {
                            intentSource = "AOV";
                        }
                        else
                        {
                            intentSource = "LOCK";
                        }
                    }
                }
                else if (!MediaControlReceiver.isMediaAction(action))
                {
                    intentSource = "TRAY";
                }
                else
                {
                    String caller = intent.mIntent.getStringExtra("motorola.intent.extra.CALLER");
                    // A media action counts as AOV only when both the QUICK_LAUNCH category and
                    // the moto-voice caller are present; either one alone gives TRAY.
                    if (intent.mIntent.hasCategory("motorola.intent.category.QUICK_LAUNCH")
                            && "moto-voice".equals(caller))
                    {
                        intentSource = "AOV";
                    }
                    else
                    {
                        intentSource = "TRAY";
                    }
                }
            }
        }
        context.putString("LNCH", intentSource);

        // Store the service mode value with the other Camera Session data in the context
        context.putBoolean((String) SERVICEMODE.owner, SettingsHelper.isServiceMode());

        // Either video check is enough to label the session Camcorder.
        final String cameraOrCamcorder = SettingsHelper.isAnyVideoMode()
                || SettingsHelper.isVideoServiceMode() ? "Camcorder" : "Camera";

        context.putString("USECASE", cameraOrCamcorder);
    }

    @Override
    @NonNull
    @SuppressWarnings("unused")
    public final String getEventVersion()
    {
        return "2.7";
    }

    @NonNull
    @Override
    public final AnalyticsService.EventType getEventType()
    {
        return AnalyticsService.EventType.CAMERA_READY;
    }

    @Override
    public final void addData(@NonNull SynchronizedBundle context, @NonNull Bundle bundle,
                           @Nullable final Object eventData)
    {
        final boolean secureMode = KeyguardHelper.isKeyguardLocked();
        // The USECASE written by setupSessionValues is copied straight into the event, without
        // going through an attribute object.
        bundle.putString("USECASE", context.getString("USECASE"));

        // STARTUP is read before the reset at the end of this method, so only the first call after
        // startup sees the measured value; later calls record -1.
        STARTUP.record(bundle, context.getLong("STARTUP"));
        EVTTME.record(bundle, context.getLong("evttme"));
        // A missing flag reads as true, so the first event after the context is set up reports a
        // cold start; the write at the end of this method turns it false.
        ISCOLDSTART.record(bundle, context.getBoolean((String) ISCOLDSTART.owner, true));
        final String launchedBy;
        // The pair's first element guards access to its bundle
        synchronized (context.mLock)
        {
            // INITIALIZED is reported when no launcher has been stored in the session values.
            launchedBy = context.mSessionValues.getString("LAUNCHEDBY", "INITIALIZED");
        }
        LAUNCHEDBY.record(bundle, launchedBy);
        // NS is reported when quick draw offers one value or none for the current camera type;
        // otherwise its current Boolean value gives ON or OFF.
        QLNCH.record(bundle, SettingsManager.get(SettingsManager.QUICK_DRAW)
                .getSupportedValues(SettingsManager.getCurrentCameraType()).size() > 1
                ? ((Boolean) SettingsManager.get(SettingsManager.QUICK_DRAW).mValue) ? "ON" : "OFF" : "NS");

        SECURE_MODE.record(bundle, secureMode);
        SERVICEMODE.record(bundle, context.getBoolean((String) SERVICEMODE.owner));
        FACING.record(bundle, LogEvent.getCurrentCameraIdForAnalytics());
        RAM.record(bundle, com.motorola.camera.shared.Util.getTotalRAMMiB(CameraApp.sInstance));
        // Bit 1 is set without a back camera, bit 0 without a front camera
        PROBE.record(bundle, (SettingsManager.hasBackCamera() ? 0 : 2) | 0
                | 1 ^ (SettingsManager.hasFrontCamera() ? 1 : 0));

        RAMPSREXP.record(bundle, context.getBoolean((String) RAMPSREXP.owner));
        RAMAVL.record(bundle, context.getInt((String) RAMAVL.mName));
        RAMTHRS.record(bundle, context.getInt((String) RAMTHRS.mName));

        final String cameraIntent = context.getString("LNCH");
        // LNCH is copied only for a real launch, so an already-marked intent adds no launch source
        // to the event.
        if (!"NOT_LAUNCH".equals(cameraIntent))
        {
            bundle.putString("LNCH", cameraIntent);
        }

        // only set isColdStart to false for next time ISCOLDSTART.record() is called
        context.putBoolean((String) ISCOLDSTART.owner, false);
        // only record STARTUP at start up time, set STARTUP to invalid value
        context.putLong(-1L, "STARTUP");
    }
}
