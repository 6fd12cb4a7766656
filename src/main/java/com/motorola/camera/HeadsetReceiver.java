/*
 * Turns USB audio attach and detach broadcasts and wired headset plug broadcasts into HEADSET_PLUG
 * triggers with PLUG, UNPLUG or UNKNOWN status, and sends them to the listener given at
 * construction. USB broadcasts are first checked by isUsbAudioDevice, and headset broadcasts are
 * acted on only when they report a microphone. Known states are dispatched through
 * CameraApp.sInstance.postDelayed with a 1000 ms delay, while an unrecognized headset state is
 * dispatched at once.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import androidx.core.content.IntentCompat;

import com.motorola.camera.fsm.camera.Trigger;

public final class HeadsetReceiver extends BroadcastReceiver {
    public final EventListener mEventListener;

    public HeadsetReceiver(Controller eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Determine if the USB Device is USB Audio by checking the USB
     * Class value (Class=1 -> USB Audio).
     * @param intent Intent from ACTION_USB_DEVICE_ATTACHED or ACTION_USB_DEVICE_DETACHED intents
     * @return True if given intent is for a USB Audio device
     */
    public static boolean isUsbAudioDevice(Intent intent) {
        // A missing extra gives null here, so the method returns false instead of throwing.
        UsbDevice usbDevice = IntentCompat.getParcelableExtra(intent, UsbManager.EXTRA_DEVICE, UsbDevice.class);
        if (usbDevice != null) {
            // One audio-class interface is enough, so a composite device with audio plus other
            // interfaces counts as audio; a device with zero interfaces does not.
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                if (usbDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action dispatches nothing.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Trigger.HeadsetPlugStatus plugStatus;
        switch (intent.getAction()) {
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                // Non-audio USB devices are ignored, so no trigger is sent for them.
                if (!isUsbAudioDevice(intent)) {
                    return;
                }
                plugStatus = Trigger.HeadsetPlugStatus.PLUG;
                // The lambda can only capture an effectively final local, and plugStatus is
                // assigned in several cases, so its value is copied here first.
                final Trigger.HeadsetPlugStatus attachedStatus = plugStatus;
                CameraApp.sInstance.postDelayed(() -> mEventListener.dispatchEvent(
                        new Trigger(Trigger.Event.HEADSET_PLUG, attachedStatus, false)),
                        1000L);
                break;

            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                if (!isUsbAudioDevice(intent)) {
                    return;
                }
                plugStatus = Trigger.HeadsetPlugStatus.UNPLUG;
                final Trigger.HeadsetPlugStatus detachedStatus = plugStatus;
                CameraApp.sInstance.postDelayed(() -> mEventListener.dispatchEvent(
                        new Trigger(Trigger.Event.HEADSET_PLUG, detachedStatus, false)),
                        1000L);
                break;

            case Intent.ACTION_HEADSET_PLUG:
                // A missing state extra reads as -1, which reaches the default branch below and
                // yields UNKNOWN.
                int state = intent.getIntExtra("state", -1);
                // Only a value of exactly 1 counts, so headphones without a microphone, or a
                // missing extra, are ignored even when unplugged.
                boolean microphone = (intent.getIntExtra("microphone", -1) == 1);
                if (microphone) {
                    plugStatus = null;
                    switch (state) {
                        case 0:
                            // This case deliberately falls through to share the delayed dispatch
                            // below: state 0 gives UNPLUG, and the null check keeps it from being
                            // overwritten, while state 1 arrives with null and becomes PLUG.
                            plugStatus = Trigger.HeadsetPlugStatus.UNPLUG;
                            // no break;

                        case 1:
                            if (plugStatus == null) {
                                plugStatus = Trigger.HeadsetPlugStatus.PLUG;
                            }
                            final Trigger.HeadsetPlugStatus headsetStatus = plugStatus;
                            CameraApp.sInstance.postDelayed(() -> mEventListener.dispatchEvent(
                                    new Trigger(Trigger.Event.HEADSET_PLUG, headsetStatus, false)),
                                    1000L);
                            break;

                        default:
                            // Any other state, for example -1 or 2, becomes UNKNOWN and is
                            // dispatched immediately without the delay.
                            plugStatus = Trigger.HeadsetPlugStatus.UNKNOWN;
                            mEventListener.dispatchEvent(
                                    new Trigger(Trigger.Event.HEADSET_PLUG, plugStatus, false));
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }
}
