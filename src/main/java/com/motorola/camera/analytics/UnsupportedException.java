/*
 * A checked exception type that declares no members of its own.
 */
package com.motorola.camera.analytics;

public final class UnsupportedException extends Exception { }
