package com.motorola.camera.mcf

/**
 * This interface declares no members and only marks full-frame listener types.
 */
interface McfOnFullFrameListener
