package androidx.camera.core;

/** Stand-in for CameraX's camera selector: the default front camera, or the default back one. */
public final class CameraSelector {

    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector(false);
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector(true);

    public final boolean back;

    private CameraSelector(boolean back) {
        this.back = back;
    }
}
