/*
 * Empty abstract type; passing it to IsTouchExpComUp selects check 20.
 */
package com.motorola.camera.fsm.camera.states

abstract class McfProcessHistoryMarker
