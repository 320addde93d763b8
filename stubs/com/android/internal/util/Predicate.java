// Stand-in for the platform's hidden Predicate, which Fresco 1.3's caches name and newer Android builds no longer hold.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
