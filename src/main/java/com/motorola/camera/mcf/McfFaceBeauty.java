package com.motorola.camera.mcf;

import androidx.annotation.Keep;

/**
 * Mcf Face Beauty information data class
 */

@Keep
public final class McfFaceBeauty
{
    private static final String CNAME = "McfFaceBeauty";
    /**
     * All four values are plain integers with no range checks here; zero is what the private
     * constructor leaves.
     */
    private final int mAge;
    private final int mSex;
    private final int mOrientation;
    private final int mSmileDegree;

    @SuppressWarnings("unused")
    private McfFaceBeauty()
    {
        // the face age
        mAge= 0x0;

        // the face sex
        mSex = 0x0;

        // the face orientation
        mOrientation = 0x0;

        // the smile degree
        mSmileDegree = 0x0;
    }

    /**
     * Get the face age.
     *
     * @return the face age.
     */
    public int getAge()
    {
        return mAge;
    }

    /**
     * Get the face orientation.
     *
     * @return the face orientation.
     */
    public int getOrientation()
    {
        return mOrientation;
    }

    /**
     * Get the face sex
     *
     * @return the face sex.
     */
    public int getSex()
    {
        return mSex;
    }

    /**
     * Get the smile degree.
     *
     * @return the specified smile degree.
     */
    public int getSmileDegree()
    {
        return mSmileDegree;
    }

    /**
     * To string
     *
     * @return the string corresponding to the MCF face
     */
    @Override
    public String toString()
    {
        // The output lists the four values in a fixed order, with no spaces after the commas.
        return  CNAME + ": [" +
                "age=" + mAge +
                ",sex=" + mSex +
                ",orientation=" + mOrientation +
                ",smileDegree=" + mSmileDegree + "]";
    }
}
