/*
 * Immutable value that describes an ML model stored as a region of a file: the descriptor, the
 * byte offset and size within it, a version, a name and an optional hash. Equality, hashing and
 * the string form cover all six fields, so two instances that match field by field act as the same
 * map key.
 */
package com.motorola.camera.shared.ai.model;

import kotlin.jvm.internal.Intrinsics;

public final class McfMlModelResourceFile {
    public final String modelHash;
    public final String modelName;
    public final int modelFd;
    public final int modelOffset;
    public final int modelSize;
    public final int modelVersion;

    public McfMlModelResourceFile(int modelFd, int modelOffset, int modelSize, int modelVersion, String modelName,
            String modelHash) {
        // modelName must be non-null, while modelHash may be null.
        Intrinsics.checkNotNullParameter(modelName, "modelName");
        this.modelFd = modelFd;
        this.modelOffset = modelOffset;
        this.modelSize = modelSize;
        this.modelVersion = modelVersion;
        this.modelName = modelName;
        this.modelHash = modelHash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof McfMlModelResourceFile)) {
            return false;
        }
        McfMlModelResourceFile mcfMlModelResourceFile = (McfMlModelResourceFile) obj;
        // Intrinsics.areEqual treats two null hashes as equal.
        return this.modelFd == mcfMlModelResourceFile.modelFd && this.modelOffset == mcfMlModelResourceFile.modelOffset && this.modelSize == mcfMlModelResourceFile.modelSize && this.modelVersion == mcfMlModelResourceFile.modelVersion && Intrinsics.areEqual(this.modelName, mcfMlModelResourceFile.modelName) && Intrinsics.areEqual(this.modelHash, mcfMlModelResourceFile.modelHash);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order as h = (h + field) * 31, with int overflow
        // wrapping; for example, fd 3 and offset 5 give (3*31 + 5)*31 = 3038 before size is added.
        // A null hash contributes 0.
        int hashCode = Integer.hashCode(this.modelFd) * 31;
        int m = (Integer.hashCode(this.modelOffset) + hashCode) * 31;
        int m2 = (Integer.hashCode(this.modelSize) + m) * 31;
        int m3 = (Integer.hashCode(this.modelVersion) + m2) * 31;
        String name = this.modelName;
        int m4 = (name.hashCode() + m3) * 31;
        String hash = this.modelHash;
        return m4 + (hash == null ? 0 : hash.hashCode());
    }

    @Override
    public final String toString() {
        return new StringBuilder("McfMlModelResourceFile(modelFd=")
                .append(this.modelFd).append(", modelOffset=").append(this.modelOffset).append(", modelSize=").append(this.modelSize)
                .append(", modelVersion=").append(this.modelVersion).append(", modelName=").append(this.modelName)
                .append(", modelHash=").append(this.modelHash).append(")").toString();
    }
}
