package com.motorola.camera.mcf

/**
 * This interface declares no members and only marks types that hold an init config.
 */
interface McfInitConfigHolder
