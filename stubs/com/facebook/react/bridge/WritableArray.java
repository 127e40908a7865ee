package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableArray: a JS array that Java fills in.
 */
public interface WritableArray extends ReadableArray {
}
