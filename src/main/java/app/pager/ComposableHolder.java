package app.pager;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

/**
 * Single shared composable lambda with a fixed key, not tracked for recomposition.
 */
public abstract class ComposableHolder {
    public static final ComposableLambdaImpl lambda = new ComposableLambdaImpl(
        SkippableContentLambda.INSTANCE, false, -1914696576);
}
