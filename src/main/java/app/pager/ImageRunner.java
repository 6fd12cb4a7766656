/*
 * Implements ImageAnalyzer by running a PagePrefetchLoop on the IO dispatcher for each pass. Every
 * pass builds a fresh loop from batchSize, the currentIndex value at call time and the shared
 * ViewerController, plus a BitmapCollectLambda whose mode argument selects the direction.
 * setCurrentIndex must therefore be called before a pass for that pass to use the new index, and a
 * pass already launched keeps the value it captured. The visible pass also hands the loop a
 * BitmapCollectingLambda snapshot when every page passes its processing checks, and null
 * otherwise.
 */
package app.pager;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;

import app.render.BitmapCollectLambda;
import app.render.BitmapCollectingLambda;
import app.render.DocumentSession;
import app.render.ImageState;
import app.render.PipelineNode;
import app.render.ScanPage;
import kotlinx.coroutines.BuildersKt;

public final class ImageRunner implements ImageAnalyzer {
    /**
     * Read once each time a pass is launched, not while the loop runs.
     */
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
        // The last BitmapCollectLambda argument picks the mode: 0 forward, 2 backward, 1 visible.
        return BuildersKt.withContext(Dispatchers.getIO(), new PagePrefetchLoop(null, this.batchSize, this.currentIndex, this.imageExecutor, (Function2) new BitmapCollectLambda(documentSession, true, null, 0)), continuation);
    }

    @Override
    public final Object analyzeBackward(DocumentSession documentSession, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), new PagePrefetchLoop(null, this.batchSize, this.currentIndex, this.imageExecutor, (Function2) new BitmapCollectLambda(documentSession, true, null, 2)), continuation);
    }

    @Override
    public final Object analyzeVisible(DocumentSession documentSession, Continuation continuation) {
        // Pages are checked in turn, and the first page that fails the checks below sets the
        // snapshot to null and leaves the labelled block.
        ArrayList pages = documentSession.getPages();
        Function1 sessionSnapshot;
        // a snapshot is only taken when every page has finished processing
        check: {
            // For a non-null ArrayList the instanceof test holds, so this reduces to an emptiness
            // check. An empty page list skips the loop and still gets a snapshot.
            if (!(pages instanceof Collection) || !pages.isEmpty()) {
                for (ScanPage scanPage : (ArrayList<ScanPage>) pages) {
                    PipelineNode processingState = scanPage.getProcessingState();
                    ImageState state = (ImageState) processingState.getConfigState().getValue();
                    Intrinsics.checkNotNullParameter(state, "state");
                    // A page passes when its processing node can move from its current state to
                    // the configured state and its rendition is not busy. A page without
                    // annotations needs nothing more.
                    if (processingState.canTransition(processingState.getState(), state) && !processingState.getRendition().isBusy()) {
                        if (!scanPage.hasAnnotations()) {
                            continue;
                        }
                        // Pages with annotations must also pass the same two checks on their
                        // eraser processor, otherwise the snapshot is dropped.
                        PipelineNode eraserProcessor = scanPage.getEraserProcessor();
                        ImageState eraserState = (ImageState) eraserProcessor.getConfigState().getValue();
                        Intrinsics.checkNotNullParameter(eraserState, "state");
                        if (eraserProcessor.canTransition(eraserProcessor.getState(), eraserState) && !eraserProcessor.getRendition().isBusy()) {
                            continue;
                        }
                    }
                    // Reached when either node fails a check. break check jumps past the snapshot
                    // creation below.
                    sessionSnapshot = null;
                    break check;
                }
            }
            sessionSnapshot = new BitmapCollectingLambda(documentSession);
        }
        // Example: with three pages where the second has annotations and a busy eraser rendition,
        // sessionSnapshot is null and the loop runs without it.
        return BuildersKt.withContext(Dispatchers.getIO(), new PagePrefetchLoop(sessionSnapshot, this.batchSize, this.currentIndex, this.imageExecutor, (Function2) new BitmapCollectLambda(documentSession, true, null, 1)), continuation);
    }
}
