/*
 * Parses the metadata segments at the head of a JPEG into editable fields and writes a new head
 * around the unchanged image data. The constructors read the whole photo and keep it as
 * mByteArrayInputStream; parseJpeg walks the marker segments up to the first non-APPn marker and
 * hands each to readAppSegment, which sends EXIF through readExif and readIfd into mAttributes
 * (pulling out the thumbnail and maker notes) and stores the other segments in their own fields.
 * getAttribute and setAttribute convert between text and the raw bytes, which are always kept in
 * mExifByteOrder. saveAttributesToByteArray re-reads the kept photo, writes SOI, a TIFF laid out
 * anew by buildTiff and the kept segments, copies the bytes from mImageDataOffset on, and for
 * Ultra HDR rewrites the multi-picture index to the new positions.
 */
package com.motorola.camera.photometadata;

import android.location.Location;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The metadata of a JPEG photo: the EXIF attributes of APP1, the camera's maker notes, the other
 * APPn segments (APP6 and the Ultra HDR gain map segments kept on their own), and the thumbnail.
 * It is read from the JPEG bytes, can be changed, and is written back in front of the same image
 * data by saveAttributesToByteArray.
 */
public final class PhotoMetadata {
    private static final String TAG = "PhotoMetadata";

    /**
     * Also gives the 4-byte length added when locating the index's TIFF header on save.
     */
    public static final byte[] IDENTIFIER_MPF_APP2 = {'M', 'P', 'F', 0};
    /**
     * Not checked while parsing, so an ICC profile APP2 segment lands in mAppData under 0xE2,
     * where MarkerMetadata reads it.
     */
    public static final byte[] IDENTIFIER_ICC_APP2 = {'I', 'C', 'C', '_'};
    /**
     * Stripped before readExif, so every offset inside the EXIF data counts from the TIFF byte
     * order mark.
     */
    private static final byte[] IDENTIFIER_EXIF_APP1 = {'E', 'x', 'i', 'f', 0, 0};
    // The Ultra HDR gain map description is an XMP packet naming the GContainer directory
    private static final byte[] IDENTIFIER_XMP_APP1 =
            "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.US_ASCII);
    /**
     * An XMP APP1 segment counts as the gain map description only if this text occurs anywhere in
     * it, read as ASCII.
     */
    private static final String GCONTAINER = "GContainer";
    /**
     * Values made only of letters, digits, spaces, dots, dashes and underscores.
     */
    public static final Pattern STRING_PATTERN = Pattern.compile("^[A-Za-z0-9 ._\\-]+$");
    /**
     * A date and time with at least one digit that is not zero, so not "0000:00:00 00:00:00".
     */
    public static final Pattern sNonZeroTimePattern = Pattern.compile(".*[1-9].*");

    /**
     * Second byte of a marker; the first is always 0xFF.
     */
    private static final int MARKER_SOI = 0xD8;
    private static final int MARKER_SOS = 0xDA;
    private static final int MARKER_EOI = 0xD9;
    private static final int MARKER_APP1 = 0xE1;
    private static final int MARKER_APP2 = 0xE2;
    /**
     * APP6 segments go to mApp6Data and are written last, just before the image data.
     */
    private static final int MARKER_APP6 = 0xE6;
    // The multi-picture index entry listing each image's size and offset
    private static final int TAG_MP_ENTRY = 0xB002;

    // Data formats of the TIFF entries, with their sizes in bytes
    private static final int FORMAT_BYTE = 1;
    /**
     * NUL-terminated ASCII text.
     */
    private static final int FORMAT_STRING = 2;
    private static final int FORMAT_USHORT = 3;
    private static final int FORMAT_ULONG = 4;
    private static final int FORMAT_URATIONAL = 5;
    private static final int FORMAT_UNDEFINED = 7;
    private static final int FORMAT_SLONG = 9;
    private static final int FORMAT_SRATIONAL = 10;
    /**
     * Indexed by the format number 1 to 12; slot 0 is filler because readIfd rejects format 0.
     * Example: a URATIONAL (5) takes 8 bytes, two 32-bit integers.
     */
    private static final int[] BYTES_PER_FORMAT = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

    // The directories, in the order of mAttributes
    private static final int IFD_PRIMARY = 0;
    private static final int IFD_EXIF = 1;
    private static final int IFD_GPS = 2;
    private static final int IFD_INTEROP = 3;
    private static final int IFD_THUMBNAIL = 4;
    /**
     * The number of maps in mAttributes and of rows in TAGS.
     */
    private static final int IFD_COUNT = 5;

    /**
     * The three pointer tags are never stored as attributes: readIfd follows them and buildTiff
     * writes them again with the new offsets.
     */
    private static final int TAG_EXIF_POINTER = 0x8769;
    private static final int TAG_GPS_POINTER = 0x8825;
    private static final int TAG_INTEROP_POINTER = 0xA005;
    /**
     * Read only in the thumbnail directory and held as mThumbnailBytes rather than as attributes;
     * buildTiff writes both tags again.
     */
    private static final int TAG_THUMBNAIL_OFFSET = 0x201;
    private static final int TAG_THUMBNAIL_LENGTH = 0x202;
    /**
     * Kept raw in the EXIF directory and also parsed into mMotoMakerNotes.
     */
    private static final String TAG_MAKER_NOTE = "MakerNote";

    /**
     * One known tag: its name, number and the format it is written in.
     */
    private static final class TagInfo {
        final String name;
        final int number;
        /**
         * The format setAttribute encodes new values in; values read from a file keep the format
         * they had there.
         */
        final int format;

        TagInfo(String name, int number, int format) {
            this.name = name;
            this.number = number;
            this.format = format;
        }
    }

