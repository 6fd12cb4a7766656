package com.motorola.camera.ui.widgets.gl;

public abstract class VSyncManager$LazyLoader
{
    /**
     * Created on first access to this holder class, so there is one VSync thread per process.
     */
    public static final VSyncManager INSTANCE;
    
    static {
        INSTANCE = new VSyncManager();
    }
}
