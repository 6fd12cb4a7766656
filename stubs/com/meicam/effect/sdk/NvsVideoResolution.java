// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// the size and pixel aspect ratio of the frames an effect renders.
package com.meicam.effect.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;

    public NvsVideoResolution() {
    }
}
