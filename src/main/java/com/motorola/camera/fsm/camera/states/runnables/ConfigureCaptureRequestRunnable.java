/*
 * Abstract base for preparing still capture requests. run first has the subclass create its
 * capture record, then lets the current mode set up every capture builder for the shot type, and
 * finally sends CREATE_REQUEST_COMPLETE; a static counter supplies the capture sequence ids.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.ShotType;
import com.motorola.camera.fsm.RequestWrapper;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.modes.AbstractMode;
import com.motorola.camera.settings.SettingsHelper;

public abstract class ConfigureCaptureRequestRunnable extends CameraRunnable
{
    /**
     * Static, so one counter is shared by every instance and every shot type.
     */
    public static int mCaptureSequenceId;
    public final ShotType mShotType;

    @Override
    public void run(final StateKey state, final FsmContext context, final Object arg)
    {
        super.run(state, context, arg);
        // The record is created before the builders are configured, so values it stores can be
        // used in the post-configure step.
        onCreateCaptureRecord(context);
        onConfigureCaptureRequest(context);
    }

    public ConfigureCaptureRequestRunnable(final ShotType shotType)
    {
        mShotType = shotType;
        SettingsHelper.getCurrentMode();
    }

    /**
     * Ids wrap on overflow: after Integer.MAX_VALUE the next id is Integer.MIN_VALUE, and from -1
     * the counter steps past 0 and returns 1.
     */
    public static int getNewCaptureSequenceId()
    {
        // 0 is skipped so a valid sequence id is never 0
        if (++mCaptureSequenceId == 0)
        {
            ++mCaptureSequenceId;
        }
        return mCaptureSequenceId;
    }

    public void onConfigureCaptureRequest(final FsmContext context)
    {
        final AbstractMode modeSetup = context.getModeSetup();
        for (final RequestWrapper requestWrapper : modeSetup.mRequestBuilders
                .getCaptureBuilders())
        {
            modeSetup.onSetupCaptureRequest(context, requestWrapper, mShotType);
        }
        // The post step runs only after every capture builder has been set up by the mode.
        onPostConfigureCaptureRequest(context);
    }

    public void onPostConfigureCaptureRequest(final FsmContext context)
    {
        mFsmContext.sendTrigger(new Trigger(Trigger.Event.CREATE_REQUEST_COMPLETE));
    }

    public abstract void onCreateCaptureRecord(FsmContext context);
}
