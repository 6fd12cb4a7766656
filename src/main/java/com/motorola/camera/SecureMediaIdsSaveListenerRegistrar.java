package com.motorola.camera;

import com.motorola.camera.saving.SaveImageService;

/**
 * classId 0 unregisters the manager from SaveImageService, and any other value registers it.
 */
public final class SecureMediaIdsSaveListenerRegistrar implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ SecureMediaIdsManager f$0;

    public SecureMediaIdsSaveListenerRegistrar(SecureMediaIdsManager manager, int classId) {
        this.$r8$classId = classId;
        this.f$0 = manager;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                SaveImageService.removeSaveListener(this.f$0);
                return;
            default:
                SaveImageService.addSaveListener(this.f$0);
                return;
        }
    }
}
