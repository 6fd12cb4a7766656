/*
 * Decodes camera maker-note metadata into a per-tag map and encodes app-information entries into a
 * capture request. parse reads a block that starts with a "MOT" header and a table of fixed-size
 * entries, in the parser's byte order. addEntryMarkerData reads a flat run of little-endian "EM"
 * entries. Both store MakerNoteContainer objects in mMakerNotesMap keyed by tag code, so a later
 * call with the same tag replaces the earlier value; get then renders one entry as text through
 * getStringValue. appendAppInfoToMetadata scans the request's existing "EM" entries and appends,
 * through writeMarkerUsingEngineFormat, only those of its four tags that are not already present.
 */
package com.motorola.camera.photometadata;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcfmanagers.SceneModeManager;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.shared.PackageUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Pattern;

public final class MotMakerNotesParser {
    private static final String TAG = "MotMakerNotesParser";
    /**
     * Bytes per element, indexed by format code 0 to 12; code 0 maps to zero bytes, so its payload
     * is empty. parse checks for codes 13 and up before it indexes this table.
     */
    public static final int[] MOT_MAKERNOTES_BYTES_PER_FORMAT = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
    /**
     * Matches text such as "(state:pos): 12:rest" and captures everything after the second colon,
     * here "rest".
     */
    public static final Pattern AF_STATE_PATTERN = Pattern.compile("\\(state:pos\\): [0-9]+:(.*)");
    /**
     * Four-byte signature of "MOT" followed by a zero byte; parse compares only the first three of
     * the four header bytes against "MOT".
     */
    public static final byte[] VENDOR_SIGNATURE = {'M', 'O', 'T', 0};

    /**
     * Order in which parse reads the block, and the order that addEntryMarkerData converts
     * multi-byte values into; get tells getStringValue whether this is little endian.
     */
    public final ByteOrder mByteOrder;
    /**
     * Tag code to MakerNoteContainer; values are cast back to MakerNoteContainer when read.
     */
    public final SparseArray mMakerNotesMap = new SparseArray<>();

    public MotMakerNotesParser(ByteOrder byteOrder) {
        mByteOrder = byteOrder;
    }

    /**
     * One decoded entry: its format code, its element count and its raw value bytes, which are
     * already in the owning parser's byte order.
     */
    public static final class MakerNoteContainer {
        public final byte[] bytes;
        public final int count;
        public final int type;

        public MakerNoteContainer(int type2, int count2, byte[] bytes2) {
            type = type2;
            count = count2;
            bytes = bytes2;
        }

