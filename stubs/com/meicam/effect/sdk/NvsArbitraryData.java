// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// the base of the engine's free-form parameter objects (such as the 3D morphing data).
package com.meicam.effect.sdk;

public class NvsArbitraryData {
    public NvsArbitraryData() {
    }
}
