/*
 * Plays a launch animation on the CLI and removes itself when it ends. onViewInflated must run
 * before onViewAdded, because it fills the container and player fields that the later steps check
 * for null and otherwise skip. onViewAdded gives the player a new MediaPlayer and starts it.
 * onViewRemoved stops waiting for preparation and releases that player.
 */
package com.motorola.camera.cli.content.presentation;

import android.media.MediaPlayer;
import android.view.View;

import com.motorola.camera.AppFeatures;
import com.motorola.camera.arch.view.custom.AnimationPlayerView;
import com.motorola.camera.cli.CliEventListener;
import com.motorola.camera.ui.widgets.OrientedFrameLayout;
import com.motorola.camera3.R;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CliAnimationPresentation extends BaseCliPresentationViewHolder {

    public OrientedFrameLayout animationContainer;
    public AnimationPlayerView animationPlayerView;

    public CliAnimationPresentation(CliEventListener eventListener) {
        super(eventListener);
    }

    @Override
    public void onOrientationChanged() {
        if (animationContainer != null) {
            // The container turns by the CLI orientation, which is the content orientation plus
            // 180 modulo 360, so 90 becomes 270.
            animationContainer.setOrientation(getCliOrientation());
        }
    }

    @Override
    public int presentationLayoutRes() {
        return R.layout.cli_animation_presentation;
    }

    @Override
    public void onViewInflated() {
        animationContainer = (OrientedFrameLayout) (view != null
                ? view.findViewById(R.id.animationContainer)
                : null);
        animationPlayerView = (AnimationPlayerView) (view != null
                ? view.findViewById(R.id.animationPlayerView)
                : null);
    }

    @Override
    public void onViewAdded() {
        if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.PORTRAIT_LANDSCAPE_CLI)) {
            // Initially show the animation at 90 degrees
            if (animationContainer != null) {
                // This holds only until the next orientation change overwrites it.
                animationContainer.setOrientation(90);
            }
        }
        if (animationPlayerView != null) {
            // When the launch effect is over, this content removes itself, as the other CLI
            // contents do when they are done.
            Function0<Unit> launchEffectAction = () -> {
                // removeSelf is read when the effect ends, not when the lambda is built, and
                // nothing happens if it is unset.
                Function0<Unit> removeSelf = this.removeSelf;
                if (removeSelf != null) {
                    removeSelf.invoke();
                }
                return Unit.INSTANCE;
            };
            animationPlayerView.mediaPlayer = new MediaPlayer();
            animationPlayerView.init(launchEffectAction);
        }
    }

    @Override
    public void onViewRemoved() {
        if (animationPlayerView != null) {
            MediaPlayer mediaPlayer = animationPlayerView.mediaPlayer;
            if (mediaPlayer != null) {
                // Clearing the field first means the player view no longer holds the player being
                // released; cancel(false) does not interrupt a preparation already running.
                animationPlayerView.mediaPlayer = null;
                animationPlayerView.prepareStartFuture.cancel(false);
                // Release the player off the calling thread
                CompletableFuture.runAsync(() -> mediaPlayer.release());
            }
        }
    }
}
