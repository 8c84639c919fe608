package com.valtefen.ta.sc.qa.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera is Robolectric's; this keeps the one opened last, so that the host can show it
 * frames.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    static Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open();
        return opened;
    }
}
