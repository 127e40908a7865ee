/*
 * Starts MainActivity under Robolectric and checks, in one test, that a splash dialog is up
 * showing the app's name, and that the React instance built during startup exposes the panorama
 * module, event emitter, view manager and splash screen under the names JS looks them up by, with
 * exactly one view manager and the started activity as the current one.
 */
package com.dalnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoren.panorama.StringIds;

import com.dalnoren.rnpanorama.PanoramaModule;
import com.dalnoren.rnpanorama.PanoramaViewManager;
import com.dalnoren.rnpanorama.WEPanoramaEventEmitter;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTheSplashScreenAndThePackages() {
        // setup() takes the activity through create, start, resume and visible, and the assertions
        // below expect the splash and the React context to exist once it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The launch screen is the first child of the dialog's content frame, and its own first
        // child must be a TextView; any other layout fails with ClassCastException rather than
        // with an assertion.
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(StringIds.app_name), ((TextView) launchScreen.getChildAt(0)).getText().toString());

        ReactInstanceManager manager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // This is null if the React context has not been built yet, and the next line then throws
        // NullPointerException.
        ReactContext context = manager.getCurrentReactContext();
        assertEquals("WEPanorama", context.getNativeModule(PanoramaModule.class).getName());
        assertEquals("WEPanoramaEventEmitter", context.getNativeModule(WEPanoramaEventEmitter.class).getName());
        assertEquals("WEPanoramaView", context.getNativeModule(PanoramaViewManager.class).getName());
        assertEquals("SplashScreen", context.getNativeModule(SplashScreenModule.class).getName());
        List<ViewManager> viewManagers = manager.getOrCreateViewManagers(null);
        // This counts the view managers across every registered package, so only the panorama view
        // may add one.
        assertEquals(1, viewManagers.size());
        assertEquals("WEPanoramaView", viewManagers.get(0).getName());
        assertSame(activity, context.getCurrentActivity());
    }
}
