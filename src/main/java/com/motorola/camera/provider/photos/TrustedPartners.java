/*
 * Checks whether an app is a trusted partner by the certificates it is signed with.
 * isTrustedAuthority resolves a content authority to its provider and passes the provider's
 * package to isTrustedApplication, which reads the package's signing certificates from
 * PackageManager and hashes each one with sha256. The PackageManager and the trusted set are fixed
 * at construction and are only read afterwards.
 */
package com.motorola.camera.provider.photos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

/**
 * Decides whether a package, or the package behind a content authority, is a trusted partner:
 * one of its signing certificates has its SHA-256 digest (uppercase hex) in the trusted set.
 */
public final class TrustedPartners {
    private static final String TAG = "TrustedPartners";
    private final PackageManager mPackageManager;
    /**
     * Matched by exact string equality against sha256 output, so each entry must be 64 uppercase
     * hex characters (32 digest bytes, two characters each).
     */
    private final Set<String> mTrustedCertificates;

    public TrustedPartners(Context context, Set<String> trustedCertificates) {
        mPackageManager = context.getPackageManager();
        mTrustedCertificates = trustedCertificates;
    }

    /**
     * A null, unknown or unsigned package is not trusted.
     */
    public boolean isTrustedApplication(String packageName) {
        if (packageName == null) {
            return false;
        }
        PackageInfo info;
        try {
            info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Package not found: " + packageName);
            return false;
        }
        SigningInfo signingInfo = info.signingInfo;
        if (signingInfo == null) {
            return false;
        }
        // With several signers, every current signer is checked. With one signer, the rotation
        // history is checked instead, so a package whose key was rotated still matches if any
        // certificate in its lineage is trusted.
        Signature[] signatures = signingInfo.hasMultipleSigners()
                ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
        if (signatures == null) {
            return false;
        }
        // One matching certificate is enough; an empty array falls through to false.
        for (Signature signature : signatures) {
            if (mTrustedCertificates.contains(sha256(signature.toByteArray()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The authority must resolve to an enabled provider whose package is trusted.
     */
    public boolean isTrustedAuthority(String authority) {
        ProviderInfo provider = mPackageManager.resolveContentProvider(authority, 0);
        // An unresolvable authority or a disabled provider is refused before any certificate is
        // read.
        return provider != null && provider.enabled && isTrustedApplication(provider.packageName);
    }

    private static String sha256(byte[] data) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] hex = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            // The mask undoes sign extension. Byte 0xA3 is -93, -93 >> 4 is -6, and -6 & 0xF is
            // 10, giving A; the low digit is 0xA3 & 0xF, which is 3, so the pair is "A3".
            hex[2 * i] = HexConvert.HEX_DIGITS_ARRAY[(hash[i] >> 4) & 0xF];
            hex[2 * i + 1] = HexConvert.HEX_DIGITS_ARRAY[hash[i] & 0xF];
        }
        return new String(hex);
    }
}
