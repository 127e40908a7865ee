/*
 * Unlike React Native's JavaOnlyMap, which also reads and writes numbers, maps, arrays and nulls,
 * this stub reads only strings and booleans.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for React Native's JavaOnlyMap: a map-backed ReadableMap and WritableMap.
 */
public class JavaOnlyMap implements WritableMap {

    private final Map<String, Object> map = new LinkedHashMap<>();

    /**
     * A map of keys and values, given in turn.
     */
    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap result = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    @Override
    public boolean hasKey(String name) {
        return map.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) map.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) map.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(map);
    }

    @Override
    public void putString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        map.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        map.put(key, value);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
