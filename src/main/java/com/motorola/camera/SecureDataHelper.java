/*
 * Holds a lazily created singleton whose list collects JSON media entries added by
 * SecureMediaIdsManager.
 */
package com.motorola.camera;

import java.util.LinkedList;

public final class SecureDataHelper {
    public static SecureDataHelper sInstance;
    public final LinkedList mSecureDataList = new LinkedList();
}
