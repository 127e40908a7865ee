package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager: it builds the React context with every package's
 * native modules and view managers. No JS bundle runs.
 */
public class ReactInstanceManager {

    private final ReactApplicationContext reactContext;
    private final List<ViewManager> viewManagers = new ArrayList<>();

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    /**
     * The context is ignored. React Native creates the managers on the first call instead.
     */
    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
        return viewManagers;
    }
}
