package androidx.camera.core;

/** Stand-in for CameraX's view port (see androidx.camera.lifecycle.ProcessCameraProvider, the camera provider). */
public class ViewPort {
}
