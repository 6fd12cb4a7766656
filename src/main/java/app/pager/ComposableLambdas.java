package app.pager;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

/**
 * Shared composable lambda singletons; the int in each constructor is its fixed key, and false
 * means it is not tracked for recomposition.
 */
public abstract class ComposableLambdas {
    public static final ComposableLambdaImpl lambda1 = new ComposableLambdaImpl(
        ScopedContentLambda.INSTANCE, false, 910725096);
    public static final ComposableLambdaImpl lambda2 = new ComposableLambdaImpl(
        BoxScopeLambda.INSTANCE, false, -282133584);
    public static final ComposableLambdaImpl lambda3 = new ComposableLambdaImpl(
        EmptyContentLambda.INSTANCE, false, -2040522073);
    public static final ComposableLambdaImpl lambda4 = new ComposableLambdaImpl(
        EmptyComposableLambda.INSTANCE, false, -2136576577);
    public static final ComposableLambdaImpl lambda5 = new ComposableLambdaImpl(
        NoOpComposableLambda.INSTANCE, false, -729387594);
}
