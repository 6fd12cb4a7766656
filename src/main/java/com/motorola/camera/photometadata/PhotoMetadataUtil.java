/*
 * Renders parsed photo metadata as HTML and pulls XML text out of JPEG APP1 segments.
 * dumpAttributes walks the PhotoMetadata it was built with in a fixed order: EXIF attributes per
 * IFD, maker notes, APP2 segments recognised by their first four bytes, values read from the tail
 * of the secondary MPF block, then APP6 segments. As a side effect it stores the primary image
 * size in mPrimarySize, so that field means something only after dumpAttributes has run on
 * metadata with a secondary MPF block. readInt decodes four-byte integers in either byte order.
 */
package com.motorola.camera.photometadata;

import android.util.SparseArray;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PhotoMetadataUtil {

    public final PhotoMetadata mMetadata;
    /**
     * Stays 0 until dumpAttributes reads it from mUHdrMpfApp2, and is left unchanged when that
     * block is null.
     */
    public int mPrimarySize;
    public static final Charset ASCII = StandardCharsets.US_ASCII;

    public PhotoMetadataUtil( PhotoMetadata metadata ) {
        mMetadata = metadata;
    }

    public String dumpAttributes() {
        StringBuilder attrsBuilder = new StringBuilder();

        attrsBuilder.append( "<html><head><style>.line{line-height: 0;}</style></head><body><h1>APP1-EXIF</h1>" );

        // IFDs are visited by list index, and entries within each IFD in HashMap iteration order,
        // which is unspecified.
        for ( int ifdType = 0; ifdType < mMetadata.mAttributes.size(); ++ifdType ) {
            final HashMap<String, PhotoMetadata.ExifAttribute> ifd = mMetadata.mAttributes.get(ifdType);
            for ( final Map.Entry<String, PhotoMetadata.ExifAttribute> entry : ifd.entrySet() ) {
                final PhotoMetadata.ExifAttribute attribute = entry.getValue();
                attrsBuilder.append("<div style=\"text-align: left; float: left;\">     " + entry.getKey().toString() + "</div>"
                        + "<div style=\"text-align: right; float: right;\">" + attribute.getStringValue(mMetadata.mExifByteOrder) + "     </div>"
                        + "<br>");
            }
        }

        if ( mMetadata.mMotoMakerNotes != null ) {
            attrsBuilder.append( "<h1>APP1-EXIF-MakerNotes</h1>" );
            final StringBuilder makerNotesBuilder = new StringBuilder();

            final SparseArray<MotMakerNotesParser.MakerNoteContainer> arr = mMetadata.mMotoMakerNotes.mMakerNotesMap;
            for ( int index = 0; index < arr.size(); ++index ) {
                final int key = arr.keyAt(index);
                final MotMakerNotesParser.MakerNoteContainer value = arr.valueAt(index);
                if ( value != null ) {
                    final String keyStr = "<div style=\"text-align: left; float: left;\">     "
                            + (MotMakerNotesParser.Tags) MotMakerNotesParser.Tags.mLookup.get( key ) + "</div>";
                    final String valueStr = "<div style=\"text-align: right; float: right;\">" + value.getStringValue( false )
                            + "     </div>";
                    makerNotesBuilder.append(keyStr);
                    makerNotesBuilder.append(valueStr);
                    makerNotesBuilder.append("<br>");
                }
            }
            attrsBuilder.append( makerNotesBuilder.toString() );
        }


        if ( mMetadata.mAppData != null ) {
            final List<byte[]> mpfApp2 = mMetadata.mAppData.get( (byte) -30 ); // APP2 marker
            for ( int index = 0; mpfApp2 != null && index < mpfApp2.size(); ++index ) {
                byte[] bytes = mpfApp2.get(index);
                // copyOf pads with zero bytes when a segment is shorter than four, so no exception
                // is thrown here.
                byte[] identifier = Arrays.copyOf( bytes, 4 );
                if ( Arrays.equals(identifier, PhotoMetadata.IDENTIFIER_MPF_APP2) ) {
                    attrsBuilder.append( "<h1>APP2-MPF</h1>" );
                    // The whole segment, identifier included, is decoded with the platform default
                    // charset and shown as one line.
                    attrsBuilder.append(appendLine(new String(bytes)));
                }
                if ( Arrays.equals(identifier, PhotoMetadata.IDENTIFIER_ICC_APP2) ) {
                    attrsBuilder.append( "<h1></h1><h1>APP2-ICC-PROFILE</h1>" );
                    attrsBuilder.append(appendLine(new String(bytes)));
                }
            }
        }

        byte[] mpf = mMetadata.mUHdrMpfApp2;//secondary's APP2:MPF
        if (mpf != null) {
            attrsBuilder.append( "<h1>APP2-MPF</h1>" );
            // Values are read backwards from the end of the block. For a 100-byte block the
            // secondary offset sits at 92..95, the secondary size at 88..91, the primary offset at
            // 76..79 and the primary size at 72..75. The step of 12 passes over the four bytes
            // just read plus the eight bytes at 80..87.
            int index = mpf.length - 8;
            // Byte 4 decides the order: an 'I' there selects little endian for every readInt
            // below, and anything else selects big endian.
            boolean little_endian = mpf[4] == 'I';
            attrsBuilder.append(appendLine("secondary image offset:" + (PhotoMetadataUtil.readInt( little_endian, Arrays.copyOfRange(mpf, index, index+4)))));
            index -= 4;
            attrsBuilder.append(appendLine("secondary image size:" + (PhotoMetadataUtil.readInt( little_endian, Arrays.copyOfRange(mpf, index, index+4)))));
            index -= 8 + 4;
            attrsBuilder.append(appendLine("primary image offset:" + PhotoMetadataUtil.readInt( little_endian, Arrays.copyOfRange(mpf, index, index+4))));
            index -= 4;
            mPrimarySize = readInt( little_endian, Arrays.copyOfRange(mpf, index, index+4));
            attrsBuilder.append(appendLine("primary image size:" + mPrimarySize));
        }

        if ( mMetadata.mApp6Data != null ) {
            for ( int index = 0; index < mMetadata.mApp6Data.size(); ++index ) {
                attrsBuilder.append( "<h1>APP6</h1>" );
                byte[] bytes = mMetadata.mApp6Data.get(index);
                byte[] identifier = Arrays.copyOf( bytes, 5);
                // Only segments whose first five bytes are "MMIME" get a size line, while every
                // APP6 segment still gets its heading.
                if ( Arrays.equals(identifier, "MMIME".getBytes(ASCII)) ) {
                    attrsBuilder.append(appendLine("MMIMETAMOTD size:" + (bytes.length)));
                }
            }
        }

        if (mpf != null){
            attrsBuilder.append("<br><br><hr>\n    <div class=\"center\">primary end</div>\n    <hr>");
            attrsBuilder.append( "<h1>APP2-XMP</h1>" );
            attrsBuilder.append("<br><br>");
        }
        attrsBuilder.append("</body></html>");
        return attrsBuilder.toString();
    }

    public static String appendLine(String content) {
        final String spanl = "<div style=\"text-align: left; float: left;\">";
        final String span2 = "</div>";
        final String spanBr = "<br>";
        content = spanl + "     " + content + span2+ spanBr;
        return content;
    }
    
    public String dumpXmlAttributes(byte[] priData) {
        StringBuilder xmlBuilder = new StringBuilder();

        // XML from the GContainer APP1 segment, if present
        if (mMetadata.mUHdrGContainerApp1 != null) {
            int index = 0;
            final String xmlString = new String(mMetadata.mUHdrGContainerApp1);
            index = xmlString.indexOf("<");
            xmlBuilder.append(xmlString.substring(index));
        }
        // Index 2 is the first byte after the two-byte start-of-image marker.
        int index = 2;// FFD8
        //if there is an APP0 segment, skip it;
        if (priData[2] == (byte)0xFF && priData[3] == (byte)0xE0) {
            // Segment lengths are big-endian and count their own two bytes, so skipping 2 + length
            // lands on the next marker; for example, length 16 moves index from 2 to 20.
            int length = ((priData[4] & 0xff) << 8) + (priData[5] & 0xff);
            index += 2 + length;// APP0 marker and its segment
        }
        if (priData[index] != (byte)0xFF || priData[index + 1] != (byte)0xE1) {
            throw new IllegalArgumentException("secondary error.");
        }
        // secondary image APP1 XML
        xmlBuilder.append("<xml>----------------------------------</xml><xml>Secondary Image APP1</xml>" +
                "<xml>----------------------------------</xml>");
        final int size = ((priData[index + 2] & 0xff) << 8) + (priData[index + 3] & 0xff);
        // The copy starts after the marker and length bytes, and text before the first '<' is
        // dropped. With no '<', indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        final String xmlS = new String(Arrays.copyOfRange(priData, index + 4, index + size + 4));
        index = xmlS.indexOf("<");
        xmlBuilder.append(xmlS.substring(index));

        return xmlBuilder.toString();
    }

    public static int readInt(boolean littleEndian, byte[] data) {
        if (littleEndian) {
            // Example: bytes 10 00 00 00 read as 16 in little endian and as 268435456 (0x10000000)
            // in big endian.
            return (data[0] & 0xFF)
                    | (data[1] & 0xFF) << 8
                    | (data[2] & 0xFF) << 16
                    | (data[3] & 0xFF) << 24;
        } else {
            return (data[3] & 0xFF)
                    | (data[2] & 0xFF) << 8
                    | (data[1] & 0xFF) << 16
                    | (data[0] & 0xFF) << 24;
        }
    }
}
