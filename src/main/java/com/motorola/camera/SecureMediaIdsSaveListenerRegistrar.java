/*
 * Runnable that detaches the SecureMediaIdsManager from SaveImageService's save listeners when
 * built with id 0, and attaches it for any other id.
 */
package com.motorola.camera;

import com.motorola.camera.saving.SaveImageService;

public final class SecureMediaIdsSaveListenerRegistrar implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ SecureMediaIdsManager manager;

    public SecureMediaIdsSaveListenerRegistrar(SecureMediaIdsManager manager, int classId) {
        this.$r8$classId = classId;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                SaveImageService.removeSaveListener(this.manager);
                return;
            default:
                SaveImageService.addSaveListener(this.manager);
                return;
        }
    }
}
