/*
 * An empty interface with no methods, so implementing it adds no obligations.
 */
package com.motorola.camera.cinemagraph;

public interface CinemagraphVideoEncoderListener {}
