/*
 * Unchecked exception with no added members, built only through the default, message-less
 * constructor.
 */
package com.motorola.camera.analytics;

public final class UnexpectedAnalyticDataException extends RuntimeException
{
}
