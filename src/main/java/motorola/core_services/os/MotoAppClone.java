/*
 * Two static boolean queries on a class that cannot be built, since the constructor is private;
 * all three bodies throw a RuntimeException.
 */
package motorola.core_services.os;

public class MotoAppClone {
    private MotoAppClone() {
        throw new RuntimeException("Stub!");
    }

    public static boolean isAppCloneUser(int user) {
        throw new RuntimeException("Stub!");
    }

    public static boolean supportsAppClone() {
        throw new RuntimeException("Stub!");
    }
}
