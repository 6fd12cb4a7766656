/*
 * One Consumer class applies an id-selected action to a captured Setting, and the labeled blocks
 * route each id to its branch before leaving through block0. Ids 2 and 3 hand the value to
 * SettingsManager handlers. The default path stores the format for BACK_MAIN through the setting's
 * persist behavior before calling syncVideoFormat, in that order.
 */
package com.motorola.camera.settings;

import android.util.Size;

import com.motorola.camera.VideoFormat;

import java.util.function.Consumer;

/**
 * Per-setting callback chosen by id: ids 0 and 1 remove or add a disabled value, 2 and 3 handle
 * video resolution and size, and any other id writes the format for BACK_MAIN and then syncs it.
 */
public final /* synthetic */ class SettingValueConsumer
implements Consumer {
    /**
     * Ids outside 0 to 3, negatives included, take the default write-and-sync path.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Setting f$0;

    /**
     * The id comes second here, unlike the other id-dispatching classes in this package, which
     * take it first.
     */
    public /* synthetic */ SettingValueConsumer(Setting setting, int n) {
        this.$r8$classId = n;
        this.f$0 = setting;
    }

    @Override
    public final void accept(Object object) {
        block0: {
            block3: {
                block2: {
                    block1: {
                        switch (this.$r8$classId) {
                            default: {
                                VideoFormat videoFormat = (VideoFormat)object;
                                CameraType cameraType = CameraType.BACK_MAIN;
                                this.f$0.mPersistBehavior.performWrite(cameraType, this.f$0, videoFormat);
                                SettingsManager.syncVideoFormat(this.f$0, cameraType, videoFormat);
                                break block0;
                            }
                            case 3: {
                                SettingsManager.handleVideoSize(this.f$0, (VideoFormat)object, false);
                                break block0;
                            }
                            case 2: {
                                SettingsManager.handleVideoResolution(this.f$0, (Size)object);
                                break block0;
                            }
                            case 1: {
                                // A null value leaves the disabled set unchanged.
                                if (object == null) break block1;
                                this.f$0.mDisabledValues.add(object);
                                break block0;
                            }
                            // Id 0 falls out of the switch to break block2, which lands on the
                            // removal just after block2.
                            case 0: 
                        }
                        break block2;
                    }
                    // The landing point of break block1, reached only from id 1 with a null value.
                    this.f$0.getClass();
                    break block0;
                }
                // A null value is ignored here as well.
                if (object == null) break block3;
                this.f$0.mDisabledValues.remove(object);
                break block0;
            }
            // The landing point of break block3, reached only from id 0 with a null value.
            this.f$0.getClass();
        }
    }
}
