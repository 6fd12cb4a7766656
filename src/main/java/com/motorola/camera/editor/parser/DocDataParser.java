/*
 * Holds one public image byte array and no logic.
 */
package com.motorola.camera.editor.parser;

public final class DocDataParser {

    public byte[] mImageData;
}
