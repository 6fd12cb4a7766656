/*
 * Declares three suspendable analysis passes over a DocumentSession (backward, forward and
 * visible) plus an index setter. Each pass takes a Continuation and returns Object, which is how a
 * Kotlin suspend function appears to Java.
 */
package app.pager;

import kotlin.coroutines.Continuation;

import app.render.DocumentSession;

public interface ImageAnalyzer {
    Object analyzeBackward(DocumentSession documentSession, Continuation continuation);

    Object analyzeForward(DocumentSession documentSession, Continuation continuation);

    Object analyzeVisible(DocumentSession documentSession, Continuation continuation);

    void setCurrentIndex(int index);
}
