/*
 * Exposes a log tag equal to this class's simple name, read through Kotlin reflection.
 */
package app.annot;

import kotlin.jvm.internal.Reflection;

public abstract class LogTags {
    public static final String tag = Reflection.getOrCreateKotlinClass(LogTags.class).getSimpleName();
}
