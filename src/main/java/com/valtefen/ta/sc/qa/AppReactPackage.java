/*
 * Registers the app's own ProviderModule with React Native, apart from the library packages that
 * PackageList returns, and adds no view managers.
 */
package com.valtefen.ta.sc.qa;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules: ProviderModule.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new ProviderModule, bound to this context, on each call.
        return Collections.<NativeModule>singletonList(new ProviderModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
