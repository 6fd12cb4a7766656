/*
 * Value type holding whether a magic clean succeeded. The image result is fixed at null, so
 * equality, hashing and text depend only on the flag.
 */
package app.render;

import kotlin.jvm.internal.Intrinsics;

public final class MagicCleanResult {
	public final boolean magicCleanSuccess;

	/**
	 * Defaults-mask form: if bit 0 of defaults is set, the flag is forced to false. For example,
	 * defaults=1 with true yields false, while defaults=0 keeps the argument.
	 */
	public MagicCleanResult(int defaults, boolean magicCleanSuccess) {
		this((defaults & 1) != 0 ? false : magicCleanSuccess);
	}

	public MagicCleanResult(boolean magicCleanSuccess) {
		this.magicCleanSuccess = magicCleanSuccess;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof MagicCleanResult)) return false;
		MagicCleanResult cleanWithMCResult = (MagicCleanResult) other;
		if (this.magicCleanSuccess != cleanWithMCResult.magicCleanSuccess) return false;
		// the image result is always null
		if (!Intrinsics.areEqual((Object) null, (Object) null)) return false;
		return true;
	}

	@Override
	public final int hashCode() {
		// The + 0 term is the always-null image result, so equal flags give equal hashes.
		return Boolean.hashCode(this.magicCleanSuccess) * 31 + 0;
	}

	@Override
	public final String toString() {
		return "CleanWithMCResult(magicCleanSuccess=" + this.magicCleanSuccess + ", imageResult=null)";
	}
}
