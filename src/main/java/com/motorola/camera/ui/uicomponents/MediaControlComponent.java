/*
 * Turns media-control intents into camera state machine triggers. Intents come from the capture
 * intent restored when app init ends or from MEDIA_CONTROL notifications. They are queued in
 * mIntentList, taken from its head and posted to mHandler, whose handleMessage dispatches a
 * switch-camera or take-picture Trigger. The component registers with Notifier when app init ends
 * and unregisters on app closing. Each entry into idle posts at most one queued intent, which is
 * how a picture waits for a camera switch.
 */
package com.motorola.camera.ui.uicomponents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArraySet;

import com.motorola.camera.EventListener;
import com.motorola.camera.MediaControlReceiver;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaControlComponent extends AbstractComponent implements Notifier.Listener {
    private static final int MSG_TRIGGER_QUICK_CAPTURE = 1;
    /**
     * Pending intents, oldest first. Both removal sites take index 0, and handleMessage inserts at
     * index 0 to jump the queue.
     */
    public final CopyOnWriteArrayList<Intent> mIntentList = new CopyOnWriteArrayList<>();
    public final Handler mHandler = new Handler(this::handleMessage);

    public MediaControlComponent(final EventListener eventHandler) {
        super(null, eventHandler);
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        final Set<StateKey> statesToListenFor = new ArraySet<>();
        statesToListenFor.addAll(StateHelper.STATE_KEYS_IDLE);
        statesToListenFor.addAll(StateHelper.STATE_KEYS_APP_INIT);
        statesToListenFor.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        statesToListenFor.addAll(Arrays.asList(CameraModeSwitch.MODE_WAIT_LOADING_KEY));

        return statesToListenFor;
    }

    @Override
    public final void stateChanged(final ChangeEvent changeEvent) {
        // Clearing first drops anything left over, so only the restored intent can be queued here,
        // and only if it is a media action with the quick-launch category. It is not sent now but
        // on the first idle entry.
        if (StateHelper.isExitingAppInit(changeEvent)) {
            mIntentList.clear();
            final Intent lastRestoredCaptureIntent = SettingsHelper.getCaptureIntent().mIntent;

            if (MediaControlReceiver.isMediaAction(lastRestoredCaptureIntent.getAction())
                    && lastRestoredCaptureIntent.hasCategory("motorola.intent.category.QUICK_LAUNCH")) {
                mIntentList.add(lastRestoredCaptureIntent);
            }

            Notifier.addListener(Notifier.TYPE.MEDIA_CONTROL, this);
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            // One intent per idle entry. A TAKE_PICTURE queued by a selfie request on the back
            // camera is sent here once the state machine is next idle after the switch.
            if (!mIntentList.isEmpty()) {
                final Intent intent = mIntentList.remove(0);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TRIGGER_QUICK_CAPTURE, intent));
            }
        } else if (changeEvent.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            Notifier.removeListener(Notifier.TYPE.MEDIA_CONTROL, this);
        }
    }

    @Override
    public final void onUpdate(final Notifier.TYPE type, final Object intent) {
        if (Notifier.TYPE.MEDIA_CONTROL.equals(type)) {
            // The new intent is appended and the head is posted at once. With an empty queue the
            // new intent itself is handled. If intents were already waiting, the oldest is handled
            // and the new one stays queued.
            mIntentList.add((Intent) intent);

            if (!mIntentList.isEmpty()) {
                final Intent mediaControlIntent = mIntentList.remove(0);
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TRIGGER_QUICK_CAPTURE, mediaControlIntent));
            }
        }
    }

    /**
     * Hands a media action to the state machine: SWITCH_CAMERA switches the camera, TAKE_PICTURE
     * takes a picture, and TAKE_SELFIE takes one on the front camera, switching to it first and
     * queueing the picture for the next idle state when the back camera is on.
     */
    private boolean handleMessage(final Message msg) {
        final String action = ((Intent) msg.obj).getAction();
        // Example: TAKE_SELFIE with the back camera active makes selfieOnBack true, so
        // TAKE_PICTURE goes to the queue head and a camera switch is dispatched. The next idle
        // entry posts that TAKE_PICTURE. TAKE_SELFIE on the front camera goes to the second branch
        // instead.
        final boolean selfieOnBack = "motorola.camera.intent.action.TAKE_SELFIE".equals(action)
                && !SettingsManager.isCurrentFrontFacing();
        if (selfieOnBack || "motorola.camera.intent.action.SWITCH_CAMERA".equals(action)) {
            if (selfieOnBack) {
                mIntentList.add(0, new Intent("motorola.camera.intent.action.TAKE_PICTURE"));
            }
            mEventHandler.dispatchEvent(new Trigger(Trigger.Event.MEDIA_CONTROL_SWITCH_CAMERA));
        } else if (MediaControlReceiver.isMediaAction(action)) {
            final Bundle bundle = new Bundle();
            bundle.putSerializable("CAPTURE_TRIGGER", Trigger.TriggerType.MEDIA_CONTROL);
            mEventHandler.dispatchEvent(new Trigger(Trigger.Event.MEDIA_CONTROL_TAKE_PICTURE, bundle, false));
        }
        // Every message is reported as handled, even one whose action matches neither branch.
        return true;
    }
}
