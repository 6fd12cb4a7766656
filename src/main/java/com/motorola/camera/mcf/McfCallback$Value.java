package com.motorola.camera.mcf;

/**
 * Data associated with a callback.
 */
public final class McfCallback$Value {
    public Object mValue;

    public McfCallback$Value(Object value) {
        super();
        mValue = value;
    }

    @Override
    public String toString() {
        // This throws NullPointerException when the stored value is null.
        return mValue.toString();
    }
}
