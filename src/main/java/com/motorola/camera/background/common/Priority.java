/*
 * Maps named scheduling levels to Android thread priority values, where lower values are more
 * favoured. Keeps a reverse lookup from value to constant, and sends each constant through a
 * Parcel as its ordinal, not as its priority value.
 */
package com.motorola.camera.background.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public enum Priority implements Parcelable {
    LOWEST(Process.THREAD_PRIORITY_LOWEST),
    BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND),
    /**
     * The plain values 1 and -1 sit one step either side of THREAD_PRIORITY_DEFAULT, which is 0.
     */
    LESS_FAVORABLE(1),
    NORMAL(Process.THREAD_PRIORITY_DEFAULT),
    MORE_FAVORABLE(-1),
    FOREGROUND(Process.THREAD_PRIORITY_FOREGROUND),
    DISPLAY(Process.THREAD_PRIORITY_DISPLAY),
    URGENT_DISPLAY(Process.THREAD_PRIORITY_URGENT_DISPLAY),
    AUDIO(Process.THREAD_PRIORITY_AUDIO),
    URGENT_AUDIO(Process.THREAD_PRIORITY_URGENT_AUDIO),
    HIGHEST(-20),
    REALTIME(-21),
    /**
     * Shares the value 0 with NORMAL. Because it is declared later, it is the constant the reverse
     * map returns for 0.
     */
    DEFAULT(Process.THREAD_PRIORITY_DEFAULT);

    public static final Priority.CREATOR CREATOR = new Priority.CREATOR();
    /**
     * Reverse lookup from priority value to constant, in declaration order. It holds one entry
     * fewer than there are constants, because DEFAULT replaces NORMAL under key 0.
     */
    public static final LinkedHashMap<Integer, Priority> map;
    public final int priority;

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(ordinal());
    }

    Priority(int priority) {
        this.priority = priority;
    }
    
    static {
        // Sizes the map so every constant fits without rehashing at load factor 0.75. Thirteen
        // constants give (int)(13/0.75 + 1) = 18, which is above the floor of 16.
        int mapCapacity = values().length < 3 ? values().length + 1 : (int) (values().length / 0.75f + 1.0f);
        map = new LinkedHashMap(mapCapacity < 16 ? 16 : mapCapacity);
        for (Priority priority : values()) {
            map.put(priority.priority, priority);
        }
    }

public static final class CREATOR implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        int readInt = parcel.readInt();
        return Priority.values()[readInt];
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new Priority[i];
    }
}
}
