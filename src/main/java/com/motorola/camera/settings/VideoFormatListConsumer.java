/*
 * Each call adds to or removes from one captured list, and the id fixed at construction chooses
 * the action. Id 1 fills the list with the upper frame rates rather than the formats themselves,
 * so its list holds a different element type from the other ids.
 */
package com.motorola.camera.settings;

import com.motorola.camera.VideoFormat;

import java.util.List;
import java.util.function.Consumer;

/**
 * Ids 0 and 2 to 4 append the format, id 1 appends upper frame rates, and any other id removes the
 * format.
 */
public final /* synthetic */ class VideoFormatListConsumer
implements Consumer {
    /**
     * Values other than 0 to 4, negatives included, make this a remover.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ List f$0;

    @Override
    public final void accept(Object object) {
        List list = this.f$0;
        switch (this.$r8$classId) {
            case 0: {
                list.add((VideoFormat)object);
                return;
            }
            case 1: {
                VideoFormat videoFormat = (VideoFormat)object;
                // Collect each distinct upper frame rate once
                if (!list.contains(videoFormat.mVideoCaptureRate.getUpper())) {
                    list.add(videoFormat.mVideoCaptureRate.getUpper());
                }
                return;
            }
            case 2: {
                list.add((VideoFormat)object);
                return;
            }
            case 3: {
                list.add((VideoFormat)object);
                return;
            }
            case 4: {
                list.add((VideoFormat)object);
                return;
            }
            default: {
                // Removes only the first equal entry.
                list.remove((VideoFormat)object);
                return;
            }
        }
    }

    public /* synthetic */ VideoFormatListConsumer(int n, List list) {
        this.$r8$classId = n;
        this.f$0 = list;
    }
}
