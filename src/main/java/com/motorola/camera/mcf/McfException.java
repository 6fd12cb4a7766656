package com.motorola.camera.mcf;

/**
 * Generic MCF exception.
 */
public final class McfException extends RuntimeException
{
}
