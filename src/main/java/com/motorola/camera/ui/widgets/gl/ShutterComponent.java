/*
 * Runs the frame counter from state machine events. Entering MS_CAPTURE_KEY resets the count,
 * shows 0 and registers MultiShotListener on the MULTISHOT sub state machine. Each completed frame
 * then raises mShotCount on the capture thread and flags the renderer. Leaving the state
 * unregisters the listener and starts a fade, while entering an app-closing state unregisters it
 * and hides the counter at once. Most methods synchronize on the component, which lets the capture
 * thread change the text while the GL thread creates and draws it.
 */
package com.motorola.camera.ui.widgets.gl;

import android.util.ArraySet;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.subfsms.SubStateMachine;
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/**
 * Shutter indicator: while a multi-shot capture runs, counts the frames the multi-shot sub state
 * machine reports as completed and shows the count above the mode carousel; the count fades out
 * when the capture ends.
 */
public final class ShutterComponent extends iGlComponent {
    /**
     * Holds the fade under id 1; a new capture or an app close cancels id 1, which stops a fade
     * still running from the last capture.
     */
    public final AnimationTracker mAnimationTracker = new AnimationTracker();
    public TextTexture mCounterText;
    /**
     * Frames completed in the running multi-shot; written on the capture thread, read on the GL
     * thread.
     */
    public volatile int mShotCount;
    public final MultiShotListener mMultiShotListener = new MultiShotListener(this);
    /**
     * The sub state machine the listener is registered on; null while not counting, which turns
     * stopCounting into a no-op.
     */
    public SubStateMachine mMultiShotMachine;

