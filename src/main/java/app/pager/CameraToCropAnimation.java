/*
 * Wraps one Animatable as the only varying part of a value object. Equality, hashing and the text
 * form treat the other described positions and the rotation as fixed null or zero values, so two
 * instances are equal exactly when their animatables are equal.
 */
package app.pager;

import androidx.compose.animation.core.Animatable;

import kotlin.jvm.internal.Intrinsics;

public final class CameraToCropAnimation {
    public final Animatable animationPercent;

    public CameraToCropAnimation(Animatable animationPercent) {
        this.animationPercent = animationPercent;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraToCropAnimation)) {
            return false;
        }
        CameraToCropAnimation other = (CameraToCropAnimation) o;
        if (!Intrinsics.areEqual(animationPercent, other.animationPercent)) {
            return false;
        }
        // initialPosition, initialRotation and documentPosition are always null / 0.0
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        if (Float.compare(0.0F, 0.0F) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) null, null)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Float.hashCode(0.0F) is 0, so the hash reduces to animationPercent.hashCode() * 961 *
        // 31; for example, a field hash of 2 gives 2 * 961 = 1922, then 1922 * 31 = 59582.
        int result = animationPercent.hashCode() * 961;
        return (Float.hashCode(0.0F) + result) * 31;
    }

    @Override
    public final String toString() {
        return "CameraToCropAnimation(animationPercent=" + animationPercent +
               ", initialPosition=null, initialRotation=0.0, documentPosition=null)";
    }
}
