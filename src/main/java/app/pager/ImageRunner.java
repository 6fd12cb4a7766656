package app.pager;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;

import app.render.DocumentSession;
import render.EraserProcessor;
import app.render.ImageState;
import render.PageProcessor;
import app.render.ScanPage;
import kotlinx.coroutines.BuildersKt;

/**
 * Runs page prefetch loops on the IO dispatcher, in batches starting at the current index.
 */
public final class ImageRunner implements ImageAnalyzer {
    public int currentIndex;
    public final int batchSize;
    public final ViewerController imageExecutor;

    public ImageRunner(int batchSize, ViewerController imageExecutor) {
        Intrinsics.checkNotNullParameter(imageExecutor, "imageExecutor");
        this.batchSize = batchSize;
        this.imageExecutor = imageExecutor;
    }

    @Override
    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    @Override
    public final Object analyzeForward(DocumentSession documentSession, Continuation continuation) {
        // The last IoSuspendLambda argument picks the mode: 0 forward, 2 backward, 1 visible.
        return BuildersKt.withContext(Dispatchers.IO, new PagePrefetchLoop(null, this.batchSize, this.currentIndex, this.imageExecutor, new IoSuspendLambda(documentSession, true, null, 0), null), continuation);
    }

    @Override
    public final Object analyzeBackward(DocumentSession documentSession, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.IO, new PagePrefetchLoop(null, this.batchSize, this.currentIndex, this.imageExecutor, new IoSuspendLambda(documentSession, true, null, 2), null), continuation);
    }

    @Override
    public final Object analyzeVisible(DocumentSession documentSession, Continuation continuation) {
        ArrayList pages = documentSession.pages;
        SessionSnapshot sessionSnapshot;
        // a snapshot is only taken when every page has finished processing
        check: {
            // An empty page list still gets a snapshot.
            if (!(pages instanceof Collection) || !pages.isEmpty()) {
                for (ScanPage scanPage : (ArrayList<ScanPage>) pages) {
                    PageProcessor processingState = scanPage.processingState;
                    ImageState state = (ImageState) processingState.controller.state.getValue();
                    Intrinsics.checkNotNullParameter(state, "state");
                    // A page counts as done only when its state is complete and its task is no
                    // longer running.
                    if (processingState.isComplete(processingState.target, state) && !processingState.task.isRunning()) {
                        if (!scanPage.hasAnnotations()) {
                            continue;
                        }
                        EraserProcessor eraserProcessor = scanPage.eraserProcessor;
                        ImageState eraserState = (ImageState) eraserProcessor.controller.state.getValue();
                        Intrinsics.checkNotNullParameter(eraserState, "state");
                        if (eraserProcessor.isComplete(eraserProcessor.target, eraserState) && !eraserProcessor.task.isRunning()) {
                            continue;
                        }
                    }
                    sessionSnapshot = null;
                    break check;
                }
            }
            sessionSnapshot = new SessionSnapshot(documentSession);
        }
        return BuildersKt.withContext(Dispatchers.IO, new PagePrefetchLoop(sessionSnapshot, this.batchSize, this.currentIndex, this.imageExecutor, new IoSuspendLambda(documentSession, true, null, 1), null), continuation);
    }
}
