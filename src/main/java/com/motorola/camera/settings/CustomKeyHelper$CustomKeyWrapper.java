package com.motorola.camera.settings;

/**
 * Identity for key wrappers comes from a sequential id, so two wrappers with the same name and
 * type are still different map keys.
 */
public abstract class CustomKeyHelper$CustomKeyWrapper {
    /**
     * Shared counter with no synchronization. Ids are unique only while wrappers are created from
     * one thread at a time.
     */
    public static int mIdGenerator = 0;
    public final int mId = mIdGenerator++;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        CustomKeyHelper$CustomKeyWrapper keyWrapper = (CustomKeyHelper$CustomKeyWrapper)obj;
        return mId == keyWrapper.mId;
    }

    @Override
    public final int hashCode() {
        return mId;
    }
}
