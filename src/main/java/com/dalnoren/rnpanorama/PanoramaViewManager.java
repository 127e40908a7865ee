/*
 * Exposes WEPanoramaView to JS as the native component "WEPanoramaView". React creates one view
 * per component, passes each prop to the matching view setter, and calls shutdown when it drops
 * the instance. The view's events are declared as direct events named after their EventType
 * strings.
 */
package com.dalnoren.rnpanorama;

import com.facebook.react.bridge.Callback;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.dalnoren.panorama.view.PanoramaRenderer;

import java.util.Map;

public class PanoramaViewManager extends SimpleViewManager<WEPanoramaView> {

    /**
     * Wraps a JS Callback as a renderer ShowCallback that passes the arguments through unchanged;
     * a null callback stays null.
     */
    private PanoramaRenderer.ShowCallback toPanoramaCallback(final Callback jsCallback) {
        if (jsCallback == null) {
            return null;
        } else {
            return args -> jsCallback.invoke(args);
        }
    }

    @Override
    protected WEPanoramaView createViewInstance(ThemedReactContext context) {
        return new WEPanoramaView(context);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();
        // Each EventType maps its JS name to itself as registrationName, e.g.
        // "onOrientationChanged", so a JS prop with that name receives what the view emits under
        // it.
        for (WEPanoramaView.EventType name : WEPanoramaView.EventType.values()) {
            builder.put(name.toString(), MapBuilder.of("registrationName", name.toString()));
        }
        return builder.build();
    }

    @Override
    public String getName() {
        return "WEPanoramaView";
    }

    @Override
    protected void onAfterUpdateTransaction(WEPanoramaView view) {
        super.onAfterUpdateTransaction(view);
    }

    @Override
    public void onDropViewInstance(WEPanoramaView view) {
        super.onDropViewInstance(view);
        // The view releases playback and sensors when React discards it, not only when it is
        // detached.
        view.shutdown();
    }

    @ReactProp(name = "audioFormat")
    public void setAudioFormat(WEPanoramaView view, String audioFormat) {
        view.setAudioFormat(audioFormat);
    }

    @ReactProp(name = "cardboardParams")
    public void setCardboardParams(WEPanoramaView view, String paramBase64) {
        view.setCardboardParams(paramBase64);
    }

    @ReactProp(name = "format")
    public void setFormat(WEPanoramaView view, String format) {
        view.setFormat(format);
    }

    /**
     * When the prop is removed, React calls the setter with 0.
     */
    @ReactProp(name = "IPD", defaultFloat = 0)
    public void setIPD(WEPanoramaView view, float value) {
        view.setIPD(value);
    }

    /**
     * The default true matches the view's initial playWhenReady, so resetting the prop does
     * nothing unless the view was paused earlier.
     */
    @ReactProp(name = "playWhenReady", defaultBoolean = true)
    public void setPlayWhenReady(WEPanoramaView view, boolean playWhenReady) {
        view.setPlayWhenReady(playWhenReady);
    }

    @ReactProp(name = "rootLayout")
    public void setRootLayout(WEPanoramaView view, String modelStr) {
        view.setRootLayout(modelStr);
    }

    @ReactProp(name = "URL")
    public void setURL(WEPanoramaView view, String value) {
        view.setURL(value);
    }

    /**
     * Defaults to true; in VR mode the view draws a stereo pair.
     */
    @ReactProp(name = "vrModeEnabled", defaultBoolean = true)
    public void setVRModeEnabled(WEPanoramaView view, boolean isVRModeEnabled) {
        view.setVRModeEnabled(isVRModeEnabled);
    }
}
