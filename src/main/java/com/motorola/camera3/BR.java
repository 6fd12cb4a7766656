/*
 * Fixed integer ids, one per bound layout variable. Callers pass these ids to setVariable instead
 * of names, so each value must stay unique.
 */
package com.motorola.camera3;

/**
 * Data binding variable ids of the app's layouts, as the binding classes in
 * com.motorola.camera.databinding accept them in setVariable (0 is "all properties").
 */
public class BR {
    public static final int _all = 0;
    public static final int clickListener = 2;
    public static final int item = 3;
    public static final int viewModel = 4;
}
