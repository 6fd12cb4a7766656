/*
 * Presents an EnumSet of one enum class as a raw java.util.Set, with every overridden operation
 * handing its work to that single delegate. The constructor fixes the enum class and whether the
 * delegate sits behind a Collections.synchronizedSet view. Callers can add or remove flags one by
 * one, in bulk, or conditionally through addOrRemoveIf, and can query them through the usual Set
 * methods.
 */
package com.motorola.camera.utility;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set of enum flags (kind 0); methods switch on mKind, and kinds without a case fall back to
 * AbstractSet, which goes through iterator() and size().
 */
public final class Flags extends AbstractSet {
    // Backing kind: 0 enum flag set
    public int mKind;
    /**
     * The delegate, built once in the constructor and never replaced. Its element type is fixed by
     * the class given there, so adding a constant of another enum makes EnumSet throw
     * ClassCastException.
     */
    public final Object mFlags;

    /**
     * Starts empty and unsynchronized.
     */
    public Flags(Class cls) {
        this(cls, false);
    }

    /**
     * With true, each single call on the delegate runs under the synchronized view's lock. A null
     * class makes EnumSet.noneOf throw NullPointerException.
     */
    public Flags(Class cls, boolean synchronizedSet) {
        mKind = 0;
        EnumSet enumSet = EnumSet.noneOf(cls);
        mFlags = synchronizedSet ? Collections.synchronizedSet(enumSet) : enumSet;
    }

    /**
     * Returns false when the flag was already set; EnumSet rejects null with NullPointerException.
     */
    public final boolean add(Enum element) {
        return ((Set) mFlags).add(element);
    }

    @Override
    public final boolean add(Object o) {
        switch (mKind) {
            case 0:
                // The cast means a non-enum argument fails with ClassCastException instead of
                // reaching the delegate.
                return add((Enum) o);
            default:
                return super.add(o);
        }
    }

    @Override
    public final boolean addAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).addAll(c);
            default:
                return super.addAll(c);
        }
    }

    /**
     * Sets or clears one flag from a condition, so addOrRemoveIf(on, X) replaces an if/else at the
     * call site. It ignores whether the set changed and does not look at mKind.
     */
    public final void addOrRemoveIf(boolean shouldAdd, Enum t) {
        Set flags = (Set) mFlags;
        if (shouldAdd) {
            flags.add(t);
        } else {
            flags.remove(t);
        }
    }

    @Override
    public final void clear() {
        switch (mKind) {
            case 0:
                ((Set) mFlags).clear();
                return;
            default:
                super.clear();
                return;
        }
    }

    @Override
    public final boolean contains(Object o) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).contains(o);
            default:
                return super.contains(o);
        }
    }

    @Override
    public final boolean containsAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).containsAll(c);
            default:
                return super.containsAll(c);
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).isEmpty();
            default:
                return super.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        // Has no kind-0 case, so every kind iterates the delegate, and the AbstractSet fallbacks
        // walk the same contents.
        switch (mKind) {
            default:
                return ((Set) mFlags).iterator();
        }
    }

    @Override
    public final boolean remove(Object o) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).remove(o);
            default:
                return super.remove(o);
        }
    }

    @Override
    public final boolean removeAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).removeAll(c);
            default:
                return super.removeAll(c);
        }
    }

    @Override
    public final boolean retainAll(Collection c) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).retainAll(c);
            default:
                return super.retainAll(c);
        }
    }

    @Override
    public final int size() {
        switch (mKind) {
            default:
                return ((Set) mFlags).size();
        }
    }

    @Override
    public final Object[] toArray() {
        switch (mKind) {
            case 0:
                // EnumSet iterates in ordinal order, so the array lists flags in declaration
                // order, not insertion order.
                return ((Set) mFlags).toArray();
            default:
                return super.toArray();
        }
    }

    @Override
    public final Object[] toArray(Object[] a) {
        switch (mKind) {
            case 0:
                return ((Set) mFlags).toArray(a);
            default:
                return super.toArray(a);
        }
    }

    @Override
    public final String toString() {
        switch (mKind) {
            case 0:
                // Prints the delegate's contents, for example "[A, B]" for flags A and B.
                return ((Set) mFlags).toString();
            default:
                return super.toString();
        }
    }
}
