// Stand-in for the framework's hidden interface that Fresco 0.12.0 uses and SDK 35 no longer ships.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
