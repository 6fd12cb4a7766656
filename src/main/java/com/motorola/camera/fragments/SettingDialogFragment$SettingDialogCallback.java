package com.motorola.camera.fragments;

/**
 * Marker type that a target fragment implements to receive the dialog's result.
 */
public interface SettingDialogFragment$SettingDialogCallback {}
