/*
 * Empty Serializable class with no fields or methods, so its instances carry no state.
 */
package com.motorola.camera.saving;

import java.io.Serializable;

public final class ViewPoint implements Serializable {
}
