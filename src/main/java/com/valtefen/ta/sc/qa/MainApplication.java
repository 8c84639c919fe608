/*
 * Boots the Android process for a React Native app. The application object owns one
 * ReactNativeHost, which lists the native packages, names the JavaScript entry module and supplies
 * Reanimated's JSI module package. On creation it enables right-to-left layout, initializes
 * SoLoader and then passes the host's instance manager to an empty debug hook.
 */
package com.valtefen.ta.sc.qa;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.facebook.soloader.SoLoader;
import com.swmansion.reanimated.ReanimatedJSIModulePackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created together with the application and returned unchanged by getReactNativeHost.
     */
    private final ReactNativeHost reactNativeHost =
            new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    // Hard-coded to false, so the bridge loads the bundled JavaScript rather than
                    // a development server, whatever the build type.
                    return false;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    // Starts from the autolinked package list and then appends the app's own
                    // package, so AppReactPackage is always registered last.
                    @SuppressWarnings("UnnecessaryLocalVariable") List<ReactPackage> packages = new PackageList(this).getPackages();
                    packages.add(new AppReactPackage());
                    return packages;
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }

                @Override
                protected JSIModulePackage getJSIModulePackage() {
                    return new ReanimatedJSIModulePackage();
                }
            };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
        sharedI18nUtilInstance.allowRTL(getApplicationContext(), true);
        // SoLoader has to be initialized before React Native loads its native libraries; the
        // exopackage flag is off.
        SoLoader.init(this, /* native exopackage */ false);
        initializeDebugTools(this, getReactNativeHost().getReactInstanceManager());
    }

    // Intentionally empty.
    private static void initializeDebugTools(Context context, ReactInstanceManager reactInstanceManager) {
    }
}
