package androidx.camera.core;

/** Stand-in for CameraX's use case (see androidx.camera.lifecycle.ProcessCameraProvider, the camera provider). */
public abstract class UseCase {
}
