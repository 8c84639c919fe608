package com.swmansion.reanimated;

import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Reanimated's JSI module package: Reanimated's native library is not available
 * here, so it gives no JSI modules.
 */
public class ReanimatedJSIModulePackage implements JSIModulePackage {

    @Override
    public List<JSIModuleSpec> getJSIModules(ReactApplicationContext reactApplicationContext,
                                             JavaScriptContextHolder jsContext) {
        return Collections.emptyList();
    }
}
