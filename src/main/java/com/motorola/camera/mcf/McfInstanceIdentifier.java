/*
 * Holds a fixed set of public final fields that can travel through an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR or the two-argument constructor, reads them back in that same order. Equality and
 * hashing use only job id, instance type and instance id, so two identifiers that differ only in
 * name, version, tag, timestamp or request id compare equal.
 */
package com.motorola.camera.mcf;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.Locale;

/**
 * Qualified identifier for an MCF instance.
 */
@Keep
public final class McfInstanceIdentifier implements Parcelable
{
    private static final String CNAME = "McfInstanceIdentifier";

    /**
     * Sets every field to null or zero, since final fields must all be assigned.
     */
    @SuppressWarnings("unused")
    private McfInstanceIdentifier()
    {
        mName = null;
        mVersion = null;
        mJobId = 0;
        mInstanceType = 0;
        mInstanceId = 0;
        mInstanceTag = 0;
        mTimeStamp = 0;
        mRequestId = 0;
    }

    /**
     * The reads must match writeToParcel's order and types exactly, or every later field gets the
     * wrong bytes.
     */
    private McfInstanceIdentifier(Parcel in)
    {
        mName = in.readString();
        mVersion = in.readString();
        mJobId = in.readInt();
        mInstanceType = in.readInt();
        mInstanceId = in.readInt();
        mInstanceTag = in.readInt();
        mTimeStamp = in.readLong();
        mRequestId = in.readInt();
    }

    /**
     * The int argument is never read; it only delegates to the Parcel constructor.
     */
    public McfInstanceIdentifier(Parcel in, int ignored)
    {
        this(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        // Uses an exact class match rather than instanceof.
        if( (o == null) || (McfInstanceIdentifier.class != o.getClass()) )
        {
            return false;
        }
        McfInstanceIdentifier that = (McfInstanceIdentifier)o;
        return ((this.mJobId == that.mJobId)
                && (this.mInstanceType == that.mInstanceType)
                && (this.mInstanceId == that.mInstanceId));
    }

    // Get instance type
    public Mcf.InstanceType getInstanceTypeClass()
    {
        return Mcf.InstanceType.toEnumVal(mInstanceType);
    }

    @Override
    public int hashCode()
    {
        // Mixes the same three fields that equals compares; for example, jobId 1, type 2 and id 3
        // give 31*1+2=33, then 31*33+3=1026.
        int result = 31 * mJobId + mInstanceType;
        return (31 * result + mInstanceId);
    }

    @Override
    public String toString()
    {
        return CNAME + "{" +
                "jobId=0x" + Integer.toHexString(mJobId).toUpperCase(Locale.getDefault()) +
                " instanceType=" + getInstanceTypeClass() +
                " instanceId=" + mInstanceId +
                " instanceTag=" +  mInstanceTag +
                " timeStamp=" + mTimeStamp +
                " requestId=" + mRequestId + "}";
    }

    /**
     * Any change to this order or these types must also be made in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mName);
        dest.writeString(mVersion);
        dest.writeInt(mJobId);
        dest.writeInt(mInstanceType);
        dest.writeInt(mInstanceId);
        dest.writeInt(mInstanceTag);
        dest.writeLong(mTimeStamp);
        dest.writeInt(mRequestId);
    }

    public final String mName;
    public final String mVersion;
    public final int mJobId;
    public final int mInstanceType;
    public final int mInstanceId;
    public final int mInstanceTag;
    public final long mTimeStamp;
    public final int mRequestId;

    public static final Parcelable.Creator<McfInstanceIdentifier> CREATOR = new Creator<McfInstanceIdentifier>()
    {
        @Override
        public McfInstanceIdentifier createFromParcel(Parcel source)
        {
            return new McfInstanceIdentifier(source);
        }

        @Override
        public McfInstanceIdentifier[] newArray(int size)
        {
            return new McfInstanceIdentifier[size];
        }
    };
}
