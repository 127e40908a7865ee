package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableMap: a JS object that Java fills in.
 */
public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putArray(String key, ReadableArray value);
}
