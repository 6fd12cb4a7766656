/*
 * Adds no methods; PanoInitCallable requires its listener to be this type.
 */
package com.motorola.camera.panorama;

public abstract interface PanoListener<T> extends PanoCallableListener<T>
{
}
