package com.motorola.camera.fsm.camera.states;

import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.ImageCaptureManager$LazyLoader;
import com.motorola.camera.ui.widgets.gl.BaseZoomComponent$1;

public final class QcfaStates$QcfaSetupRunnable extends CameraRunnable {
    // 0: install the QCFA capture listener, otherwise: release it
    public int classId;
    public final QcfaStates this$0;

    public QcfaStates$QcfaSetupRunnable(QcfaStates qcfaStates) {
        this(qcfaStates, 0);
    }

    public QcfaStates$QcfaSetupRunnable(QcfaStates qcfaStates, int i) {
        super();
        classId = i;
        this$0 = qcfaStates;
    }

    public QcfaStates$QcfaSetupRunnable(QcfaStates qcfaStates, Object marker) {
        this(qcfaStates, 1);
    }

    @Override // com.motorola.camera.fsm.camera.CameraRunnable
    public void run(StateKey stateKey, FsmContext fsmContext, Object obj) {
        switch (classId) {
            case 0:
                super.run(stateKey, fsmContext, obj);
                BaseZoomComponent$1 captureListener = new BaseZoomComponent$1(fsmContext);
                QcfaStates qcfaStates = this.this$0;
                qcfaStates.mQcfaCaptureListener = captureListener;
                // Both the global holder and this state keep the listener; the lock is on the
                // manager class so readers of the shared field see a complete update.
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager$LazyLoader.INSTANCE.mQcfaCaptureListener = captureListener;
                }
                return;
            default:
                super.run(stateKey, fsmContext, obj);
                synchronized (ImageCaptureManager.class) {
                    ImageCaptureManager$LazyLoader.INSTANCE.mQcfaCaptureListener = null;
                }
                // Throws a NullPointerException if release runs without a prior setup, because the
                // listener field starts as null.
                this.this$0.mQcfaCaptureListener.this$0 = null;
                return;
        }
    }
}