        /**
         * Joins the elements with commas; a count of 1 yields a single number. The littleEndian
         * flag picks which byte of each pair or quad is the most significant. Formats 5, 10, 12
         * and any unlisted code yield null.
         */
        public final String getStringValue(boolean littleEndian) {
            int count2 = count;
            switch (type) {
                case 1:
                    // Format 1 is unsigned bytes: 0xFF becomes "255". The short cast keeps the
                    // 0..255 range.
                    if (count2 == 1) {
                        return Integer.toString(safeByteToUnsignedInt(bytes[0]));
                    }
                    StringBuilder sb = new StringBuilder(128);
                    int o = 0;
                    for (int i = 0; i < count2; i++) {
                        sb.append(Integer.toString((short) safeByteToUnsignedInt(bytes[o])));
                        o++;
                        if (i != count2 - 1) {
                            sb.append(',');
                        }
                    }
                    return sb.toString();
                case 2:
                    // The stored count includes the trailing NUL terminator
                    return new String(bytes, 0, count2 - 1, StandardCharsets.UTF_8);
                case 3:
                    if (count2 == 1) {
                        int first = safeByteToUnsignedInt(bytes[0]);
                        int second = safeByteToUnsignedInt(bytes[1]);
                        // Format 3 is unsigned 16-bit: little-endian bytes 0x34, 0x12 give 0x1234,
                        // so "4660". The char cast keeps the value in 0..65535.
                        return Integer.toString((char) (littleEndian ? (first | (second << 8)) : ((first << 8) | second)));
                    }
                    StringBuilder sb2 = new StringBuilder(128);
                    int o2 = 0;
                    for (int i2 = 0; i2 < count2; i2++) {
                        int first = safeByteToUnsignedInt(bytes[o2]);
                        int second = safeByteToUnsignedInt(bytes[o2 + 1]);
                        // Only the high-order byte is shifted, so which byte that is depends on
                        // the order.
                        if (littleEndian) {
                            second <<= 8;
                        } else {
                            first <<= 8;
                        }
                        o2 += 2;
                        sb2.append(Integer.toString((char) (first | second)));
                        if (i2 != count2 - 1) {
                            sb2.append(',');
                        }
                    }
                    return sb2.toString();
                case 4:
                    if (count2 == 1) {
                        // Format 4 is unsigned 32-bit, returned as a long so that values above
                        // Integer.MAX_VALUE stay positive.
                        return Long.toString(readUint(0, littleEndian, bytes));
                    }
                    StringBuilder sb3 = new StringBuilder(128);
                    int i3 = 0;
                    for (int i4 = 0; i4 < count2; i4++) {
                        long uint = readUint(i3, littleEndian, bytes);
                        i3 += 4;
                        sb3.append(uint);
                        if (i4 != count2 - 1) {
                            sb3.append(',');
                        }
                    }
                    return sb3.toString();
                // Formats 6 and 7 are signed bytes: the byte cast turns 0xFF into "-1".
                case 6:
                case 7:
                    if (count2 == 1) {
                        return Integer.toString((byte) safeByteToUnsignedInt(bytes[0]));
                    }
                    StringBuilder sb4 = new StringBuilder(128);
                    int o3 = 0;
                    for (int i5 = 0; i5 < count2; i5++) {
                        sb4.append(Integer.toString((byte) safeByteToUnsignedInt(bytes[o3])));
                        o3++;
                        if (i5 != count2 - 1) {
                            sb4.append(',');
                        }
                    }
                    return sb4.toString();
                case 8:
                    if (count2 == 1) {
                        int first2 = safeByteToUnsignedInt(bytes[0]);
                        int second2 = safeByteToUnsignedInt(bytes[1]);
                        // Format 8 is signed 16-bit: bytes 0xFF, 0xFF give "-1" instead of
                        // "65535".
                        return Integer.toString((short) (littleEndian ? (first2 | (second2 << 8)) : ((first2 << 8) | second2)));
                    }
                    StringBuilder sb5 = new StringBuilder(128);
                    int o4 = 0;
                    for (int i6 = 0; i6 < count2; i6++) {
                        int first2 = safeByteToUnsignedInt(bytes[o4]);
                        int second2 = safeByteToUnsignedInt(bytes[o4 + 1]);
                        if (littleEndian) {
                            second2 <<= 8;
                        } else {
                            first2 <<= 8;
                        }
                        o4 += 2;
                        sb5.append(Integer.toString((short) (first2 | second2)));
                        if (i6 != count2 - 1) {
                            sb5.append(',');
                        }
                    }
                    return sb5.toString();
                case 9:
                    if (count2 == 1) {
                        // Format 9 is signed 32-bit.
                        return Integer.toString(readInt(0, littleEndian, bytes));
                    }
                    StringBuilder sb6 = new StringBuilder(128);
                    int i7 = 0;
                    for (int i8 = 0; i8 < count2; i8++) {
                        int intVal = readInt(i7, littleEndian, bytes);
                        i7 += 4;
                        sb6.append(intVal);
                        if (i8 != count2 - 1) {
                            sb6.append(',');
                        }
                    }
                    return sb6.toString();
                case 11:
                    if (count2 == 1) {
                        // Format 11 reinterprets the four bytes as an IEEE float: the bits
                        // 0x3F800000 give "1.0".
                        return Float.toString(Float.valueOf(Float.intBitsToFloat(readInt(0, littleEndian, bytes))).floatValue());
                    }
                    StringBuilder sb7 = new StringBuilder(128);
                    int i9 = 0;
                    for (int i10 = 0; i10 < count2; i10++) {
                        Float f = Float.intBitsToFloat(readInt(i9, littleEndian, bytes));
                        i9 += 4;
                        sb7.append(f);
                        if (i10 != count2 - 1) {
                            sb7.append(',');
                        }
                    }
                    return sb7.toString();
                default:
                    return null;
            }
        }
    }

