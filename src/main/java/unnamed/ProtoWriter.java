/*
 * Adapts a CodedOutputStream to per-field write calls in protobuf wire format. Scalar writers
 * forward a field number and a value to the stream. List writers emit either one tagged value per
 * element or, when packed, a single length-delimited record. Group, map, message and string-list
 * writers add the framing those kinds need. A stream keeps at most one writer reachable through
 * its wrapper field, which the constructor sets and getInstance reuses. Every method writes
 * straight to the stream in call order, so callers must invoke them in the order the fields should
 * appear.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ProtoWriter {
    /**
     * Destination stream; each call writes to it immediately, and this class holds no pending data
     * of its own.
     */
    public final CodedOutputStream output;

    /**
     * Returns the ASCENDING constant of GeneratedMessageLite.FieldOrder; nothing is measured here.
     */
    public int getSerializedSize() {
        return GeneratedMessageLite.FieldOrder.ASCENDING;
    }

    @Deprecated
    public void writeGroupEnd(int fieldNumber) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeTag(fieldNumber, 4);
    }

    /**
     * Int32 varints sign-extend negatives to 64 bits, so -1 takes ten bytes while 1 takes one.
     */
    public void writeInt32(int fieldNumber, int value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeInt32(fieldNumber, value);
    }

    /**
     * Fixed32 always takes four little-endian bytes, whatever the value.
     */
    public void writeFixed32(int fieldNumber, int value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeFixed32(fieldNumber, value);
    }

    /**
     * Unsigned varint: 127 fits in one byte, while 300 needs two.
     */
    public void writeUInt32(int fieldNumber, int value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeUInt32(fieldNumber, value);
    }

    /**
     * Signed fixed32 has the same four-byte encoding as fixed32, so the fixed32 writer serves
     * both.
     */
    public void writeSFixed32(int fieldNumber, int value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeFixed32(fieldNumber, value);
    }

    /**
     * Reuses the writer already attached to the stream, so repeated calls share one instance; the
     * constructor records each new writer on the stream.
     */
    public static ProtoWriter getInstance(CodedOutputStream codedOutputStream) {
        ProtoWriter protoWriter = codedOutputStream.wrapper;
        if (protoWriter != null) {
            return protoWriter;
        }
        return new ProtoWriter(codedOutputStream);
    }

    /**
     * Enum values go out as int32 varints of their number, so a negative enum number costs ten
     * bytes.
     */
    public void writeEnum(int fieldNumber, int value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeInt32(fieldNumber, value);
    }

    /**
     * Int64 and uint64 produce the same varint bytes for a given 64-bit pattern, so the unsigned
     * writer is reused.
     */
    public void writeInt64(int fieldNumber, long value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeUInt64(fieldNumber, value);
    }

    /**
     * Fixed64 always takes eight bytes.
     */
    public void writeFixed64(int fieldNumber, long value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeFixed64(fieldNumber, value);
    }

    /**
     * Signed fixed64 has the same eight-byte encoding as fixed64, so the fixed64 writer serves
     * both.
     */
    public void writeSFixed64(int fieldNumber, long value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeFixed64(fieldNumber, value);
    }

    /**
     * The packed form writes one tag with wire type 2, then a varint byte count, then the bare
     * values. The sizing pass runs first because the count must precede the data. Each float is
     * four bytes, so three floats give a length of 12. The unpacked form repeats the tag before
     * every value. An empty list still emits a tag and a length of 0 when packed, and nothing at
     * all when unpacked.
     */
    public void writePackedFloats(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                // unboxing checks the element type; the encoded size is fixed
                ((Float) list.get(i)).floatValue();
                dataSize += CodedOutputStream.computeFloatSizeNoTag();
            }
            // The length counts only the element bytes, not the tag or this prefix itself.
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeFloatNoTag(((Float) list.get(index)).floatValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeFloat(fieldNumber, ((Float) list.get(index)).floatValue());
                ++index;
            }
        }
    }

    @Deprecated
    public void writeGroupStart(int fieldNumber) throws CodedOutputStream.OutOfSpaceException {
        // Wire type 3 opens a group, which stays open until writeGroupEnd writes the same field
        // number.
        this.output.writeTag(fieldNumber, 3);
    }

    /**
     * Zigzag encoding keeps small negatives short: -1 becomes 1 and 1 becomes 2, one byte each.
     */
    public void writeSInt64(int fieldNumber, long value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeSInt64(fieldNumber, value);
    }

    /**
     * Each element is sized by the int64 varint rule: [1, 300] sums to 1 + 2 = 3. The values are
     * then written as uint64 varints, which are the same bytes for each 64-bit value.
     */
    public void writePackedInt64(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(((Long) list.get(i)).longValue());
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeUInt64NoTag(((Long) list.get(index)).longValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeUInt64(fieldNumber, ((Long) list.get(index)).longValue());
                ++index;
            }
        }
    }

    /**
     * Sizes follow zigzag encoding: [-1, 64] maps to 1 and 128, giving 1 + 2 = 3 bytes. The
     * written bytes use the same encoding, so the prefix matches the data.
     */
    public void writePackedSInt64(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                dataSize += CodedOutputStream.computeSInt64SizeNoTag(((Long) list.get(i)).longValue());
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeSInt64NoTag(((Long) list.get(index)).longValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeSInt64(fieldNumber, ((Long) list.get(index)).longValue());
                ++index;
            }
        }
    }

    /**
     * Every fixed64 element is eight bytes, so a two-element list gets a length of 16.
     */
    public void writePackedFixed64(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                ((Long) list.get(i)).longValue();
                dataSize += CodedOutputStream.computeFixed64SizeNoTag();
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeFixed64NoTag(((Long) list.get(index)).longValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeFixed64(fieldNumber, ((Long) list.get(index)).longValue());
                ++index;
            }
        }
    }

    /**
     * Doubles always take eight bytes.
     */
    public void writeDouble(int fieldNumber, double value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeDouble(fieldNumber, value);
    }

    /**
     * A String is written as a length-delimited UTF-8 field; anything else is cast to ByteString
     * and written as bytes. A value of any other type fails that cast with ClassCastException.
     * writeStringList relies on this for LazyStringList elements, which may be stored in either
     * form.
     */
    public void writeUnknownObject(int fieldNumber, Object value) throws CodedOutputStream.OutOfSpaceException {
        boolean isString = value instanceof String;
        CodedOutputStream codedOutputStream = this.output;
        if (isString) {
            codedOutputStream.writeString(fieldNumber, (String) value);
        } else {
            codedOutputStream.writeBytes(fieldNumber, (ByteString) value);
        }
    }

    /**
     * Floats always take four bytes.
     */
    public void writeFloat(int fieldNumber, float value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeFloat(fieldNumber, value);
    }

    @Deprecated
    public void writeGroupRaw(int fieldNumber, Object value, SchemaWriter schemaWriter) throws CodedOutputStream.OutOfSpaceException {
        CodedOutputStream codedOutputStream = this.output;
        MessageLite messageLite = (MessageLite) value;
        codedOutputStream.writeTag(fieldNumber, 3);
        // The stream's wrapper is the writer the constructor attached to it, so nested fields
        // reach the same output through the same per-field calls.
        schemaWriter.writeTo(messageLite, codedOutputStream.wrapper);
        codedOutputStream.writeTag(fieldNumber, 4);
    }

    /**
     * Zigzag maps -2 to 3 and 2 to 4, so values near zero of either sign stay one byte.
     */
    public void writeSInt32(int fieldNumber, int value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeSInt32(fieldNumber, value);
    }

    /**
     * Each ByteString becomes its own tagged, length-delimited field; bytes fields have no packed
     * form here.
     */
    public void writeBytesList(int fieldNumber, List list) throws CodedOutputStream.OutOfSpaceException {
        for (int i = 0; i < list.size(); ++i) {
            this.output.writeBytes(fieldNumber, (ByteString) list.get(i));
        }
    }

    /**
     * Unsigned 64-bit varint: 128 takes two bytes, and the largest values take ten.
     */
    public void writeUInt64(int fieldNumber, long value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeUInt64(fieldNumber, value);
    }

    @Deprecated
    public void writeGroupListRaw(int fieldNumber, List list, SchemaWriter schemaWriter) throws CodedOutputStream.OutOfSpaceException {
        for (int i = 0; i < list.size(); ++i) {
            this.writeGroupRaw(fieldNumber, list.get(i), schemaWriter);
        }
    }

    /**
     * Writes a varint length followed by the raw bytes.
     */
    public void writeBytes(int fieldNumber, ByteString byteString) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeBytes(fieldNumber, byteString);
    }

    /**
     * Sizes use the int32 rule: [1, 300] sums to 3, but a single -1 alone contributes ten bytes,
     * because negatives are sign-extended.
     */
    public void writePackedInt32(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                dataSize += CodedOutputStream.computeInt32SizeNoTag(((Integer) list.get(i)).intValue());
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeInt32NoTag(((Integer) list.get(index)).intValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeInt32(fieldNumber, ((Integer) list.get(index)).intValue());
                ++index;
            }
        }
    }

    /**
     * Each entry becomes its own length-delimited field under fieldNumber. The entry size is
     * computed first because the length prefix precedes the key and value that
     * MapEntryLite.writeTo emits. Entries follow the map's iteration order, and an empty map
     * writes nothing.
     */
    public void writeMap(int fieldNumber, MapEntryMetadata mapEntryMetadata, Map map) throws CodedOutputStream.OutOfSpaceException {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            CodedOutputStream codedOutputStream = this.output;
            codedOutputStream.writeTag(fieldNumber, 2);
            codedOutputStream.writeUInt32NoTag(MapEntryLite.computeSerializedSize(mapEntryMetadata, entry.getKey(), entry.getValue()));
            MapEntryLite.writeTo(codedOutputStream, mapEntryMetadata, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Writes value as a message-set extension item for fieldNumber. An already serialized
     * ByteString goes out raw; anything else must be a MessageLite.
     */
    public void writeMessage(int fieldNumber, Object value) throws CodedOutputStream.OutOfSpaceException {
        boolean isByteString = value instanceof ByteString;
        CodedOutputStream codedOutputStream = this.output;
        if (isByteString) {
            codedOutputStream.writeRawMessageSetExtension(fieldNumber, (ByteString) value);
        } else {
            codedOutputStream.writeMessageSetExtension(fieldNumber, (MessageLite) value);
        }
    }

    /**
     * The stream writes a length-delimited submessage, and schemaWriter supplies its fields; value
     * must be a MessageLite.
     */
    public void writeMessageWithSchema(int fieldNumber, Object value, SchemaWriter schemaWriter) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeMessage(fieldNumber, (MessageLite) value, schemaWriter);
    }

    /**
     * Strings are written as a varint length followed by their UTF-8 bytes.
     */
    public void writeString(int fieldNumber, String value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeString(fieldNumber, value);
    }

    /**
     * A LazyStringList may hold each element as a String or as a ByteString. getRaw returns it
     * unconverted, and writeUnknownObject chooses the matching writer, so stored bytes are written
     * without first being turned into a String. Other lists must contain only Strings.
     */
    public void writeStringList(int fieldNumber, List list) throws CodedOutputStream.OutOfSpaceException {
        if (list instanceof LazyStringList) {
            LazyStringList lazyStringList = (LazyStringList) list;
            for (int i = 0; i < list.size(); ++i) {
                Object raw = lazyStringList.getRaw(i);
                this.writeUnknownObject(fieldNumber, raw);
            }
        } else {
            for (int i = 0; i < list.size(); ++i) {
                this.output.writeString(fieldNumber, (String) list.get(i));
            }
        }
    }

    /**
     * Each message becomes a separate tagged field in list order; repeated messages have no packed
     * form.
     */
    public void writeMessageListWithSchema(int fieldNumber, List list, SchemaWriter schemaWriter) throws CodedOutputStream.OutOfSpaceException {
        for (int i = 0; i < list.size(); ++i) {
            this.writeMessageWithSchema(fieldNumber, list.get(i), schemaWriter);
        }
    }

    /**
     * Elements are sized with the enum rule and written as int32 varints, so sizing and writing
     * agree. [1, 300] sums to 3, and -1 takes ten bytes. The unpacked branch also uses writeInt32.
     */
    public void writePackedUInt32(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                dataSize += CodedOutputStream.computeEnumSizeNoTag(((Integer) list.get(i)).intValue());
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeInt32NoTag(((Integer) list.get(index)).intValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeInt32(fieldNumber, ((Integer) list.get(index)).intValue());
                ++index;
            }
        }
    }

    /**
     * Bools take one byte, holding 0 or 1.
     */
    public void writeBool(int fieldNumber, boolean value) throws CodedOutputStream.OutOfSpaceException {
        this.output.writeBool(fieldNumber, value);
    }

    /**
     * After storing the stream, the constructor attaches itself as the stream's wrapper.
     * getInstance finds that writer on later calls, and writeGroupRaw hands it to nested schemas.
     * Constructing another writer directly on the same stream replaces that attachment.
     */
    public ProtoWriter(CodedOutputStream codedOutputStream) {
        this.output = (CodedOutputStream) Checks.checkNotNull(codedOutputStream, "output");
        codedOutputStream.wrapper = this;
    }

    /**
     * Every double is eight bytes, so two elements give a length of 16.
     */
    public void writePackedDoubles(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                ((Double) list.get(i)).doubleValue();
                dataSize += CodedOutputStream.computeDoubleSizeNoTag();
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeDoubleNoTag(((Double) list.get(index)).doubleValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeDouble(fieldNumber, ((Double) list.get(index)).doubleValue());
                ++index;
            }
        }
    }

    /**
     * Zigzag sizes for [-1, -65] are 1 and 2 bytes, because -65 maps to 129, for a length of 3.
     */
    public void writePackedSInt32(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                dataSize += CodedOutputStream.computeSInt32SizeNoTag(((Integer) list.get(i)).intValue());
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeSInt32NoTag(((Integer) list.get(index)).intValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeSInt32(fieldNumber, ((Integer) list.get(index)).intValue());
                ++index;
            }
        }
    }

    /**
     * Each bool is one byte, so [true, false, true] gets a length of 3.
     */
    public void writePackedBools(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                ((Boolean) list.get(i)).booleanValue();
                dataSize += CodedOutputStream.computeBoolSizeNoTag();
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeBoolNoTag(((Boolean) list.get(index)).booleanValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeBool(fieldNumber, ((Boolean) list.get(index)).booleanValue());
                ++index;
            }
        }
    }

    /**
     * Elements are sized and written as uint32 varints, so -1 is read as 0xFFFFFFFF and takes five
     * bytes rather than ten.
     */
    public void writePackedEnums(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(((Integer) list.get(i)).intValue());
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeUInt32NoTag(((Integer) list.get(index)).intValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeUInt32(fieldNumber, ((Integer) list.get(index)).intValue());
                ++index;
            }
        }
    }

    /**
     * Every fixed32 element is four bytes, so three elements give a length of 12.
     */
    public void writePackedFixed32(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                ((Integer) list.get(i)).intValue();
                dataSize += CodedOutputStream.computeFixed32SizeNoTag();
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeFixed32NoTag(((Integer) list.get(index)).intValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeFixed32(fieldNumber, ((Integer) list.get(index)).intValue());
                ++index;
            }
        }
    }

    /**
     * Sized at eight bytes each and written through the fixed64 writer, which produces the same
     * bytes as sfixed64.
     */
    public void writePackedSFixed64(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                ((Long) list.get(i)).longValue();
                dataSize += CodedOutputStream.computeSFixed64SizeNoTag();
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeFixed64NoTag(((Long) list.get(index)).longValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeFixed64(fieldNumber, ((Long) list.get(index)).longValue());
                ++index;
            }
        }
    }

    /**
     * Sized at four bytes each and written through the fixed32 writer, which produces the same
     * bytes as sfixed32.
     */
    public void writePackedSFixed32(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                ((Integer) list.get(i)).intValue();
                dataSize += CodedOutputStream.computeSFixed32SizeNoTag();
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeFixed32NoTag(((Integer) list.get(index)).intValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeFixed32(fieldNumber, ((Integer) list.get(index)).intValue());
                ++index;
            }
        }
    }

    /**
     * Unsigned varint sizes: [127, 128] sums to 1 + 2 = 3 bytes.
     */
    public void writePackedUInt64(int fieldNumber, List list, boolean packed) throws CodedOutputStream.OutOfSpaceException {
        int index = 0;
        if (packed) {
            CodedOutputStream codedOutputStream = this.output;
            int dataSize = 0;
            codedOutputStream.writeTag(fieldNumber, 2);
            for (int i = 0; i < list.size(); ++i) {
                dataSize += CodedOutputStream.computeUInt64SizeNoTag(((Long) list.get(i)).longValue());
            }
            codedOutputStream.writeUInt32NoTag(dataSize);
            while (index < list.size()) {
                codedOutputStream.writeUInt64NoTag(((Long) list.get(index)).longValue());
                ++index;
            }
        } else {
            while (index < list.size()) {
                this.output.writeUInt64(fieldNumber, ((Long) list.get(index)).longValue());
                ++index;
            }
        }
    }
}
