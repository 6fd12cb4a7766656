/*
 * Holds one int and one untyped object that serve several unrelated roles, chosen by the
 * constructor. The roles are a growable list of longs, a lazily loaded array of MediaCodecInfo
 * picked by the secure and tunneling flags, an accessibility command that moves a
 * BottomSheetBehavior to a stored state, and a reader of variable-length unsigned integers from an
 * extractor input. Depending on the role, pos is the list count, the codec list kind, the target
 * sheet state or the number of bytes consumed. Nothing stops roles from mixing, so an instance
 * must only be used through the methods of the role it was built for.
 */
package com.motorola.camera.ui;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.motorola.camera.ui.GestureRecognizer;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.LinkedList;
import androidx.media3.datasource.AssetDataSource;
import androidx.media3.datasource.ContentDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.RawResourceDataSource;
import androidx.media3.datasource.UdpDataSource;

/**
 * One holder whose pos and data mean different things depending on the constructor used. Each
 * method casts data to the type it needs, so calling a method on an instance built for another role
 * throws ClassCastException.
 */
public final class GestureStateHolder implements AccessibilityViewCommand, DownUpDetector.DownUpListener {
   public int pos;
   public Object data;

   /**
    * Does not reset pos. Its callers run in constructors, where pos is still 0, so the list starts
    * empty with 32 slots.
    */
   private void initLongBuffer() {
      this.data = new long[32];
   }

   /**
    * Type 5 leaves data null and pos 0. Type 4 gives readUint its 8-byte scratch buffer. Any type
    * not listed falls back to the growable long buffer.
    */
   private void initByType(int type) {
      switch(type) {
         case 4:
            this.data = new ParsableByteArray(8);
            return;
         case 5:
            return;
         case 10:
            this.pos = 0;
            this.data = new LinkedList();
            return;
         default:
            initLongBuffer();
      }
   }

   /**
    * Same result as the int constructor with an unlisted type: an empty long list.
    */
   public GestureStateHolder() {
      this.initLongBuffer();
   }

   public GestureStateHolder(int type) {
      this.initByType(type);
   }

   /**
    * Stores the pair as given. perform expects payload to be a BottomSheetBehavior and pos to be
    * one of its states.
    */
   public GestureStateHolder(Object payload, int pos) {
      this.data = payload;
      this.pos = pos;
   }

   /**
    * Delegates to the two-argument constructor with pos 0 and keeps the recognizer as data.
    */
   public GestureStateHolder(GestureRecognizer recognizer) {
      this(recognizer, 0);
   }

   public void setPosition(int pos) {
      this.pos = pos;
   }

   public GestureStateHolder(boolean includeSecure, boolean includeTunneling) {
      // pos is later passed to MediaCodecList as its kind. It is 1 (ALL_CODECS) when either flag
      // is set and 0 (REGULAR_CODECS) otherwise, and data stays null so the list loads lazily.
      this.pos = !includeSecure && !includeTunneling ? 0 : 1;
   }

   public GestureStateHolder(int pos, Object[] items) {
      this.pos = pos;
      this.data = items;
   }

   /**
    * pos is the element count, not the capacity. A full buffer doubles, so with the initial 32
    * slots the 33rd add grows the buffer to 64.
    */
   public void add(long value) {
      if (this.pos == ((long[])this.data).length) {
         this.data = Arrays.copyOf((long[])this.data, this.pos * 2);
      }

      ((long[])this.data)[this.pos++] = value;
   }

   public long get(int index) {
      // Only indices below the count are valid; slots between count and capacity are rejected.
      if (index >= 0 && index < this.pos) {
         return ((long[])this.data)[index];
      } else {
         throw new IndexOutOfBoundsException(new StringBuilder("Invalid index ").append(index).append(", size is ").append(this.pos).toString());
      }
   }

   /**
    * Returns true whatever flags the instance was built with.
    */
   public boolean secureDecodersExplicit() {
      return true;
   }

   public int getCodecCount() {
      // The codec list is fetched once and cached in data, so later calls reuse the same array.
      if ((MediaCodecInfo[])this.data == null) {
         // pos is passed as the list kind set by the boolean constructor, 0 or 1.
         this.data = new MediaCodecList(this.pos).getCodecInfos();
      }

      return ((MediaCodecInfo[])this.data).length;
   }

   public MediaCodecInfo getCodecInfoAt(int index) {
      if ((MediaCodecInfo[])this.data == null) {
         this.data = new MediaCodecList(this.pos).getCodecInfos();
      }

      // The index is not checked here. Outside 0 to getCodecCount() - 1, the array access throws
      // ArrayIndexOutOfBoundsException.
      return ((MediaCodecInfo[])this.data)[index];
   }

   public boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities capabilities) {
      return capabilities.isFeatureRequired(feature);
   }

   public boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
      return capabilities.isFeatureSupported(feature);
   }

   /**
    * Returning true reports the command as handled. The sheet moves to whatever state value pos
    * holds.
    */
   @Override
   public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
      ((BottomSheetBehavior)this.data).setState(this.pos);
      return true;
   }

   /**
    * Reads a variable-length unsigned integer. The count of leading zero bits in the first byte is
    * the number of extra bytes; for example 0x41 0x02 gives one extra byte, value 0x0102 = 258,
    * and pos advances by 2. Bytes are only peeked, so pos alone tracks consumption. A zero first
    * byte returns Long.MIN_VALUE and leaves pos unchanged.
    */
   public long readUint(DefaultExtractorInput input) throws AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException, UdpDataSource.UdpDataSourceException, EOFException, InterruptedIOException, java.io.IOException {
      // allowEndOfInput is false, so running out of input throws EOFException instead of returning
      // false.
      input.peekFully(((ParsableByteArray)this.data).getData(), 0, 1, false);
      // Masking with 0xFF turns the signed byte into 0 to 255; for example, byte 0x81 (-127)
      // becomes 129.
      int firstByte = ((ParsableByteArray)this.data).getData()[0] & 0xFF;
      if (firstByte == 0) {
         return Long.MIN_VALUE;
      } else {
         // The position of the leading set bit gives the number of extra bytes.
         int mask = 128;
         int length;
         // For 0x81 the loop body never runs: mask stays 0x80 and length is 0, so the value is
         // 0x01 and pos advances by 1.
         for(length = 0; (firstByte & mask) == 0; ++length) {
            mask >>= 1;
         }

         // Clears the marker bit so it is not counted in the value.
         firstByte &= ~mask;
         // With a nonzero first byte the length is at most 7, which fits indexes 1 to 7 of the
         // 8-byte buffer.
         input.peekFully(((ParsableByteArray)this.data).getData(), 1, length, false);

         for(int i = 0; i < length; ++i) {
            // Bytes combine big-endian: each step shifts the value left by one byte and adds the
            // next byte.
            firstByte = firstByte << 8;
            firstByte += ((ParsableByteArray)this.data).getData()[i + 1] & 0xFF;
         }

         // Counts the first byte as well as the extra bytes.
         this.pos += length + 1;
         return (long)firstByte;
      }
   }

}
