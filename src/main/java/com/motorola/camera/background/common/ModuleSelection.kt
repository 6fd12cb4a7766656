/*
 * Each property stores nothing and reads or writes the inherited SelectionResult field directly,
 * so the alias and the field always hold the same value.
 */
package com.motorola.camera.background.common

import com.google.android.gms.dynamite.DynamiteModule

/**
 * Result of a DynamiteModule.VersionPolicy, under the names the policies of this app use:
 * chunkType is the local module version, size the remote one, and listType the selection
 * (-1 local, 1 remote, 0 none). The constructor argument is the policy's kind and is not read.
 */
class ModuleSelection(@Suppress("UNUSED_PARAMETER") kind: Int) :
    DynamiteModule.VersionPolicy.SelectionResult() {

    var chunkType: Int
        get() = localVersion
        set(value) { localVersion = value }

    var size: Int
        get() = remoteVersion
        set(value) { remoteVersion = value }

    /**
     * BgServiceCompanion.selectModule sets only the values -1, 0 and 1.
     */
    var listType: Int
        get() = selection
        set(value) { selection = value }
}
