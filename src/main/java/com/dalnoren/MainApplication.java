/*
 * Supplies React Native with its host: the autolinked package list plus the panorama package, the
 * JavaScript entry module "index", and developer support turned off. onCreate initializes
 * SoLoader, which React Native uses to load its native libraries, then calls prepareContext, which
 * does nothing.
 */
package com.dalnoren;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.dalnoren.rnpanorama.PanoramaPackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
   private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {

    @Override
    protected List<ReactPackage> getPackages() {
      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      // Appended after the generated list, so the panorama package is registered alongside the
      // autolinked ones.
      packages.add(new PanoramaPackage());
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }
  };



  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, /* native exopackage */ false);

    prepareContext(this);
  }

  private static void prepareContext(Context context) {
    // Nothing to prepare.
  }
}
