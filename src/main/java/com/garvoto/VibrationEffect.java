package com.garvoto;

import android.os.Vibrator;

/**
 * A haptic effect that plays itself on the device's vibrator.
 */
public interface VibrationEffect {
  void vibrate(Vibrator vibrator);
}
