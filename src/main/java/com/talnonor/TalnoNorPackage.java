/*
 * Makes the face camera available to React Native: one native module, TalnoNorModule, and one view
 * manager, TalnoNorViewManager, each created anew per call.
 */
package com.talnonor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the face camera module and the TalnoNorView view manager.
 */
public class TalnoNorPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new TalnoNorModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.<ViewManager>singletonList(new TalnoNorViewManager());
  }
}
