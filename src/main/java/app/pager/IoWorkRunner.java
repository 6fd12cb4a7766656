package app.pager;

import kotlin.coroutines.Continuation;
import kotlin.text.CharsKt__CharKt;

import kotlinx.coroutines.Dispatchers;

import app.render.BitmapCollectLambda;
import app.render.DocumentSession;

/**
 * Runs each analysis on Dispatchers.IO, differing only in the final argument: 0 forward, 1
 * visible, 2 backward.
 */
public final class IoWorkRunner implements ImageAnalyzer {

    @Override
    public final Object analyzeForward(DocumentSession session, Continuation continuation) {
        // getClass throws at once if session is null, before any work is dispatched.
        session.getClass();
        return CharsKt__CharKt.withContext(Dispatchers.IO, 
                new BitmapCollectLambda(session, true, null, 0), continuation);
    }

    @Override
    public final void setCurrentIndex(int index) {
    }

    @Override
    public final Object analyzeBackward(DocumentSession session, Continuation continuation) {
        session.getClass();
        return CharsKt__CharKt.withContext(Dispatchers.IO, 
                new BitmapCollectLambda(session, true, null, 2), continuation);
    }

    @Override
    public final Object analyzeVisible(DocumentSession session, Continuation continuation) {
        session.getClass();
        return CharsKt__CharKt.withContext(Dispatchers.IO, 
                new BitmapCollectLambda(session, true, null, 1), continuation);
    }

}
