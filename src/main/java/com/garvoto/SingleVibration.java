/*
 * Vibrates once for a fixed number of milliseconds when the device has a vibrator, and ignores any
 * exception.
 */
package com.garvoto;

import android.os.Vibrator;

public class SingleVibration implements VibrationEffect {

  int duration = 0;

  public SingleVibration(int duration) {
    this.duration = duration;
  }

  @Override
  public void vibrate(Vibrator vibrator) {
    try {
      if (vibrator.hasVibrator()) {
        vibrator.vibrate(this.duration);
      }
    } catch (Exception e) {
      return;
    }
  }

}
