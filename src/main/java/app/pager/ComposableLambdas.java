/*
 * Builds five Compose lambdas once at class load. Each wraps a singleton content lambda under its
 * own integer key with tracking turned off, so every use shares the same instances.
 */
package app.pager;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableLambdas {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(
        910725096, false, ScopedContentLambda.INSTANCE);
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(
        -282133584, false, BoxScopeLambda.INSTANCE);
    /**
     * The last three fields wrap the same EmptyContentLambda under different keys, so they are
     * distinct objects.
     */
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(
        -2040522073, false, EmptyContentLambda.INSTANCE);
    public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(
        -2136576577, false, EmptyContentLambda.INSTANCE);
    public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(
        -729387594, false, EmptyContentLambda.INSTANCE);
}
