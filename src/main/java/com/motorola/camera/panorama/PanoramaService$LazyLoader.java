package com.motorola.camera.panorama;

@SuppressWarnings("all")
public abstract class PanoramaService$LazyLoader {
    
    /**
     * Built when the class is first used, which also starts the handler thread.
     */
    public static final PanoramaService INSTANCE;
    
    static {
        INSTANCE = new PanoramaService();
    }
}
