package androidx.camera.core;

/** Stand-in for CameraX's use case (see androidx.camera.lifecycle.e_2, the camera provider). */
public abstract class UseCase {
}
