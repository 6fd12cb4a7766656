/*
 * Mutable holder for an auto-capture callback's type, action and reference timestamp, printed by
 * toString for logs; mRefTimestampNs stays -1 until a caller sets it.
 */
package com.motorola.camera.mcf;

public final class McfCallbackAutoCapture
{
    /** AutoCapture type */
    public int mType = 0;

    /** AutoCapture command */
    public int mAction = 0;

    /** Reference timestamp in nanosecond */
    public long mRefTimestampNs = -1;

    @Override
    public String toString()
    {
        String info = "{"
                + "type=" + mType
                + ",action=" + mAction
                + ",refTimestampNs=" + mRefTimestampNs
                + "}";

        return info;
    }
}
