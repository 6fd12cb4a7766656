/*
 * An abstract Guava ListenableFuture of U that adds no members, so concrete subclasses implement
 * addListener, get and the other abstract future methods.
 */
package com.motorola.camera.utility

import com.google.common.util.concurrent.ListenableFuture

public abstract class JobFuture<U> : ListenableFuture<U>
