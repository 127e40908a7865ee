package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;

/**
 * Stand-in for React Native's ReactActivity: a plain Activity that starts the React context and hands
 * it the activity's resume, pause and destroy. As no JS runs, it logs which component it would
 * start.
 */
public abstract class ReactActivity extends Activity {

    private ReactContext reactContext;

    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        reactContext = host.getReactInstanceManager().getCurrentReactContext();
        // This stub only logs. React Native's ReactActivity loads the component into a root view
        // here.
        Log.i("ReactNative", "Running \"" + getMainComponentName() + "\" from "
                + host.getJSMainModuleName() + " with native modules " + reactContext.getNativeModuleNames());
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactContext.onHostPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactContext.onHostDestroy();
    }
}
