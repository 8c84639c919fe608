/*
 * Plays a vibration pattern once on devices that have a vibrator, ignoring any exception.
 */
package com.garvoto;

import android.os.Vibrator;

public class PatternVibration implements VibrationEffect {
  long[] pattern = new long[] {};

  public PatternVibration(long[] pattern){
    this.pattern = pattern;
  }

  @Override
  public void vibrate(Vibrator vibrator){
    try {
      if (vibrator.hasVibrator()) {
        // Repeat index -1 plays the pattern once without looping.
        vibrator.vibrate(pattern, -1);
      }
    } catch (Exception e) {
      return;
    }
  }
}
