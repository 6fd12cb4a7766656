/*
 * Lookup table from a FilterType ordinal to the case number used by a switch over FilterType.
 */
package app.render;

/** Maps FilterType ordinals to the case numbers of switches over it. */
public abstract class FilterTypeSwitch {
    /**
     * Indexed by ordinal, and sized to the number of FilterType values. Entries never assigned
     * stay 0, so they match no case.
     */
    public static final int[] switchMap;

    static {
        int[] map = new int[FilterType.values().length];
        try {
            // Ordinal 4 maps to case 1. The other assignments below map ordinals 0, 2, 3 and 1 to
            // cases 2 through 5. A NoSuchFieldError is caught so that one missing constant cannot
            // stop the table from being built.
            map[4] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FilterType type = FilterType.WHITEBOARD;
            map[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            FilterType type = FilterType.WHITEBOARD;
            map[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            FilterType type = FilterType.WHITEBOARD;
            map[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            FilterType type = FilterType.WHITEBOARD;
            map[1] = 5;
        } catch (NoSuchFieldError e) {}
        switchMap = map;
    }
}
