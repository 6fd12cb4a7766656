package app.annot;

/** Holds a constant marker value. */
public
interface
BuildConstants {

    /** Marker value, always 0. */
    int marker = beginMarker();

    /** Computes the marker value.
     * @return 0 */
    static
    int
    beginMarker() {
        // Local shadows the interface field; the method always returns 0, so the field is 0 as
        // well.
        int marker = 0;
        return marker;
    }
}
