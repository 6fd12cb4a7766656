/*
 * Runs as a camera state action that gets MCF ready. If the MCF_ALLOW setting is off, or MCF is
 * already initialized, it sends MCF_INIT_COMPLETE at once. Otherwise it starts a background
 * "McfInit" thread that runs an FsmContextTask with code 2. On AI-capable builds it also starts
 * model loading on a separate thread, and this method does not wait for it.
 */
package com.motorola.camera.fsm.camera.states.runnables;

import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.fsm.camera.CameraRunnable;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.Trigger;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.FsmContextTask;

public final class McfInitRunnable extends CameraRunnable {
    @Override
    public final void run(StateKey stateKey, FsmContext fsmContext, Object data) {
        super.run(stateKey, fsmContext, data);
        // The allow check comes before model loading, so with MCF off no AI models are loaded
        // here.
        if (!((Boolean) SettingsManager.get(SettingsManager.MCF_ALLOW).mValue)) {
            fsmContext.sendTrigger(new Trigger(Trigger.Event.MCF_INIT_COMPLETE));
            return;
        }
        if (FeaturesUtil.SUPPORT_AI) {
            new Thread(() -> ContentAiProviderHelper.loadAllModels(false), "loadAllModels").start();
        }
        // Each path ends either in an immediate trigger or in the started thread, never both.
        if (Mcf.isInitialized()) {
            fsmContext.sendTrigger(new Trigger(Trigger.Event.MCF_INIT_COMPLETE));
        } else {
            new Thread(new FsmContextTask(fsmContext, 2), "McfInit").start();
        }
    }
}
