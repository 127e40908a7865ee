package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule: a Java object that JS calls by its name.
 */
public interface NativeModule {

    String getName();
}