    /**
     * Rows follow the IFD_ constants. A number can repeat across rows (0x100 is in the primary and
     * the thumbnail row), so turning a number into a name needs the directory, while every name is
     * unique across all rows, which findTag relies on.
     */
    private static final TagInfo[][] TAGS = {
        { // primary image
            new TagInfo("ImageWidth", 0x100, FORMAT_ULONG),
            new TagInfo("ImageLength", 0x101, FORMAT_ULONG),
            new TagInfo("Make", 0x10F, FORMAT_STRING),
            new TagInfo("Model", 0x110, FORMAT_STRING),
            new TagInfo("Orientation", 0x112, FORMAT_USHORT),
            new TagInfo("XResolution", 0x11A, FORMAT_URATIONAL),
            new TagInfo("YResolution", 0x11B, FORMAT_URATIONAL),
            new TagInfo("ResolutionUnit", 0x128, FORMAT_USHORT),
            new TagInfo("Software", 0x131, FORMAT_STRING),
            new TagInfo("DateTime", 0x132, FORMAT_STRING),
            new TagInfo("YCbCrPositioning", 0x213, FORMAT_USHORT),
        },
        { // EXIF
            new TagInfo("ExposureTime", 0x829A, FORMAT_URATIONAL),
            new TagInfo("FNumber", 0x829D, FORMAT_URATIONAL),
            new TagInfo("ExposureProgram", 0x8822, FORMAT_USHORT),
            new TagInfo("ISOSpeedRatings", 0x8827, FORMAT_USHORT),
            new TagInfo("ExifVersion", 0x9000, FORMAT_UNDEFINED),
            new TagInfo("DateTimeOriginal", 0x9003, FORMAT_STRING),
            new TagInfo("DateTimeDigitized", 0x9004, FORMAT_STRING),
            new TagInfo("OffsetTime", 0x9010, FORMAT_STRING),
            new TagInfo("OffsetTimeOriginal", 0x9011, FORMAT_STRING),
            new TagInfo("OffsetTimeDigitized", 0x9012, FORMAT_STRING),
            new TagInfo("ComponentsConfiguration", 0x9101, FORMAT_UNDEFINED),
            new TagInfo("ShutterSpeedValue", 0x9201, FORMAT_SRATIONAL),
            new TagInfo("ApertureValue", 0x9202, FORMAT_URATIONAL),
            new TagInfo("BrightnessValue", 0x9203, FORMAT_SRATIONAL),
            new TagInfo("ExposureBiasValue", 0x9204, FORMAT_SRATIONAL),
            new TagInfo("MaxApertureValue", 0x9205, FORMAT_URATIONAL),
            new TagInfo("SubjectDistance", 0x9206, FORMAT_URATIONAL),
            new TagInfo("MeteringMode", 0x9207, FORMAT_USHORT),
            new TagInfo("LightSource", 0x9208, FORMAT_USHORT),
            new TagInfo("Flash", 0x9209, FORMAT_USHORT),
            new TagInfo("FocalLength", 0x920A, FORMAT_URATIONAL),
            new TagInfo(TAG_MAKER_NOTE, 0x927C, FORMAT_UNDEFINED),
            new TagInfo("UserComment", 0x9286, FORMAT_UNDEFINED),
            new TagInfo("SubSecTime", 0x9290, FORMAT_STRING),
            new TagInfo("SubSecTimeOriginal", 0x9291, FORMAT_STRING),
            new TagInfo("SubSecTimeDigitized", 0x9292, FORMAT_STRING),
            new TagInfo("FlashpixVersion", 0xA000, FORMAT_UNDEFINED),
            new TagInfo("ColorSpace", 0xA001, FORMAT_USHORT),
            new TagInfo("PixelXDimension", 0xA002, FORMAT_ULONG),
            new TagInfo("PixelYDimension", 0xA003, FORMAT_ULONG),
            new TagInfo("SensingMethod", 0xA217, FORMAT_USHORT),
            new TagInfo("SceneType", 0xA301, FORMAT_UNDEFINED),
            new TagInfo("CustomRendered", 0xA401, FORMAT_USHORT),
            new TagInfo("ExposureMode", 0xA402, FORMAT_USHORT),
            new TagInfo("WhiteBalance", 0xA403, FORMAT_USHORT),
            new TagInfo("DigitalZoomRatio", 0xA404, FORMAT_URATIONAL),
            new TagInfo("FocalLengthIn35mmFilm", 0xA405, FORMAT_USHORT),
            new TagInfo("SceneCaptureType", 0xA406, FORMAT_USHORT),
            new TagInfo("ImageUniqueID", 0xA420, FORMAT_STRING),
            new TagInfo("LensMake", 0xA433, FORMAT_STRING),
            new TagInfo("LensModel", 0xA434, FORMAT_STRING),
        },
        { // GPS
            new TagInfo("GPSVersionID", 0x0, FORMAT_BYTE),
            new TagInfo("GPSLatitudeRef", 0x1, FORMAT_STRING),
            new TagInfo("GPSLatitude", 0x2, FORMAT_URATIONAL),
            new TagInfo("GPSLongitudeRef", 0x3, FORMAT_STRING),
            new TagInfo("GPSLongitude", 0x4, FORMAT_URATIONAL),
            new TagInfo("GPSAltitudeRef", 0x5, FORMAT_BYTE),
            new TagInfo("GPSAltitude", 0x6, FORMAT_URATIONAL),
            new TagInfo("GPSTimeStamp", 0x7, FORMAT_URATIONAL),
            new TagInfo("GPSProcessingMethod", 0x1B, FORMAT_UNDEFINED),
            new TagInfo("GPSDateStamp", 0x1D, FORMAT_STRING),
        },
        { // interoperability
            new TagInfo("InteroperabilityIndex", 0x1, FORMAT_STRING),
        },
        { // thumbnail
            new TagInfo("ThumbnailImageWidth", 0x100, FORMAT_ULONG),
            new TagInfo("ThumbnailImageLength", 0x101, FORMAT_ULONG),
            new TagInfo("Compression", 0x103, FORMAT_USHORT),
            new TagInfo("ThumbnailOrientation", 0x112, FORMAT_USHORT),
            new TagInfo("ThumbnailXResolution", 0x11A, FORMAT_URATIONAL),
            new TagInfo("ThumbnailYResolution", 0x11B, FORMAT_URATIONAL),
            new TagInfo("ThumbnailResolutionUnit", 0x128, FORMAT_USHORT),
        },
    };

    /**
     * The value of one TIFF entry, as its raw bytes in the byte order it was read or made in.
     */
    public static final class ExifAttribute {
        public final int format;
        public final int numberOfComponents;
        /**
         * For values read from a file this is exactly the format size times the component count.
         */
        public final byte[] bytes;

        public ExifAttribute(int format, int numberOfComponents, byte[] bytes) {
            this.format = format;
            this.numberOfComponents = numberOfComponents;
            this.bytes = bytes;
        }

