// Stand-in for the Android platform's hidden com.android.internal.util.Predicate, gone from newer SDKs; Fresco 1.3.0's memory caches take it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
