package com.motorola.camera.ui.controls_2020.sliderbar.facebeauty

/**
 * One face beauty feature read from the engine's JSON: its level and the range it may take.
 */
data class FeatureData(val value: Int, val min: Int, val max: Int)
