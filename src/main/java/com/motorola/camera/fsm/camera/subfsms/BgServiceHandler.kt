/*
 * Wraps a BgServiceMsgIntf that has this handler as its owner and classId 0.
 */
package com.motorola.camera.fsm.camera.subfsms

class BgServiceHandler {
    @JvmField
    val bgServiceMsgIntf: BgServiceMsgIntf = BgServiceMsgIntf(this, 0)
}