    /**
     * Reads the existing maker-note bytes from the request and works out which of the four app
     * tags they lack. It then writes back the old bytes followed by new "EM" entries for the
     * missing tags only, so repeated calls do not duplicate entries.
     */
    public static void appendAppInfoToMetadata(CaptureRequest.Builder builder, String cameraId) {
        byte[] oldMarkers = CustomKeyHelper.SNAPSHOT_MAKERNOTE_REQUEST_KEY.getValue(builder, cameraId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        HashSet<Tags> tagsToWrite = new HashSet<>(Arrays.asList(Tags.TAG_CAMERA_APP_VERSION, Tags.TAG_CONTENT_AI_VERSION, Tags.TAG_IMAGER_TUNING_VERSION, Tags.TAG_MOON_INFO));
        if (oldMarkers != null) {
            try {
                ByteOrderedDataInputStream dataInputStream = new ByteOrderedDataInputStream(oldMarkers);
                // The existing entries are read little endian, the same order that
                // writeMarkerUsingEngineFormat writes them in.
                dataInputStream.mByteOrder = ByteOrder.LITTLE_ENDIAN;
                // Skip the tags that are already present in the existing markers
                while (!tagsToWrite.isEmpty() && dataInputStream.available() > 0) {
                    // 69 and 77 are ASCII 'E' and 'M'. The scan ends early once all four tags have
                    // been seen.
                    if (dataInputStream.readByte() != 69 || dataInputStream.readByte() != 77) {
                        throw new IOException("Entry doesn't begin with \"EM\"");
                    }
                    // A match removes the tag from tagsToWrite, so that tag is not appended again
                    // below.
                    short versionUsed = dataInputStream.readShort();
                    tagsToWrite.removeIf(tags -> tags.mCode == versionUsed);
                    byte type = dataInputStream.readByte();
                    // Skips the payload as count times the format's width: a string entry (format
                    // 2) with count 6 skips 6 bytes.
                    dataInputStream.skipBytes(dataInputStream.readUnsignedShort() * MOT_MAKERNOTES_BYTES_PER_FORMAT[type]);
                }
            } catch (IOException e) {
            }
        }
        // A failed scan only stops the scan. Tags removed before the failure stay removed, and the
        // old bytes are still copied below unchanged.
        try {
            if (oldMarkers != null) {
                // The old bytes go first, so the new entries are appended after them.
                byteArrayOutputStream.write(oldMarkers);
            }
            PackageUtility pu = PackageUtility.getInstance();
            if (tagsToWrite.contains(Tags.TAG_CAMERA_APP_VERSION)) {
                // Versions are looked up by package name; a package with no recorded version gets
                // no entry.
                String versionUsed2 = (String) pu.mPackagesVersionMap.get("com.motorola.camera3");
                if (versionUsed2 != null) {
                    writeMarkerUsingEngineFormat(Tags.TAG_CAMERA_APP_VERSION, versionUsed2, byteArrayOutputStream);
                }
            }
            if (tagsToWrite.contains(Tags.TAG_CONTENT_AI_VERSION)) {
                String versionUsed3 = (String) pu.mPackagesVersionMap.get(pu.getContentAiPackageName());
                if (versionUsed3 != null) {
                    writeMarkerUsingEngineFormat(Tags.TAG_CONTENT_AI_VERSION, versionUsed3, byteArrayOutputStream);
                }
            }
            if (tagsToWrite.contains(Tags.TAG_IMAGER_TUNING_VERSION)) {
                String versionUsed4 = (String) pu.mPackagesVersionMap.get(pu.getImagerTuningName());
                if (versionUsed4 != null) {
                    writeMarkerUsingEngineFormat(Tags.TAG_IMAGER_TUNING_VERSION, versionUsed4, byteArrayOutputStream);
                }
            }
            if (tagsToWrite.contains(Tags.TAG_MOON_INFO)) {
                // Lux stays 0.0 unless both the current mode and the current camera support MCF.
                // When they do, the alternate light value is preferred whenever it is positive.
                float lightValue = 0.0f;
                // The third acceleration value picks the orientation label: zero or below is
                // "Orientation_ABOVE".
                String ori = Mcf.mAcc_values[2] <= 0.0f ? "Orientation_ABOVE" : "Orientation_UNDER";
                StringBuilder sb = new StringBuilder();
                sb.append("moon chooseScene: ").append(SceneModeManager.sMoonChooseScene).append("; light lux: ");
                if (SettingsHelper.isMcfSupportedByCurrentMode() && SettingsHelper.isMcfSupportedByCurrentCamera()) {
                    lightValue = Mcf.mLight_value_alt > 0.0f ? Mcf.mLight_value_alt : Mcf.mLight_value;
                }
                // The degree field is the second orientation value plus 90, so -90 gives "0.0". A
                // full value reads like "moon chooseScene: ...; light lux: 0.0; ori:
                // Orientation_ABOVE; degree: 0.0".
                writeMarkerUsingEngineFormat(Tags.TAG_MOON_INFO, sb.append(lightValue).append("; ori: ").append(ori).append("; degree: ").append(Mcf.mOri_degrees[1] + 90.0d).toString(), byteArrayOutputStream);
            }
            // This is written even when nothing was appended; with no old markers and no new
            // entries, the request gets an empty array.
            CustomKeyHelper.SNAPSHOT_MAKERNOTE_REQUEST_KEY.setValue(cameraId, builder, byteArrayOutputStream.toByteArray());
        } catch (IOException e2) {
            // On a write failure the request key is left as it was.
            Log.e(TAG, "Error: unable to write app info to output stream", e2);
        }
    }

    private static int safeByteToUnsignedInt(byte b) {
        // Masks off sign extension so that a byte maps to 0..255.
        return b & 255;
    }

    // Entry layout: 'E' 'M', tag code, format (2 = string), count, NUL-terminated payload
    public static void writeMarkerUsingEngineFormat(Tags tag, String value, ByteArrayOutputStream stream) throws IOException {
        // Each entry is a 7-byte header followed by the payload, all little endian, matching what
        // addEntryMarkerData and the scan in appendAppInfoToMetadata read.
        ByteOrderedDataOutputStream sStream = new ByteOrderedDataOutputStream(stream, ByteOrder.LITTLE_ENDIAN);
        // The count is the encoded byte length, including the appended NUL: "7.1" gives 4 bytes,
        // so the whole entry is 11 bytes.
        byte[] valueBytes = (value + '\0').getBytes();
        // The count is stored in two bytes, so payloads over 32767 bytes are rejected before
        // anything is written.
        if (valueBytes.length <= 32767) {
            int i = tag.mCode;
            // Every code in Tags is below 32767, so this only rejects codes outside that range.
            if (i > 32767 || i < -32768) {
                throw new IOException("Tag code value is not in Short type range.");
            }
            sStream.writeByte(69);
            sStream.writeByte(77);
            sStream.writeShort((short) i);
            sStream.writeByte(2);
            sStream.writeShort((short) valueBytes.length);
            sStream.write(valueBytes);
            return;
        }
        throw new IOException("Payload length value is not in Short type range.");
    }

    /**
     * Decodes consecutive "EM" entries into mMakerNotesMap. Parsing stops at the first entry
     * without the signature, and the entries stored before it are kept.
     */
    public final void addEntryMarkerData(byte[] data) throws IOException {
        boolean hasFields = true;
        ByteOrderedDataInputStream byteOrderedInputStream = new ByteOrderedDataInputStream(data);
        byteOrderedInputStream.mByteOrder = ByteOrder.LITTLE_ENDIAN;
        // More than 7 bytes must remain, because a header alone takes 7 bytes (signature 2, tag 2,
        // format 1, count 2).
        while (byteOrderedInputStream.available() > 7 && hasFields) {
            if (byteOrderedInputStream.read() != 69 || byteOrderedInputStream.read() != 77) {
                Log.e(TAG, "Unable to parse, bad entry markers");
                hasFields = false;
            } else {
                int tag = byteOrderedInputStream.readUnsignedShort();
                int type = byteOrderedInputStream.read();
                int count = byteOrderedInputStream.readUnsignedShort();
                // For example, format 3 with count 2 gives 4 bytes.
                int valueLength = MOT_MAKERNOTES_BYTES_PER_FORMAT[type] * count;
                byte[] bytes = null;
                // The source is already little endian, so a little-endian parser copies the
                // payload as it is.
                if (mByteOrder == ByteOrder.LITTLE_ENDIAN) {
                    bytes = new byte[valueLength];
                    byteOrderedInputStream.readFully(bytes);
                } else {
                    // Markers are little endian; convert multi-byte values to the parser's byte order
                    switch (type) {
                        // Byte-sized formats, including strings, need no reordering.
                        case 1:
                        case 2:
                        case 6:
                        case 7:
                            bytes = new byte[valueLength];
                            byteOrderedInputStream.readFully(bytes);
                            break;
                        // Each 16-bit value is read little endian and rewritten in mByteOrder,
                        // which swaps each pair of bytes for a big-endian parser.
                        case 3:
                        case 8:
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            ByteOrderedDataOutputStream byteOrderedOutputStream = new ByteOrderedDataOutputStream(new DataOutputStream(out), mByteOrder);
                            for (int i = 0; i < count; i++) {
                                byteOrderedOutputStream.writeShort(byteOrderedInputStream.readShort());
                            }
                            bytes = out.toByteArray();
                            break;
                        // The 32-bit formats, including floats (11), are reordered four bytes at a
                        // time.
                        case 4:
                        case 9:
                        case 11:
                            ByteArrayOutputStream out2 = new ByteArrayOutputStream();
                            ByteOrderedDataOutputStream byteOrderedOutputStream2 = new ByteOrderedDataOutputStream(new DataOutputStream(out2), mByteOrder);
                            for (int i2 = 0; i2 < count; i2++) {
                                byteOrderedOutputStream2.writeInt(byteOrderedInputStream.readInt());
                            }
                            bytes = out2.toByteArray();
                            break;
                        // The 8-byte formats are reordered too, but getStringValue returns null
                        // for them.
                        case 5:
                        case 10:
                        case 12:
                            ByteArrayOutputStream out3 = new ByteArrayOutputStream();
                            ByteOrderedDataOutputStream byteOrderedOutputStream3 = new ByteOrderedDataOutputStream(new DataOutputStream(out3), mByteOrder);
                            for (int i3 = 0; i3 < count; i3++) {
                                byteOrderedOutputStream3.writeLong(byteOrderedInputStream.readLong());
                            }
                            bytes = out3.toByteArray();
                            Log.e(TAG, "Unknown type, update the parser");
                            break;
                        // For any other format, bytes stays null and the container stored below
                        // holds no payload.
                        default:
                            Log.e(TAG, "Unknown type, update the parser");
                            break;
                    }
                }
                // Replaces any earlier entry with the same tag, including one stored by parse.
                mMakerNotesMap.put(tag, new MakerNoteContainer(type, count, bytes));
            }
        }
    }

    /**
     * Returns null when the tag has not been stored by parse or addEntryMarkerData.
     */
    public final String get(Tags tags) {
        MakerNoteContainer tagValue = (MakerNoteContainer) mMakerNotesMap.get(tags.mCode);
        if (tagValue != null) {
            return tagValue.getStringValue(mByteOrder == ByteOrder.LITTLE_ENDIAN);
        }
        return null;
    }

    /**
     * The 0xFFFFFFFF mask undoes the sign extension to long: bytes FF FF FF FF give 4294967295
     * here, but -1 from readInt.
     */
    public static long readUint(int offset, boolean littleEndian, byte[] buffer) {
        int oc1 = safeByteToUnsignedInt(buffer[offset]);
        int oc2 = safeByteToUnsignedInt(buffer[offset + 1]);
        int oc3 = safeByteToUnsignedInt(buffer[offset + 2]);
        int oc4 = safeByteToUnsignedInt(buffer[offset + 3]);
        if (littleEndian) {
            return (oc1 | (oc2 << 8) | (oc3 << 16) | (oc4 << 24)) & 0xFFFFFFFFL;
        }
        return ((oc1 << 24) | (oc2 << 16) | (oc3 << 8) | oc4) & 0xFFFFFFFFL;
    }

    /**
     * Same byte assembly as readUint, kept as a signed int.
     */
    public static int readInt(int offset, boolean littleEndian, byte[] buffer) {
        int oc1 = safeByteToUnsignedInt(buffer[offset]);
        int oc2 = safeByteToUnsignedInt(buffer[offset + 1]);
        int oc3 = safeByteToUnsignedInt(buffer[offset + 2]);
        int oc4 = safeByteToUnsignedInt(buffer[offset + 3]);
        if (littleEndian) {
            return oc1 | (oc2 << 8) | (oc3 << 16) | (oc4 << 24);
        }
        return (oc1 << 24) | (oc2 << 16) | (oc3 << 8) | oc4;
    }

    /**
     * The layout is a 4-byte header, two 16-bit fields, a 16-bit entry count, then 12-byte entries
     * of tag (2), format (2), count (4) and a 4-byte field. That field holds the value inline or
     * an offset to it.
     */
    public final void parse(byte[] makerNotes) throws IOException {
        ByteOrderedDataInputStream byteOrderedInputStream = new ByteOrderedDataInputStream(makerNotes);
        byteOrderedInputStream.mByteOrder = mByteOrder;
        byte[] headerBytes = new byte[4];
        byteOrderedInputStream.readFully(headerBytes);
        // Only the first three header bytes are compared; the fourth is read but ignored.
        String header = new String(headerBytes, 0, 3, StandardCharsets.UTF_8);
        if ("MOT".equals(header)) {
            // These two 16-bit header fields are read and discarded.
            byteOrderedInputStream.readUnsignedShort();
            byteOrderedInputStream.readUnsignedShort();
            int numTags = byteOrderedInputStream.readUnsignedShort();
            for (int i = 0; i < numTags; i++) {
                int tag = byteOrderedInputStream.readUnsignedShort();
                int type = byteOrderedInputStream.readUnsignedShort();
                int count = byteOrderedInputStream.readInt();
                // Used only in log messages; an unknown code looks up as null and prints "null".
                Tags tagDetails = (Tags) Tags.mLookup.get(tag);
                // Unknown formats are not stored, but the 4-byte value field is still skipped so
                // that the next entry starts at the right place.
                if (type >= 13) {
                    byteOrderedInputStream.skipBytes(4);
                } else if (count < 0 || (long) MOT_MAKERNOTES_BYTES_PER_FORMAT[type] * count > makerNotes.length) {
                    Log.e(TAG, "Error parsing " + tagDetails + " tag: invalid count " + count);
                    byteOrderedInputStream.skipBytes(4);
                } else {
                    int valueLength = MOT_MAKERNOTES_BYTES_PER_FORMAT[type] * count;
                    byte[] value = new byte[valueLength];
                    // Values longer than 4 bytes are stored at an offset, shorter ones inline
                    if (valueLength > 4) {
                        // The offset counts from the start of makerNotes, that is, from the "MOT"
                        // header. If it points outside the array, the error is logged and value
                        // stays zero-filled.
                        int offset = byteOrderedInputStream.readInt();
                        try {
                            System.arraycopy(makerNotes, offset, value, 0, valueLength);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            Log.e(TAG, "Error parsing " + tagDetails + " tag:", ex);
                        }
                    } else {
                        // Values of up to 4 bytes sit in the field itself. The unused rest is
                        // skipped: format 3 with count 1 reads 2 bytes and skips 2.
                        int i2 = 0;
                        while (i2 < valueLength) {
                            value[i2] = byteOrderedInputStream.readByte();
                            i2++;
                        }
                        byteOrderedInputStream.skipBytes(4 - i2);
                    }
                    // Stored even when the offset copy failed.
                    mMakerNotesMap.put(tag, new MakerNoteContainer(type, count, value));
                }
            }
            return;
        }
        // A block without the "MOT" header throws before any entry is stored.
        throw new IOException("Not Motorola MakerNotes Format: " + header);
    }

    /**
     * Known maker-note tags and their numeric codes, as used for lookups in mMakerNotesMap and in
     * the written entries.
     */
    public enum Tags {
        TAG_SOFTWAREVERSION(21760),
        TAG_BATTERY_CAPACITY(21762),
        TAG_BATTERY_TEMP(21763),
        TAG_ZSLMODE(21776),
        TAG_FRAME_ID(21777),
        TAG_JPEG_ROTATION(21778),
        TAG_CAF_STATUS(21792),
        TAG_FOCUS_MODE_DEPRECATED(21808),
        TAG_FOCUS_MODE(21809),
        TAG_JPEG_QUALITY(21824),
        TAG_JPEG_THUMBNAIL_QUALITY(21840),
        TAG_WHITEBALANCE_DEPRECATED(21856),
        TAG_WHITEBALANCE(21857),
        TAG_SCENEMODE(21872),
        TAG_PREVIEW_MIN_FPS(21888),
        TAG_PREVIEW_MAX_FPS(21904),
        TAG_PREVIEW_WIDTH(21920),
        TAG_PREVIEW_HEIGHT(21936),
        TAG_PREVIEW_FRAME_RATE(21952),
        TAG_PREVIEW_FORMAT(21968),
        TAG_ACTUATOR_CAL_VER(21985),
        TAG_ACTUATOR_HW_REV(21986),
        TAG_ACTUATOR_INF_DAC(21989),
        TAG_ACTUATOR_MACRO_DAC(21990),
        TAG_ACTUATOR_INF_DAC_ORG(21991),
        TAG_ACTUATOR_MACRO_DAC_ORG(21992),
        TAG_ACTUATOR_ACTUATOR_ID(21993),
        TAG_LA_FRAME_AVG(22018),
        TAG_FD_NUMFACES(24576),
        TAG_FD_FACEID(24592),
        TAG_FD_SCORE(24608),
        TAG_FD_FACE_BOUNDRY_LEFT(24624),
        TAG_FD_FACE_BOUNDRY_TOP(24625),
        TAG_FD_FACE_BOUNDRY_WIDTH(24626),
        TAG_FD_FACE_BOUNDRY_HEIGHT(24627),
        TAG_FD_LEFT_EYE_CENTER_X(24640),
        TAG_FD_RIGHT_EYE_CENTER_X(24641),
        TAG_FD_LEFT_EYE_CENTER_Y(24656),
        TAG_FD_RIGHT_EYE_CENTER_Y(24657),
        TAG_FD_MOUTH_CENTER_X(24672),
        TAG_FD_MOUTH_CENTER_Y(24673),
        TAG_FD_SMILE_DEGREE(24688),
        TAG_FD_SMILE_CONFIDENCE(24689),
        TAG_FD_FACE_RECOGNISED(24704),
        TAG_FD_GAZE_ANGLE(24720),
        TAG_FD_UPDOWN_DIR(24736),
        TAG_FD_LEFTRIGHT_DIR(24737),
        TAG_FD_ROLL_DIR(24738),
        TAG_FD_LEFT_RIGHT_GAZE(24752),
        TAG_FD_TOP_BOTTOM_GAZE(24753),
        TAG_FD_BLINK_DETECTED(24768),
        TAG_FD_LEFT_BLINK(24769),
        TAG_FD_RIGHT_BLINK(24770),
        TAG_HDR_SETTING(25600),
        TAG_HDR_POST_PROC_MODE(25601),
        TAG_HDR_ATTEMPTED(25616),
        TAG_HDR_MERGE_STATUS(25632),
        TAG_HDR_LUX_INDEX(25648),
        TAG_HDR_AUTO_GHOST_DECISION(25649),
        TAG_HDR_AUTO_GHOST_VOTE(25650),
        TAG_HDR_DYNAMIC_RANGE_DECISION(25651),
        TAG_HDR_DYNAMIC_RANGE_VOTE(25652),
        TAG_HDR_GHOST_HYSTERESIS_DEPTH(25653),
        TAG_HDR_GHOST_HYSTERESIS_ON_THRESHOLD(25654),
        TAG_HDR_GHOST_HYSTERESIS_OFF_THRESHOLD(25655),
        TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_DEPTH(25656),
        TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_ON_THRESHOLD(25657),
        TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_OFF_THRESHOLD(25658),
        TAG_HDR_EXPOSURE_BRACKETING(25659),
        TAG_HDR_MERGE_TIME(25660),
        TAG_HDR_AUTO_HYSTERESIS_GHOST_VOTES(25664),
        TAG_HDR_AUTO_HYSTERESIS_GHOST_LEVEL(25665),
        TAG_HDR_AUTO_HYSTERESIS_DYNAMIC_RANGE_VOTES(25666),
        TAG_HDR_AUTO_HYSTERESIS_DYNAMIC_RANGE_RESULTS(25667),
        TAG_HDR_AUTO_Y_HISTOGRAM_GROUP(25678),
        TAG_HDR_YHIST_COVARIANCE(25680),
        TAG_HDR_YHIST_COVARIANCE_THRESHOLD(25681),
        TAG_HDR_EXPOSURE_TIME(25683),
        TAG_HDR_EXPOSURE_BOOSTED_GAIN(25684),
        TAG_HDR_MERGED_EV_INDEX(25685),
        TAG_HDR_MERGED_TOTAL_EVS(25686),
        TAG_ALTM_ATTEMPTED(25744),
        TAG_CCT(25792),
        TAG_AWB(25793),
        TAG_AE_STATUS(25794),
        TAG_VFW_BEST_SHOT_SHUTTER_DELTA(25796),
        MCF_STATE_MACHINE_NAME(25808),
        TAG_WNR_ENABLED(25856),
        TAG_WNR_REQUESTED_PLANES(25857),
        TAG_WNR_APPLIED_PLANES(25858),
        TAG_WNR_RESULT(25859),
        TAG_WNR_PROCESSING_TIME(25860),
        TAG_KPI_PREVIEW_START_TIME(25904),
        TAG_KPI_FOCUS_ACHIEVED_TIME(25905),
        TAG_KPI_PICTURE_START_TIME(25906),
        TAG_KPI_YUV_SNAPSHOT_TIME(25907),
        TAG_KPI_POST_PROCESSING_TIME(25908),
        HDR_FAILURE(25910),
        TAG_CAL_ROLLOFF_ENABLED(26112),
        TAG_CAL_COLOR_ENABLED(26113),
        TAG_CAL_CALSTATUS(26114),
        TAG_CAL_CHECK_CIE_OTP(26115),
        TAG_CAL_CHECK_AWB_OTP(26116),
        TAG_CAL_CIE_LIL_X_SOURCE_1(26121),
        TAG_CAL_CIE_LIL_Y_SOURCE_1(26122),
        TAG_CAL_CIE_BIG_Y_SOURCE_1(26127),
        TAG_CAL_AWB_SOURCE_1_R(26130),
        TAG_CAL_AWB_SOURCE_1_Gr(26131),
        TAG_CAL_AWB_SOURCE_1_Gb(26132),
        TAG_CAL_AWB_SOURCE_1_B(26133),
        TAG_CAL_VERSION(26176),
        TAG_AF_CAL_INFO_VALID(26177),
        TAG_CAL_AWB_SOURCE_1_GOLDEN_R(26178),
        TAG_CAL_AWB_SOURCE_1_GOLDEN_Gr(26179),
        TAG_CAL_AWB_SOURCE_1_GOLDEN_Gb(26180),
        TAG_CAL_AWB_SOURCE_1_GOLDEN_B(26181),
        TAG_CAL_BLACK_LEVEL_R(26191),
        TAG_CAL_BLACK_LEVEL_Gr(26192),
        TAG_CAL_BLACK_LEVEL_Gb(26193),
        TAG_CAL_BLACK_LEVEL_B(26194),
        TAG_CAL_AWB_SOURCE_1_RG(26196),
        TAG_CAL_AWB_SOURCE_1_BG(26197),
        TAG_CAL_AWB_SOURCE_1_GRGB(26198),
        TAG_CAL_SENSOR_NAME(26206),
        TAG_CAL_MNF_STATUS(26207),
        TAG_CAL_AWB_STATUS(26208),
        TAG_CAL_AF_STATUS(26209),
        TAG_CAL_LS_STATUS(26210),
        TAG_CAL_PDAF_STATUS(26211),
        TAG_CAL_DUAL_STATUS(26212),
        TAG_CAMERA_APP_VERSION(26215),
        TAG_CONTENT_AI_VERSION(26216),
        TAG_IMAGER_TUNING_VERSION(26217),
        TAG_TUNING_REVISION(26367),
        TAG_OTP_SENSOR_SERIAL_NUM(26368),
        TAG_OTP_MOT_PART_NUM(26369),
        TAG_OTP_LENS_ID(26370),
        TAG_OTP_MANUFACTURE_ID(26371),
        TAG_OTP_FACTORY_ID(26372),
        TAG_OTP_MANUFACTURE_DATE(26373),
        TAG_OTP_MANUFACTURE_LINE(26374),
        TAG_OTP_IR_FILTER(26381),
        TAG_MORPHO_NOISE_ENABLED(26624),
        TAG_AF_ROI_TYPE(28672),
        TAG_AF_ROI_LEFT(28673),
        TAG_AF_ROI_TOP(28674),
        TAG_AF_ROI_WIDTH(28675),
        TAG_AF_ROI_HEIGHT(28676),
        TAG_MOON_INFO(28941),
        TAG_LUX(28942),
        TAG_TIMESTAMP(28943),
        TAG_AF_STATE(28944),
        TAG_TIMESTAMP_ALTERNATE(28945),
        TAG_AF_STATE_ALTERNATE(28946),
        TAG_FRAME_ID_ALTERNATE(28947),
        SNAPSHOT_TIMESTAMP(28948),
        ML_GROUND_TRUTHS(28949),
        SEARCHABLE(28950),
        AUTO_CAPTURE(28951),
        SCENE_DETECTION(28952),
        FOCUS_TIMEOUT(28953),
        SOBEL(28954),
        TAG_DOC_POINTS(28955),
        TAG_DOC_FILTER(28956),
        OTP_DC_CAL_OTP_FORMAT(28960),
        OTP_DC_ROTATION_MATRIX(28961),
        OTP_DC_GEOM_SURFACE(28962),
        OTP_DC_OX_OY(28963),
        OTP_DC_ORIENTATION(28964),
        OTP_DC_BASELINE(28965),
        HW_DC_STANDARDFOCAL_LENGTH(28966),
        HW_DC_FNUMBER(28967),
        HW_DC_HYPERFOCALDISTANCE(28969),
        OTP_DC_SENSOR_RESOLUTION(28972),
        OTP_DC_CAL_RESOLUTION(28973),
        OTP_DC_FOCAL_LENGTH_RATIO(28974),
        OTP_DC_MIRROR_FLIP(28975),
        OTP_DC_NORMAL_FOCAL_LENGTH(28976),
        OTP_DC_DEWARP_COEFF(28985),
        ISP_DC_FOCAL_LENGTH_RATIO(28986),
        TAG_BOKEH_BLUR_INTENSITY(28987),
        TAG_BOKEH_ROI_LEFT(28988),
        TAG_BOKEH_ROI_TOP(28989),
        TAG_BOKEH_ROI_WIDTH(28990),
        TAG_BOKEH_ROI_HEIGHT(28991),
        TAG_JOB_ID(28992),
        TAG_SHUTTER_TO_MCF_LAG(28993),
        TAG_SHUTTER_TO_ENGINE_LAG(28994),
        TAG_MASTER_SENSOR_NAME(29024),
        TAG_THERMAL_LEVEL(29025),
        TAG_MFNR_NUM_FRAMES(29026),
        TAG_RAW_NV_STATUS(29072),
        TAG_DISPLAY_FLASH(29073),
        TAG_NV_SETTING(29074),
        TAG_BOKEH_ROI_FOCUS_TYPE(29075),
        TAG_BOKEH_ROI_FOCUS_POINT(29076),
        TAG_IN_SENSOR_ZOOM(29077),
        TAG_NV_ATTEMPTED(29078);

        /**
         * Code-to-constant map, filled once in the static block below; parse uses it to name tags
         * in log messages.
         */
        public static final SparseArray mLookup = new SparseArray<>();
        public final int mCode;

        static {
            Tags[] values = values();
            for (Tags tags : values) {
                mLookup.put(tags.mCode, tags);
            }
        }

        private Tags(int code) {
            mCode = code;
        }
    }
}
