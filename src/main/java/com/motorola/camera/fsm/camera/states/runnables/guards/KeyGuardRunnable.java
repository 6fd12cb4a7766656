/*
 * Guards transitions on key events carried in the event Bundle under KEY_EVENT. The key code must
 * be in the configured list. Key function 1 blocks capture keys while capture is not allowed, and
 * the release of a press whose down time matches mIgnoreDownTime is dropped when press-key mode
 * switching is supported. The key condition then picks the required action: a down press, a
 * release with or without TIMER, a long press, or any release.
 */
package com.motorola.camera.fsm.camera.states.runnables.guards;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;


import com.motorola.camera.AppFeatures;
import com.motorola.camera.fsm.GuardedTransitionRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.settings.SettingsHelper;

import java.util.List;

import kotlin.collections.ArraysKt;

/**
 * Guard for capture keys like volume keys or external shutter.
 */
public final class KeyGuardRunnable implements GuardedTransitionRunnable
{
    /** Key codes that should trigger capture. */
    public static final int[] CAPTURE_KEYS =
    {
        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_ENTER,
        KeyEvent.KEYCODE_HEADSETHOOK,
        KeyEvent.KEYCODE_VOLUME_DOWN,
        KeyEvent.KEYCODE_VOLUME_UP,
        KeyEvent.KEYCODE_CAMERA,
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
    };

    /** KeyEvent downTime whose KeyEvent.ACTION_UP needs to be ignored. */
    public static long mIgnoreDownTime = -1;

    /**
     * Key codes this guard accepts; CAPTURE_KEYS unless a constructor is given other codes.
     */
    public final List<Integer> mKeyCodes;
    /**
     * Selects the required action: 1 a down press, 2 a release with TIMER 0, 3 a release with a
     * non-zero TIMER, 4 a long press, 5 any release; any other value always fails.
     */
    public final int mKeyCondition;
    /**
     * Function 1 applies the capture-allowed gate and permits long-press capture; function 2
     * permits a long-press mode switch when PRESS_KEY_SWITCH_MODE is supported.
     */
    public final int mKeyFunction;

    /**
     * Constructor
     * @param keyCondition Specify the key condition that must be matched for this event.
     */
    public KeyGuardRunnable(int keyCondition)
    {
        // Uses the default capture key list and key function 1.
        this(CAPTURE_KEYS, keyCondition);
    }

    /**
     * Constructor
     * @param keyCodes and array of Key Codes to look for. Listed in {@link KeyEvent}.
     */
    public KeyGuardRunnable(int[] keyCodes, int keyCondition)
    {
        this(keyCodes, keyCondition, 1);
    }

    /**
     * Constructor
     * @param keyCodes and array of key codes to look for. Listed in {@link KeyEvent}.
     * @param keyCondition Specify the key condition that must be matched for this event.
     * @param keyFunction Specify the key function of key codes.
     */
    public KeyGuardRunnable(int[] keyCodes, int keyCondition, int keyFunction)
    {
        mKeyCodes = ArraysKt.asList(keyCodes);
        mKeyCondition = keyCondition;
        mKeyFunction = keyFunction;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canTransition(Object rawctx, Object rawevent)
    {
        FsmContext ctx = (FsmContext) rawctx;
        Bundle bundle = (Bundle) rawevent;

        // A null event Bundle is treated like a missing KeyEvent, so every later Bundle read runs
        // only on a non-null Bundle.
        KeyEvent keyEvent = bundle != null ? (KeyEvent) bundle.getParcelable("KEY_EVENT")
                : null;
        if (keyEvent == null)
        {
            // A missing KeyEvent only logs a warning; the guard then returns false.
            Log.w("KeyGuardRunnable", "KeyEvent is missing from an Event.KEY"
                    + " Trigger with data=" + rawevent);
        }
        else
        {
            // Boxed so that contains compares by value against the list of codes.
            Integer keyCode = keyEvent.getKeyCode();
            if (mKeyCodes.contains(keyCode))
            {
                // With key function 1, capture keys only pass while capture is allowed.
                if (mKeyFunction == 1)
                {
                    boolean isCaptureKey = false;
                    int pressedKeyCode = keyEvent.getKeyCode();
                    // Checks against CAPTURE_KEYS rather than mKeyCodes, so a custom key in a
                    // custom list skips this gate unless it is also a capture key.
                    for (int captureKey : CAPTURE_KEYS)
                    {
                        if (captureKey == pressedKeyCode)
                        {
                            isCaptureKey = true;
                            break;
                        }
                    }
                    if (isCaptureKey && !SettingsHelper.isCaptureAllowed())
                    {
                        return false;
                    }
                }
                // mIgnoreDownTime is static and therefore shared by every instance; a release
                // matching it fails every guard whatever its condition.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                        keyEvent.getDownTime() == mIgnoreDownTime)
                {
                    // The release of an ignored press is dropped when press-key mode switching
                    // is supported.
                    if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PRESS_KEY_SWITCH_MODE))
                    {
                        return false;
                    }
                }

                // mKeyCondition is 1-based, so condition 1 maps to case 0.
                switch (mKeyCondition - 1)
                {
                    case 0:
                        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                        {
                            return false;
                        }
                        break;
                    // Condition 3 passes only a release that has a non-zero TIMER in the event
                    // Bundle, for example TIMER = 3.
                    case 2:
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        {
                            if (bundle.getInt("TIMER", 0) == 0)
                            {
                                return false;
                            }
                        }
                        else
                        {
                            return false;
                        }
                        break;

                    case 1:
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                        {
                            if (bundle.getInt("TIMER", 0) != 0)
                            {
                                return false;
                            }
                        }
                        else
                        {
                            return false;
                        }
                        break;

                    case 3:
                        boolean isMirror = SettingsHelper.isMirrorMode();
                        boolean isSpotColorMode = SettingsHelper.isSpotColorMode();
                        // Long-press capture is refused in current modes 6 and 16, in mirror mode
                        // and in spot colour mode.
                        boolean filterMode = SettingsHelper.isCurrentMode(6)
                                || SettingsHelper.isCurrentMode(16);
                        boolean axelAllowed =
                                AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PRESS_KEY_SWITCH_MODE)
                                && mKeyFunction == 2;
                        boolean captureAllowed = !filterMode && !isMirror
                                && !isSpotColorMode && mKeyFunction == 1;
                        // A long press passes if either the mode-switch path or the capture path
                        // is open; the action of the event is not checked here.
                        if (!keyEvent.isLongPress() || (!axelAllowed && !captureAllowed))
                        {
                            return false;
                        }
                        break;
                    case 4:
                        if (keyEvent.getAction() != KeyEvent.ACTION_UP)
                        {
                            return false;
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        }
        return false;
    }
}
