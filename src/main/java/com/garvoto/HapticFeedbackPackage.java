/*
 * Registers a single native module, RNReactNativeHapticFeedbackModule, and no view managers with
 * React Native.
 */
package com.garvoto;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HapticFeedbackPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The explicit type argument makes the list a List<NativeModule> instead of a list of the
    // concrete module class.
    return Arrays.<NativeModule>asList(
        new RNReactNativeHapticFeedbackModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

}
