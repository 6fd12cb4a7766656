/*
 * Reacts to setting changes on behalf of a MediaCodecComponent, with one class serving two
 * settings selected by the $r8$classId given at construction. onChange either starts or stops the
 * audio lens switch and animates the PIP border, or clears the component's lens switch handler
 * queue.
 */
package com.motorola.camera.ui.widgets.gl;

import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingChangeListener;

/**
 * Setting listener: id 0 handles the audio lens switch toggle, any other id the PIP window
 * setting.
 */
public final class AudioLensSwitchSettingListener implements SettingChangeListener {
    public final int $r8$classId;
    public final MediaCodecComponent f$0;

    public AudioLensSwitchSettingListener(MediaCodecComponent mediaCodecComponent, int classId) {
        this.$r8$classId = classId;
        this.f$0 = mediaCodecComponent;
    }

    @Override
    public final void onChange(Setting setting) {
        switch (this.$r8$classId) {
            case 0:
                MediaCodecComponent mediaCodecComponent = this.f$0;
                // The setting value must be a Boolean; a null value throws while unboxing.
                boolean enabled = ((Boolean) setting.mValue).booleanValue();
                float alpha = 1.0f;
                // Turning the feature on sets up the audio and hides the PIP border at alpha 0;
                // turning it off restores alpha 1.
                if (enabled) {
                    mediaCodecComponent.setupAudioLensSwitch();
                    alpha = 0.0f;
                } else {
                    mediaCodecComponent.stopAudioLensSwitch();
                }
                // Runs in both branches, so the border animation always starts toward the chosen
                // alpha after the audio setup or stop.
                mediaCodecComponent.startAudioLensSwitchAnimation(alpha, false);
                return;
            default:
                // A PIP window change only drops pending lens switch messages, including a pending
                // timeout.
                this.f$0.mAudioLensSwitchHandler.removeCallbacksAndMessages(null);
                return;
        }
    }
}
