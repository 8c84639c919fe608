/*
 * Triggers both effects in the module's table and, after each, prints what Host reports the
 * vibrator received: 20 ms for impactLight, and 140 ms, the sum 0+40+60+40, for the pattern.
 */
package com.garvoto;

import static org.junit.Assert.assertEquals;

import com.valtefen.ta.sc.qa.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HapticFeedbackTest {

    @Test
    public void namedEffectsRunOnTheVibrator() throws Throwable {
        Host host = Host.start();
        host.call("RNReactNativeHapticFeedback.trigger(\"impactLight\")");
        host.vibrator();
        host.call("RNReactNativeHapticFeedback.trigger(\"notificationSuccess\")");
        host.vibrator();
        assertEquals(Arrays.asList("vibrator: {\"milliseconds\":20,\"pattern\":[20]}",
                "vibrator: {\"milliseconds\":140,\"pattern\":[0,40,60,40]}"), Host.output);
    }
}
