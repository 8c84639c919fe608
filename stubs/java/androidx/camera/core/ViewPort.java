package androidx.camera.core;

/** Stand-in for CameraX's view port (see androidx.camera.lifecycle.e_2, the camera provider). */
public class ViewPort {
}