        /**
         * The value as text: strings as they are, numbers comma separated, rationals as n/d.
         */
        public String getStringValue(ByteOrder byteOrder) {
            // Text stops at the first NUL, or at the end of the bytes if there is none.
            if (format == FORMAT_STRING) {
                int end = 0;
                while (end < bytes.length && bytes[end] != 0) {
                    end++;
                }
                return new String(bytes, 0, end, StandardCharsets.US_ASCII);
            }
            if (format == FORMAT_UNDEFINED) {
                // Undefined values are taken whole, NUL bytes included, so a GPSProcessingMethod
                // keeps its 8-byte code in front of the text.
                return new String(bytes, StandardCharsets.US_ASCII);
            }
            // The byte order passed in must be the one the bytes were stored in, which for this
            // class is mExifByteOrder.
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(byteOrder);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < numberOfComponents; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                switch (format) {
                    case FORMAT_USHORT:
                        sb.append(buffer.getShort() & 0xFFFF);
                        break;
                    case FORMAT_ULONG:
                        sb.append(buffer.getInt() & 0xFFFFFFFFL);
                        break;
                    case FORMAT_SLONG:
                        sb.append(buffer.getInt());
                        break;
                    case FORMAT_URATIONAL:
                        sb.append(buffer.getInt() & 0xFFFFFFFFL).append('/')
                                .append(buffer.getInt() & 0xFFFFFFFFL);
                        break;
                    case FORMAT_SRATIONAL:
                        sb.append(buffer.getInt()).append('/').append(buffer.getInt());
                        break;
                    default:
                        // FORMAT_BYTE values come here, one unsigned byte per component;
                        // GPSVersionID reads as 2,2,0,0.
                        sb.append(buffer.get() & 0xFF);
                        break;
                }
            }
            return sb.toString();
        }

