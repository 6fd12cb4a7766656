/*
 * Gives one overridable method per face event, carrying ids, counts or a token. It is a concrete
 * class, so callers subclass it rather than implement it. Every body here throws RuntimeException,
 * the constructor included.
 */
package motorola.core_services.face;

public class MotoFaceServiceReceiver {
    public MotoFaceServiceReceiver() { throw new RuntimeException("Stub!"); }

    public void onEnrollResult(int faceId, int userId, int remaining) { throw new RuntimeException("Stub!"); }

    public void onAcquired(int userId, int acquiredInfo, int vendorCode) { throw new RuntimeException("Stub!"); }

    public void onAuthenticated(int faceId, int userId, byte[] token) { throw new RuntimeException("Stub!"); }

    public void onError(int error, int vendorCode) { throw new RuntimeException("Stub!"); }

    /**
     * Removal and enumeration report several face ids for one user in a single array.
     */
    public void onRemoved(int[] faceIds, int userId) { throw new RuntimeException("Stub!"); }

    public void onEnumerate(int[] faceIds, int userId) { throw new RuntimeException("Stub!"); }

    public void onLockoutChanged(long duration) { throw new RuntimeException("Stub!"); }
}
