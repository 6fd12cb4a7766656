/*
 * Holds one flag constant and three static helpers that take an ActivityOptions, but each helper
 * and the private constructor throw a RuntimeException with the message "Stub!".
 */
package motorola.core_services.activity;

public class MotoActivityOptions {
    private MotoActivityOptions() { throw new RuntimeException("Stub!"); }

    public static final int FLAG_MOTO_NEW_START = 1; /* 0x1 */

    public static void addMotoFlag(android.app.ActivityOptions options, int flag) { throw new RuntimeException("Stub!"); }

    public static boolean hasMotoFlag(android.app.ActivityOptions options, int flag) { throw new RuntimeException("Stub!"); }

    public static void removeMotoFlag(android.app.ActivityOptions options, int flag) { throw new RuntimeException("Stub!"); }

}
