/*
 * Models one row of fileData_table: a file's id, tag, name, uri, timestamp, MIME type, format,
 * expiration, reference count, compression and encryption types, size and image dimensions.
 * fromContentValues turns provider input keyed by the table's column names into an instance. It
 * starts from the constructor's defaults of 0, empty strings and a zero DimProp, then overwrites
 * only the columns that are present. equals, hashCode and toString cover every field, including
 * the nested DimProp, so two records match only when every column matches.
 */
package com.motorola.camera.background.provider.filedatacontract;

import android.content.ContentValues;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Record of a stored file together with its reference count.
 */
public final class FileData {
    /**
     * Six hours in milliseconds, 6 × 3,600,000 = 21,600,000, fixed once in the static initializer
     * below.
     */
    public static final long DEFAULT_TIMEOUT_MS;
    /**
     * Primitive, so it cannot be null; it stays 0 unless fromContentValues finds a non-null id.
     */
    public long id;
    public Long tag;
    public String fileName;
    public String uri;
    public Long ts;
    public String MIMEType;
    public String format;
    /**
     * Stored under the column name time_out, not under a name derived from the field.
     */
    public Long expirationTime;
    /**
     * Final, so the count on an existing record cannot change; a different count needs a new
     * FileData.
     */
    public final Integer refCount;
    public String compressionType;
    public String encryptionType;
    public Integer mSize;
    /**
     * The reference is final but the DimProp fields are mutable; fromContentValues fills width,
     * height and stride in place.
     */
    public final DimProp dims;

    static {
        DEFAULT_TIMEOUT_MS = TimeUnit.HOURS.toMillis(6L);
    }

    /**
     * Only tag, timestamp, expiration and reference count come from the caller, and any of them
     * may be null. Every other field starts at 0 or an empty string, and dims starts at width 0,
     * height 0 and stride 0.
     */
    public FileData(Long tag, Long ts, Long expirationTime, Integer refCount) {
        // One boxed zero is shared by mSize and all three dimensions; Integer values cannot be
        // changed, so the fields stay independent.
        Integer integer = 0;
        DimProp prop = new DimProp(integer, integer, integer);
        id = 0L;
        this.tag = tag;
        fileName = "";
        uri = "";
        this.ts = ts;
        MIMEType = "";
        format = "";
        this.expirationTime = expirationTime;
        this.refCount = refCount;
        compressionType = "";
        encryptionType = "";
        mSize = integer;
        dims = prop;
    }