        /**
         * The first value as a whole number; rationals are divided out.
         */
        public double getDoubleValue(ByteOrder byteOrder) {
            // Example: "72/1,1/2" keeps "72/1" and gives 72.0; a zero denominator gives 0 instead
            // of dividing. Text values make parseDouble throw NumberFormatException, which
            // getAttributeInt catches.
            String value = getStringValue(byteOrder);
            int comma = value.indexOf(',');
            String first = comma < 0 ? value : value.substring(0, comma);
            int slash = first.indexOf('/');
            if (slash < 0) {
                return Double.parseDouble(first);
            }
            double denominator = Double.parseDouble(first.substring(slash + 1));
            return denominator == 0 ? 0 : Double.parseDouble(first.substring(0, slash)) / denominator;
        }
    }

    /**
     * The EXIF attributes by name, one map per directory: primary image, EXIF, GPS,
     * interoperability and thumbnail.
     */
    public final List<HashMap<String, ExifAttribute>> mAttributes = new ArrayList<>(IFD_COUNT);
    /**
     * Set from the EXIF header; attribute bytes, built values, the written TIFF and the maker
     * notes parser all use it.
     */
    public ByteOrder mExifByteOrder = ByteOrder.BIG_ENDIAN;
    /**
     * Null when there is no maker note or it could not be parsed.
     */
    public MotMakerNotesParser mMotoMakerNotes;
    /**
     * The other APPn segments by marker byte (0xE2 for APP2, ...), each marker with its segments
     * in file order; APP6 and the gain map segments are held apart.
     */
    public Map<Byte, List<byte[]>> mAppData = new LinkedHashMap<>();
    /**
     * Null until an APP6 segment is read or set.
     */
    public List<byte[]> mApp6Data;
    // The Ultra HDR gain map segments: the APP2 multi-picture index and the APP1 GContainer XMP
    public byte[] mUHdrMpfApp2;
    /**
     * The whole segment, identifier included, written back as it is.
     */
    public byte[] mUHdrGContainerApp1;
    // Size in bytes of the primary image of an Ultra HDR photo
    public int mPrimaryImageSize;
    /**
     * buildTiff writes a thumbnail only when this is set and mThumbnailBytes is not null.
     */
    public boolean mHasThumbnail;
    private byte[] mThumbnailBytes;
    /**
     * The photo this metadata was read from; the image data is written from it. Set to null to
     * let the photo go once only the metadata is needed.
     */
    public ByteArrayInputStream mByteArrayInputStream;
    // Where the image data starts in the photo: the first segment that is not APPn metadata
    private int mImageDataOffset;

    public PhotoMetadata(InputStream inputStream) throws IOException {
        for (int i = 0; i < IFD_COUNT; i++) {
            mAttributes.add(new HashMap<>());
        }
        final byte[] jpeg;
        // A byte array stream is kept itself rather than copied.
        if (inputStream instanceof ByteArrayInputStream) {
            mByteArrayInputStream = (ByteArrayInputStream) inputStream;
            // A byte array stream starts out marked at its first byte
            mByteArrayInputStream.reset();
            // Both resets go back to the mark; the second leaves the stream at the start for
            // saveAttributesToByteArray, which reads it again.
            jpeg = readAll(mByteArrayInputStream);
            mByteArrayInputStream.reset();
        } else {
            // Read to its end; the stream is not closed here.
            jpeg = readAll(inputStream);
            mByteArrayInputStream = new ByteArrayInputStream(jpeg);
        }
        parseJpeg(jpeg);
    }

    /**
     * Reads the photo from the descriptor, which stays open.
     */
    public PhotoMetadata(FileDescriptor fileDescriptor) throws IOException {
        // Reads from the descriptor's current position to its end.
        this(new ByteArrayInputStream(readAll(new FileInputStream(fileDescriptor))));
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until read reports the end.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private void parseJpeg(byte[] jpeg) throws IOException {
        // At least 4 bytes, beginning with the SOI marker FF D8.
        if (jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != MARKER_SOI) {
            throw new IOException("Not a JPEG");
        }
        int pos = 2;
        // Each step needs the marker and its 2 length bytes; a tail shorter than 4 bytes ends the
        // walk and becomes the start of the image data.
        while (pos + 4 <= jpeg.length) {
            // There is no resync: any byte other than 0xFF where a marker should be ends the parse
            // with an error.
            if ((jpeg[pos] & 0xFF) != 0xFF) {
                throw new IOException("Bad JPEG marker at " + pos);
            }
            int marker = jpeg[pos + 1] & 0xFF;
            if (marker == 0xFF) {
                // Fill byte before a marker
                pos++;
                continue;
            }
            // Everything from the first segment that is not APPn on is image data
            if (marker < 0xE0 || marker > 0xEF || marker == MARKER_SOS || marker == MARKER_EOI) {
                // pos stays on this marker's 0xFF, so it and every later byte are copied unchanged
                // on save.
                break;
            }
            // The big-endian length counts its own 2 bytes but not the marker: a length of 16
            // gives 14 data bytes, from pos + 4 to pos + 18.
            int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
            if (length < 2 || pos + 2 + length > jpeg.length) {
                throw new IOException("Bad JPEG segment length at " + pos);
            }
            // The copy leaves out the marker and length bytes.
            byte[] data = Arrays.copyOfRange(jpeg, pos + 4, pos + 2 + length);
            readAppSegment(marker, data);
            pos += 2 + length;
        }
        // Saving keeps everything from here on and replaces all that comes before.
        mImageDataOffset = pos;
    }

    private void readAppSegment(int marker, byte[] data) throws IOException {
        // Checked first, so an EXIF APP1 is never kept raw; a second EXIF segment is parsed too,
        // its entries overwriting those of the first by name.
        if (marker == MARKER_APP1 && startsWith(data, IDENTIFIER_EXIF_APP1)) {
            readExif(Arrays.copyOfRange(data, IDENTIFIER_EXIF_APP1.length, data.length));
        } else if (marker == MARKER_APP1 && startsWith(data, IDENTIFIER_XMP_APP1)
                && new String(data, StandardCharsets.US_ASCII).contains(GCONTAINER)) {
            // A later matching segment replaces an earlier one; only one of each gain map segment
            // is kept.
            mUHdrGContainerApp1 = data;
        } else if (marker == MARKER_APP2 && startsWith(data, IDENTIFIER_MPF_APP2)) {
            mUHdrMpfApp2 = data;
        } else if (marker == MARKER_APP6) {
            if (mApp6Data == null) {
                mApp6Data = new ArrayList<>();
            }
            mApp6Data.add(data);
        } else {
            // Keys are signed bytes, so APP2 is stored under (byte) 0xE2, which is -30.
            addAppByteArray((byte) marker, data);
        }
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private void readExif(byte[] tiff) throws IOException {
        // 8 bytes: the byte order mark, the number 42 (not checked here) and the offset of the
        // first directory.
        if (tiff.length < 8) {
            throw new IOException("EXIF data too short");
        }
        if (tiff[0] == 'I' && tiff[1] == 'I') {
            mExifByteOrder = ByteOrder.LITTLE_ENDIAN;
        } else if (tiff[0] == 'M' && tiff[1] == 'M') {
            mExifByteOrder = ByteOrder.BIG_ENDIAN;
        } else {
            throw new IOException("Bad EXIF byte order");
        }
        ByteBuffer buffer = ByteBuffer.wrap(tiff).order(mExifByteOrder);
        // Directory and value offsets count from the start of this array, the byte order mark.
        int ifd0 = buffer.getInt(4);
        int ifd1 = readIfd(buffer, ifd0, IFD_PRIMARY);
        // The directory after the primary one is read as the thumbnail's; any link past it is
        // ignored.
        if (ifd1 > 0 && ifd1 < tiff.length) {
            readIfd(buffer, ifd1, IFD_THUMBNAIL);
        }
        // Set again through setMakernoteByteArray so the notes are parsed with the byte order
        // found above.
        ExifAttribute makerNote = mAttributes.get(IFD_EXIF).get(TAG_MAKER_NOTE);
        if (makerNote != null) {
            setMakernoteByteArray(makerNote.bytes);
        }
    }

    /**
     * Reads one directory and the directories it points to; returns the offset of the next
     * directory in the chain, or 0.
     */
    private int readIfd(ByteBuffer buffer, int offset, int ifd) {
        // An offset of 0 means no directory; an offset outside the data is dropped without an
        // error.
        if (offset <= 0 || offset + 2 > buffer.limit()) {
            return 0;
        }
        // Each entry is 12 bytes: tag, format, component count and either the value or its offset.
        int count = buffer.getShort(offset) & 0xFFFF;
        int thumbnailOffset = -1;
        int thumbnailLength = -1;
        for (int i = 0; i < count; i++) {
            int entry = offset + 2 + i * 12;
            // A cut-off directory stops here: entries read so far stay, and no next directory is
            // reported.
            if (entry + 12 > buffer.limit()) {
                return 0;
            }
            int number = buffer.getShort(entry) & 0xFFFF;
            int format = buffer.getShort(entry + 2) & 0xFFFF;
            int components = buffer.getInt(entry + 4);
            // Unknown formats and negative counts are skipped rather than failing the whole parse.
            if (format <= 0 || format >= BYTES_PER_FORMAT.length || components < 0) {
                continue;
            }
            // Worked out as a long, so a huge component count cannot overflow before the range
            // check below.
            long size = (long) BYTES_PER_FORMAT[format] * components;
            // Values of up to 4 bytes sit in the entry itself; larger ones are elsewhere. Example:
            // one USHORT (2 bytes) is inline, one URATIONAL (8 bytes) is at the stored offset.
            int valueOffset = size > 4 ? buffer.getInt(entry + 8) : entry + 8;
            // Values that would reach past the data are skipped.
            if (valueOffset < 0 || valueOffset + size > buffer.limit()) {
                continue;
            }
            if (number == TAG_EXIF_POINTER || number == TAG_GPS_POINTER
                    || number == TAG_INTEROP_POINTER) {
                int target = number == TAG_EXIF_POINTER ? IFD_EXIF
                        : number == TAG_GPS_POINTER ? IFD_GPS : IFD_INTEROP;
                // The target directory is read into its own map; its next-directory link is
                // ignored.
                readIfd(buffer, buffer.getInt(entry + 8), target);
                continue;
            }
            if (ifd == IFD_THUMBNAIL && number == TAG_THUMBNAIL_OFFSET) {
                // Held locally and checked against the length once the whole directory is read.
                thumbnailOffset = buffer.getInt(entry + 8);
                continue;
            }
            if (ifd == IFD_THUMBNAIL && number == TAG_THUMBNAIL_LENGTH) {
                thumbnailLength = buffer.getInt(entry + 8);
                continue;
            }
            // The cast is safe here because the range check above bounded size by the buffer
            // limit.
            byte[] value = new byte[(int) size];
            for (int b = 0; b < size; b++) {
                value[b] = buffer.get(valueOffset + b);
            }
            // A repeated tag overwrites the value read before it.
            mAttributes.get(ifd).put(tagName(ifd, number), new ExifAttribute(format, components, value));
        }
        // Both tags must be present and the range must fit; otherwise nothing changes and any
        // thumbnail set earlier stays.
        if (thumbnailOffset > 0 && thumbnailLength > 0
                && thumbnailOffset + thumbnailLength <= buffer.limit()) {
            mThumbnailBytes = new byte[thumbnailLength];
            for (int b = 0; b < thumbnailLength; b++) {
                mThumbnailBytes[b] = buffer.get(thumbnailOffset + b);
            }
            mHasThumbnail = true;
        }
        // The 4-byte link to the next directory follows the last entry.
        int next = offset + 2 + count * 12;
        return next + 4 <= buffer.limit() ? buffer.getInt(next) : 0;
    }

    /**
     * Known tags go by their name; others by their number, so they are written back unchanged.
     */
    private static String tagName(int ifd, int number) {
        for (TagInfo info : TAGS[ifd]) {
            if (info.number == number) {
                return info.name;
            }
        }
        // Example: an unknown tag 0x8830 in the EXIF directory becomes "Tag1_0x8830", which
        // tagNumber turns back into 0x8830.
        return String.format(Locale.US, "Tag%d_0x%04X", ifd, number);
    }

    /**
     * Returns -1 for a name neither known nor in the Tag form for this directory, and buildTiff
     * then leaves it out.
     */
    private static int tagNumber(int ifd, String name) {
        for (TagInfo info : TAGS[ifd]) {
            if (info.name.equals(name)) {
                return info.number;
            }
        }
        String prefix = String.format(Locale.US, "Tag%d_0x", ifd);
        if (name.startsWith(prefix)) {
            // A suffix that is not hexadecimal throws NumberFormatException.
            return Integer.parseInt(name.substring(prefix.length()), 16);
        }
        return -1;
    }

    private static TagInfo findTag(String name) {
        for (int ifd = 0; ifd < IFD_COUNT; ifd++) {
            for (TagInfo info : TAGS[ifd]) {
                if (info.name.equals(name)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Finds the row by object identity; a tag in no row counts as primary.
     */
    private static int ifdOf(TagInfo tag) {
        for (int ifd = 0; ifd < IFD_COUNT; ifd++) {
            for (TagInfo info : TAGS[ifd]) {
                if (info == tag) {
                    return ifd;
                }
            }
        }
        return IFD_PRIMARY;
    }

    /**
     * Takes over every piece of metadata of the other photo (attributes, maker notes, APPn
     * segments and thumbnail); this photo keeps its own image data.
     */
    public void copyPhotoMetadata(PhotoMetadata other) {
        if (other == null) {
            return;
        }
        mExifByteOrder = other.mExifByteOrder;
        // The maps are refilled with the other photo's ExifAttribute objects, not copies of them.
        for (int ifd = 0; ifd < IFD_COUNT; ifd++) {
            mAttributes.get(ifd).clear();
            mAttributes.get(ifd).putAll(other.mAttributes.get(ifd));
        }
        // The parser and the byte arrays below are shared with the other photo.
        mMotoMakerNotes = other.mMotoMakerNotes;
        // The lists are new, so adding a segment to one photo does not add it to the other.
        mAppData = new LinkedHashMap<>();
        for (Map.Entry<Byte, List<byte[]>> entry : other.mAppData.entrySet()) {
            mAppData.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        mApp6Data = other.mApp6Data == null ? null : new ArrayList<>(other.mApp6Data);
        mUHdrMpfApp2 = other.mUHdrMpfApp2;
        mUHdrGContainerApp1 = other.mUHdrGContainerApp1;
        mPrimaryImageSize = other.mPrimaryImageSize;
        mThumbnailBytes = other.mThumbnailBytes;
        mHasThumbnail = other.mHasThumbnail;
    }

    /**
     * Replaces the maker notes: stored as the EXIF MakerNote and parsed when they are the
     * camera's own.
     */
    public void setMakernoteByteArray(byte[] makerNote) {
        // Stored before parsing, so the raw notes are written back even when parsing fails.
        mAttributes.get(IFD_EXIF).put(TAG_MAKER_NOTE,
                new ExifAttribute(FORMAT_UNDEFINED, makerNote.length, makerNote));
        // Parsed in the current mExifByteOrder, so set the byte order first; readExif does this
        // already.
        MotMakerNotesParser parser = new MotMakerNotesParser(mExifByteOrder);
        try {
            parser.parse(makerNote);
            mMotoMakerNotes = parser;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Maker notes not readable: " + e.getMessage());
            mMotoMakerNotes = null;
        }
    }

    /**
     * Replaces the APP6 segments with this one.
     */
    public void setApp6ByteArray(byte[] app6) {
        // A new list, so earlier APP6 segments are dropped.
        mApp6Data = new ArrayList<>();
        mApp6Data.add(app6);
    }

    /**
     * Adds one more APPn segment under its marker byte.
     */
    public void addAppByteArray(byte marker, byte[] data) {
        // Markers keep the order they were first added in, which is the order they are written.
        List<byte[]> segments = mAppData.get(marker);
        if (segments == null) {
            segments = new ArrayList<>();
            mAppData.put(marker, segments);
        }
        segments.add(data);
    }

    /**
     * Null removes the thumbnail from the next save.
     */
    public void setThumbnailBytes(byte[] thumbnail) {
        mThumbnailBytes = thumbnail;
        mHasThumbnail = thumbnail != null;
    }

    public String getMnStringValue(MotMakerNotesParser.Tags tag) {
        // Null when no maker notes were parsed.
        return mMotoMakerNotes == null ? null : mMotoMakerNotes.get(tag);
    }

    private ExifAttribute findAttribute(String name) {
        // Searches primary, EXIF, GPS, interoperability and thumbnail in that order and returns
        // the first match.
        for (HashMap<String, ExifAttribute> ifd : mAttributes) {
            ExifAttribute attribute = ifd.get(name);
            if (attribute != null) {
                return attribute;
            }
        }
        return null;
    }

    public String getAttribute(String name) {
        ExifAttribute attribute = findAttribute(name);
        return attribute == null ? null : attribute.getStringValue(mExifByteOrder);
    }

    /**
     * Rationals are divided and then truncated: "72/1" gives 72 and "1/3" gives 0; text or a
     * missing tag gives defaultValue.
     */
    public int getAttributeInt(int defaultValue, String name) {
        ExifAttribute attribute = findAttribute(name);
        if (attribute == null) {
            return defaultValue;
        }
        try {
            return (int) attribute.getDoubleValue(mExifByteOrder);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Sets a known attribute from its text form; null removes it. Numbers may be comma separated,
     * rationals given as n/d or as decimals.
     */
    public void setAttribute(String name, String value) {
        // Only names listed in TAGS can be set; the Tag forms of unknown tags cannot.
        TagInfo tag = findTag(name);
        if (tag == null) {
            Log.w(TAG, "setAttribute: unknown tag " + name);
            return;
        }
        HashMap<String, ExifAttribute> ifd = mAttributes.get(ifdOf(tag));
        if (value == null) {
            ifd.remove(name);
            return;
        }
        try {
            // The value is encoded in the tag's listed format, replacing any value read before.
            ifd.put(name, makeAttribute(tag.format, value));
        } catch (NumberFormatException e) {
            // On a bad value the old attribute stays.
            Log.w(TAG, "setAttribute: bad value for " + name + ": " + value);
        }
    }

    private ExifAttribute makeAttribute(int format, String value) {
        if (format == FORMAT_STRING) {
            // A NUL is added and counted: "N" becomes 2 bytes with 2 components.
            byte[] ascii = (value + '\0').getBytes(StandardCharsets.US_ASCII);
            return new ExifAttribute(format, ascii.length, ascii);
        }
        if (format == FORMAT_UNDEFINED) {
            // No NUL is added to undefined data.
            byte[] raw = value.getBytes(StandardCharsets.US_ASCII);
            return new ExifAttribute(format, raw.length, raw);
        }
        // One component per comma-separated part.
        String[] parts = value.split(",");
        // Built in mExifByteOrder so the bytes match those read from the file.
        ByteBuffer buffer = ByteBuffer.allocate(parts.length * BYTES_PER_FORMAT[format])
                .order(mExifByteOrder);
        for (String part : parts) {
            String number = part.trim();
            switch (format) {
                case FORMAT_USHORT:
                    // Goes through double and long, so "3.7" becomes 3; values beyond 16 bits keep
                    // only their low bits.
                    buffer.putShort((short) (long) Double.parseDouble(number));
                    break;
                case FORMAT_ULONG:
                case FORMAT_SLONG:
                    buffer.putInt((int) (long) Double.parseDouble(number));
                    break;
                case FORMAT_URATIONAL:
                case FORMAT_SRATIONAL: {
                    int slash = number.indexOf('/');
                    if (slash >= 0) {
                        // n/d is stored as two 32-bit integers as written.
                        buffer.putInt((int) Long.parseLong(number.substring(0, slash).trim()));
                        buffer.putInt((int) Long.parseLong(number.substring(slash + 1).trim()));
                    } else {
                        // Decimals keep four places, e.g. 0.033333 is written as 333/10000
                        buffer.putInt((int) Math.round(Double.parseDouble(number) * 10000));
                        buffer.putInt(10000);
                    }
                    break;
                }
                default:
                    // Bytes must be whole numbers: Long.parseLong throws on "2.0".
                    buffer.put((byte) Long.parseLong(number));
                    break;
            }
        }
        return new ExifAttribute(format, parts.length, buffer.array());
    }

    /**
     * Writes the GPS attributes of the location; null removes them.
     */
    public void setLocationAttributes(Location location) {
        HashMap<String, ExifAttribute> gps = mAttributes.get(IFD_GPS);
        if (location == null) {
            // Null clears the whole GPS directory, including tags this method never sets.
            gps.clear();
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        setAttribute("GPSVersionID", "2,2,0,0");
        setAttribute("GPSLatitudeRef", latitude >= 0 ? "N" : "S");
        // Stored as a positive value; the sign goes into the N/S and E/W reference.
        setAttribute("GPSLatitude", toDegreesMinutesSeconds(Math.abs(latitude)));
        setAttribute("GPSLongitudeRef", longitude >= 0 ? "E" : "W");
        setAttribute("GPSLongitude", toDegreesMinutesSeconds(Math.abs(longitude)));
        if (location.hasAltitude()) {
            double altitude = location.getAltitude();
            // Reference 0 is at or above sea level and 1 below; an altitude of 12.3456 m is
            // written as 12346/1000.
            setAttribute("GPSAltitudeRef", altitude >= 0 ? "0" : "1");
            setAttribute("GPSAltitude", Math.round(Math.abs(altitude) * 1000) + "/1000");
        }
        // An undefined value: an 8-byte character code followed by the provider name, with no NUL
        // added.
        setAttribute("GPSProcessingMethod", "ASCII\0\0\0" + location.getProvider());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
        // Three rationals in UTC, fractions of a second dropped: 13:05:09 becomes "13/1,5/1,9/1".
        SimpleDateFormat timeFormat = new SimpleDateFormat("H/1,m/1,s/1", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date time = new Date(location.getTime());
        setAttribute("GPSDateStamp", dateFormat.format(time));
        setAttribute("GPSTimeStamp", timeFormat.format(time));
    }

    /**
     * Example: 37.7749 gives 37 degrees, 46.494 minutes, so 46 minutes and 29.64 seconds, written
     * "37/1,46/1,296400/10000".
     */
    private static String toDegreesMinutesSeconds(double coordinate) {
        int degrees = (int) coordinate;
        double rest = (coordinate - degrees) * 60;
        int minutes = (int) rest;
        long seconds = Math.round((rest - minutes) * 60 * 10000);
        return degrees + "/1," + minutes + "/1," + seconds + "/10000";
    }

    /**
     * The photo with this metadata: EXIF, the APPn segments and, when ultraHdr is set, the gain
     * map segments (the multi-picture index set to the sizes and offsets as written), followed by
     * the image data of the photo this was read from.
     */
    public byte[] saveAttributesToByteArray(boolean ultraHdr) throws IOException {
        // Only possible after mByteArrayInputStream has been set to null.
        if (mByteArrayInputStream == null) {
            throw new IOException("The photo data was released");
        }
        // The photo is read again on each save so the image data can be copied from it.
        mByteArrayInputStream.reset();
        byte[] jpeg = readAll(mByteArrayInputStream);
        mByteArrayInputStream.reset();
        ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + 65536);
        out.write(0xFF);
        out.write(MARKER_SOI);
        // The EXIF segment is always written, even with no attributes.
        ByteArrayOutputStream exif = new ByteArrayOutputStream();
        exif.write(IDENTIFIER_EXIF_APP1);
        exif.write(buildTiff());
        writeSegment(out, MARKER_APP1, exif.toByteArray());
        // The order is EXIF, GContainer XMP, the mAppData segments, the MPF APP2, APP6 and then
        // the image data.
        if (ultraHdr && mUHdrGContainerApp1 != null) {
            writeSegment(out, MARKER_APP1, mUHdrGContainerApp1);
        }
        for (Map.Entry<Byte, List<byte[]>> entry : mAppData.entrySet()) {
            for (byte[] data : entry.getValue()) {
                writeSegment(out, entry.getKey() & 0xFF, data);
            }
        }
        int mpfHeader = -1;
        if (ultraHdr && mUHdrMpfApp2 != null) {
            // The index's offsets count from its TIFF header, after the segment header and "MPF\0"
            mpfHeader = out.size() + 4 + IDENTIFIER_MPF_APP2.length;
            writeSegment(out, MARKER_APP2, mUHdrMpfApp2);
        }
        if (mApp6Data != null) {
            for (byte[] data : mApp6Data) {
                writeSegment(out, MARKER_APP6, data);
            }
        }
        // The size of the new head; the image data starts here instead of at mImageDataOffset.
        int headerLength = out.size();
        out.write(jpeg, mImageDataOffset, jpeg.length - mImageDataOffset);
        byte[] photo = out.toByteArray();
        if (mpfHeader >= 0) {
            // Primary size is the new head plus the old bytes from the image data to the primary
            // EOI. Example: head 5000, image data at 3000, EOI ending at 2003000 gives 2005000.
            updateMultiPictureIndex(photo, mpfHeader,
                    headerLength + primaryImageEnd(jpeg, mImageDataOffset) - mImageDataOffset);
        }
        return photo;
    }

    /**
     * Where the primary image ends in the photo: after its EOI, found by walking the segments and
     * the entropy-coded data from offset.
     */
    private static int primaryImageEnd(byte[] jpeg, int offset) {
        int pos = offset;
        while (pos + 1 < jpeg.length) {
            int marker = jpeg[pos + 1] & 0xFF;
            // Scan data is walked byte by byte; a 0xFF is treated as a marker only when it is
            // followed by something other than 0, 0xFF or a restart marker.
            if ((jpeg[pos] & 0xFF) != 0xFF || marker == 0 || marker == 0xFF
                    || (marker >= 0xD0 && marker <= 0xD7)) {
                // Entropy-coded data, a stuffed 0xFF, a fill byte or a restart marker
                pos++;
            } else if (marker == MARKER_EOI) {
                // The first EOI ends the primary image; a gain map that follows starts at this
                // offset.
                return pos + 2;
            } else if (pos + 3 < jpeg.length) {
                // Other segments, the SOS header among them, are skipped by their length; the scan
                // data after the header is then walked byte by byte.
                pos += 2 + (((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF));
            } else {
                break;
            }
        }
        // With no EOI found, the whole photo counts as the primary image.
        return jpeg.length;
    }

    /**
     * Points the multi-picture index written at header at the images as they are now laid out:
     * the primary image's size, and the images after it (the gain map first) following it.
     */
    private static void updateMultiPictureIndex(byte[] photo, int header, int primarySize) {
        // The index's TIFF header gives its own byte order, separate from the EXIF one.
        ByteBuffer buffer = ByteBuffer.wrap(photo).order(
                photo[header] == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        // The first directory's offset is relative to the index's header.
        int ifd = header + buffer.getInt(header + 4);
        int count = buffer.getShort(ifd) & 0xFFFF;
        for (int i = 0; i < count; i++) {
            int entry = ifd + 2 + i * 12;
            // Only the MP entry tag is changed; other index tags stay as they were.
            if ((buffer.getShort(entry) & 0xFFFF) != TAG_MP_ENTRY) {
                continue;
            }
            // One 16-byte entry per image: attributes, size, offset, two dependent image numbers
            int images = buffer.getInt(entry + 4) / 16;
            // The entry's count is its length in bytes, hence the division by 16 above; its value
            // offset also counts from the header.
            int first = header + buffer.getInt(entry + 8);
            // Offset 4 of the first image entry is its size, set to the primary image's new size.
            buffer.putInt(first + 4, primarySize);
            // Later image offsets count from the index header, so the gain map must sit at
            // primarySize - header. Example: header at 4000 and primary size 2005000 want 2001000;
            // a stored 1998000 gives a shift of 3000.
            int shift = images > 1 ? primarySize - header - buffer.getInt(first + 24) : 0;
            for (int k = 1; k < images; k++) {
                // Each later image gets the same shift, keeping their spacing.
                buffer.putInt(first + k * 16 + 8, buffer.getInt(first + k * 16 + 8) + shift);
            }
        }
    }

    private static void writeSegment(ByteArrayOutputStream out, int marker, byte[] data)
            throws IOException {
        // The 2-byte length counts itself, so a segment holds at most 65533 data bytes.
        if (data.length + 2 > 0xFFFF) {
            throw new IOException("APP segment too large: " + data.length);
        }
        out.write(0xFF);
        out.write(marker);
        out.write((data.length + 2) >> 8);
        out.write((data.length + 2) & 0xFF);
        out.write(data);
    }

    /**
     * Lays the directories out one after the other, each followed by its values that do not fit
     * in an entry: primary image, EXIF, GPS, interoperability, thumbnail, thumbnail image.
     */
    private byte[] buildTiff() throws IOException {
        // The interoperability directory is reached through the EXIF one, so it forces an EXIF
        // directory even when that is empty.
        boolean hasExif = !mAttributes.get(IFD_EXIF).isEmpty() || !mAttributes.get(IFD_INTEROP).isEmpty();
        boolean hasGps = !mAttributes.get(IFD_GPS).isEmpty();
        boolean hasInterop = !mAttributes.get(IFD_INTEROP).isEmpty();
        boolean hasThumbnail = mHasThumbnail && mThumbnailBytes != null;
        // TreeMaps order each directory's entries by tag number.
        List<TreeMap<Integer, ExifAttribute>> entries = new ArrayList<>(IFD_COUNT);
        for (int ifd = 0; ifd < IFD_COUNT; ifd++) {
            TreeMap<Integer, ExifAttribute> sorted = new TreeMap<>();
            for (Map.Entry<String, ExifAttribute> entry : mAttributes.get(ifd).entrySet()) {
                int number = tagNumber(ifd, entry.getKey());
                // Names tagNumber cannot map are left out.
                if (number >= 0) {
                    sorted.put(number, entry.getValue());
                }
            }
            entries.add(sorted);
        }
        // Pointers get placeholder values here and their offsets once the layout is known
        ExifAttribute placeholder = new ExifAttribute(FORMAT_ULONG, 1, new byte[4]);
        if (hasExif) {
            entries.get(IFD_PRIMARY).put(TAG_EXIF_POINTER, placeholder);
        }
        if (hasGps) {
            entries.get(IFD_PRIMARY).put(TAG_GPS_POINTER, placeholder);
        }
        if (hasInterop) {
            entries.get(IFD_EXIF).put(TAG_INTEROP_POINTER, placeholder);
        }
        if (hasThumbnail) {
            // Both thumbnail tags share the placeholder; the writing loop tells them apart by tag
            // number.
            entries.get(IFD_THUMBNAIL).put(TAG_THUMBNAIL_OFFSET, placeholder);
            entries.get(IFD_THUMBNAIL).put(TAG_THUMBNAIL_LENGTH, placeholder);
        }
        // Which directories are written, in the IFD order the layout follows; the primary one
        // always is.
        boolean[] written = {true, hasExif, hasGps, hasInterop, hasThumbnail};
        int[] offsets = new int[IFD_COUNT];
        // The first pass only measures, starting after the 8-byte header.
        int pos = 8;
        for (int ifd = 0; ifd < IFD_COUNT; ifd++) {
            if (!written[ifd]) {
                continue;
            }
            offsets[ifd] = pos;
            // 2 bytes of count, 12 per entry and a 4-byte link; 30 entries take 366 bytes before
            // the values stored outside the entries.
            pos += 2 + entries.get(ifd).size() * 12 + 4;
            for (ExifAttribute attribute : entries.get(ifd).values()) {
                if (attribute.bytes.length > 4) {
                    // Values over 4 bytes go after the directory, padded to an even length: 9
                    // bytes take 10.
                    pos += attribute.bytes.length + (attribute.bytes.length & 1);
                }
            }
        }
        // The thumbnail image follows the last directory.
        int thumbnailOffset = pos;
        // Sized exactly by the first pass; writes use absolute indexes, and padding stays zero.
        ByteBuffer buffer = ByteBuffer.allocate(pos + (hasThumbnail ? mThumbnailBytes.length : 0))
                .order(mExifByteOrder);
        buffer.put(mExifByteOrder == ByteOrder.LITTLE_ENDIAN ? (byte) 'I' : (byte) 'M');
        buffer.put(mExifByteOrder == ByteOrder.LITTLE_ENDIAN ? (byte) 'I' : (byte) 'M');
        buffer.putShort((short) 42);
        // The first directory starts straight after the header, at 8.
        buffer.putInt(8);
        for (int ifd = 0; ifd < IFD_COUNT; ifd++) {
            if (!written[ifd]) {
                continue;
            }
            TreeMap<Integer, ExifAttribute> ifdEntries = entries.get(ifd);
            int entryPos = offsets[ifd];
            // Values start right after this directory's link, matching the first pass.
            int dataPos = entryPos + 2 + ifdEntries.size() * 12 + 4;
            buffer.putShort(entryPos, (short) ifdEntries.size());
            entryPos += 2;
            for (Map.Entry<Integer, ExifAttribute> entry : ifdEntries.entrySet()) {
                int number = entry.getKey();
                ExifAttribute attribute = entry.getValue();
                buffer.putShort(entryPos, (short) number);
                buffer.putShort(entryPos + 2, (short) attribute.format);
                buffer.putInt(entryPos + 4, attribute.numberOfComponents);
                // The placeholder is found by identity, so attributes read from a file are never
                // treated as pointers.
                if (attribute == placeholder) {
                    int value = number == TAG_EXIF_POINTER ? offsets[IFD_EXIF]
                            : number == TAG_GPS_POINTER ? offsets[IFD_GPS]
                            : number == TAG_INTEROP_POINTER ? offsets[IFD_INTEROP]
                            : number == TAG_THUMBNAIL_OFFSET ? thumbnailOffset
                            : mThumbnailBytes.length;
                    buffer.putInt(entryPos + 8, value);
                } else {
                    // Every attribute is held in mExifByteOrder, so its bytes go as they are
                    byte[] bytes = attribute.bytes;
                    // The same over-4-bytes rule as the first pass keeps these offsets in step
                    // with the measured layout.
                    if (bytes.length > 4) {
                        buffer.putInt(entryPos + 8, dataPos);
                        for (int b = 0; b < bytes.length; b++) {
                            buffer.put(dataPos + b, bytes[b]);
                        }
                        dataPos += bytes.length + (bytes.length & 1);
                    } else {
                        // Short values are left-aligned in the 4-byte field; the rest stays zero.
                        for (int b = 0; b < bytes.length; b++) {
                            buffer.put(entryPos + 8 + b, bytes[b]);
                        }
                    }
                }
                entryPos += 12;
            }
            // Only the primary image directory links on, to the thumbnail directory
            buffer.putInt(entryPos, ifd == IFD_PRIMARY && hasThumbnail ? offsets[IFD_THUMBNAIL] : 0);
        }
        if (hasThumbnail) {
            for (int b = 0; b < mThumbnailBytes.length; b++) {
                buffer.put(thumbnailOffset + b, mThumbnailBytes[b]);
            }
        }
        // The 6-byte Exif prefix and the 2 length bytes must fit with the TIFF data within one
        // segment's 0xFFFF length.
        if (buffer.capacity() > 0xFFFF - 8) {
            throw new IOException("EXIF data too large: " + buffer.capacity());
        }
        return buffer.array();
    }
}