    public ShutterComponent(iRenderer renderer, TextureManager textureManager) {
        super(renderer, textureManager);
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public Collection getStatesToListenFor() {
        Set states = new ArraySet();
        // App-closing states are included so that the counter is unregistered and hidden if the
        // app closes mid-capture.
        states.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        states.addAll(Arrays.asList(new StateKey[]{MultiShotStates.MS_CAPTURE_KEY}));
        return states;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public String getTag() {
        return "ShutterComponent";
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized boolean loadTextures() {
        TextTexture counterText = new TextTexture(this.mRenderer, "0", 20.0f, -1, 0);
        this.mCounterText = counterText;
        counterText.loadTexture();
        this.mCounterText.setVisibility(false);
        this.mCounterText.setShadowLayer(2.0f, 2.0f, 2.0f, 0x7F000000);
        // Replays the stored orientation now that mCounterText exists, which also places the
        // counter through setLocation.
        this.onRotate(this.mOrientation);
        return true;
    }

    /**
     * One more frame of the running multi-shot has completed; called on the capture thread.
     */
    public void onShotCompleted() {
        // Pre-increment, so the first completed frame shows 1 and, after three frames, the counter
        // reads 3.
        int count = ++this.mShotCount;
        // Same monitor as loadTextures and onDraw, so the text is not changed while the GL thread
        // creates or draws it; mCounterText is null until loadTextures has run.
        synchronized (this) {
            if (this.mCounterText != null) {
                this.mCounterText.setText(String.valueOf(count));
            }
        }
        ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onDraw(float[] mvpMatrix, float[] viewMatrix, float[] projMatrix) {
        this.mCounterText.draw(mvpMatrix, projMatrix);
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized boolean onPreDraw(float[] mvpMatrix, float[] viewMatrix, float[] projMatrix) {
        // The tracker is stepped before the visibility test, so its animations keep their timing
        // even on frames where nothing is drawn.
        this.mAnimationTracker.animationUpdate(mvpMatrix);
        // Nothing is drawn while the counter is hidden.
        return this.mCounterText != null && this.mCounterText.mVisible;
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onRotate(int orientation) {
        this.mOrientation = orientation;
        // Called before the textures load too; then only the orientation is kept.
        if (this.mCounterText != null) {
            this.mCounterText.setDisplayOrientation(orientation);
            this.mCounterText.setPreRotation(orientation, 0.0f, 0.0f, 1.0f);
            this.setLocation();
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void onSurfaceChanged(PreviewSize previewSize, PreviewSize viewSize) {
        this.setLocation();
    }

    /**
     * Places the counter on the mode carousel line, as the small countdown counter is.
     */
    public synchronized void setLocation() {
        if (this.mCounterText == null || this.mViewSize == null) {
            return;
        }
        SurfaceTextureRenderer renderer = (SurfaceTextureRenderer) this.mRenderer;
        // Example: a 2000-high view, a carousel Y of 100 and a density of 3 give -1000 + 300 =
        // -700, which is 300 above -height/2.
        float carouselOffset = -this.mViewSize.height / 2.0f + renderer.getLayoutManager().getModeCarouselY() * renderer.getSurfaceDensity();
        this.mCounterText.setPostTranslation(0.0f, carouselOffset, 0.0f);
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void stateChanged(ChangeEvent event) {
        // App closing is checked first, so closing during a capture hides the counter at once
        // instead of fading it.
        if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
            this.stopCounting();
            this.mAnimationTracker.cancelAnimation(1);
            if (this.mCounterText != null) {
                this.mCounterText.setVisibility(false);
            }
            ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
            return;
        }
        if (event.isEntering(MultiShotStates.MS_CAPTURE_KEY)) {
            // Reset before the listener is registered, so the first completion of this capture
            // produces 1.
            this.mShotCount = 0;
            this.mAnimationTracker.cancelAnimation(1);
            if (this.mCounterText != null) {
                this.mCounterText.setText("0");
                this.mCounterText.setAlpha(1.0f);
                this.mCounterText.setVisibility(true);
                this.setLocation();
            }
            // event.mFsmContext must be an FsmContext. The machine is kept in mMultiShotMachine so
            // that stopCounting removes the listener from the same one it was added to.
            SubStateMachine machine = ((FsmContext) event.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MULTISHOT);
            this.mMultiShotMachine = machine;
            machine.addStateListener(this.mMultiShotListener);
            ((SurfaceTextureRenderer) this.mRenderer).mRenderRequest = true;
            return;
        }
        if (event.isExiting(MultiShotStates.MS_CAPTURE_KEY)) {
            this.stopCounting();
            // The last count stays on screen while it fades out.
            if (this.mCounterText != null && this.mCounterText.mVisible) {
                FadeAnimation fade = new FadeAnimation(new ShutterComponentListener(this, false, 0), 300L, 1.0f, 0.0f, 2, 0);
                fade.startAnimation(0, this.mCounterText);
                // Tracked under id 1, the id that a capture start and an app close cancel, so a
                // new capture never inherits a counter that is still fading.
                this.mAnimationTracker.addAnimation(fade, 1);
            }
        }
    }

    public synchronized void stopCounting() {
        SubStateMachine machine = this.mMultiShotMachine;
        // A second call finds null and does nothing, so closing, leaving the capture and unloading
        // may each call it.
        if (machine != null) {
            machine.removeStateListener(this.mMultiShotListener);
            this.mMultiShotMachine = null;
        }
    }

    @Override  // com.motorola.camera.ui.widgets.gl.iGlComponent
    public synchronized void unloadTextures() {
        // The listener is removed even when the texture was never initialized, so no more
        // completions arrive after unloading.
        this.stopCounting();
        if (this.isTexInitialized()) {
            this.mCounterText.unloadTexture();
        }
    }

    /**
     * Listener the multi-shot sub state machine calls once per completed frame of a MULTI capture.
     */
    public static final class MultiShotListener {
        public final ShutterComponent mOwner;

        public MultiShotListener(ShutterComponent owner) {
            this.mOwner = owner;
        }

        /**
         * Called by the multi-shot sub state machine on its own thread; onShotCompleted does the
         * locking.
         */
        public void onCaptureCompleted() {
            this.mOwner.onShotCompleted();
        }
    }
}
