/*
 * Enumerates the message kinds exchanged with the background service, each tied to an integer
 * msgCode, and makes them Parcelable so they can cross a binder. A static map finds a type by its
 * msgCode, while parceling carries the ordinal instead.
 */
package com.motorola.camera.background.common.msg;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public enum MsgType implements Parcelable {
    UNKNOWN(-1),
    PROCESS_JOB(0),
    PROCESS_JOB_COMPLETE(1),
    CANCEL_JOB(2),
    PROGRESS_INDICATOR(3),
    CANCEL_ALL_JOBS(4),
    PROCESS_JOB_ACK(5),
    JOB_RECEIVED_ACK(6),
    JOB_DATA_READ_COMPLETE(7),
    PROCESS_JOB_RETRY(8),
    PROCESS_JOB_IMAGE(100),
    PROCESS_JOB_COMPLETE_IMAGE(101),
    CANCEL_JOB_IMAGE(102),
    PROCESS_MSG(1000),
    PROCESS_CTL_MSG(1001),
    // A control message that was cached while its target was not connected; handled like
    // PROCESS_CTL_MSG.
    PROCESS_CACHED_MSG(1002);

    public static final MsgType.CREATOR CREATOR = new MsgType.CREATOR();
    /** The completion a background post-processing job sends back (see PostProcServiceJni.processJobComplete) */
    public static final MsgType PROCESS_BGPROC_JOB_COMPLETE = PROCESS_JOB_COMPLETE_IMAGE;
    public static final LinkedHashMap<Integer, MsgType> map;
    /**
     * Codes are not contiguous: they run -1 to 8, then 100 to 102, then 1000 to 1002, so going
     * from a code to a type needs the map rather than an array index.
     */
    public final int msgCode;

    MsgType(int msgCode) {
        this.msgCode = msgCode;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Writes the ordinal, not msgCode, so sender and receiver must declare the constants in
        // the same order; reordering them changes what a parcel decodes to.
        parcel.writeInt(ordinal());
    }

    static {
        MsgType[] values = values();
        // Sizes the map to hold every constant without rehashing at the default 0.75 load factor.
        // With 16 constants, 16 / 0.75 + 1 = 22.33, which truncates to 22.
        int mapCapacity = values.length < 3 ? values.length + 1 : (int) (values.length / 0.75f + 1.0f);
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
        for (MsgType msgType : values) {
            // Entries are keyed by msgCode in declaration order. The alias
            // PROCESS_BGPROC_JOB_COMPLETE is not in values(), so it adds no entry.
            linkedHashMap.put(Integer.valueOf(msgType.msgCode), msgType);
        }
        map = linkedHashMap;
    }

public static final class CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return MsgType.values()[parcel.readInt()];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new MsgType[i];
    }
}
}
