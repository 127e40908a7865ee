package com.dalnoren;

/**
 * The app under Robolectric. Robolectric leaves ApplicationInfo.nativeLibraryDir null, which a
 * device always sets and SoLoader.init reads: the host's part is to set it to a folder.
 */
public class TestApplication extends MainApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate, so the folder is already in place when it runs.
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }
}