    /**
     * Builds a record from the values a client passes to the provider, under the column names of
     * FileDataContract ("width" and so on). Null values give null; an absent column keeps the
     * constructor's default.
     */
    public static FileData fromContentValues(ContentValues values) {
        if (values == null) {
            return null;
        }
        // getAsLong and getAsInteger return null for an absent key, so these four fields become
        // null rather than taking any default when the client leaves them out.
        FileData data = new FileData(values.getAsLong("tag"), values.getAsLong("ts"),
                values.getAsLong("time_out"), values.getAsInteger("ref_count"));
        // Read into a boxed Long first, so a missing or null id leaves the primitive default of 0
        // instead of failing on unboxing.
        Long id = values.getAsLong("id");
        if (id != null) {
            data.id = id;
        }
        // containsKey separates an absent column, which keeps the empty-string default, from a
        // column present with null, which stores null; {file_name=null} gives a null fileName,
        // while {} gives "".
        if (values.containsKey("file_name")) {
            data.fileName = values.getAsString("file_name");
        }
        if (values.containsKey("uri")) {
            data.uri = values.getAsString("uri");
        }
        if (values.containsKey("MIME_type")) {
            data.MIMEType = values.getAsString("MIME_type");
        }
        if (values.containsKey("format")) {
            data.format = values.getAsString("format");
        }
        if (values.containsKey("compression_type")) {
            data.compressionType = values.getAsString("compression_type");
        }
        if (values.containsKey("encryption_type")) {
            data.encryptionType = values.getAsString("encryption_type");
        }
        if (values.containsKey("mSize")) {
            data.mSize = values.getAsInteger("mSize");
        }
        // Writes go into the existing DimProp, so a partial set such as only width=1920 leaves
        // height and stride at 0.
        if (values.containsKey("width")) {
            data.dims.width = values.getAsInteger("width");
        }
        if (values.containsKey("height")) {
            data.dims.height = values.getAsInteger("height");
        }
        if (values.containsKey("stride")) {
            data.dims.stride = values.getAsInteger("stride");
        }
        return data;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileData)) {
            return false;
        }
        FileData data = (FileData) o;
        // id is compared as a primitive, and every later field uses null-aware equality in
        // declaration order.
        if (id != data.id) {
            return false;
        }
        if (!Intrinsics.areEqual(tag, data.tag)) {
            return false;
        }
        if (!Intrinsics.areEqual(fileName, data.fileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(uri, data.uri)) {
            return false;
        }
        if (!Intrinsics.areEqual(ts, data.ts)) {
            return false;
        }
        if (!Intrinsics.areEqual(MIMEType, data.MIMEType)) {
            return false;
        }
        if (!Intrinsics.areEqual(format, data.format)) {
            return false;
        }
        if (!Intrinsics.areEqual(expirationTime, data.expirationTime)) {
            return false;
        }
        if (!Intrinsics.areEqual(refCount, data.refCount)) {
            return false;
        }
        if (!Intrinsics.areEqual(compressionType, data.compressionType)) {
            return false;
        }
        if (!Intrinsics.areEqual(encryptionType, data.encryptionType)) {
            return false;
        }
        if (!Intrinsics.areEqual(mSize, data.mSize)) {
            return false;
        }
        // Goes through DimProp.equals, so two records with distinct but equal dimension objects
        // still match.
        if (!Intrinsics.areEqual(dims, data.dims)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier fold over all thirteen fields in declaration order, with null counting
        // as 0. It reads exactly the fields equals compares, so equal records always hash alike.
        int i = Long.hashCode(id) * 31;
        Long tag = this.tag;
        int i1 = 0;
        int i2 = (i + (tag == null ? 0 : tag.hashCode())) * 31;
        String fileName = this.fileName;
        int i3 = (i2 + (fileName == null ? 0 : fileName.hashCode())) * 31;
        String uri = this.uri;
        int i4 = (i3 + (uri == null ? 0 : uri.hashCode())) * 31;
        Long ts = this.ts;
        int i5 = (i4 + (ts == null ? 0 : ts.hashCode())) * 31;
        String s = MIMEType;
        int i6 = (i5 + (s == null ? 0 : s.hashCode())) * 31;
        String format = this.format;
        int i7 = (i6 + (format == null ? 0 : format.hashCode())) * 31;
        Long expirationTime = this.expirationTime;
        int i8 = (i7 + (expirationTime == null ? 0 : expirationTime.hashCode())) * 31;
        Integer refCount = this.refCount;
        int i9 = (i8 + (refCount == null ? 0 : refCount.hashCode())) * 31;
        String compressionType = this.compressionType;
        int i10 = (i9 + (compressionType == null ? 0 : compressionType.hashCode())) * 31;
        String encryptionType = this.encryptionType;
        int i11 = (i10 + (encryptionType == null ? 0 : encryptionType.hashCode())) * 31;
        Integer mSize = this.mSize;
        // i1 is the zero contributed by a null mSize.
        int i12 = (i11 + (mSize != null ? mSize.hashCode() : i1)) * 31;
        // dims is final and always assigned a new DimProp in the constructor, so it is hashed
        // without a null check.
        return dims.hashCode() + i12;
    }

    @Override
    public final String toString() {
        // The output lists every field, with dims shown through DimProp.toString; a fresh record
        // ends with dims=DimProp(width=0, height=0, stride=0)).
        long id = this.id;
        Long tag = this.tag;
        String fileName = this.fileName;
        String uri = this.uri;
        Long ts = this.ts;
        String s = MIMEType;
        String format = this.format;
        Long expirationTime = this.expirationTime;
        String compressionType = this.compressionType;
        String encryptionType = this.encryptionType;
        Integer mSize = this.mSize;
        StringBuilder builder = new StringBuilder("FileData(id=");
        builder.append(id);
        builder.append(", tag=");
        builder.append(tag);
        builder.append(", fileName=").append(fileName).append(", uri=").append(uri);
        return builder.append(", ts=").append(ts).append(", MIMEType=").append(s).append(", format=").append(format)
                .append(", expirationTime=").append(expirationTime).append(", refCount=").append(refCount)
                .append(", compressionType=").append(compressionType).append(", encryptionType=").append(encryptionType)
                .append(", mSize=").append(mSize).append(", dims=").append(dims).append(")").toString();
    }
}
