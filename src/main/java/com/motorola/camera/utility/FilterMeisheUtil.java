/*
 * Looks up filter ids by name in a shared static map that starts empty. getId rejects a null name
 * with an exception and returns null for names not in the map.
 */
package com.motorola.camera.utility;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class FilterMeisheUtil {
    public static final String TAG = Reflection.getOrCreateKotlinClass(FilterMeisheUtil.class).getSimpleName();
    public static final HashMap filterMap = new HashMap();

    public static final Integer getId(String nameFilter) {
        Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");
        return (Integer)filterMap.get(nameFilter);
    }

}
