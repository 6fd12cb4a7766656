/*
 * Declares an empty TransferJobListener nested in an empty interface.
 */
package com.motorola.camera.shared.bgservice

interface BgJobConnectionIntf {

    interface TransferJobListener {

    }

}
