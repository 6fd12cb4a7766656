/*
 * Callback that transforms a metadata byte buffer, given an integer argument.
 */
package com.motorola.camera.mcf;

import androidx.annotation.Keep;

@Keep
public interface McfMetadataModificationCallable {
    byte[] modifyMetadata(byte[] metadata, int i);
}
