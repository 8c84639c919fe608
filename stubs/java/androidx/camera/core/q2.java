package androidx.camera.core;

import android.util.Size;

/** Stand-in for the default methods of CameraX's image analyzer (r2.a). */
public final class q2 {

    /** The analyzer's default target resolution: none, the camera's own. */
    public static Size a(r2.a analyzer) {
        return null;
    }
}
