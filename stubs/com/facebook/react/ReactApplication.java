package com.facebook.react;

/**
 * Stand-in for React Native's ReactApplication. React Native's bridge and JS engine are native
 * libraries that no JVM loads, so this project's host classes are plain Java stand-ins.
 */
public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
