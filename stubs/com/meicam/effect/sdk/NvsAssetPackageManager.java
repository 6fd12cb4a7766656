// Stand-in for the Meishe effect SDK (com.meicam.effect.sdk, a vendor imaging engine not served here):
// installs effect packages (.videofx, .animatedsticker files) and names each by the package id in its file
// name (the part before the first '.').
package com.meicam.effect.sdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;

    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ASSET_TYPE = 8;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_IO = 13;

    /** Installed packages: id to type. */
    private final Map<String, Integer> mInstalled = new HashMap<>();
    private final Map<String, String> mLicenses = new HashMap<>();

    NvsAssetPackageManager() {
    }

    /**
     * Installs the package at packagePath as type; its id goes into packageId. Returns 0, or
     * ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED (with the id filled in) for a package installed
     * before, or an error code for a bad name, a wrong type or a file that can't be read.
     */
    public int installAssetPackage(String packagePath, String licensePath, int type,
            boolean synchronous, StringBuilder packageId) {
        if (packagePath == null || packagePath.isEmpty()) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        File file = new File(packagePath);
        String fileName = file.getName();
        int dot = fileName.indexOf('.');
        if (dot <= 0) {
            return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        }
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (!extension.equals(extensionFor(type))) {
            return ASSET_PACKAGE_MANAGER_ERROR_ASSET_TYPE;
        }
        if (!file.isFile() || !file.canRead()) {
            return ASSET_PACKAGE_MANAGER_ERROR_IO;
        }
        String id = fileName.substring(0, dot);
        if (packageId != null) {
            packageId.setLength(0);
            packageId.append(id);
        }
        synchronized (mInstalled) {
            if (mInstalled.containsKey(id)) {
                return ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
            }
            mInstalled.put(id, type);
            mLicenses.put(id, licensePath);
        }
        return ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR;
    }

    /** True when a package with this id was installed as this type. */
    boolean isInstalled(String packageId, int type) {
        synchronized (mInstalled) {
            Integer installedType = mInstalled.get(packageId);
            return installedType != null && installedType == type;
        }
    }

    private static String extensionFor(int type) {
        switch (type) {
            case ASSET_PACKAGE_TYPE_VIDEOFX:
                return "videofx";
            case ASSET_PACKAGE_TYPE_ANIMATEDSTICKER:
                return "animatedsticker";
            default:
                return "";
        }
    }
}
