/*
 * Adapts two functions into a Parcelable.Creator. createFromParcel hands the parcel to the reader,
 * and newArray asks the array factory for an array of the requested size. Both are fixed at
 * construction and neither is null-checked.
 */
package com.motorola.camera.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Parcelable.Creator for the app's parcelables that read themselves in a Parcel constructor.
 */
public final class ParcelCreator<T> implements Parcelable.Creator<T> {
    private final Function<Parcel, T> mReader;
    private final IntFunction<T[]> mArrayFactory;

    public ParcelCreator(Function<Parcel, T> reader, IntFunction<T[]> arrayFactory) {
        mReader = reader;
        mArrayFactory = arrayFactory;
    }

    @Override
    public T createFromParcel(Parcel parcel) {
        return mReader.apply(parcel);
    }

    @Override
    public T[] newArray(int size) {
        return mArrayFactory.apply(size);
    }
}
