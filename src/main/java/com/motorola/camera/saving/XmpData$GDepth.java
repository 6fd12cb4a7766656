package com.motorola.camera.saving;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;
import android.util.Xml;
import android.view.LayoutInflater;

import androidx.appcompat.app.TwilightCalculator;
import androidx.appcompat.widget.TintTypedArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.R$styleable;
import androidx.media3.common.util.GlUtil;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.AssetDataSource$AssetDataSourceException;
import androidx.media3.datasource.ContentDataSource$ContentDataSourceException;
import androidx.media3.datasource.FileDataSource$FileDataSourceException;
import androidx.media3.datasource.HttpDataSource$HttpDataSourceException;
import androidx.media3.datasource.RawResourceDataSource$RawResourceDataSourceException;
import androidx.media3.datasource.UdpDataSource$UdpDataSourceException;
import androidx.media3.extractor.BinarySearchSeeker$TimestampSeeker;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.mp4.TrackEncryptionBox;
import androidx.room.util.CursorUtil;
import androidx.work.Operation$1;

import com.google.android.material.textfield.EndCompoundLayout;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.MotUtil;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A holder whose fields are shared by several uses: depth map data, a queue of timestamped
 * values and a PCR based timestamp seeker.
 */
public final class XmpData$GDepth implements BinarySearchSeeker$TimestampSeeker {
    public Object mData;
    public Object mRoi;
    public int mFar;
    public int mNear;

    /**
     * Size 10 with type 5, which is not 8, gives a timestamp queue with room for 10 entries.
     */
    public XmpData$GDepth() {
        this(10, 5);
    }

