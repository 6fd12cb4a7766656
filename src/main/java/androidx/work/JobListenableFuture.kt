package androidx.work

import com.google.common.util.concurrent.ListenableFuture

/**
 * Declares no members; subclasses must implement the whole ListenableFuture contract themselves.
 */
public abstract class JobListenableFuture<U> : ListenableFuture<U>
