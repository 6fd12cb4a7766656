/*
 * Declares an empty interface with no members, so implementing it adds no methods.
 */
package com.motorola.camera.ui.widgets.gl

interface SharedContext
