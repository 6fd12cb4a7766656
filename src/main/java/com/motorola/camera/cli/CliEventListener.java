package com.motorola.camera.cli;

/**
 * Receives events triggered by the CLI presentations.
 */
public interface CliEventListener {
}
