/*
 * Makes the ID-document reader available to React Native as one native module built on the
 * bridge's application context, with no view managers.
 */
package com.garretec.smartidreader;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers SmartIDModule; the scanner screen is an activity, so there are no view managers.
 */
public class SmartIDPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new SmartIDModule on each call, in an immutable one-element list.
        return Collections.<NativeModule>singletonList(new SmartIDModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