    /**
     * mFar starts at -1 and keeps that value unless the global-state attribute is present.
     */
    public XmpData$GDepth(Context context, XmlResourceParser parser) {
        mData = new ArrayList<>();
        mFar = -1;
        int ATTR_ID = 0;
        int ATTR_GLOBAL_STATE = 1;
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R$styleable.State);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == ATTR_ID) {
                mNear = a.getResourceId(attr, mNear);
            } else if (attr == ATTR_GLOBAL_STATE) {
                mFar = a.getResourceId(attr, mFar);
                String type = context.getResources().getResourceTypeName(mFar);
                String name = context.getResources().getResourceName(mFar);
                // Only a layout resource is inflated, and its constraints are cloned into a
                // ConstraintSet held in mRoi.
                if ("layout".equals(type)) {
                    ConstraintSet set = (ConstraintSet)(mRoi = new ConstraintSet());
                    ConstraintLayout constraint = (ConstraintLayout)LayoutInflater.from(context).inflate(mFar, null);
                    set.clone(constraint);
                }
            }
        }
        // The TypedArray is recycled once all attributes have been read.
        a.recycle();
    }

    public XmpData$GDepth(EndCompoundLayout layout, TintTypedArray array) {
        mData = new SparseArray<>();
        mRoi = layout;
        mNear = array.getResourceId(26, 0);
        mFar = array.getResourceId(50, 0);
    }

    public XmpData$GDepth(String data, int near, int far) {
        mData = data;
        mNear = near;
        mFar = far;
        mRoi = new float[16];
    }

    /**
     * With type 8 mData is a TrackEncryptionBox array; with any other type mData holds timestamps
     * and mRoi the matching values. mNear is the head index and mFar the count, both starting at
     * 0.
     */
    public XmpData$GDepth(int size, int type) {
        if (type != 8) {
            mData = new long[size];
            mRoi = new Object[size];
            return;
        }
        mData = new TrackEncryptionBox[size];
        mFar = 0;
    }

    public XmpData$GDepth(float[] data, float[] roi, int major, int minor) {
        mNear = major;
        // The lengths must satisfy data * 2 == roi * 3, for example 12 floats in data and 8 in
        // roi. The products are taken as long so they cannot overflow.
        Operation$1.checkArgument(data.length * 2L == roi.length * 3L);
        mData = data;
        mRoi = roi;
        mFar = minor;
    }

    public XmpData$GDepth(int near, TimestampAdjuster far, int roi) {
        mNear = near;
        mData = far;
        mFar = roi;
        mRoi = new ParsableByteArray();
    }

    public XmpData$GDepth(XmpData$GDepth data) {
        // The count is data length / 3, so 12 floats give 4.
        mNear = ((float[])data.mData).length / 3;
        mData = GlUtil.createBuffer((float[])data.mData);
        mRoi = GlUtil.createBuffer((float[])data.mRoi);
        // Map the draw mode to its GL primitive type
        switch (data.mFar) {
            case 1: {
                mFar = 5;
                break;
            }
            case 2: {
                mFar = 6;
                break;
            }
            default: {
                mFar = 4;
                break;
            }
        }
    }

    public XmpData$GDepth(McfAuxFrameData classObject) {
        mData = MotUtil.Base64Encode(classObject.getData());
        mNear = 0;
        mFar = 255;
        mRoi = null;
    }

    /**
     * Clears all pairs.
     */
    public synchronized void clear() {
        mNear = 0;
        mFar = 0;
        // Values are nulled so they can be collected; stale timestamps are unreachable once the
        // count is 0.
        Arrays.fill((Object[])mRoi, null);
    }

    /**
     * Doubles capacity if currently full.
     */
    public void doubleCapacityIfFull() {
        int capacity = ((Object[])mRoi).length;
        // The queue grows only when the count has reached capacity.
        if (mFar < capacity) {
            return;
        }
        int newCapacity = capacity * 2;
        long[] newTimestamps = new long[newCapacity];
        Object[] newValues = new Object[newCapacity];
        // This unwraps the ring. With capacity 4 and head 3, slot 3 moves to 0 and slots 0 to 2
        // move to 1 to 3, then the head resets to 0.
        int length = capacity - mNear;
        System.arraycopy((long[])mData, mNear, newTimestamps, 0, length);
        System.arraycopy((Object[])mRoi, mNear, newValues, 0, length);
        if (mNear > 0) {
            System.arraycopy((long[])mData, 0, newTimestamps, length, mNear);
            System.arraycopy((Object[])mRoi, 0, newValues, length, mNear);
        }
        mData = newTimestamps;
        mRoi = newValues;
        mNear = 0;
    }

    /**
     * Removes the values up to the given timestamp and returns the last removed one.
     *
     * @return the last removed value, or null if none was removed.
     */
    public Object poll(long timestamp, boolean evenJustBefore) {
        Object result = null;
        long smallestTimeDiff = Long.MAX_VALUE;
        // Entries at or before the timestamp are popped. Unless evenJustBefore is set, the first
        // later entry is also popped when it is strictly closer. For entries 90 and 105 and target
        // 100, both are popped and 105 is returned.
        while (mFar > 0) {
            long timeDiff = timestamp - ((long[])mData)[mNear];
            if (timeDiff < 0 && (evenJustBefore || -timeDiff >= smallestTimeDiff)) {
                break;
            }
            result = popFirst();
            smallestTimeDiff = timeDiff;
        }
        return result;
    }

    /**
     * Removes the oldest timestamp-value pair and returns the corresponding value.
     *
     * <p>Before calling this method, you must check that the collection isn't empty.
     */
    public Object popFirst() {
        // Throws when the queue is empty.
        Operation$1.checkState(mFar > 0);
        Object[] values = (Object[])mRoi;
        int index = mNear;
        Object result = values[index];
        ((Object[])mRoi)[index] = null;
        // The head wraps around modulo the capacity.
        mNear = (mNear + 1) % ((Object[])mRoi).length;
        mFar--;
        return result;
    }

    /**
     * Adds a timestamp-value pair; the queue is cleared first if the timestamp is not newer
     * than the last one.
     */
    public synchronized void add(long timestamp, Object value) {
        int size = mFar;
        if (size > 0) {
            int last_index = (mNear + size - 1) % ((Object[])mRoi).length;
            // Timestamps stay strictly increasing: a timestamp no newer than the last one clears
            // the queue first.
            if (timestamp <= ((long[])mData)[last_index]) {
                clear();
            }
        }
        // The queue grows before the write, so the slot at head + count is always free.
        doubleCapacityIfFull();
        int index = (mNear + mFar) % ((Object[])mRoi).length;
        ((long[])mData)[index] = timestamp;
        ((Object[])mRoi)[index] = value;
        mFar++;
    }

    @Override
    public void onSeekFinished() {
        ParsableByteArray xtsScratch = (ParsableByteArray) mRoi;
        byte[] init = Util.EMPTY_BYTE_ARRAY;
        xtsScratch.reset(init, init.length);
    }

    @Override
    public TwilightCalculator searchForTimestamp(ExtractorInput input, long targetTimestamp) throws AssetDataSource$AssetDataSourceException, ContentDataSource$ContentDataSourceException, FileDataSource$FileDataSourceException, HttpDataSource$HttpDataSourceException, RawResourceDataSource$RawResourceDataSourceException, UdpDataSource$UdpDataSourceException, EOFException, InterruptedIOException {
        int limit;
        long startPosition = input.getPosition();
        // At most mFar bytes are searched, and fewer near the end of the input.
        int bytesToSearch = (int) Math.min(mFar, input.getLength() - startPosition);
        ParsableByteArray packetBuffer = (ParsableByteArray) mRoi;
        packetBuffer.reset(bytesToSearch);
        input.peekFully(0, bytesToSearch, ((ParsableByteArray) mRoi).data);
        ParsableByteArray packetBuffer2 = (ParsableByteArray) mRoi;
        int searchEndPosition = packetBuffer2.limit;
        // This value marks that no PCR has been seen yet.
        long lastPcrTimeUs = -9223372036854775807L;
        long startOfLastPacketPosition = -1;
        long endOfLastPacketPosition = -1;
        while (true) {
            int limit2 = packetBuffer2.limit;
            int position = packetBuffer2.position;
            limit = limit2 - position;
            // A transport stream packet is 188 bytes and starts with the sync byte 71 (0x47); less
            // than one packet left ends the search.
            if (limit < 188) {
                break;
            }
            byte[] array = packetBuffer2.data;
            int i = position;
            // Find the next sync byte
            while (true) {
                if (i >= searchEndPosition) {
                    i = searchEndPosition;
                    break;
                } else if (array[i] == 71) {
                    break;
                } else {
                    i++;
                }
            }
            int endOfPacket = i + 188;
            if (endOfPacket <= searchEndPosition) {
                long pcrValue = CursorUtil.readPcrFromPacket(i, mNear, packetBuffer2);
                if (pcrValue != -9223372036854775807L) {
                    long timeUs = ((TimestampAdjuster) mData).adjustTsTimestamp(pcrValue);
                    // If the first PCR found is already past the target, the result is an
                    // overestimate from the start position. Otherwise the target lies at the end
                    // of the previous PCR packet.
                    if (timeUs > targetTimestamp) {
                        if (lastPcrTimeUs == -9223372036854775807L) {
                            return new TwilightCalculator(timeUs, startPosition, -1);
                        }
                        return TwilightCalculator.targetFoundResult(startPosition + endOfLastPacketPosition);
                    } else if (100000 + timeUs > targetTimestamp) {
                        return TwilightCalculator.targetFoundResult(i + startPosition);
                    } else {
                        endOfLastPacketPosition = i;
                        lastPcrTimeUs = timeUs;
                    }
                }
                packetBuffer2.setPosition(endOfPacket);
                startOfLastPacketPosition = endOfPacket;
            } else {
                break;
            }
        }
        // If no PCR passed the target, the result is an underestimate from the last PCR time and
        // position; with no PCR at all there is no timestamp in range.
        return lastPcrTimeUs != -9223372036854775807L ? new TwilightCalculator(lastPcrTimeUs, startPosition + startOfLastPacketPosition, -2) : TwilightCalculator.NO_TIMESTAMP_IN_RANGE_RESULT;
    }
}
