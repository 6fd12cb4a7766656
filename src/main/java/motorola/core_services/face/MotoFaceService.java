/*
 * Declares a face biometric client whose calls take feature ids, face ids, byte-array tokens and
 * timeouts. Results arrive through the MotoFaceServiceReceiver passed to setCallback. Every
 * constructor and method body here throws RuntimeException, so no call returns normally.
 */
package motorola.core_services.face;

import android.os.IBinder;

public class MotoFaceService {
    public MotoFaceService() { throw new RuntimeException("Stub!"); }

    public IBinder getService() { throw new RuntimeException("Stub!"); }

    /**
     * Registers the one receiver object whose enroll, acquire, authenticate, error, remove,
     * enumerate and lockout methods carry this service's results.
     */
    public void setCallback(MotoFaceServiceReceiver motoFaceServiceReceiver) { throw new RuntimeException("Stub!"); }

    public int getFeatureCount() { throw new RuntimeException("Stub!"); }

    public boolean getFeature(int feature, int faceId) { throw new RuntimeException("Stub!"); }

    public void setFeature(int feature, boolean enabled, byte[] token, int faceId) { throw new RuntimeException("Stub!"); }

    public long generateChallenge(int timeout) { throw new RuntimeException("Stub!"); }

    public int enumerate() { throw new RuntimeException("Stub!"); }

    public int revokeChallenge() { throw new RuntimeException("Stub!"); }

    public void enroll(byte[] token, int timeout, int[] disabledFeatures) { throw new RuntimeException("Stub!"); }

    public void cancel() { throw new RuntimeException("Stub!"); }

    public void remove(int faceId) { throw new RuntimeException("Stub!"); }

    public void authenticate(long operationId) { throw new RuntimeException("Stub!"); }

    public int getAuthenticatorId() { throw new RuntimeException("Stub!"); }

    public void resetLockout(byte[] token) { throw new RuntimeException("Stub!"); }
}
