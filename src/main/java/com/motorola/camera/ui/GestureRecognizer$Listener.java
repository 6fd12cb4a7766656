package com.motorola.camera.ui;

/**
 * Marker type with no members.
 */
public interface GestureRecognizer$Listener {}
