/*
 * Writes a multi-shot's first post-view frame as a backup picture by building a BgJobRunnable job
 * and running it in place.
 */
package com.motorola.camera.saving;

import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.jms.BgJobRunnable;
import com.motorola.camera.mcf.McfAuxFrameData;

/**
 * Backup pictures: a post-view frame written as a JPEG into the capture's pending media file, so
 * the shot survives when the processed image never arrives.
 */
public final class BackupUtils {

    private BackupUtils() {
    }

    /**
     * Runs on the saving thread for the first post-view frame of a multi-shot; the work is
     * BgJobRunnable's post-view backup branch (19), which returns early when the capture's media
     * file is already finished or its URI is already pending.
     */
    public static void saveMultiShotPostViewAsBackupPicture(SequenceIdentifier seqId, McfAuxFrameData data) {
        // run() is called directly rather than posted to a handler, so the calling saving thread
        // is blocked until the backup write returns.
        new BgJobRunnable(19, seqId, data).run();
    }
}
