package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableArray: a JS array as Java reads it.
 */
public interface ReadableArray {
}
