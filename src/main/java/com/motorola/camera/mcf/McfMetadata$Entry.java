package com.motorola.camera.mcf;

/**
 * Mutable holder; set() rewrites mValue in place, keeping one Entry per key.
 */
public final class McfMetadata$Entry {
    public Object mValue;

    public McfMetadata$Entry(Object value) {
        this.mValue = value;
    }
}
