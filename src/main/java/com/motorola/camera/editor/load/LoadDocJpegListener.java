/*
 * Empty type; LoadDocJpegTask casts its listener to DocEditorActivity.
 */
package com.motorola.camera.editor.load;

public interface LoadDocJpegListener
{
}
