/*
 * An immutable, parcelable key that identifies one capture sequence by id, shot type, shot count,
 * optional MCF instance, shot slot and frame target. Fresh ids come from a counter stored in
 * SettingsManager, advanced under a class-wide lock and wrapped back to SEQUENCE_MIN. MCF-based
 * identifiers derive their id from the job id instead. Equality and hashing ignore the slot and
 * the frame target.
 */
package com.motorola.camera.fsm.camera.record;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.motorola.camera.ShotType;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfInstanceIdentifier;
import com.motorola.camera.settings.SettingsManager;

import java.util.Objects;

@Keep
public class SequenceIdentifier implements Parcelable
{
    public static final int SEQUENCE_MIN = 0;

    /**
     * The counter wraps when it reaches this value, so stored ids run from 0 to 32766.
     */
    public static final int SEQUENCE_MAX = 32767;

    // Sequence id
    public final int mSeqId;

    // Type of shot
    public final ShotType mShotType;

    // Number of shots in shot sequence
    public final int mShotCount;

    // MCF instance id, null when not created for an MCF instance
    public final McfInstanceIdentifier mMcfInstanceId;

    // Slot type for an MCF capture shot
    public final Mcf.ShotSlot mShotSlot;

    // Target of the captured frame
    public final Mcf.FrameTarget mFrameTarget;

    /**
     * Required by Parcelable; it rebuilds instances through the private Parcel constructor.
     */
    public static final Creator<SequenceIdentifier> CREATOR =
        new Creator<SequenceIdentifier>() {
            @Override
            public SequenceIdentifier createFromParcel(Parcel source)
            {
                return new SequenceIdentifier(source);
            }

            @Override
            public SequenceIdentifier[] newArray(int size)
            {
                return new SequenceIdentifier[size];
            }
        };

    /**
     * Private, so instances come only from the getNewInstance factories or from a parcel.
     */
    private SequenceIdentifier(int seqId, ShotType type, int count,
                               McfInstanceIdentifier instanceId, Mcf.ShotSlot slotType,
                               Mcf.FrameTarget frameTarget)
    {
        mSeqId = seqId;
        mShotType = type;
        mShotCount = count;
        mMcfInstanceId = instanceId;
        mShotSlot = slotType;
        mFrameTarget = frameTarget;
    }

    /**
     * Each call advances the persisted counter, so two calls give different ids until the counter
     * wraps.
     */
    public static SequenceIdentifier getNewInstance(ShotType type)
    {
        return new SequenceIdentifier(getSequenceId(), type, 0,
            null, Mcf.ShotSlot.INVALID, Mcf.FrameTarget.APP_JPEG_REPROC);
    }

    /**
     * Id, shot type, count, instance id, slot and frame target are read in the order
     * writeToParcel writes them.
     */
    private SequenceIdentifier(Parcel in)
    {
        mSeqId = in.readInt();
        mShotType = (ShotType) in.readSerializable();
        mShotCount = in.readInt();
        // This class's loader resolves the McfInstanceIdentifier class; a null instance written by
        // writeToParcel reads back as null.
        mMcfInstanceId = in.readParcelable(this.getClass().getClassLoader());
        mShotSlot = (Mcf.ShotSlot) in.readSerializable();
        mFrameTarget = (Mcf.FrameTarget) in.readSerializable();
    }

    /**
     * Keeps the id and shot type but replaces the count and drops the MCF data; because the count
     * takes part in equals, the result differs from the source when the counts differ.
     */
    public static SequenceIdentifier getNewInstance(SequenceIdentifier instance, int shotCount)
    {
        return new SequenceIdentifier(instance.mSeqId, instance.mShotType, shotCount,
            null, Mcf.ShotSlot.INVALID, Mcf.FrameTarget.APP_JPEG_REPROC);
    }

    public static SequenceIdentifier getNewInstance(McfInstanceIdentifier mcfId)
    {
        return getNewInstance(mcfId, Mcf.ShotSlot.INVALID, Mcf.FrameTarget.APP_JPEG_REPROC);
    }

    public static SequenceIdentifier getNewInstance(McfInstanceIdentifier mcfId, Mcf.ShotSlot slotType, Mcf.FrameTarget frameTarget)
    {
        // sequence id is taken from the upper bits of the job id
        return new SequenceIdentifier(mcfId.mJobId >> 16, ShotType.SINGLE, 0, mcfId, slotType, frameTarget);
    }

    /**
     * Synchronized so that two callers cannot read the same stored value. Stored 5 yields and
     * saves 6, while stored 32766 becomes 32767, which equals SEQUENCE_MAX, so 0 is saved and
     * returned.
     */
    private static synchronized int getSequenceId()
    {
        int seqId = ((Integer) SettingsManager.get(SettingsManager.SEQ_ID).mValue) + 1;
        if (seqId == SEQUENCE_MAX) // wrap around
        {
            seqId = SEQUENCE_MIN;
        }

        SettingsManager.set(SettingsManager.SEQ_ID, seqId);

        return seqId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }

        SequenceIdentifier that = (SequenceIdentifier) o;

        // The slot and frame target are left out, so identifiers that differ only in those fields
        // are equal; hashCode uses the same four fields to stay consistent.
        return (this.mSeqId == that.mSeqId) && (this.mShotCount == that.mShotCount)
            && (this.mShotType == that.mShotType)
            && (Objects.equals(this.mMcfInstanceId, that.mMcfInstanceId));
    }

    @Override
    public int hashCode() {
        int result = mSeqId;
        result = 31 * result + mShotType.hashCode();
        result = 31 * result + mShotCount;
        result = 31 * result + (mMcfInstanceId != null ? mMcfInstanceId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "SequenceIdentifier{" + "mSeqId=" + mSeqId + " mShotType=" + mShotType
            + " mShotCount=" + mShotCount + " mMcfInstanceId=" + mMcfInstanceId
            + " mShotSlot=" + mShotSlot + " mFrameTarget=" + mFrameTarget
            + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor, or the fields would
        // be read back into the wrong places.
        dest.writeInt(mSeqId);
        dest.writeSerializable(mShotType);
        dest.writeInt(mShotCount);
        dest.writeParcelable(mMcfInstanceId, 0);
        dest.writeSerializable(mShotSlot);
        dest.writeSerializable(mFrameTarget);
    }
}
