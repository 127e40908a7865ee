/*
 * Registers this library with React Native: PanoramaViewManager, PanoramaModule and
 * WEPanoramaEventEmitter as native modules, and PanoramaViewManager as a view manager. Each call
 * builds new instances, so the two PanoramaViewManager objects are separate.
 */
package com.dalnoren.rnpanorama;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class PanoramaPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new NativeModule[]{new PanoramaViewManager(), new PanoramaModule(reactContext), new WEPanoramaEventEmitter(reactContext)});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(new ViewManager[]{new PanoramaViewManager()});
    }
}
