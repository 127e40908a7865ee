package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.NativeModule;

import java.util.Map;

/**
 * Stand-in for React Native's ViewManager: makes the native view of a JS component, as the host does
 * through createView, and lets it go when the component goes.
 */
public abstract class ViewManager<T extends View> implements NativeModule {

    /**
     * Unlike React Native, which calls addEventEmitters after creating the view, this stub does
     * not.
     */
    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public void onDropViewInstance(T view) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    /**
     * The direct events the view sends, by name; none by default.
     */
    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
