package com.motorola.camera.mcf;

/**
 * JSON data callback info.
 */
public final class McfCallback$Key {
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || this.getClass() != other.getClass()) return false;
        McfCallback$Key that = (McfCallback$Key) other;
        // This repeats the class check above. Any two instances of this final class are always
        // equal.
        if (!this.getClass().equals(that.getClass())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // All keys are equal, so they share one constant hash code.
        return 1500008969;
    }

    @Override
    public String toString() {
        return "motorola.camera.mcf.callback.json";
    }
}
