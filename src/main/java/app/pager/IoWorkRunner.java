/*
 * Implements ImageAnalyzer by running a BitmapCollectLambda on the IO dispatcher through
 * withContext, which suspends the caller until that work finishes. The three analyze methods
 * differ only in the last constructor argument (0 forward, 1 visible, 2 backward), and
 * setCurrentIndex ignores its input.
 */
package app.pager;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Dispatchers;

import app.render.BitmapCollectLambda;
import app.render.DocumentSession;
import kotlinx.coroutines.BuildersKt;

public final class IoWorkRunner implements ImageAnalyzer {

    @Override
    public final Object analyzeForward(DocumentSession session, Continuation continuation) {
        // getClass() throws NullPointerException on a null session before any work is dispatched.
        session.getClass();
        return BuildersKt.withContext(Dispatchers.getIO(), 
                new BitmapCollectLambda(session, true, null, 0), continuation);
    }

    @Override
    public final void setCurrentIndex(int index) {
    }

    @Override
    public final Object analyzeBackward(DocumentSession session, Continuation continuation) {
        session.getClass();
        return BuildersKt.withContext(Dispatchers.getIO(), 
                new BitmapCollectLambda(session, true, null, 2), continuation);
    }

    @Override
    public final Object analyzeVisible(DocumentSession session, Continuation continuation) {
        session.getClass();
        return BuildersKt.withContext(Dispatchers.getIO(), 
                new BitmapCollectLambda(session, true, null, 1), continuation);
    }

}
