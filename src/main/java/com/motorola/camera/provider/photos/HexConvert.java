/*
 * Holds the sixteen uppercase hexadecimal digit characters, so index n gives the digit for value
 * n.
 */
package com.motorola.camera.provider.photos;

public abstract class HexConvert {
    public static final char[] HEX_DIGITS_ARRAY = "0123456789ABCDEF".toCharArray();
}
