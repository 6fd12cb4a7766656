/*
 * Pairs a MediaCodec output buffer with its BufferInfo, its index and the codec that owns it, so
 * output can be ordered by presentation time and later handed back to the codec. Chunks built
 * without a codec carry index 0, and release does nothing for them.
 */
package com.motorola.camera.mediacodec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class BufferChunk implements Comparable<BufferChunk> {
    public ByteBuffer buffer;
    public MediaCodec.BufferInfo bufInfo;
    public final int index;
    public final MediaCodec codec;

    public BufferChunk() {
        this(null, null, 15);
    }

    /* Bits of mask select defaults: 1 for no buffer, 2 for a fresh BufferInfo */
    public BufferChunk(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, int mask) {
        // The no-arg constructor passes mask 15, which sets both bits, so the chunk gets a null
        // buffer, a new BufferInfo, index 0 and no codec. Mask 0 keeps both arguments as given.
        this((mask & 1) != 0 ? null : byteBuffer, (mask & 2) != 0 ? new MediaCodec.BufferInfo() : bufferInfo, 0, null);
    }

    public BufferChunk(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo, int index, MediaCodec mediaCodec) {
        this.buffer = byteBuffer;
        this.bufInfo = bufferInfo;
        this.index = index;
        this.codec = mediaCodec;
    }

    /**
     * Orders by presentationTimeUs alone, so a chunk at 1000 sorts before one at 2000. Chunks with
     * equal timestamps compare as 0 even when equals is false, so a sorted set would keep only one
     * of them.
     */
    @Override
    public final int compareTo(BufferChunk other) {
        long timeUs = this.bufInfo.presentationTimeUs;
        long otherTimeUs = other.bufInfo.presentationTimeUs;
        if (timeUs == otherTimeUs) {
            return 0;
        }
        return timeUs > otherTimeUs ? 1 : -1;
    }

    /**
     * Compares all four fields, using null-aware checks for buffer, bufInfo and codec.
     */
    public final boolean equals(Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof BufferChunk)) {
            result = false;
        } else {
            BufferChunk bufferChunk = (BufferChunk) obj;
            if (!Intrinsics.areEqual(this.buffer, bufferChunk.buffer)) {
                result = false;
            } else if (!Intrinsics.areEqual(this.bufInfo, bufferChunk.bufInfo)) {
                result = false;
            } else if (this.index != bufferChunk.index) {
                result = false;
            } else if (!Intrinsics.areEqual(this.codec, bufferChunk.codec)) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Combines the same four fields as equals, multiplying by 31 at each step and counting a null
     * buffer or codec as 0; bufInfo is dereferenced without a null check.
     */
    public final int hashCode() {
        ByteBuffer byteBuffer = this.buffer;
        int hashCode = (byteBuffer == null ? 0 : byteBuffer.hashCode()) * 31;
        int hashCode2 = (this.bufInfo.hashCode() + hashCode) * 31;
        int result = (this.index + hashCode2) * 31;
        MediaCodec mediaCodec = this.codec;
        return result + (mediaCodec != null ? mediaCodec.hashCode() : 0);
    }

    /**
     * Returns the output buffer at index to its codec, rendering it to the codec's surface when
     * render is true; with no codec this does nothing.
     */
    public final void release(boolean render) {
        MediaCodec mediaCodec = this.codec;
        if (mediaCodec != null) {
            mediaCodec.releaseOutputBuffer(this.index, render);
        }
    }

    @Override
    public final String toString() {
        return "Flag: " + this.bufInfo.flags + " Offset: " + this.bufInfo.offset + " Size: " + this.bufInfo.size + " TimeUs: " + this.bufInfo.presentationTimeUs;
    }
}
