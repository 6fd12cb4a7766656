/*
 * Exposes one shared Compose lambda, built once at class load from SkippableContentLambda's
 * instance, with tracking turned off.
 */
package app.pager;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableHolder {
    public static final ComposableLambda lambda = ComposableLambdaKt.composableLambdaInstance(
        -1914696576, false, SkippableContentLambda.INSTANCE.getInstance());
}
