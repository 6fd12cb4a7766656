/*
 * Read-only holder for an array of points with a private constructor that sets it to null and no
 * setter, so a non-null value can only arrive through reflective or native access; @Keep asks code
 * shrinking to keep the class and its members so that access still finds them.
 */
package com.motorola.camera.mcf;

import android.graphics.Point;

import androidx.annotation.Keep;

import java.util.Arrays;

@Keep
public final class McfDoc
{
    //==============================================================================
    //
    // Constants
    //
    //==============================================================================

    // **************************************************
    //
    // C L A S S
    //
    private static final String CNAME = McfDoc.class.getSimpleName();

    //==============================================================================
    //
    // Fields
    //
    //==============================================================================

    /** DOC Position */
    private final Point[] mPosition;


    //==============================================================================
    //
    // Constructor(s)
    //
    //==============================================================================

    // Used by reflection only
    private McfDoc()
    {
        // Nothing in this class assigns another value; the field stays null unless it is written
        // from outside by reflection.
        mPosition = null;
    }


    //==============================================================================
    //
    // Public accessor methods
    //
    //==============================================================================

    /** DOC positioning (in pixels) */
    public Point[] getPosition()
    {
        // Returns the stored array itself, not a copy, so changes to its elements show through
        // later calls; it may be null.
        return mPosition;
    }


    //==============================================================================
    //
    // Overrides
    //
    //==============================================================================

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(CNAME).append(": ");
        // Arrays.toString prints null for a null array and each Point's toString otherwise, so a
        // fresh object gives McfDoc: [position=null].
        builder.append("[").append("position=").append(Arrays.toString(mPosition));
        builder.append("]");

        return builder.toString();
    }
}
