/*
 * Holds a width and height, both zero until assigned.
 */
package com.renlario.humansdk.fusion;

public class ImageSize {
	public int width = 0;
	public int height = 0;
}
