package com.facebook.react;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The packages of the app's npm dependencies, as React Native's autolinking lists them.
 */
public class PackageList {

    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        // A new list on each call, so a caller may add to it.
        return new ArrayList<>(Arrays.<ReactPackage>asList(new SplashScreenReactPackage()));
    }
}
