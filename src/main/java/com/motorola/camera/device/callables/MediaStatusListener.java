package com.motorola.camera.device.callables;

/**
 * Receives media player and recorder status events (completion, error, info).
 */
public interface MediaStatusListener {

    void onStatusCallback(Status status);

    /**
     * One status event: its kind plus the two codes the platform callback reported (what and
     * extra; both 0 for completion).
     */
    final class Status {
        public final TYPE mType;
        public final int mWhat;
        public final int mExtra;

        public Status(TYPE type, int what, int extra) {
            mType = type;
            mWhat = what;
            mExtra = extra;
        }

        @Override
        public final String toString() {
            return "Status{type=" + mType + ", what=" + mWhat + ", extra=" + mExtra + "}";
        }

        /**
         * Kinds of media status: completion, error or informational.
         */
        public enum TYPE {
            COMPLETION,
            ERROR,
            INFO;

            private TYPE() {
            }
        }
    }
}
