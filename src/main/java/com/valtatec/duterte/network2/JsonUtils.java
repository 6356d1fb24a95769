/*
 * Null-fallback helper; both arguments share type T, so no cast is needed.
 */
package com.valtatec.duterte.network2;

public class JsonUtils {

    // Returns value, or fallback when value is null.
    public static <T> T valueOrDefault(T value, T fallback) {
        return value != null ? value : fallback;
    }
}
