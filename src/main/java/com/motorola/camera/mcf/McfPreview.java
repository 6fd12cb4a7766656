package com.motorola.camera.mcf;

import android.util.Log;

/**
 * Holds the state of a preview stream.
 */
public final class McfPreview {

    public enum PreviewChanType {

        /**
         * Indicates MCF Color Preview.
         */
        MCF_COLOR_0,

        /**
         * Indicates a MCF Mono Preview.
         */
        MCF_MONO_0;

        /**
         * The numbers are the channel codes handed on elsewhere: color gives 1, mono gives 2, and
         * 0 marks a value not listed.
         */
        public final int enumToVal() {
            switch (this) {
            case MCF_COLOR_0:
                return 1;
            case MCF_MONO_0:
                return 2;
            default:
                Log.e("McfPreview", "Unknown type input : " +this);
                return 0;
            }
        }
    }

    /**
     * These fields are volatile so that a write on one thread is seen by readers on other threads;
     * the -1 values mean not yet configured.
     */
    public volatile boolean mIsPreviewOpen = false;

    /**
     * Width of the preview.
     */
    public volatile int mPreviewWidth = -1;

    /**
     * Height of the preview.
     */
    public volatile int mPreviewHeight = -1;

    /**
     * Format of the preview.
     */
    public volatile int mPreviewFormat = -1;

    /**
     * The type of preview stream.
     */
    public volatile PreviewChanType mChantype = PreviewChanType.MCF_COLOR_0;
}
