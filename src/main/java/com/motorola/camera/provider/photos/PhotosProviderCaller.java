/*
 * Sends call requests to one partner content provider, chosen by Util.isPrcBuild(): the gallery
 * provider authority when it is true, the Photos partner provider otherwise. The constructor
 * checks once, against the trusted_certificates resource list, whether that authority is trusted,
 * and both isSupported and callProviderMethod depend on that flag. callProviderMethod creates the
 * UnstableContentProvider client lazily, and PhotosPreloader can also create and close it. A call
 * is retried once if the provider process died, and every failure is logged and becomes a null
 * result.
 */
package com.motorola.camera.provider.photos;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.shared.Util;
import com.motorola.camera.shared.UnstableContentProvider;
import com.motorola.camera3.R;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/*
 * This class used to make calls to Photos Provider.
 */
public final class PhotosProviderCaller {
    public static final Uri PHOTOS_AUTHORITY_URI;
    public static final Uri GALLERY_AUTHORITY_URI;
    /**
     * Created lazily. callProviderMethod is a synchronized method, and PhotosPreloader
     * synchronizes on this caller before touching the client, so both lock the same monitor.
     */
    public UnstableContentProvider client;
    public final Context context;
    /**
     * Set once in the constructor. When it is false, callProviderMethod returns null without ever
     * creating a client.
     */
    public boolean isTrustedAuthority;

    /**
     * Shared caller on the application context, made when this class is first used.
     */
    public static final PhotosProviderCaller instance = new PhotosProviderCaller(CameraApp.sInstance);

    public PhotosProviderCaller(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the application context is kept, so this caller holds no reference to the context
        // it was given.
        this.context = context.getApplicationContext();
        String[] stringArray = context.getResources().getStringArray(R.array.trusted_certificates);
        Intrinsics.checkNotNullExpressionValue(stringArray, "context.resources.getStr\u2026ray.trusted_certificates)");
        Set set = ArraysKt.toSet(stringArray);
        TrustedPartners trustedPartners = new TrustedPartners(context, set);
        // Must match the authority chosen in callProviderMethod, because trust is checked for this
        // one only.
        String authority = Util.isPrcBuild() ? "com.motorola.cn.gallery.provider.galleryprovider" : "com.google.android.apps.photos.partnercontentprovider";
        boolean trusted = trustedPartners.isTrustedAuthority(authority);
        this.isTrustedAuthority = trusted;
        if (!trusted) {
            StringBuilder sb = new StringBuilder("Application is not authorized to access the content. ");
            sb.append(authority);
            sb.append(" may be disabled, not available or not trusted");
            Log.w("PhotosProviderCaller", sb.toString());
        }
    }

    /**
     * Auto enhance is offered when the trusted partner provider is there to take the requests.
     */
    public final boolean isSupported() {
        return this.isTrustedAuthority;
    }

    /**
     * Returns the Bundle from call(method, null, bundle). It returns null when the authority is
     * untrusted, when the call throws, or when the provider dies on both attempts.
     */
    public final synchronized Bundle callProviderMethod(String method, Bundle bundle) {
        Bundle result = null;
        if (!this.isTrustedAuthority) {
            return null;
        }
        if (this.client == null) {
            String authority;
            if (Util.isPrcBuild()) {
                authority = "com.motorola.cn.gallery.provider.galleryprovider";
            } else {
                authority = "com.google.android.apps.photos.partnercontentprovider";
            }
            UnstableContentProvider unstableContentProvider = new UnstableContentProvider(this.context, authority);
            this.client = unstableContentProvider;
        }
        try {
            UnstableContentProvider provider = this.client;
            if (provider != null) {
                // Retry once if the provider process died
                int i = 1;
                while (true) {
                    try {
                        return provider.acquireClientIfNeeded().call(method, null, bundle);
                    } catch (DeadObjectException e) {
                        provider.closeClient();
                        if (i == 2) {
                            Log.e(provider.tag, "All tries failed, exit");
                            throw e;
                        }
                        String tag = provider.tag;
                        StringBuilder sb = new StringBuilder("Provider was possibly killed, retry. Tries ");
                        sb.append(i);
                        Log.w(tag, sb.toString());
                        if (i != 2) {
                            i++;
                        } else {
                            return result;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also covers the rethrown DeadObjectException, so callers get null
            // instead of an exception.
            Log.e("PhotosProviderCaller", "Error calling provider method " + method, e);
        }
        return result;
    }

    static {
        // Content URIs for both authorities, built once when the class loads.
        Uri uri = Uri.parse("content://com.google.android.apps.photos.partnercontentprovider");
        Intrinsics.checkNotNullExpressionValue(uri, "parse(\"content://$PHOTOS_AUTHORITY\")");
        PHOTOS_AUTHORITY_URI = uri;
        uri = Uri.parse("content://com.motorola.cn.gallery.provider.galleryprovider");
        Intrinsics.checkNotNullExpressionValue(uri, "parse(\"content://$GALLERY_AUTHORITY\")");
        GALLERY_AUTHORITY_URI = uri;
    }
}
