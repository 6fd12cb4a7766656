/*
 * Keeps elements whose size is contained in the captured list, using the list's contains and so
 * Size equality. The id fixed at construction only decides whether the size is read from a
 * VideoFormat or is the element itself.
 */
package com.motorola.camera.settings;

import android.util.Size;

import com.motorola.camera.VideoFormat;

import java.util.List;
import java.util.function.Predicate;

/**
 * Id 0 checks a format's video size and any other id checks a Size, against the same list.
 */
public final /* synthetic */ class VideoSizeInListFilter
implements Predicate {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ List f$0;

    @Override
    public final boolean test(Object object) {
        switch (this.$r8$classId) {
            default: {
                return this.f$0.contains((Size)object);
            }
            // Id 0 falls out of the switch to the format check.
            case 0: 
        }
        return this.f$0.contains(((VideoFormat)object).mVideoSize);
    }

    public /* synthetic */ VideoSizeInListFilter(int n, List list) {
        this.$r8$classId = n;
        this.f$0 = list;
    }
}
