/*
 * Answers waterfall display questions through static methods that each take a Context. It sorts
 * packages into always restricted, always expanded, unalterable, changed and configurable groups.
 * Every body throws RuntimeException, including the public constructor, even though no method
 * needs an instance.
 */
package motorola.core_services.misc;

import android.content.Context;
import android.view.WindowManager;

import java.util.List;
import java.util.Set;

public class WaterfallManager {
    public WaterfallManager() { throw new RuntimeException("Stub!"); }

    public static boolean hasWaterfallDisplay(Context context) { throw new RuntimeException("Stub!"); }

    /**
     * The restriction check has two overloads: one keyed by package name and one by window
     * LayoutParams.
     */
    public static boolean isWaterfallRestricted(Context context, String packageName) { throw new RuntimeException("Stub!"); }

    public static boolean isWaterfallRestricted(Context context, WindowManager.LayoutParams layoutParams) { throw new RuntimeException("Stub!"); }

    public static boolean isWaterfallExpanded(Context context, WindowManager.LayoutParams layoutParams) { throw new RuntimeException("Stub!"); }

    public static void adjustWaterfallChangedPackages(Context context, String packageName, int mode) { throw new RuntimeException("Stub!"); }

    /**
     * Each per-package check here has a matching getter that returns the whole group as a List.
     */
    public static boolean isAlwaysRestrictedPackage(Context context, String packageName) { throw new RuntimeException("Stub!"); }

    public static List<String> getAlwaysRestrictedPackages(Context context) { throw new RuntimeException("Stub!"); }

    public static boolean isAlwaysExpandedPackage(Context context, String packageName) { throw new RuntimeException("Stub!"); }

    public static List<String> getAlwaysExpandedPackages(Context context) { throw new RuntimeException("Stub!"); }

    public static boolean isUnalterablePackage(Context context, String packageName) { throw new RuntimeException("Stub!"); }

    public static List<String> getUnalterablePackages(Context context) { throw new RuntimeException("Stub!"); }

    public static boolean isWaterfallChangedPackage(Context context, String packageName) { throw new RuntimeException("Stub!"); }

    /**
     * canChangeWaterfallMode answers for one package, while getConfigurablePackages returns the
     * whole group as a Set.
     */
    public static boolean canChangeWaterfallMode(Context context, String packageName) { throw new RuntimeException("Stub!"); }

    public static Set<String> getConfigurablePackages(Context context) { throw new RuntimeException("Stub!"); }
}
