/*
 * Holds one lazily acquired unstable ContentProviderClient for a fixed authority.
 * acquireClientIfNeeded creates and caches the client on first use, and later calls return the
 * cached one. closeClient releases it and clears the field, so the next acquire starts afresh.
 */
package com.motorola.camera.shared

import android.content.ContentProviderClient
import android.content.Context
import java.io.IOException

class UnstableContentProvider(
    val context: Context,
    val authority: String,
) {
    var client: ContentProviderClient? = null
    @JvmField
    val tag: String

    /**
     * The tag keeps only the part after the last dot, so "a.b.media" gives
     * "UnstableContentProvider.media". An authority without a dot is used whole.
     */
    init {
        var authorityName = authority
        val lastDot = authorityName.lastIndexOf(".")
        if (lastDot != -1) {
            authorityName = authorityName.substring(lastDot + 1, authorityName.length)
        }
        tag = "UnstableContentProvider.$authorityName"
    }

    @Throws(IOException::class)
    fun acquireClientIfNeeded(): ContentProviderClient {
        var currClient = client
        if (currClient == null) {
            currClient = context.getContentResolver().acquireUnstableContentProviderClient(authority)
            if (currClient != null) {
                client = currClient
                Util.INDIA_PROPERTY_CARRIER_VALUES
            }
            currClient = client
            if (currClient == null) {
                // Thrown when the resolver finds no provider for the authority. Nothing is cached
                // in that case, so the next call tries again.
                throw IOException("Provider not found")
            }
        }
        return client!!
    }

    fun closeClient() {
        val currClient = client
        if (currClient != null) {
            Util.INDIA_PROPERTY_CARRIER_VALUES
            currClient!!.close()
        }
        client = null
    }
}
