/*
 * React Native native module that reports device capabilities and starts the player activities.
 * getConstants reports 4K support from the player library, and reports Cardboard support only for
 * a phone-sized screen that has a gyroscope. launchPanorama reads the option map sent from JS and
 * derives stereo flags from a format string. It then starts either the VR or the flat panorama
 * activity, passing everything as intent extras. The static supportsCardboard is shared state:
 * getConstants can clear it, and launchPanorama reads it to turn a VR request into the flat
 * player.
 */
package com.dalnoren.rnpanorama;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.dalnoren.mediaplayer.DalnorenPlayer;
import com.dalnoren.panorama.PanoramaActivity;
import com.dalnoren.panorama.PanoramaActivityVR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PanoramaModule extends ReactContextBaseJavaModule {

    /**
     * Evaluated once, when the class is initialised, not on every getConstants call.
     */
    static boolean supports4K = DalnorenPlayer.isFourKSupported();
    /**
     * Starts true and is assigned only false in this class, so once getConstants has cleared it,
     * every later VR request in the process opens the flat player.
     */
    static boolean supportsCardboard = true;

    private static String TAG = "PanoramaModule";

    public PanoramaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("Supports4KVideo", supports4K);
        //Support Cardboard if the screensize is smaller than 600 and has gyro
        ReactApplicationContext context = getReactApplicationContext();
        // smallestScreenWidthDp is the narrower screen side in dp and does not change with
        // rotation, so a 600dp tablet is excluded in either orientation.
        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            supportsCardboard = false;
        }

        SensorManager sensorManager = (SensorManager) context.getSystemService(
                Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no gyroscope.
        Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        if (gyro == null) {
            supportsCardboard = false;
        }
        constants.put("SupportsCardboard", supportsCardboard);
        return constants;
    }

    @Override
    public String getName() {
        // JS reaches this module under this name, not the class name.
        return "WEPanorama";
    }

    @SuppressWarnings("unused")
    @ReactMethod
    public void launchPanorama(ReadableMap data) {
        String url = null;
        String title = "";
        String audioFormat = null;
        boolean vrMode = false;
        boolean dismissWhenFinished = true;
        String jsonData = null;
        String menuData = null;

        if (data.hasKey("url")) {
            url = data.getString("url");
        }
        // Checked after "url", so when both keys are present video_url wins.
        if (data.hasKey("video_url")) {
            url = data.getString("video_url");
        }
        if (data.hasKey("title")) {
            title = data.getString("title");
        }
        if (data.hasKey("audioFormat")) {
            audioFormat = data.getString("audioFormat");
        }
        if (data.hasKey("vrModeEnabled")) {
            // A VR request is honoured only while supportsCardboard is true.
            vrMode = data.getBoolean("vrModeEnabled") && supportsCardboard;
        }
        if (data.hasKey("dismissWhenFinished")) {
            dismissWhenFinished = data.getBoolean("dismissWhenFinished");
        }
        if (data.hasKey("jsonData")) {
            jsonData = data.getString("jsonData");
        }
        if (data.hasKey("menuData")) {
            menuData = data.getString("menuData");
        }

        ArrayList<String> typeArray = new ArrayList<>();
        if (data.hasKey("format")) {
            // Lower-cased and split on commas, pipes or hyphens, so "SBS|RL" gives ["sbs","rl"]:
            // isSideBySide, isS3D and swapEyes all become true. A null format leaves the list
            // empty and every flag false.
            if (data.getString("format") != null)
                typeArray.addAll(Arrays.asList(data.getString("format").toLowerCase().split("[,\\|\\-]")));
        }
        boolean isSideBySide = typeArray.contains("sbs") || typeArray.contains("lr") || typeArray.contains("rl");
        // Any side-by-side token implies stereo, even without "s3d".
        boolean isS3D = typeArray.contains("s3d") || isSideBySide;
        boolean swapEyes = typeArray.contains("rl") || typeArray.contains("bt");

        // Without "url" or "video_url" nothing starts, and JS gets no error back.
        if (url == null) return;
        // Uses the current activity, not the application context, so no NEW_TASK flag is added;
        // with no activity in the foreground nothing is started.
        Context context = getCurrentActivity();
        if (context == null) return;
        // vrMode is already false when Cardboard is unsupported, so this picks the flat activity
        // on such devices.
        Class playerClass = vrMode ? PanoramaActivityVR.class : PanoramaActivity.class;

        Intent intent = new Intent(context, playerClass);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The jsonData extra is omitted when it is null or empty, so the receiver sees it as
        // absent rather than "".
        if (jsonData != null && !"".equals(jsonData)) {
            intent.putExtra("jsonData", jsonData);
        }
        // Rejoins the tokens with a trailing hyphen: ["sbs","rl"] becomes "sbs-rl-" and an empty
        // list becomes "". Commas and pipes in the input therefore arrive as hyphens.
        StringBuilder builder = new StringBuilder();
        for (String type : typeArray) {
            builder.append(type).append("-");
        }
        intent.putExtra("format", builder.toString());
        intent.putExtra("isS3D", isS3D);
        intent.putExtra("swapEyes", swapEyes);
        intent.putExtra("isSideBySide", isSideBySide);
        intent.putExtra("dismissWhenFinished", dismissWhenFinished);
        // menuData and audioFormat are put even when they are null.
        intent.putExtra("menuData", menuData);
        intent.putExtra("audioFormat", audioFormat);

        context.startActivity(intent);
    }

    @ReactMethod
    public void launchSimplePlayer(ReadableMap data) {
        String assetUrl = null;

        if (data.hasKey("url")) {
            assetUrl = "file:///android_asset/" + data.getString("url");
        }
        if (assetUrl != null) {
            ReactApplicationContext context = getReactApplicationContext();

            Intent intent = new Intent(context, SimplePlayerActivity.class);
            // The application context is not an activity, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK here, or Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", assetUrl);

            context.startActivity(intent);
        }
    }
}
