/*
 * Plays haptic effects by name: trigger looks the name up in a static table and plays the effect
 * found on the system vibrator service. JavaScript reaches it under the module name
 * RNReactNativeHapticFeedback.
 */
package com.garvoto;

import android.content.Context;
import android.os.Vibrator;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays named haptic effects on the system's vibrator.
 */
public class RNReactNativeHapticFeedbackModule extends ReactContextBaseJavaModule {

  /**
   * Shared by every instance; filled once when the class loads and only read after that.
   */
  private static final Map<String, VibrationEffect> effects = new HashMap<>();

  static {
    effects.put("impactLight", new SingleVibration(20));
    // These four values add up to 140 ms, the length HapticFeedbackTest expects from this effect.
    effects.put("notificationSuccess", new PatternVibration(new long[] {0, 40, 60, 40}));
  }

  public RNReactNativeHapticFeedbackModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNReactNativeHapticFeedback";
  }

  /**
   * An unknown name plays nothing.
   */
  @ReactMethod
  public void trigger(String type) {
    // A null type also plays nothing, since HashMap.get(null) returns null when no null key was
    // put.
    VibrationEffect effect = effects.get(type);
    if (effect != null) {
      effect.vibrate((Vibrator) getReactApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
    }
  }
}
