package com.motorola.camera

/**
 * Declares no members, so implementing it adds no obligations.
 */
interface ControllerActivityCallbackInterface {

}
