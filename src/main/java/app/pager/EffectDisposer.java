/*
 * Compose disposable-effect result. When it is disposed, it reports the page index, the image
 * index and the StopWatch's time since its last lap to the loading-stop callback.
 */
package app.pager;

import androidx.compose.runtime.DisposableEffectResult;

import app.annot.StopWatch;
import app.live.PageClearLambda;

public final class EffectDisposer implements DisposableEffectResult {
    public final LoadingCallbacks callbacks;
    public final int pageIndex;
    public final int imageIndex;
    public final StopWatch stopWatch;

    public EffectDisposer(LoadingCallbacks callbacks, int pageIndex, int imageIndex, StopWatch stopWatch) {
        this.callbacks = callbacks;
        this.pageIndex = pageIndex;
        this.imageIndex = imageIndex;
        this.stopWatch = stopWatch;
    }

    @Override
    public final void dispose() {
        ((PageClearLambda) callbacks.loadingStop).invoke(pageIndex, imageIndex, stopWatch.elapsedSinceLap());
    }
}
