package com.motorola.camera.saving;

public final class XmpData$DocData {
    public final int mTypeId;
    public final String mData;

    @Override
    public final String toString() {
        // Only type 2 returns the stored text; any other type falls back to Object.toString().
        switch (this.mTypeId) {
            case 2:
                return this.mData;
            default:
                return super.toString();
        }
    }

    public XmpData$DocData(String data, int i) {
        this.mTypeId = i;
        // Both branches store data unchanged, whatever the type.
        switch (i) {
            case 2:
                this.mData = data;
                break;
            default:
                this.mData = data;
                break;
        }
    }
}
