package com.motorola.camera.mcf

/**
 * This interface declares no members and only marks control listener types.
 */
interface McfOnControlListener
